// Stand-in for Google Mobile Ads, which no registry here serves. There is no ad server here: every load reports "no ad".
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    /** An anchored banner is as wide as asked and a small fixed height, in dp. */
    private static final int ANCHORED_BANNER_HEIGHT = 50;

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, ANCHORED_BANNER_HEIGHT);
    }

    public int getWidthInPixels(Context context) {
        return Math.round(width * context.getResources().getDisplayMetrics().density);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public String toString() {
        return width + "x" + height + "dp banner";
    }
}
