/*
 * Keeps ad settings and ad-load counters in the app's default SharedPreferences, all through
 * static methods keyed by the private string constants below. Setters write with apply, and
 * counters are longs that read as 0 until first written. In live mode, the banner, interstitial
 * and rectangle ID getters split a comma-separated stored list and return the entry at the
 * matching counter modulo the list length, so each Increase call moves to the next ID. Outside
 * live mode they return a bundled string resource instead. The last two methods turn the stored
 * sequence code into whether AdMob or Facebook ads are on.
 */
package com.Zallelin.INSVideoPlayer.adclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.Zallelin.INSVideoPlayer.R;

public class SaveSharedPref {
    /**
     * Preference keys; each getter and setter pair must use the same key or the setter's value
     * will never be read back.
     */
    private static String key_is_ad_show="key_is_ad_show";
    private static String key_ad_show_sequence="ad_show_sequence";
    private static String key_admob_banner="admob_banner";
    private static String key_admob_inter="admob_inter";
    private static String key_admob_reward="admob_reward";
    private static String key_fb_banner="fb_banner";
    private static String key_fb_rectangle="fb_rectangle";
    private static String key_fb_inter="fb_inter";
    private static String key_fb_native="fb_native";
    private static String key_admob_native="admob_native";
    private static String key_admob_native_template_id="admob_native_template_id";


    private static String key_is_splash_ad_show="key_is_splash_ad_show";
    private static String key_is_live_mode="key_is_live_mode";

    /**
     * The two "all" counters are written here but no getter in this class reads them to choose an
     * ID.
     */
    private static String key_ad_load_count_all_inter="key_ad_load_count_all_inter";
    private static String key_ad_load_count_all_banner="key_ad_load_count_all_banner";

