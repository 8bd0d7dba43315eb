/*
 * Keeps the recently played list in its own SQLite database, recent.db, separate from favourites.
 * Each row holds a path and the duration text to show, keyed by an autoincrement ID. Rows come
 * back oldest first as string maps, and delete and update address them by that ID as text. Adding
 * never checks for an existing row, so playing a path again adds another row.
 */
package com.Zallelin.INSVideoPlayer.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The recently played videos: ID, NAME (file path) and DUE (the duration text shown for it).
 */
public class RecentDatabaseHelper extends SQLiteOpenHelper {
    private static final String TABLE = "recent";

    public RecentDatabaseHelper(Context context) {
        super(context, "recent.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT, DUE TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addRecent(String path, String duration) {
        ContentValues values = new ContentValues();
        values.put("NAME", path);
        values.put("DUE", duration);
        // The insert result is discarded, so a failed insert gives the caller no sign.
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Every row in the order stored, each as a map with ID, NAME and DUE.
     */
    public ArrayList<HashMap<String, String>> getAllRecent() {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        // Oldest first: ID grows with each insert, so the most recent play is the last map in the
        // list.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"ID", "NAME", "DUE"}, null, null, null, null, "ID");
        while (cursor.moveToNext()) {
            HashMap<String, String> row = new HashMap<>();
            row.put("ID", cursor.getString(0));
            row.put("NAME", cursor.getString(1));
            row.put("DUE", cursor.getString(2));
            rows.add(row);
        }
        cursor.close();
        return rows;
    }

    public void deleteRecent(String id) {
        getWritableDatabase().delete(TABLE, "ID = ?", new String[]{id});
    }

    public void updateRecent(String id, String path) {
        // Only NAME is replaced; DUE keeps the duration text stored at insert.
        ContentValues values = new ContentValues();
        values.put("NAME", path);
        getWritableDatabase().update(TABLE, values, "ID = ?", new String[]{id});
    }
}
