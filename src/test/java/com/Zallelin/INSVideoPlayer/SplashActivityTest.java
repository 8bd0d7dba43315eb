/*
 * Tests where SplashActivity goes next in three network states: no active network, an HTTP server
 * answering at the ad config url, and nothing listening there. In the served case a local com.sun
 * HttpServer binds the host, port and path of the ad_config string resource and replies with
 * stubs/ad_config.json. The test then checks the values SaveSharedPref stored. Those network calls
 * finish off the main thread, so nextScreen waits in real time while running the looper instead of
 * moving its clock.
 */
package com.Zallelin.INSVideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import com.Zallelin.INSVideoPlayer.adclass.SaveSharedPref;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Lets the main looper run, without moving its clock, until the splash starts the next screen. */
    private static Intent nextScreen(SplashActivity splash) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about 10 s of real time. idle() runs only messages already
        // due, so a delayed timer is not what ends this wait. If nothing starts, null is returned
        // and assertFolderList fails on it.
        for (int i = 0; i < 1000 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(splash).getNextStartedActivity();
    }

    private static void assertFolderList(SplashActivity splash, Intent next) {
        assertEquals(VideoFolderActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineOpensFolderListAfter1500ms() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The time is read before setup(), so the 1500 ms is counted from the splash's creation
        // and not from the end of its animation.
        long start = SystemClock.uptimeMillis(); // setup() itself moves the clock (the splash animation)
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs until 1499 ms after start, one short of the 1500 ms delay, so nothing has started
        // yet. The next 100 ms crosses it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 1499 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFolderList(splash, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void servedConfigIsStoredAndSplashInterstitialTriedBeforeFolderList() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        URI url = URI.create(app.getString(R.string.ad_config));
        // The path is relative to the working directory of the test run.
        byte[] body = Files.readAllBytes(Paths.get("stubs/ad_config.json"));
        // A backlog of 0 leaves the queue length to the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            // The length sent is the exact body size, so the client reads the whole file and then
            // sees the stream end.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertFolderList(splash, nextScreen(splash));
        } finally {
            // stop(0) closes the server at once without waiting for open exchanges, and the
            // finally block runs it even when the assertion fails.
            server.stop(0);
        }
        // Each expected value is the one stubs/ad_config.json serves, as stored by SaveSharedPref.
        assertEquals("1", SaveSharedPref.GetAdShowSequence(app));
        assertEquals("true", SaveSharedPref.GetIsSplashAdShow(app));
        assertEquals("ca-app-pub-3940256099942544/1033173712", SaveSharedPref.GetAdMobInter(app));
        assertEquals("IMG_16_9_APP_INSTALL#sample_native", SaveSharedPref.GetFbNative(app));
        // The interstitial's "no fill" moved on, well before the 7 s timeout.
        assertTrue(ShadowLog.getLogsForTag("_splash_activity_").stream().anyMatch(l -> l.msg.equals("onAdFailedToLoad: ")));
    }

    @Test
    public void serverDownOpensFolderListAtOnce() throws Exception {
        // No server is started here, so the config request fails, the folder list opens without
        // waiting, and the stored flag reads "false".
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFolderList(splash, nextScreen(splash));
        assertEquals("false", SaveSharedPref.GetIsAdShow(splash));
    }
}
