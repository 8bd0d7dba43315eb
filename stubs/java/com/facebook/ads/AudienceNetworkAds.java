// Stand-in for the Audience Network SDK (com.facebook.ads): no ad service here.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /**
     * Does nothing here, unlike the SDK, which initializes.
     */
    public static void initialize(Context context) {
    }
}
