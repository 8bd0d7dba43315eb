/*
 * Runs the launch path end to end for inspection rather than assertion. It seeds four videos in
 * Camera and Movies, grants storage permissions and launches the splash screen with a launcher
 * intent. It then waits for the screen the splash starts and opens it as the folder list. Finally
 * it prints each row's title and count and saves a PNG of the window. Real time passes between
 * idles, so other threads can finish before the main looper drains.
 */
package com.Zallelin.INSVideoPlayer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs the app in its host as the launcher does, with four videos in two folders on
 * the device. Not part of the test run: `mvn test -Dtest=AppStartRunner`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppStartRunner {

    /**
     * Alternates draining the main looper with real 20 ms sleeps so that work on other threads can
     * post back; 1500 ms means 75 rounds.
     */
    private static void settle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void start() throws Exception {
        DeviceMedia.addVideo("Camera", "birthday.mp4", 65_000);
        DeviceMedia.addVideo("Camera", "beach.mp4", 125_000);
        DeviceMedia.addVideo("Movies", "trailer.mp4", 150_000);
        DeviceMedia.addVideo("Movies", "holiday.mp4", 3_725_000);
        // Granted on the application before any activity exists, so every screen built afterwards
        // sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = null;
        // Polls up to 500 rounds of 20 ms, about 10 seconds, for the splash to start its next
        // screen.
        for (int i = 0; i < 500 && next == null; i++) {
            settle(20);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash opened no screen", next);
        System.out.println("Splash opened " + next.getComponent().getShortClassName());

        // The started intent is fed to VideoFolderActivity whatever component it named; its short
        // class name is only printed.
        Activity folders = Robolectric.buildActivity(VideoFolderActivity.class, next).setup().get();
        settle(1500);
        RecyclerView list = folders.findViewById(R.id.galleryFolderGridView);
        // Only rows the RecyclerView has laid out are children, so folders off screen are not
        // printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("Folder row: " + ((TextView) row.findViewById(R.id.gallery_title)).getText()
                    + " - " + ((TextView) row.findViewById(R.id.gallery_count)).getText());
        }

        View screen = folders.getWindow().getDecorView();
        // The w411dp-h891dp qualifier sets the decor view's size, which fixes the bitmap size, and
        // native graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the image lands in target only when
        // run from the module root.
        try (FileOutputStream out = new FileOutputStream("target/folder-list.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/folder-list.png");
    }
}
