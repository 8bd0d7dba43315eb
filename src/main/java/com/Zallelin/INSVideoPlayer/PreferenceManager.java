/*
 * Application subclass that, in onCreate, publishes itself as a static singleton, builds the
 * cached AdConfig, opens a private SharedPreferences file plus one shared editor, and restores the
 * night-mode flag. The static sort and save methods use that file and editor, so they only work
 * after onCreate has run. Night mode lives in a field that is mirrored to the default
 * SharedPreferences, a different file from the one the static methods use.
 */
package com.Zallelin.INSVideoPlayer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.MediaStore;

import com.Zallelin.INSVideoPlayer.adclass.AdConfig;

public class PreferenceManager extends Application {
    /**
     * Assigned only in onCreate, so Get() returns null until the application object has been
     * created.
     */
    private static PreferenceManager ourInstance;
    static SharedPreferences sharedPreferences;
    static SharedPreferences.Editor sharedEditor;
    private boolean nightMode = false;

    public static PreferenceManager Get() {
        synchronized (PreferenceManager.class) {
            synchronized (PreferenceManager.class) {
                return ourInstance;
            }
        }
    }
    AdConfig adConfig;
    public static String getSortOrder() {
        // Falls back to "DESC" when no sort order has been saved yet.
        return sharedPreferences.getString("sortOrder", "DESC");
    }

    public static String getSortType() {
        // Falls back to sorting by the date-taken column when no sort type has been saved.
        return sharedPreferences.getString("sortType", MediaStore.Video.Media.DATE_TAKEN);
    }

    public static void saveFolder(String folder) {
        sharedEditor.putString("folder", folder);
        // commit writes synchronously on the calling thread, unlike the apply used in
        // setNightMode; each save method commits its single key at once.
        sharedEditor.commit();
    }

    public static void saveSavePath(String savePath) {
        sharedEditor.putString("savepath", savePath);
        sharedEditor.commit();
    }

    public static void saveSortOrder(String sortOrder) {
        sharedEditor.putString("sortOrder", sortOrder);
        sharedEditor.commit();
    }

    public static void saveSortType(String sortType) {
        sharedEditor.putString("sortType", sortType);
        sharedEditor.commit();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }


    public boolean isNightMode() {
        return nightMode;
    }

    /**
     * Updates the in-memory flag that activities read through isNightMode. It also persists the
     * flag asynchronously to the default preferences, where onCreate reads it back on the next
     * launch.
     */
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;

        final SharedPreferences.Editor editor = android.preference.PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("NIGHT_MODE", nightMode);
        editor.apply();
    }

    public AdConfig GetAdConfig()
    {
        // Returns the instance built in onCreate. If that field is null, it builds a new AdConfig
        // on every call without storing it.
        if(adConfig!=null)
            return adConfig;
        else
            return new AdConfig(this);
    }

    @Override
    public  void onCreate() {
        super.onCreate();
        ourInstance = this;

        adConfig=new AdConfig(this);
        // The preference file is named by the app_name string resource.
        sharedPreferences = getSharedPreferences(getString(R.string.app_name),Context.MODE_PRIVATE);
        sharedEditor = sharedPreferences.edit();

        final SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
        // Restores the flag saved by setNightMode, defaulting to false on first launch.
        nightMode = prefs.getBoolean("NIGHT_MODE", false);
    }
}
