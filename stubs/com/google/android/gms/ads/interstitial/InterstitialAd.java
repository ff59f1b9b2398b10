// Stand-in for Google Mobile Ads, which no registry here serves. There is no ad server here: every load reports "no ad".
// With no ad server no InterstitialAd is ever loaded, so only load() does any work.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {

    public static void load(Context context, String adUnitId, AdRequest adRequest, final InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdFailedToLoad(new LoadAdError("No ad to show."));
            }
        });
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
