/*
 * Turns a uri into a filesystem path by its scheme. A file uri carries the path directly, a
 * content uri is queried for the media _data column, and any other scheme gives null. Both query
 * routes share one cursor reader, which closes the cursor and returns null for a missing column or
 * an empty result.
 */
package com.Zallelin.INSVideoPlayer.util;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file path behind a uri opened from another app, or null when there is none.
 */
public class UriPathResolver {

    /**
     * A file:// uri gives its own path, a content:// uri the _data column of its row.
     */
    public static String getPath(Context context, Uri uri) {
        // The scheme comparison ignores case; a null scheme matches neither branch and returns
        // null.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return readData(context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null));
        }
        return null;
    }

    /**
     * The _data column of the uri's row, read through a loader.
     */
    public static String getDataColumnViaLoader(Context context, Uri uri) {
        // loadInBackground runs the query on the calling thread, so this blocks until the provider
        // answers.
        return readData(new CursorLoader(context, uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null).loadInBackground());
    }

    private static String readData(Cursor cursor) {
        String path = null;
        if (cursor != null) {
            // A provider without a _data column (e.g. a FileProvider) leaves the path null.
            int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            // moveToFirst is false on an empty cursor, so no rows gives null; only the first row
            // is ever read.
            if (column >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(column);
            }
            cursor.close();
        }
        return path;
    }
}
