// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): an empty view, loads never fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An ad that never loaded shows nothing, so it takes no room in its slot.
        setMeasuredDimension(0, 0);
    }

    /**
     * The size and unit id are ignored, so no request is made.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // "No fill", posted to the main thread, to the listener held when the post runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (adListener != null) adListener.onAdFailedToLoad(new LoadAdError("No fill."));
            }
        });
    }
}
