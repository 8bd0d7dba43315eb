// Host stand-in for the device: Robolectric has no media store, so this puts videos on the
// Robolectric device: the file under external storage, its row in a stand-in of the device's
// media store (a content provider for authority "media" backed by SQLite, so the app's
// selections and ORDER BY run as written) and its duration and a frame in Robolectric's
// MediaPlayer and MediaMetadataRetriever shadows.
package com.Zallelin.INSVideoPlayer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static helpers only. addVideo installs the provider, writes the file, inserts its row and
 * registers it for playback, all within the running test's environment.
 */
public final class DeviceMedia {

    /** Puts a video of durationMs on the device at external storage/folder/name; returns its file. */
    public static File addVideo(String folder, String name, int durationMs) throws IOException {
        // Installing first means the first video in a test replaces the default provider before
        // the insert below looks it up.
        install();
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 30 * 1024 = 30720 zero bytes give the file a real size, which the screens show as 30
            // KB.
            out.write(new byte[30 * 1024]);
        }
        ContentValues v = new ContentValues();
        v.put("_data", file.getPath());
        // bucket_id is the hashCode of the lower-cased folder path, so every video in one folder
        // shares an id.
        v.put("bucket_id", String.valueOf(dir.getPath().toLowerCase().hashCode()));
        v.put("bucket_display_name", folder);
        // date_added and date_modified are in seconds and datetaken in milliseconds, all from the
        // file's modification time; for example, 5250 ms gives 5 s.
        long now = file.lastModified();
        v.put("date_added", now / 1000);
        v.put("date_modified", now / 1000);
        v.put("datetaken", now);
        // _size is read from the file just written: 30720.
        v.put("_size", file.length());
        v.put("duration", durationMs);
        v.put("_display_name", name);
        // Straight to the provider: the framework's resolver refuses _data from an app.
        ShadowContentResolver.getProvider(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        // The same duration goes to the playback shadows, so players and retrievers agree with the
        // row.
        registerPlayable(file, durationMs);
        return file;
    }

    /** Lets Robolectric's MediaPlayer and MediaMetadataRetriever open the file (path or file:// uri). */
    public static void registerPlayable(File file, int durationMs) {
        // One 1920x1080 frame is shared by both source forms; RGB_565 stores 2 bytes per pixel.
        Bitmap frame = Bitmap.createBitmap(1920, 1080, Bitmap.Config.RGB_565);
        for (String source : new String[]{file.getPath(), Uri.fromFile(file).toString()}) {
            // MediaInfo takes the duration in ms and a preparation delay, here 0.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
            // Metadata values are strings, the form in which extractMetadata returns them.
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
            // Robolectric's getFrameAtTime() looks up the frame at time 1.
            ShadowMediaMetadataRetriever.addFrame(source, 1, frame);
        }
    }

    /** Registers the media store stand-in for the current test, once. */
    public static void install() {
        // Robolectric's own FakeMediaProvider keeps no _data, bucket or duration columns: replace it.
        if (!(ShadowContentResolver.getProvider(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) instanceof MediaStoreProvider)) {
            Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        }
    }

    /** The stand-in media store: one table of videos; content://media/external/video/media[/id]. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Set in onCreate to an in-memory database from SQLiteDatabase.create(null), so the table
         * lasts only as long as this provider instance.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Columns use the media store names; addVideo never fills title or mime_type, so they
            // stay null.
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, bucket_id TEXT,"
                    + " bucket_display_name TEXT, date_added INTEGER, date_modified INTEGER, datetaken INTEGER,"
                    + " _size INTEGER, duration INTEGER, _display_name TEXT, title TEXT, mime_type TEXT)");
            return true;
        }

        private static String where(Uri uri, String selection) {
            // A uri with more than three path segments carries a row id: external/video/media/5
            // has four, so _id = 5 is added, while the collection uri has only three.
            String id = uri.getPathSegments().size() > 3 ? "_id = " + ContentUris.parseId(uri) : null;
            if (id == null) return selection;
            // The caller's selection is parenthesised, so an OR inside it cannot escape the id
            // condition.
            return selection == null ? id : "(" + selection + ") AND " + id;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // There is no grouping or having, and a null projection returns every column.
            return db.query("video", projection, where(uri, selection), args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The returned uri always sits under the video collection, whatever uri was passed,
            // with the new row id appended; a failed insert appends -1.
            return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, db.insert("video", null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("video", where(uri, selection), args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("video", values, where(uri, selection), args);
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports the same type.
            return "video/mp4";
        }
    }
}
