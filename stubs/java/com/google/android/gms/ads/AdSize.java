// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): no ad service here.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
