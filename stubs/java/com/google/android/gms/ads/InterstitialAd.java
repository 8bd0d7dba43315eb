// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): loads never fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // "No fill", posted to the main thread, to the listener held when the post runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (adListener != null) adListener.onAdFailedToLoad(new LoadAdError("No fill."));
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Does nothing here, and isLoaded is always false.
     */
    public void show() {
    }
}
