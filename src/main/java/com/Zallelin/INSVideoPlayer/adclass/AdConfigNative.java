/*
 * Shows a native ad inside a LinearLayout, using either an AdMob-backed AdViewCustom or a Facebook
 * NativeAd. It follows the same connectivity check, show flag and sequence codes "1" to "6" as the
 * banner config. ShowNativeAd picks one of four loaders; the AdMob-first and Facebook-first
 * loaders fall back once to the other network through their error callbacks. Every loader calls
 * IncreaseAdLoadCountAllBanner before requesting, the same increment the banner config uses, and
 * sequences "5" and "6" branch on the parity of GetAdLoadCountAllBanner. Facebook results are
 * rendered with the SDK's default NativeAdView template at a fixed pixel height.
 */
package com.Zallelin.INSVideoPlayer.adclass;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;

public class AdConfigNative {


    static String TAG = "_Ad_config_native_";

    /**
     * NATIVE_SMALL renders the Facebook ad 300 pixels tall and NATIVE_BIG 600 pixels tall; the
     * value is also passed to AdViewCustom.show on the AdMob path.
     */
    public enum AD_SIZE {
        NATIVE_SMALL, NATIVE_BIG;
    }

    //-------------AdShow______-----------------------------------------------------

    public void ShowNativeAd(final Activity activity, LinearLayout linearLayout, final AD_SIZE ad_size) {
        // Takes an Activity because both AdViewCustom and the loaders receive it. Offline, or when
        // the show flag is not "true" in any letter case, nothing happens.
        if (IsInternetActive(activity)) {
            if (SaveSharedPref.GetIsAdShow(activity).equalsIgnoreCase("true")) {

                // Same dispatch as the banner config; unknown sequence strings show nothing.
                switch (SaveSharedPref.GetAdShowSequence(activity)) {
                    case "1":
                        InitAd_g(activity, linearLayout, ad_size);
                        break;

                    case "2":
                        InitAd_f(activity, linearLayout, ad_size);
                        break;

                    case "3":
                        InitAd_g_f(activity, linearLayout, ad_size);
                        break;

                    case "4":
                        InitAd_f_g(activity,linearLayout,ad_size);
                        break;

                    case "5":
                        //even-->3   odd-->4
                        Log.d(TAG, "ShowBanner:5 " + SaveSharedPref.GetAdLoadCountAllBanner(activity));
                        long count = SaveSharedPref.GetAdLoadCountAllBanner(activity);
                        // Parity example: a count of 6 tries AdMob then Facebook, and a count of 9
                        // tries Facebook then AdMob.
                        if (count % 2 == 0) {
                            InitAd_g_f(activity, linearLayout, ad_size);
                        } else {
                            InitAd_f_g(activity,linearLayout,ad_size);
                        }
                        break;

                    case "6":
                        //even-->1   odd-->2
                        Log.d(TAG, "ShowBanner:6 " + SaveSharedPref.GetAdLoadCountAllBanner(activity));
                        long count6 = SaveSharedPref.GetAdLoadCountAllBanner(activity);
                        if (count6 % 2 == 0) {
                            InitAd_g(activity, linearLayout, ad_size);
                        } else {
                            InitAd_f(activity, linearLayout, ad_size);
                        }
                        break;

                }

            }
        }


    }


    //------google admob--------------------------------------------------------------------------------
    private static void InitAd_g(Activity activity, LinearLayout linearLayout, AD_SIZE ad_size) {
        Log.d(TAG, "InitAd_g: ");

        // Counted before the request, so the count rises even if the load fails.
        SaveSharedPref.IncreaseAdLoadCountAllBanner(activity);
        // AdViewCustom does the AdMob load for this layout; its error callback here only logs, so
        // this loader ends the chain started by InitAd_f_g.
        new AdViewCustom(activity, linearLayout, new AdViewCustom.CustomAdListener() {
            @Override
            public void OnAdError(String error) {
                Log.d(TAG, "OnAdError:admob native " + error);
            }
        }).show(ad_size);
    }


    //------fb ad--------------------------------------------------------------------------------

    private static void InitAd_f(final Activity activity, final LinearLayout linearLayout, final AD_SIZE ad_size) {
        Log.d(TAG, "InitAd_f: ");
        SaveSharedPref.IncreaseAdLoadCountAllBanner(activity);

        // One NativeAd per call; the listener captures this instance, so onAdLoaded renders the
        // object that was loaded.
        final NativeAd nativeAd = new NativeAd(activity, SaveSharedPref.GetFbNative(activity)); //fb native ad id
        // The layout is cleared before the request, so it stays empty until onAdLoaded adds the
        // rendered view, and remains empty if the load fails.
        linearLayout.removeAllViews();
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Errors are only logged and no other network is tried, which makes this the last
                // step after InitAd_g_f fails.
                Log.d(TAG, "onError_fb: " + adError.getErrorMessage());

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                View adView = NativeAdView.render(activity, nativeAd);
                // Heights are raw pixels, not dp, so the on-screen size varies with screen
                // density; both enum constants have a case.
                switch (ad_size) {

                    case NATIVE_SMALL:
                        linearLayout.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
                        break;

                    case NATIVE_BIG:
                        linearLayout.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
                        break;
                }


            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression

            }
        };

        nativeAd.loadAd(
                nativeAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .build());
    }


    //-------------admob & fb-----------------------------------------------------------------------
    private static void InitAd_g_f(Activity activity, final LinearLayout linearLayout, AD_SIZE ad_size) {
        Log.d(TAG, "InitAd_g_f: ");
        SaveSharedPref.IncreaseAdLoadCountAllBanner(activity);

        new AdViewCustom(activity, linearLayout, new AdViewCustom.CustomAdListener() {
            @Override
            public void OnAdError(String error) {
                Log.d(TAG, "OnAdError:admob native " + error);
                // On AdMob failure the Facebook loader clears the layout and tries once; its own
                // errors are only logged, so at most two requests are made and the count rises by
                // 2.
                InitAd_f(activity, linearLayout, ad_size);

            }
        }).show(ad_size);
    }

    //-------------fb & admob-----------------------------------------------------------------------
    private static void InitAd_f_g(final Activity activity, final LinearLayout linearLayout, final AD_SIZE ad_size) {
        Log.d(TAG, "InitAd_f_g: ");
        SaveSharedPref.IncreaseAdLoadCountAllBanner(activity);

        final NativeAd nativeAd = new NativeAd(activity, SaveSharedPref.GetFbNative(activity)); //fb native ad id
        // Cleared up front, as in InitAd_f, so a failed Facebook load leaves the container empty
        // before the AdMob fallback starts.
        linearLayout.removeAllViews();
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                //failed to load fb native ad then load admob ad
                Log.d(TAG, "onError_fb: " + adError.getErrorMessage());
                // InitAd_g only logs its own errors, so the chain ends after this one AdMob
                // attempt.
                InitAd_g(activity, linearLayout, ad_size);

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                View adView = NativeAdView.render(activity, nativeAd);
                switch (ad_size) {

                    case NATIVE_SMALL:
                        linearLayout.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
                        break;

                    case NATIVE_BIG:
                        linearLayout.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
                        break;
                }


            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression


            }
        };

        nativeAd.loadAd(
                nativeAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .build());
    }




    //Check internet
    private static boolean IsInternetActive(Context context) {
        // Same connectivity test as the banner config: true only for an active, connected network.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }


}
