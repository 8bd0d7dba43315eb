/*
 * Pairs framework animations for screen changes: on entering, the new screen slides in from the
 * left while the old one fades; on leaving, the reverse.
 */
package com.Zallelin.INSVideoPlayer.util;

import android.app.Activity;

/**
 * Slide transitions played when a list screen opens and when it closes.
 */
public class ActivityTransitions {

    public static void playEnterAnimation(Activity activity) {
        // overridePendingTransition only applies when called right after startActivity or finish.
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    }

    public static void playExitAnimation(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
    }
}
