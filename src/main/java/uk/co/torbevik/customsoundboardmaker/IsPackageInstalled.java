/*
 * Reports whether a package is installed by asking the package manager for its info; a not-found
 * exception means absent.
 */
package uk.co.torbevik.customsoundboardmaker;

import android.content.pm.PackageManager;

public class IsPackageInstalled {

    public static boolean checkPackage(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
