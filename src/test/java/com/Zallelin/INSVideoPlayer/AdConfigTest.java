/*
 * Drives the ad code through Robolectric with ads switched on and a chosen show sequence saved in
 * preferences. Every ad request here ends without fill, so each test follows a fallback chain and
 * checks where it lands. Sequence 3 is expected to try AdMob and then Audience Network, and
 * sequence 4 the reverse. The assertions read back per-format load counters kept in
 * SaveSharedPref. The tests exercise the folder screen's back press, the settings screen's ad
 * slot, and the ad classes called directly.
 */
package com.Zallelin.INSVideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.widget.LinearLayout;

import com.Zallelin.INSVideoPlayer.adclass.AdConfigBanner;
import com.Zallelin.INSVideoPlayer.adclass.AdConfigNative;
import com.Zallelin.INSVideoPlayer.adclass.SaveSharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {
    /**
     * The counts asserted below assume preferences start empty in each test, since Robolectric
     * gives each test a new application.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Both values are stored as strings, and every test calls this before building a screen or
     * calling an ad class.
     */
    private void adsOn(String sequence) {
        SaveSharedPref.SetIsAdShow(app, "true");
        SaveSharedPref.SetAdShowSequence(app, sequence);
    }

    /**
     * Runs everything queued on the main looper, so posted ad callbacks and dialog changes happen
     * before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Back in the folder list: the interstitial fails ("no fill"), then the exit dialog shows. */
    private static Dialog exitDialog(VideoFolderActivity folders) {
        folders.onBackPressed();
        idle();
        // getLatestDialog returns the last dialog shown anywhere, so this relies on the exit
        // dialog being the newest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void exitDialogCloseKeepsAppAndExitLeaves() {
        adsOn("1");
        VideoFolderActivity folders = Robolectric.buildActivity(VideoFolderActivity.class).setup().get();
        Dialog dialog = exitDialog(folders);
        // The close cross only dismisses the dialog, and the activity must not be finishing
        // afterwards.
        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(folders.isFinishing());
        // Back is pressed a second time to get a fresh dialog, because the first one was
        // dismissed.
        android.view.View exit = exitDialog(folders).findViewById(R.id.tv_exit);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the exit ad: no fill, it stays empty
        // A non-zero height shows the exit button was laid out even though the ad area stayed
        // empty.
        assertTrue(exit.getHeight() > 0);
        exit.performClick();
        assertTrue(folders.isFinishing());
    }

    @Test
    public void exitAdFallsBackToAudienceNetworkAndRateUsOpensStore() {
        adsOn("3");
        VideoFolderActivity folders = Robolectric.buildActivity(VideoFolderActivity.class).setup().get();
        Dialog dialog = exitDialog(folders);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // AdMob exit ad: no fill
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // Audience Network native ad: no fill
        // The log line under the folder activity's tag is the evidence that the Audience Network
        // exit dialog path ran.
        assertTrue(ShadowLog.getLogsForTag("_video_folder_activity_").stream().anyMatch(l -> l.msg.equals("ShowFbExitDialog: ")));
        // Two banner-class loads: the AdMob exit ad and the Audience Network native ad that
        // followed it.
        assertEquals(2, SaveSharedPref.GetAdLoadCountAllBanner(app));
        dialog.findViewById(R.id.tv_rate_us).performClick();
        // The store intent's data is the rate-us link with the package name appended, and the same
        // tap also finishes the screen.
        assertEquals(Uri.parse(folders.getString(R.string.rate_us_link) + folders.getPackageName()),
                shadowOf(folders).getNextStartedActivity().getData());
        assertTrue(folders.isFinishing());
    }

    @Test
    public void showAdAlwaysEndsInOnAdComplete() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] completed = {0};
        // Every sequence, including 6 run twice, must end in exactly one completion call once the
        // loader dialog hides.
        for (String sequence : new String[]{"1", "2", "3", "4", "5", "6", "6"}) {
            adsOn(sequence);
            PreferenceManager.Get().GetAdConfig().ShowAd(activity, () -> completed[0]++);
            // The loader dialog is up at once, before the looper runs, and must be gone after
            // queued work runs.
            Dialog loader = ShadowDialog.getLatestDialog();
            assertTrue(loader.isShowing());
            idle();
            assertFalse(loader.isShowing());
            // The sequence is the assertion message, so a failure names the sequence that broke.
            assertEquals(sequence, 1, completed[0]);
            completed[0] = 0;
        }
        // "6" counts each failure (AdMob first, then Audience Network); "5" counts only closed ads.
        assertEquals(2, SaveSharedPref.GetAdLoadCountAllInter(app));
        SaveSharedPref.SetIsAdShow(app, "false");
        PreferenceManager.Get().GetAdConfig().ShowAd(activity, () -> completed[0]++);
        // With ads off, completion happens at once, without idling the looper.
        assertEquals(1, completed[0]);
    }

    @Test
    public void nativeSlotFallsBackAsSequenceSays() {
        adsOn("3");
        // Building the settings screen fills its ll_ad slot by itself under sequence 3.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        LinearLayout slot = settings.findViewById(R.id.ll_ad);
        // setup() idles: AdMob's no fill has fallen back to an Audience Network native ad, shown only once loaded.
        assertEquals(0, slot.getChildCount());
        // Both the AdMob attempt and the Audience Network request count as banner-class loads.
        assertEquals(2, SaveSharedPref.GetAdLoadCountAllBanner(app));
        adsOn("4");
        // Sequence 4 reverses the order, and the native ad is aimed at the same slot directly.
        new AdConfigNative().ShowNativeAd(settings, slot, AdConfigNative.AD_SIZE.NATIVE_BIG);
        idle(); // Audience Network: no fill -> AdMob
        assertTrue(slot.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        // Two more loads on top of the earlier two: Audience Network first, then AdMob.
        assertEquals(4, SaveSharedPref.GetAdLoadCountAllBanner(app));
    }

    @Test
    public void bannerFallsBackAsSequenceSays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout slot = new LinearLayout(activity);
        adsOn("3");
        new AdConfigBanner().ShowBanner(activity, slot, AdConfigBanner.AD_SIZE.BANNER_SMALL);
        // Under sequence 3, an AdMob view is in the slot before any load result arrives.
        assertTrue(slot.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        idle(); // AdMob: no fill -> Audience Network banner
        assertTrue(slot.getChildAt(0) instanceof com.facebook.ads.AdView);
        assertEquals(1, SaveSharedPref.GetAdLoadCountFb_Banner(app));
        adsOn("4");
        AdConfigBanner.ShowBanner(activity, slot, AdConfigBanner.AD_SIZE.BANNER_RECTANGLE, 0);
        idle(); // Audience Network rectangle: no fill -> AdMob
        assertTrue(slot.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        assertEquals(1, SaveSharedPref.GetAdLoadCountFb_Rectangle(app));
        // Two AdMob banner loads in all: the first failed attempt and the fallback after the
        // rectangle's failure.
        assertEquals(2, SaveSharedPref.GetAdLoadCountAdMob_Banner(app));
    }
}
