/*
 * Wraps one Facebook native ad slot. The constructor stores the Context, the target ViewGroup and
 * an optional error listener. show loads an ad from the stored Facebook native placement id and,
 * on success, replaces the group's children with the SDK's default rendered view at a height
 * picked by NATIVE_AD_SIZE. Failures reach the caller only as a bare signal through
 * CustomAdListener, and hide clears the group.
 */
package com.Zallelin.INSVideoPlayer.adclass;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;

public class FbNativeAdClass {


    Context context;
    NativeAd nativeAd;
    ViewGroup viewGroup;
    CustomAdListener adListener;
    String TAG = "_fb_native_ad_class_";

    /**
     * Heights used by show: NATIVE_SMALL 400 pixels, NATIVE_BIG 500, NATIVE_600 600, and
     * NATIVE_MATCH_PARENT fills the parent.
     */
    public enum NATIVE_AD_SIZE {
        NATIVE_SMALL, NATIVE_BIG, NATIVE_600, NATIVE_MATCH_PARENT;
    }

    /**
     * adListener may be null, since show checks it before reporting an error.
     */
    public FbNativeAdClass(Context context, ViewGroup viewGroup, CustomAdListener adListener) {
        this.context = context;
        this.viewGroup = viewGroup;
        this.adListener = adListener;
    }


    public void show(NATIVE_AD_SIZE ad_size) {
        // Each call builds a new NativeAd and overwrites the field, so only the latest request
        // stays referenced; each load renders the ad it loaded.
        nativeAd = new NativeAd(context, SaveSharedPref.GetFbNative(context));
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // On error the group is left unchanged, so any previously shown ad stays visible.
                if (adListener != null) {
                    adListener.OnAdError();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {

                Log.d(TAG, "onAdLoaded: ");
                View adView = NativeAdView.render(context, (NativeAd) ad);

                // Children are removed only once an ad has loaded, so the old content stays until
                // the replacement is ready.
                viewGroup.removeAllViews();

                if (ad_size == NATIVE_AD_SIZE.NATIVE_SMALL) {

                    viewGroup.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
                } else if (ad_size == NATIVE_AD_SIZE.NATIVE_BIG) {
                    viewGroup.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
                } else if (ad_size == NATIVE_AD_SIZE.NATIVE_600) {
                    viewGroup.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
                } else {
                    // Any other value, which currently means NATIVE_MATCH_PARENT, fills the parent
                    // in both directions.
                    viewGroup.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }


            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "onAdClicked: ");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(TAG, "onLoggingImpression: ");
            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        }).build());
    }


    public interface CustomAdListener {
        /**
         * Carries no error detail; callers only learn that loading failed.
         */
        void OnAdError();
    }


    /**
     * Removes whatever is shown; a load still in flight will add its view again when it completes.
     */
    public void hide() {
        viewGroup.removeAllViews();
    }


}
