// Stand-in for the Audience Network SDK (com.facebook.ads): no ad service here.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdView {
    /**
     * Returns an empty View rather than a rendered ad.
     */
    public static View render(Context context, NativeAd nativeAd) {
        return new View(context);
    }
}
