// Stand-in for Google Mobile Ads, which no registry here serves. There is no ad server here: every load reports "no ad".
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}
    public void onAdFailedToLoad(LoadAdError adError) {}
    public void onAdOpened() {}
    public void onAdClicked() {}
    public void onAdImpression() {}
    public void onAdClosed() {}
}
