// Stand-in for Google Mobile Ads, which no registry here serves. There is no ad server here: every load reports "no ad".
package com.google.android.gms.ads.initialization;

public class InitializationStatus {

    @Override
    public String toString() {
        return "no ad server";
    }
}
