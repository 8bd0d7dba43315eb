/*
 * Splash screen that initializes the two ad SDKs, spins the logo, and then, when online, fetches a
 * remote JSON ad configuration whose address comes from a string resource. Each key present in the
 * response is stored through SaveSharedPref. The stored flags then decide whether to show an
 * interstitial before opening VideoFolderActivity. Every path through the fetch, ad and timeout
 * callbacks ends in GotoNext, which posts MainActivityIntent.
 */
package com.Zallelin.INSVideoPlayer;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.Zallelin.INSVideoPlayer.adclass.SaveSharedPref;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    /**
     * Set true in onStart and false in onPause, onStop and onDestroy.
     */
    public boolean isVisible = true;
    ImageView splashImage;

    /**
     * Set once the interstitial either loads or fails, so the 7000 ms timeout knows not to
     * navigate.
     */
    boolean is_ad_load = false;
    String TAG = "_splash_activity_";
    Context context;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splashImage = findViewById(R.id.splash);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        MobileAds.initialize(this);
        AudienceNetworkAds.initialize(this);
        // Assigned before CallAdService, because isInternetConnection and the response callbacks
        // use this field.
        context = this;

        // Rotates the splash image from 0 to 180 degrees around its vertical axis over 1200 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.splash), "rotationY", 0.0f, 180.0f);
        animator.setDuration(1200);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();

        CallAdService();
    }

    private void CallAdService()
    {
        boolean is_connected=isInternetConnection();
        // Without a network the config fetch is skipped, and the app moves on after a 1500 ms
        // pause.
        if(is_connected) {
            AndroidNetworking.get(getResources().getString(R.string.ad_config)).setPriority(Priority.HIGH).build().getAsJSONObject(new JSONObjectRequestListener() {
                public void onResponse(JSONObject response) {
                    Log.d(TAG, "onResponse: "+response);
                    try{

                        // Only keys present in the response are written here; absent keys are not
                        // touched by this code.
                        if(response.has("admob_banner")) {
                            SaveSharedPref.SetAdMobBanner(context, response.getString("admob_banner"));
                        }

                        if(response.has("admob_inter")) {
                            SaveSharedPref.SetAdMobInter(context, response.getString("admob_inter"));
                        }

                        if(response.has("admob_reward")) {
                            SaveSharedPref.SetAdMobReward(context, response.getString("admob_reward"));
                        }

                        if(response.has("admob_native")) {
                            SaveSharedPref.SetAdMobNative(context, response.getString("admob_native"));
                        }

                        if(response.has("admob_native_template_id")) {
                            SaveSharedPref.SetAdMobNativeTemplateId(context, response.getString("admob_native_template_id"));
                        }


                        if(response.has("facebook_banner")) {
                            SaveSharedPref.SetFbBanner(context, response.getString("facebook_banner"));
                        }

                        if(response.has("facebook_rectangle")) {
                            SaveSharedPref.SetFbRectangle(context, response.getString("facebook_rectangle"));
                        }

                        if(response.has("facebook_inter")) {
                            SaveSharedPref.SetFbInter(context, response.getString("facebook_inter"));
                        }

                        if(response.has("facebook_native")) {
                            SaveSharedPref.SetFbNative(context, response.getString("facebook_native"));
                        }

                        if(response.has("ad_show_sequance")) {
                            SaveSharedPref.SetAdShowSequence(context, response.getString("ad_show_sequance"));
                        }

                        if(response.has("is_add_show")) {
                            SaveSharedPref.SetIsAdShow(context, response.getString("is_add_show"));
                        }

                        if(response.has("is_livemode")) {
                            SaveSharedPref.SetIsLiveMode(context, response.getString("is_livemode"));
                        }

                        if(response.has("is_splash_ad_show")) {
                            SaveSharedPref.SetIsSplashAdShow(context, response.getString("is_splash_ad_show"));
                        }


                        // The interstitial is loaded only when is_add_show and is_splash_ad_show
                        // both equal "true", ignoring case, and the sequence is not "2". For
                        // example, "TRUE", "true" and "1" lead to InitAd, while the same flags
                        // with sequence "2" lead straight to GotoNext(0).
                        if(SaveSharedPref.GetIsAdShow(context).equalsIgnoreCase("true"))
                        {
                            if(SaveSharedPref.GetIsSplashAdShow(context).equalsIgnoreCase("true")) {
                                if(!SaveSharedPref.GetAdShowSequence(context).equalsIgnoreCase("2"))
                                {
                                    InitAd();
                                }
                                else
                                    GotoNext(0);
                            }
                            else
                                GotoNext(0);
                        }
                        else
                            GotoNext(0);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        // A JSON or storage error still lets the splash move on without waiting.
                        GotoNext(0);
                    }
                }

                @Override
                public void onError(ANError anError) {
                    Log.d(TAG, "onError: "+anError.getErrorDetail());
                    // A failed request moves on immediately, with no pause.
                    GotoNext(0);
                }
            });
        }
        else
        {
            Log.d(TAG, "onCreate:no internet ");
            GotoNext(1500);
        }
    }

    private void InitAd()
    {
        Log.d(TAG, "InitAd: ");
        InterstitialAd interstitialAd=new InterstitialAd(this);
        // The ad unit ID comes from the value just stored, or from an earlier run if this response
        // lacked the key.
        interstitialAd.setAdUnitId(SaveSharedPref.GetAdMobInter(context));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // Give up on the ad if it has not loaded within the timeout
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if(!is_ad_load)
                {
                    interstitialAd.setAdListener(null);
                    GotoNext(0);
                    Log.d(TAG, "run: ");
                }
            }
        }, 7000);

        // A listener is attached only when none is set yet.
        if(interstitialAd.getAdListener()==null) {
            interstitialAd.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.d(TAG, "onAdLoaded: ");
                    // After the ad is shown, navigation waits for onAdClosed.
                    interstitialAd.show();
                    is_ad_load=true;
                }

                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    // Setting the flag on failure keeps the timeout from navigating a second time.
                    is_ad_load=true;
                    Log.d(TAG, "onAdFailedToLoad: ");
                    GotoNext(0);
                }

                public void onAdClosed() {
                    super.onAdClosed();
                    Log.d(TAG, "onAdClosed: ");
                    GotoNext(0);
                }
            });
        }
    }

    private void GotoNext(long delay)
    {
        // The delay is in milliseconds; with 0 the launch is still posted to the next turn of the
        // main looper.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                MainActivityIntent();
            }
        }, delay);
    }

    public void MainActivityIntent() {
        Intent intent = new Intent(this, VideoFolderActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack.
        finish();
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sets the window's pixel format to 32-bit RGBA once the window is attached.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    public void onDestroy() {
        super.onDestroy();
        this.isVisible = false;
    }

    public void onPause() {
        super.onPause();
        this.isVisible = false;
    }

    public void onStart() {
        this.isVisible = true;
        super.onStart();
    }

    public void onStop() {
        super.onStop();
        this.isVisible = false;
    }

    public boolean isInternetConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true only when there is an active network and it reports itself connected.
        if (connectivityManager.getActiveNetworkInfo() == null || !connectivityManager.getActiveNetworkInfo().isConnected()) {
            return false;
        }
        return true;
    }
}
