/*
 * Tests SettingActivity. The night mode switch and its row save NIGHT_MODE and finish the screen,
 * and the switch reopens VideoFolderActivity in night mode. The rate, share and back buttons are
 * checked too. Night mode is a process-wide default in AppCompatDelegate. Every test that can
 * change it first clears AppCompat's list of live delegates, and the After method puts day mode
 * back for the tests that follow.
 */
package com.Zallelin.INSVideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Robolectric never destroys the activities of earlier tests, so AppCompat still holds their
     * delegates and a night mode change reaches them (and breaks resource lookups). Forgotten before
     * the switch, and again before day mode is put back for the tests after this one.
     */
    private static void forgetEarlierActivities() {
        ((Collection<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
    }

    /**
     * Runs after each test even when the test fails, so a failed night test cannot leave night
     * mode set for later classes.
     */
    @After
    public void dayModeBack() {
        forgetEarlierActivities();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Test
    public void nightSwitchSavesAndReopensTheFolderListInNightMode() {
        Screens.setUp(true);
        forgetEarlierActivities();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.switchCompat).performClick();
        // Values are read from default shared preferences under "NIGHT_MODE"; the false default
        // makes a missing key fail the check.
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("NIGHT_MODE", false));
        assertTrue(settings.isFinishing());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(VideoFolderActivity.class.getName(), next.getComponent().getClassName());
        VideoFolderActivity folders = Robolectric.buildActivity(VideoFolderActivity.class, next).setup().get();
        // The night bits of the reopened screen's uiMode show that the saved setting took effect
        // on a fresh activity.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, folders.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    @Test
    public void nightModeRowTogglesTheSwitch() {
        // The row flips the same switch and so changes night mode, so earlier delegates are
        // cleared before it here too.
        forgetEarlierActivities();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.theme_button).performClick();
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("NIGHT_MODE", false));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void rateAndShareStartTheirIntentsAndBackLeaves() {
        // This test never changes night mode, so it skips clearing the delegates.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rate_button).performClick();
        assertEquals("market://details?id=" + settings.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.share_button).performClick();
        // Share starts a chooser wrapping the ACTION_SEND intent, so the send intent is read from
        // the chooser's EXTRA_INTENT.
        Intent send = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + settings.getPackageName()));
        settings.findViewById(R.id.back_button).performClick();
        assertTrue(settings.isFinishing());
    }
}
