/*
 * Fills a caller-supplied LinearLayout with one banner ad from either the Google Mobile Ads SDK
 * (AdMob) or the Facebook ads SDK, choosing by values read through SaveSharedPref. ShowBanner
 * checks connectivity and an ad-show flag, then maps the stored sequence string to one of four
 * loaders: AdMob only, Facebook only, AdMob falling back to Facebook, or Facebook falling back to
 * AdMob. Each loader replaces whatever the layout held, bumps the all-banner load count and, for
 * the two declared sizes, a per-network count, then starts the request. All state lives in
 * SaveSharedPref; apart from the log tag the class holds none.
 */
package com.Zallelin.INSVideoPlayer.adclass;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class AdConfigBanner {

    /**
     * Log tag shared by every method here; it is a mutable static, so reassigning it changes the
     * tag for all callers.
     */
    static String TAG = "_Ad_config_banner_";

    /**
     * BANNER_SMALL maps to AdMob BANNER and Facebook BANNER_HEIGHT_50. BANNER_RECTANGLE maps to
     * AdMob MEDIUM_RECTANGLE and Facebook RECTANGLE_HEIGHT_250, which uses its own Facebook
     * placement id.
     */
    public enum AD_SIZE {
        BANNER_SMALL, BANNER_RECTANGLE;
    }


    //-------------AdShow______-----------------------------------------------------
    public void ShowBanner(final Context context, final LinearLayout linearLayout, final AD_SIZE ad_size) {
        // Runs on the calling thread; when no network is connected, nothing is shown and nothing
        // is counted.
        if (IsInternetActive(context)) {
            // The flag is compared case-insensitively, so "TRUE" also enables ads; any other value
            // leaves the layout untouched.
            if (SaveSharedPref.GetIsAdShow(context).equalsIgnoreCase("true")) {

                // Sequence values "1" to "6" pick a loader; any other string matches no case, and
                // the method returns without showing anything.
                switch (SaveSharedPref.GetAdShowSequence(context)) {
                    case "1":
                        InitAd_g(context, linearLayout, ad_size);

                        break;
                    case "2":
                        InitAd_f(context, linearLayout, ad_size);

                        break;
                    case "3":
                        InitAd_g_f(context, linearLayout, ad_size);

                        break;
                    case "4":
                        InitAd_f_g(context, linearLayout, ad_size);
                        break;
                    case "5":
                        //even-->3   odd-->4
                        Log.d(TAG, "ShowBanner:5 " + SaveSharedPref.GetAdLoadCountAllBanner(context));
                        long count = SaveSharedPref.GetAdLoadCountAllBanner(context);
                        // Parity of the stored count picks the order. A count of 4 is even and
                        // starts AdMob with a Facebook fallback; a count of 7 is odd and starts
                        // Facebook with an AdMob fallback.
                        if (count % 2 == 0) {
                            InitAd_g_f(context, linearLayout, ad_size);
                        } else {
                            InitAd_f_g(context, linearLayout, ad_size);
                        }
                        break;
                    case "6":
                        //even-->1   odd-->2
                        Log.d(TAG, "ShowBanner:6 " + SaveSharedPref.GetAdLoadCountAllBanner(context));
                        long count6 = SaveSharedPref.GetAdLoadCountAllBanner(context);
                        // Same parity rule without any fallback: a count of 10 loads AdMob only,
                        // and a count of 11 loads Facebook only.
                        if (count6 % 2 == 0) {
                            InitAd_g(context, linearLayout, ad_size);
                        } else {
                            InitAd_f(context, linearLayout, ad_size);
                        }
                        break;

                }
            }
        }
    }


    /**
     * Static variant that defers the whole decision by delay_ms. Connectivity, the show flag and
     * the sequence are read when the Runnable fires, not when it is posted, so a setting changed
     * in between takes effect.
     */
    public static void ShowBanner(final Context context, final LinearLayout linearLayout, final AD_SIZE ad_size, int delay_ms) {

        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one, normally the main thread, where the ad views are later
        // added.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (IsInternetActive(context)) {
                    if (SaveSharedPref.GetIsAdShow(context).equalsIgnoreCase("true")) {

                        switch (SaveSharedPref.GetAdShowSequence(context)) {
                            case "1":
                                InitAd_g(context, linearLayout, ad_size);

                                break;
                            case "2":
                                InitAd_f(context, linearLayout, ad_size);

                                break;
                            case "3":
                                InitAd_g_f(context, linearLayout, ad_size);

                                break;
                            case "4":
                                InitAd_f_g(context, linearLayout, ad_size);
                                break;
                            case "5":
                                //even-->3   odd-->4
                                Log.d(TAG, "ShowBanner:5 " + SaveSharedPref.GetAdLoadCountAllBanner(context));
                                long count = SaveSharedPref.GetAdLoadCountAllBanner(context);
                                if (count % 2 == 0) {
                                    InitAd_g_f(context, linearLayout, ad_size);
                                } else {
                                    InitAd_f_g(context, linearLayout, ad_size);
                                }
                                break;
                            case "6":
                                //even-->1   odd-->2
                                Log.d(TAG, "ShowBanner:6 " + SaveSharedPref.GetAdLoadCountAllBanner(context));
                                long count6 = SaveSharedPref.GetAdLoadCountAllBanner(context);
                                if (count6 % 2 == 0) {
                                    InitAd_g(context, linearLayout, ad_size);
                                } else {
                                    InitAd_f(context, linearLayout, ad_size);
                                }
                                break;

                        }
                    }
                }

            }
        }, delay_ms);

    }


    //------google admob--------------------------------------------------------------------------------
    private static void InitAd_g(Context context, LinearLayout linearLayout, AD_SIZE ad_size) {
        Log.d(TAG, "InitAd_g: ");
        // The Google Mobile Ads SDK requires both the ad size and the ad unit id to be set before
        // loadAd is called.
        AdView adView = new AdView(context);

        switch (ad_size) {
            case BANNER_SMALL:
                adView.setAdSize(AdSize.BANNER);
                SaveSharedPref.IncreaseAdLoadCountAdMob_Banner(context);
                break;
            case BANNER_RECTANGLE:
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                SaveSharedPref.IncreaseAdLoadCountAdMob_Banner(context);
                break;
            // The enum has only two constants, so no current value reaches this branch; if one
            // did, it would get the small size without a per-network count.
            default:
                adView.setAdSize(AdSize.BANNER);
                break;
        }

        adView.setAdUnitId(SaveSharedPref.GetAdMobBanner(context));
        AdRequest adRequest = new AdRequest.Builder().build();
        // This loader sets no listener, so it ends a fallback chain: InitAd_f_g uses it as its
        // last step.
        adView.loadAd(adRequest);


        // Counted when the request is sent, before any result arrives, so failed loads are counted
        // too.
        SaveSharedPref.IncreaseAdLoadCountAllBanner(context);


        // Clearing first keeps the layout to a single ad view even when ShowBanner is called
        // repeatedly on the same container.
        linearLayout.removeAllViews();
        linearLayout.addView(adView);
    }

    //------fb ad--------------------------------------------------------------------------------
    private static void InitAd_f(Context context, LinearLayout linearLayout, AD_SIZE ad_size) {
        Log.d(TAG, "InitAd_f: ");

        final com.facebook.ads.AdView adView;
        switch (ad_size) {
            case BANNER_SMALL:
                // Small banners use the Facebook banner placement id and its counter; rectangles
                // use a separate rectangle placement id and counter.
                adView = new com.facebook.ads.AdView(context, SaveSharedPref.GetFbBanner(context), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                SaveSharedPref.IncreaseAdLoadCountFb_Banner(context);
                break;
            case BANNER_RECTANGLE:
                adView = new com.facebook.ads.AdView(context, SaveSharedPref.GetFbRectangle(context), com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
                SaveSharedPref.IncreaseAdLoadCountFb_Rectangle(context);
                break;
            default:
                adView = new com.facebook.ads.AdView(context, SaveSharedPref.GetFbBanner(context), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                break;
        }


        // Unlike the AdMob path, the Facebook view is attached before loadAd. It gets no listener,
        // so this loader is the terminal step after InitAd_g_f fails.
        linearLayout.removeAllViews();
        linearLayout.addView(adView);

        adView.loadAd();

        SaveSharedPref.IncreaseAdLoadCountAllBanner(context);
    }

    //---------admob & fb---------------------------------------------------------------------------------
    private static void InitAd_g_f(Context context, final LinearLayout linearLayout, AD_SIZE ad_size) {
        Log.d(TAG, "InitAd_g_f: ");

        // Same setup as InitAd_g, plus a failure listener that hands the container to the Facebook
        // loader.
        AdView adView = new AdView(context);

        switch (ad_size) {
            case BANNER_SMALL:
                adView.setAdSize(AdSize.BANNER);
                SaveSharedPref.IncreaseAdLoadCountAdMob_Banner(context);
                break;
            case BANNER_RECTANGLE:
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                SaveSharedPref.IncreaseAdLoadCountAdMob_Banner(context);
                break;
            default:
                adView.setAdSize(AdSize.BANNER);
                break;
        }

        adView.setAdUnitId(SaveSharedPref.GetAdMobBanner(context));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        SaveSharedPref.IncreaseAdLoadCountAllBanner(context);


        linearLayout.removeAllViews();
        linearLayout.addView(adView);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);

                Log.d(TAG, "onAdFailedToLoad:ad_mob " + loadAdError.getCause());
                // InitAd_f clears the AdMob view and loads a Facebook banner into the same layout.
                // Since InitAd_f has no listener, one call makes at most two attempts, and each
                // bumps the all-banner count, so a failed AdMob round adds 2 to it.
                InitAd_f(context, linearLayout, ad_size);

            }
        });
    }

    //-------------fb & admob-----------------------------------------------------------------------
    private static void InitAd_f_g(Context context, LinearLayout linearLayout, AD_SIZE ad_size) {
        Log.d(TAG, "InitAd_f_g: ");

        final com.facebook.ads.AdView adView;
        switch (ad_size) {
            case BANNER_SMALL:
                adView = new com.facebook.ads.AdView(context, SaveSharedPref.GetFbBanner(context), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                SaveSharedPref.IncreaseAdLoadCountFb_Banner(context);
                break;
            case BANNER_RECTANGLE:
                adView = new com.facebook.ads.AdView(context, SaveSharedPref.GetFbRectangle(context), com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
                SaveSharedPref.IncreaseAdLoadCountFb_Rectangle(context);
                break;
            default:
                adView = new com.facebook.ads.AdView(context, SaveSharedPref.GetFbBanner(context), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                break;
        }


        linearLayout.removeAllViews();
        linearLayout.addView(adView);

        //---------ad banner----------------------------
        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback, fall back to admob
                Log.d(TAG, "onError_fb: " + adError.getErrorMessage());
                InitAd_g(context, linearLayout, ad_size);
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        // request for ad load
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
        // Counted once the request is issued, regardless of outcome; a fallback through InitAd_g
        // counts again.
        SaveSharedPref.IncreaseAdLoadCountAllBanner(context);
    }


    //Check internet
    private static boolean IsInternetActive(Context context) {
        // True only when an active network exists and reports connected. Reading it needs the
        // ACCESS_NETWORK_STATE permission, without which getActiveNetworkInfo throws a
        // SecurityException.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }


}