    /**
     * These per-network counters drive which entry the matching ID getter returns from its
     * comma-separated list.
     */
    private static String key_ad_load_count_ad_mob_inter="key_ad_load_count_ad_mob_inter";
    private static String key_ad_load_count_ad_mob_banner="key_ad_load_count_ad_mob_banner";
    private static String key_ad_load_count_fb_inter="key_ad_load_count_fb_inter";
    private static String key_ad_load_count_fb_banner="key_ad_load_count_fb_banner";
    private static String key_ad_load_count_fb_rectangle="key_ad_load_count_fb_rectangle";
    /**
     * Every method goes through the default preferences file, so these keys share it with any
     * other default preferences the app keeps.
     */
    private static SharedPreferences getSharedPreferences(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * clear() removes every key in the default file, not just the keys above, so counters reset to
     * 0 and the flags fall back to their defaults.
     */
    public static void ClearSharedPreference(Context context){
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Overwrites the counter outright, which can reset or move the rotation position.
     */
    public static void SetAdLoadCountAllInter(Context context, long value){
        SharedPreferences.Editor editor= getSharedPreferences(context).edit();
        editor.putLong(key_ad_load_count_all_inter,value);
        editor.apply();
    }
    public static long GetAdLoadCountAllInter(Context context){
        return getSharedPreferences(context).getLong(key_ad_load_count_all_inter,0);
    }
    /**
     * The new value is the current value plus one, e.g. 4 becomes 5; apply updates the in-memory
     * value at once, so an immediate Get already returns 5 even before the disk write ends.
     */
    public static void IncreaseAdLoadCountAllInter(Context context){
        SharedPreferences.Editor editor= getSharedPreferences(context).edit();
        editor.putLong(key_ad_load_count_all_inter,GetAdLoadCountAllInter(context)+1);
        editor.apply();
    }


    public static void SetAdLoadCountAllBanner(Context context, long value){
        SharedPreferences.Editor editor= getSharedPreferences(context).edit();
        editor.putLong(key_ad_load_count_all_banner,value);
        editor.apply();
    }
    public static long GetAdLoadCountAllBanner(Context context){
        return getSharedPreferences(context).getLong(key_ad_load_count_all_banner,0);
    }
    /**
     * Same read-plus-one pattern as the interstitial total, on its own key.
     */
    public static void IncreaseAdLoadCountAllBanner(Context context){
        SharedPreferences.Editor editor= getSharedPreferences(context).edit();
        editor.putLong(key_ad_load_count_all_banner,GetAdLoadCountAllBanner(context)+1);
        editor.apply();
    }

    /**
     * Setting this to 0 makes GetAdMobInter return the first listed ID again.
     */
    public static void SetAdLoadCountAdMob_Inter(Context context, long value){
        SharedPreferences.Editor editor= getSharedPreferences(context).edit();
        editor.putLong(key_ad_load_count_ad_mob_inter,value);
        editor.apply();
    }
    public static long GetAdLoadCountAdMob_Inter(Context context){
        return getSharedPreferences(context).getLong(key_ad_load_count_ad_mob_inter,0);
    }
    /**
     * Call after an AdMob interstitial load so the next GetAdMobInter returns the next ID in the
     * list.
     */
    public static void IncreaseAdLoadCountAdMob_Inter(Context context){
        SharedPreferences.Editor editor= getSharedPreferences(context).edit();
        editor.putLong(key_ad_load_count_ad_mob_inter,GetAdLoadCountAdMob_Inter(context)+1);
        editor.apply();
    }


    public static void SetAdLoadCountAdMob_Banner(Context context, long value){
        SharedPreferences.Editor editor= getSharedPreferences(context).edit();
        editor.putLong(key_ad_load_count_ad_mob_banner,value);
        editor.apply();
    }
    public static long GetAdLoadCountAdMob_Banner(Context context){
        return getSharedPreferences(context).getLong(key_ad_load_count_ad_mob_banner,0);
    }
    /**
     * Advances the index GetAdMobBanner uses.
     */
    public static void IncreaseAdLoadCountAdMob_Banner(Context context){
        SharedPreferences.Editor editor= getSharedPreferences(context).edit();
        editor.putLong(key_ad_load_count_ad_mob_banner,GetAdLoadCountAdMob_Banner(context)+1);
        editor.apply();
    }



    public static void SetAdLoadCountFb_Inter(Context context, long value){
        SharedPreferences.Editor editor= getSharedPreferences(context).edit();
        editor.putLong(key_ad_load_count_fb_inter,value);
        editor.apply();
    }
    public static long GetAdLoadCountFb_Inter(Context context){
        return getSharedPreferences(context).getLong(key_ad_load_count_fb_inter,0);
    }
    /**
     * Advances the index GetFbInter uses.
     */
    public static void IncreaseAdLoadCountFb_Inter(Context context){
        SharedPreferences.Editor editor= getSharedPreferences(context).edit();
        editor.putLong(key_ad_load_count_fb_inter,GetAdLoadCountFb_Inter(context)+1);
        editor.apply();
    }


    public static void SetAdLoadCountFb_Banner(Context context, long value){
        SharedPreferences.Editor editor= getSharedPreferences(context).edit();
        editor.putLong(key_ad_load_count_fb_banner,value);
        editor.apply();
    }
    public static long GetAdLoadCountFb_Banner(Context context){
        return getSharedPreferences(context).getLong(key_ad_load_count_fb_banner,0);
    }
    /**
     * Advances the index GetFbBanner uses.
     */
    public static void IncreaseAdLoadCountFb_Banner(Context context){
        SharedPreferences.Editor editor= getSharedPreferences(context).edit();
        editor.putLong(key_ad_load_count_fb_banner,GetAdLoadCountFb_Banner(context)+1);
        editor.apply();
    }

    public static void SetAdLoadCountFb_Rectangle(Context context, long value){
        SharedPreferences.Editor editor= getSharedPreferences(context).edit();
        editor.putLong(key_ad_load_count_fb_rectangle,value);
        editor.apply();
    }
    public static long GetAdLoadCountFb_Rectangle(Context context){
        return getSharedPreferences(context).getLong(key_ad_load_count_fb_rectangle,0);
    }
    /**
     * Advances the index GetFbRectangle uses.
     */
    public static void IncreaseAdLoadCountFb_Rectangle(Context context){
        SharedPreferences.Editor editor= getSharedPreferences(context).edit();
        editor.putLong(key_ad_load_count_fb_rectangle,GetAdLoadCountFb_Rectangle(context)+1);
        editor.apply();
    }


    //region AdUnit Id Start Here
    public static void SetAdMobBanner(Context context, String value){
        SharedPreferences.Editor editor= getSharedPreferences(context).edit();
        editor.putString(key_admob_banner,value);
        editor.apply();
    }
    public static String GetAdMobBanner(Context context){
        // Anything other than "true", ignoring case, takes the resource branch, so live IDs are
        // used only after SetIsLiveMode("true").
        if(GetIsLiveMode(context).equalsIgnoreCase("true"))
        {
            String ads=getSharedPreferences(context).getString(key_admob_banner,"");
            // An empty stored string splits into one empty element, so data.length is 1 and the
            // method returns an empty string rather than failing.
            String [] data= ads.split(",");
            // The cast binds before %, so the long counter is made an int first; e.g. list "a,b,c"
            // with count 4 gives 4 % 3 = 1 and returns "b".
            int pos=(int)GetAdLoadCountAdMob_Banner(context)%data.length;
            return data[pos];
        }
        // Non-live mode ignores the stored list and the counter.
        return context.getResources().getString(R.string.google_banner_ad_id);
    }

    public static void SetAdMobInter(Context context, String value){
        SharedPreferences.Editor editor= getSharedPreferences(context).edit();
        editor.putString(key_admob_inter,value);
        editor.apply();
    }
    public static String GetAdMobInter(Context context){

            // Unlike the banner getter, the list is read and the index found before the live-mode
            // check, so this runs in both modes, mainly to feed the debug log.
            String ads=getSharedPreferences(context).getString(key_admob_inter,"");
            String [] data= ads.split(",");
            int pos=(int)GetAdLoadCountAdMob_Inter(context)%data.length;
            Log.d("__Shared_pref__","GetAdMobInter:count "+GetAdLoadCountAdMob_Inter(context) +" id "+data[pos] +" len"+data.length);
        // The return recomputes the same index as pos; e.g. list "x,y" with count 3 returns "y".
        if(GetIsLiveMode(context).equalsIgnoreCase("true"))
        {
            return data[(int)GetAdLoadCountAdMob_Inter(context)%data.length];


        }
        return context.getResources().getString(R.string.google_interstitial_ad_id);
    }

    public static void SetAdMobReward(Context context, String value){
        SharedPreferences.Editor editor= getSharedPreferences(context).edit();
        editor.putString(key_admob_reward,value);
        editor.apply();
    }
    /**
     * The reward ID is returned whole, with no comma split and no counter, so a stored list comes
     * back as one string.
     */
    public static String GetAdMobReward(Context context){
        if(GetIsLiveMode(context).equalsIgnoreCase("true")) {
            // Defaults to an empty string if the key was never set.
            return getSharedPreferences(context).getString(key_admob_reward,"");
        }
        return context.getResources().getString(R.string.google_reward_ad_id);
    }


    public static void SetFbBanner(Context context, String value){
        SharedPreferences.Editor editor= getSharedPreferences(context).edit();
        editor.putString(key_fb_banner,value);
        editor.apply();
    }
    /**
     * Same rotation as GetAdMobBanner, indexed by the Facebook banner counter.
     */
    public static String GetFbBanner(Context context){
        if(GetIsLiveMode(context).equalsIgnoreCase("true")){
            String ads=getSharedPreferences(context).getString(key_fb_banner,"");
            String [] data= ads.split(",");
            int pos=(int)GetAdLoadCountFb_Banner(context)%data.length;
            return data[pos];
        }
        return context.getResources().getString(R.string.fb_banner_id);
    }

    public static void SetFbRectangle(Context context, String value){
        SharedPreferences.Editor editor= getSharedPreferences(context).edit();
        editor.putString(key_fb_rectangle,value);
        editor.apply();
    }
    public static String GetFbRectangle(Context context){
        // Rotation uses the rectangle counter, which is separate from the Facebook banner counter,
        // so the two lists advance on their own.
        if(GetIsLiveMode(context).equalsIgnoreCase("true"))
        {
            String ads=getSharedPreferences(context).getString(key_fb_rectangle,"");
            String [] data= ads.split(",");
            int pos=(int)GetAdLoadCountFb_Rectangle(context)%data.length;
            return data[pos];

        }
        return context.getResources().getString(R.string.fb_rectangle_id);
    }

    public static void SetFbInter(Context context, String value){
        SharedPreferences.Editor editor= getSharedPreferences(context).edit();
        editor.putString(key_fb_inter,value);
        editor.apply();
    }
    public static String GetFbInter(Context context){
        // As in GetAdMobInter, the split and log run before the live check; the index uses the
        // Facebook interstitial counter.
        String ads=getSharedPreferences(context).getString(key_fb_inter,"");
        String [] data= ads.split(",");
        int pos=(int)GetAdLoadCountFb_Inter(context)%data.length;
        Log.d("__Shared_pref__","GetFbInter:count "+GetAdLoadCountFb_Inter(context) +" id "+data[pos] +" len"+data.length);
        if(GetIsLiveMode(context).equalsIgnoreCase("true"))
        {
        return data[(int)GetAdLoadCountFb_Inter(context)%data.length];
        }
        return context.getResources().getString(R.string.fb_inter);
    }

    public static void SetFbNative(Context context, String value){
        SharedPreferences.Editor editor= getSharedPreferences(context).edit();
        editor.putString(key_fb_native,value);
        editor.apply();
    }
    /**
     * Returned whole, with no split or rotation.
     */
    public static String GetFbNative(Context context){
        if(GetIsLiveMode(context).equalsIgnoreCase("true"))
        {
            return getSharedPreferences(context).getString(key_fb_native,"");
        }
        return context.getResources().getString(R.string.fb_native);
    }

    public static void SetAdMobNative(Context context, String value){
        SharedPreferences.Editor editor= getSharedPreferences(context).edit();
        editor.putString(key_admob_native,value);
        editor.apply();
    }
    /**
     * Returned whole, with no split or rotation; an unset key yields an empty string in live mode.
     */
    public static String GetAdMobNative(Context context){
        if(GetIsLiveMode(context).equalsIgnoreCase("true"))
        {
            return getSharedPreferences(context).getString(key_admob_native,"");
        }
        return context.getResources().getString(R.string.google_native_ad_id);
    }

    public static void SetAdMobNativeTemplateId(Context context, String value){
        SharedPreferences.Editor editor= getSharedPreferences(context).edit();
        editor.putString(key_admob_native_template_id,value);
        editor.apply();
    }
    /**
     * Unlike the other live getters, a missing key falls back to the bundled template resource, so
     * both branches return that resource until a value is stored.
     */
    public static String GetAdMobNativeTemplateId(Context context){
        if(GetIsLiveMode(context).equalsIgnoreCase("true"))
        {
            return getSharedPreferences(context).getString(key_admob_native_template_id, context.getResources().getString(R.string.google_native_ad_template_id));
        }
        return context.getResources().getString(R.string.google_native_ad_template_id);
    }
    //endregion

    //region Other Ads Settings Here
    public static void SetAdShowSequence(Context context, String value){
        SharedPreferences.Editor editor= getSharedPreferences(context).edit();
        editor.putString(key_ad_show_sequence,value);
        editor.apply();
    }
    /**
     * Defaults to an empty string, which both Is*Active methods treat as no network active.
     */
    public static String GetAdShowSequence(Context context){
        return getSharedPreferences(context).getString(key_ad_show_sequence,"");
    }

    public static void SetIsAdShow(Context context, String value){
        SharedPreferences.Editor editor= getSharedPreferences(context).edit();
        editor.putString(key_is_ad_show,value);
        editor.apply();
    }
    /**
     * Flags are kept as text, not booleans, with "false" as the default, so callers compare
     * strings.
     */
    public static String GetIsAdShow(Context context){
        return getSharedPreferences(context).getString(key_is_ad_show,"false");
    }

    public static void SetIsLiveMode(Context context, String value){
        SharedPreferences.Editor editor= getSharedPreferences(context).edit();
        editor.putString(key_is_live_mode,value);
        editor.apply();
    }
    /**
     * Every ad-ID getter above reads this on each call, so changing it takes effect on the next
     * lookup.
     */
    public static String GetIsLiveMode(Context context){
        return getSharedPreferences(context).getString(key_is_live_mode,"false");
    }

    public static void SetIsSplashAdShow(Context context, String value){
        SharedPreferences.Editor editor= getSharedPreferences(context).edit();
        editor.putString(key_is_splash_ad_show,value);
        editor.apply();
    }
    /**
     * Also defaults to "false" when never set.
     */
    public static String GetIsSplashAdShow(Context context){
        return getSharedPreferences(context).getString(key_is_splash_ad_show,"false");
    }

    //1=Admob,2=Facebook
    public static boolean IsAdmobActive(Context context){
        // Codes "1" and "3" through "6" return true; "2", the empty default and any other text
        // fall to false.
        switch (GetAdShowSequence(context)){
            case "1":
                return true;
            case "2":
                return false;
            case "3":
                return true;
            case "4":
                return true;
            case "5":
                return true;
            case "6":
                return true;
        }
        return false;
    }
    public static boolean IsFacebookActive(Context context){
        // Codes "2" through "6" return true, so codes "3" to "6" turn on both networks, while "1"
        // gives AdMob alone and "2" gives Facebook alone.
        switch (GetAdShowSequence(context)){
            case "1":
                return false;
            case "2":
                return true;
            case "3":
                return true;
            case "4":
                return true;
            case "5":
                return true;
            case "6":
                return true;
        }
        // An unset or unknown code disables Facebook as well, so both methods return false
        // together.
        return false;
    }
    //endregion

}
