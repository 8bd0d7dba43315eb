/*
 * Static helpers for the video screens. One is a permission gate that fails on the first missing
 * grant. Two build the string maps that list rows are made of, and one counts a folder's videos
 * live from the media store. The maps use fixed keys (album_name, path, timestamp, date, size, and
 * optionally duration), and readers must match those keys exactly.
 */
package com.Zallelin.INSVideoPlayer.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import java.util.HashMap;

/**
 * Permission check, video entry maps and the folder count label.
 */
public class MediaUtils {

    /**
     * True only when every permission in the list is granted.
     */
    public static boolean hasStoragePermissions(Context context, String[] permissions) {
        // An empty array has nothing to check, so the result is true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * One video or folder entry as the lists and adapters read it.
     */
    public static HashMap<String, String> createVideoInfo(String albumName, String path, String timestamp, String date, String size) {
        HashMap<String, String> map = new HashMap<>();
        map.put("album_name", albumName);
        map.put("path", path);
        map.put("timestamp", timestamp);
        map.put("date", date);
        map.put("size", size);
        return map;
    }

    public static HashMap<String, String> createVideoInfoWithDuration(String albumName, String path, String timestamp, String date, String size, String duration) {
        // Builds the base map first, so both variants share the same five keys.
        HashMap<String, String> map = createVideoInfo(albumName, path, timestamp, date, size);
        map.put("duration", duration);
        return map;
    }

    /**
     * "N Videos", N being the media store's video count in the bucket of that name.
     */
    public static String getVideoCountLabel(Context context, String bucketName) {
        int count = 0;
        // Matching on bucket display name counts folders that share a name in different places
        // together.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, "bucket_display_name = ?", new String[]{bucketName}, null);
        // A null cursor leaves the count at zero, giving "0 Videos"; a count of 1 still reads "1
        // Videos".
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count + " Videos";
    }
}
