/*
 * Puts a newly built AdMob view into the caller's container each time show or ShowExitAd runs,
 * replacing whatever the container held. A failed load is reported to the CustomAdListener. hide
 * removes only the view added last.
 */
package com.Zallelin.INSVideoPlayer.adclass;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/**
 * Loads one AdMob ad (unit id from GetAdMobNative) into a container supplied by the caller and
 * reports a failed load through CustomAdListener, which drives the callers' fallbacks.
 */
public class AdViewCustom {

    public interface CustomAdListener {
        void OnAdError(String error);
    }

    Activity activity;
    ViewGroup container;
    CustomAdListener adListener;
    /**
     * The view Load added last; null after hide.
     */
    AdView adView;

    public AdViewCustom(Activity activity, ViewGroup container, CustomAdListener adListener) {
        this.activity = activity;
        this.container = container;
        this.adListener = adListener;
    }

    public void show(AdConfigNative.AD_SIZE ad_size) {
        // NATIVE_BIG maps to the medium rectangle size; every other size maps to a standard
        // banner.
        Load(ad_size == AdConfigNative.AD_SIZE.NATIVE_BIG ? AdSize.MEDIUM_RECTANGLE : AdSize.BANNER);
    }

    /** The exit dialog's placeholder takes the big size. */
    public void ShowExitAd() {
        Load(AdSize.MEDIUM_RECTANGLE);
    }

    public void hide() {
        if (adView != null) {
            container.removeView(adView);
            adView = null;
        }
    }

    private void Load(AdSize adSize) {
        adView = new AdView(activity);
        adView.setAdSize(adSize);
        adView.setAdUnitId(SaveSharedPref.GetAdMobNative(activity));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // A failure is reported only when a listener was given; a successful load reports
                // nothing.
                if (adListener != null) {
                    adListener.OnAdError(loadAdError.getMessage());
                }
            }
        });
        // Clearing the container first means repeated loads never stack ads in it.
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
