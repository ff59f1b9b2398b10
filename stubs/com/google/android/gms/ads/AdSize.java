// Stand-in for Google Mobile Ads, which no registry here serves. There is no ad server here: every load reports "no ad".
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    private final int width;

    private AdSize(int width) {
        this.width = width;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width);
    }

    @Override
    public String toString() {
        return width + "dp banner";
    }
}
