/*
 * Shows one interstitial ad from one of two networks (Google Mobile Ads or Facebook Audience
 * Network), chosen by a stored sequence value, and calls the caller's OnAdComplete when the ad
 * closes, fails, times out or is skipped. ShowAd resets is_ad_load, creates a progress dialog and
 * starts a 7 s timeout. It then either shows an ad that is already loaded or starts a load behind
 * the dialog, and attaches a listener whose callbacks show the ad once it loads. On failure, some
 * sequence values fall back to the other network; after a close, a new ad is preloaded. Counters
 * stored through SaveSharedPref advance after a close, and their parity picks the network for
 * sequences "5" and "6". Each ShowAd replaces progressDialog and adListenerInterface, so only the
 * latest caller is notified.
 */
package com.Zallelin.INSVideoPlayer.adclass;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;

import com.Zallelin.INSVideoPlayer.adclass.dialog.DataLoaderdialog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

public class AdConfig {


    /**
     * Lets the caller continue once the ad step ends, whether the ad closed, failed, timed out or
     * was skipped.
     */
    public interface AdListenerInterface {
        void OnAdComplete();

    }

    Context context;
    /**
     * Allows one fallback to the other network under sequence "5". ShowAd sets it back to true for
     * "5" and "6", and it is cleared when the fallback is taken.
     */
    boolean is_first_load = true;
    /**
     * Set by HideDialog and cleared by each ShowAd. Once true, the 7 s timeout leaves the flow
     * alone.
     */
    boolean is_ad_load = false;
    String TAG = "_ad_config_";
    AdListenerInterface adListenerInterface;
    /**
     * Created anew in each ShowAd with the context passed there, not the constructor's.
     */
    DataLoaderdialog progressDialog;

    public AdConfig(Context context) {
        this.context = context;
        InitAd();
    }

    /**
     * Replaced by a fresh object in ReInitAdmobAd after each close.
     */
    private InterstitialAd admob_interstitialAd;
    /**
     * Replaced by a fresh object on each LoadFb_inter_ad.
     */
    com.facebook.ads.InterstitialAd fb_interstitialAd;

    private void InitAd() {
        admob_interstitialAd = new InterstitialAd(context);
        admob_interstitialAd.setAdUnitId(SaveSharedPref.GetAdMobInter(context));
        fb_interstitialAd = new com.facebook.ads.InterstitialAd(context, SaveSharedPref.GetFbInter(context));
    }


