/*
 * Stores favourite video paths in a one-table SQLite database, favourite.db, at schema version 1.
 * Each path gets an autoincrement ID, which delete and update take back as a string. Reads return
 * every row as ID/NAME string maps, ordered by ID. Every call opens the database lazily through
 * getWritableDatabase or getReadableDatabase. NAME has no unique constraint, so adding the same
 * path twice stores two rows.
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
 * The favourite videos: ID and NAME (file path).
 */
public class FavoriteDatabaseHelper extends SQLiteOpenHelper {
    private static final String TABLE = "favourite";

    public FavoriteDatabaseHelper(Context context) {
        super(context, "favourite.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * True when the row was stored.
     */
    public boolean addFavorite(String path) {
        ContentValues values = new ContentValues();
        values.put("NAME", path);
        // insert returns the new row ID, or -1 on error, so any other value means the row was
        // stored.
        return getWritableDatabase().insert(TABLE, null, values) != -1;
    }

    /**
     * Every row in the order stored, each as a map with ID and NAME.
     */
    public ArrayList<HashMap<String, String>> getAllFavorites() {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        // Ordering by ID keeps insertion order, because AUTOINCREMENT never reuses or lowers an
        // ID.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"ID", "NAME"}, null, null, null, null, "ID");
        while (cursor.moveToNext()) {
            HashMap<String, String> row = new HashMap<>();
            // Indexes 0 and 1 follow the projection, ID then NAME, and the integer ID comes back
            // as text.
            row.put("ID", cursor.getString(0));
            row.put("NAME", cursor.getString(1));
            rows.add(row);
        }
        cursor.close();
        return rows;
    }

    public void deleteFavorite(String id) {
        // An ID that matches no row deletes nothing and raises no error.
        getWritableDatabase().delete(TABLE, "ID = ?", new String[]{id});
    }

    public void updateFavorite(String id, String path) {
        ContentValues values = new ContentValues();
        values.put("NAME", path);
        getWritableDatabase().update(TABLE, values, "ID = ?", new String[]{id});
    }
}
