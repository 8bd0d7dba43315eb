// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): no ad service here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing here, unlike the SDK, which initializes.
     */
    public static void initialize(Context context) {
    }
}