    public void ShowAd(Context context, AdListenerInterface adListenerInterface) {
        Log.d(TAG, "ShowAd:");
        progressDialog = new DataLoaderdialog(context);
        this.adListenerInterface = adListenerInterface;
        is_ad_load = false;
        // Ads run only when a network is connected and the stored flag is not "false" in any
        // letter case; otherwise the caller is notified at once.
        if (IsInternetActive() && !SaveSharedPref.GetIsAdShow(context).equalsIgnoreCase("false")
        ) {
            // If HideDialog has not run by 7000 ms and the dialog is still showing, this detaches
            // the listeners, hides the dialog and notifies the caller, so a slow load does not
            // block the flow.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (is_ad_load || progressDialog == null || !progressDialog.isShowing()) {
                        Log.d(TAG, "run: no change");
                    } else {
                        admob_interstitialAd.setAdListener(null);
                        FB_inter_ad_null_listener();
                        HideDialog();
                        NotifyAdComplete();
                        Log.d(TAG, "run: change frag");
                    }
                }
            }, 7000);
            // "1" and "3" start with AdMob, and "3" falls back to Facebook on failure. "2" and "4"
            // start with Facebook, and "4" falls back to AdMob. "5" and "6" alternate by counter
            // parity. Any other value completes at once.
            switch (SaveSharedPref.GetAdShowSequence(context)) {
                case "1":
                case "3":
                    // A loaded ad shows at once; otherwise a load starts behind the dialog, and
                    // onAdLoaded later hides the dialog and shows the ad. The listener is attached
                    // either way.
                    if (admob_interstitialAd.isLoaded()) admob_interstitialAd.show();
                    else {
                        LoadAdmob_inter_ad();
                        ShowDialog();
                    }
                    Admob_inter_ad_Listener();
                    break;
                case "2":
                case "4":
                    if (fb_interstitialAd.isAdLoaded()) fb_interstitialAd.show();
                    else {
                        LoadFb_inter_ad();
                        ShowDialog();
                    }
                    Fb_inter_ad_Listener();
                    break;
                case "5":
                case "6":
                    is_first_load = true;
                    Log.d(TAG, "select " + SaveSharedPref.GetAdShowSequence(context) + " :all ad counter " + SaveSharedPref.GetAdLoadCountAllInter(context));
                    // An even counter picks AdMob and an odd one Facebook, e.g. 4 picks AdMob and
                    // 5 picks Facebook.
                    if (SaveSharedPref.GetAdLoadCountAllInter(context) % 2 == 0) {
                        if (admob_interstitialAd.isLoaded()) admob_interstitialAd.show();
                        else {
                            LoadAdmob_inter_ad();
                            ShowDialog();
                        }
                        Admob_inter_ad_Listener();
                    } else {
                        if (fb_interstitialAd.isAdLoaded()) fb_interstitialAd.show();
                        else {
                            LoadFb_inter_ad();
                            ShowDialog();
                        }
                        Fb_inter_ad_Listener();
                    }
                    break;
                default:
                    NotifyAdComplete();
            }
        } else {
            NotifyAdComplete();
        }
    }

    private void LoadAdmob_inter_ad() {
        Log.d(TAG, "LoadAdmob_inter_ad: ");
        AdRequest adRequest = new AdRequest.Builder().build();
        admob_interstitialAd.loadAd(adRequest);
    }


    private void LoadFb_inter_ad() {
        Log.d(TAG, "LoadFb_inter_ad: ");
        // A fresh Facebook object for the stored placement id is built before each load.
        fb_interstitialAd = new com.facebook.ads.InterstitialAd(context, SaveSharedPref.GetFbInter(context));
        fb_interstitialAd.loadAd();
    }

    /**
     * Gives the next load a new AdMob object that has no listener yet.
     */
    private void ReInitAdmobAd() {
        Log.d(TAG, "ReInitAdmobAd: ");
        admob_interstitialAd = null;
        admob_interstitialAd = new InterstitialAd(context);
        admob_interstitialAd.setAdUnitId(SaveSharedPref.GetAdMobInter(context));
    }

    private void Admob_inter_ad_Listener() {
        // Attaches only when none is set, so repeated ShowAd calls do not stack listeners; the
        // timeout clears it so the next call attaches a fresh one.
        if (admob_interstitialAd.getAdListener() == null) {
            Log.d(TAG, "Admob_inter_ad_Listener: ");
            admob_interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    Log.d(TAG, "onAdLoaded: ");
                    HideDialog();
                    admob_interstitialAd.show();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();

                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    Log.d(TAG, "onAdFailedToLoad:er_code " + loadAdError.getMessage());

                    // Fallback on failure: "3" always tries Facebook. "5" tries Facebook only on
                    // the first failure since ShowAd. "6" advances the counter so the next ShowAd
                    // picks the other network, then completes. Any other value just completes.
                    if (SaveSharedPref.GetAdShowSequence(context).equalsIgnoreCase("3")) {
                        if (fb_interstitialAd.isAdLoaded()) fb_interstitialAd.show();
                        else {
                            LoadFb_inter_ad();
                            ShowDialog();
                        }
                        Fb_inter_ad_Listener();
                    } else {
                        if (is_first_load && SaveSharedPref.GetAdShowSequence(context).equalsIgnoreCase("5")) {
                            is_first_load = false;
                            if (fb_interstitialAd.isAdLoaded()) fb_interstitialAd.show();
                            else {
                                LoadFb_inter_ad();
                                ShowDialog();
                            }
                            Fb_inter_ad_Listener();
                        } else if (SaveSharedPref.GetAdShowSequence(context).equalsIgnoreCase("6")) {
                            SaveSharedPref.IncreaseAdLoadCountAllInter(context);
                            HideDialog();
                            NotifyAdComplete();
                        } else {
                            HideDialog();
                            NotifyAdComplete();
                        }
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Log.d(TAG, "onAdClosed: ");

                    // The caller is notified first; then the counters advance and a new AdMob ad
                    // is created and preloaded for the next call.
                    HideDialog();
                    NotifyAdComplete();

                    // Advancing the shared counter under "5" or "6" makes the next ShowAd pick the
                    // other network by parity.
                    if (SaveSharedPref.GetAdShowSequence(context).equalsIgnoreCase("5") || SaveSharedPref.GetAdShowSequence(context).equalsIgnoreCase("6"))
                        SaveSharedPref.IncreaseAdLoadCountAllInter(context);
                    SaveSharedPref.IncreaseAdLoadCountAdMob_Inter(context);
                    ReInitAdmobAd();
                    LoadAdmob_inter_ad();
                    admob_interstitialAd.setAdListener(null);
                }

            });

        }
    }

    /**
     * Called on timeout and after dismissal to build a Facebook load config with no listener.
     */
    private void FB_inter_ad_null_listener() {
        Log.d(TAG, "FB_inter_ad_null_listener: ");
        fb_interstitialAd.buildLoadAdConfig().withAdListener(null).build();
    }

    private void Fb_inter_ad_Listener() {
        Log.d(TAG, "Fb_inter_ad_Listener: ");
        // Mirrors the AdMob callbacks: display hides the dialog; dismissal counts, notifies and
        // preloads; an error falls back by sequence; a load hides the dialog and shows the ad.
        fb_interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                HideDialog();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.d(TAG, "onInterstitialDismissed:fb ");

                if (SaveSharedPref.GetAdShowSequence(context).equalsIgnoreCase("5") || SaveSharedPref.GetAdShowSequence(context).equalsIgnoreCase("6"))
                    SaveSharedPref.IncreaseAdLoadCountAllInter(context);
                SaveSharedPref.IncreaseAdLoadCountFb_Inter(context);
                NotifyAdComplete();
                LoadFb_inter_ad();
                FB_inter_ad_null_listener();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(TAG, "onError:fb " + adError.getErrorMessage() + "is first load " + is_first_load);
                // "4" falls back to AdMob; "5" does so only on the first failure since ShowAd; "6"
                // advances the counter and completes.
                if (SaveSharedPref.GetAdShowSequence(context).equalsIgnoreCase("4")) {
                    if (admob_interstitialAd.isLoaded()) admob_interstitialAd.show();
                    else {
                        LoadAdmob_inter_ad();
                        ShowDialog();
                    }
                    Admob_inter_ad_Listener();
                } else {
                    if (is_first_load && SaveSharedPref.GetAdShowSequence(context).equalsIgnoreCase("5")) {
                        is_first_load = false;

                        if (admob_interstitialAd.isLoaded()) admob_interstitialAd.show();
                        else {
                            LoadAdmob_inter_ad();
                            ShowDialog();
                        }
                        Admob_inter_ad_Listener();
                    } else if (SaveSharedPref.GetAdShowSequence(context).equalsIgnoreCase("6")) {
                        SaveSharedPref.IncreaseAdLoadCountAllInter(context);
                        HideDialog();
                        NotifyAdComplete();
                    } else {
                        HideDialog();
                        NotifyAdComplete();
                    }

                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                HideDialog();
                fb_interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        }).build();
    }

    /**
     * With no listener set, completion is only logged.
     */
    private void NotifyAdComplete() {
        if (adListenerInterface != null) {
            adListenerInterface.OnAdComplete();
        } else {
            Log.d(TAG, "ChangeFragment: listener is null ");
        }
    }

    private void ShowDialog() {
        // The dialog is shown only when an ad must load first.
        if (progressDialog != null) progressDialog.show();
    }

    private void HideDialog() {
        // Marks the flow resolved even when no dialog is showing, so the timeout does not call
        // NotifyAdComplete a second time.
        is_ad_load = true;
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    private boolean IsInternetActive() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        return (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected());
    }


}
