// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): no ad service here.
package com.google.android.gms.ads;

public class LoadAdError {
    private final String message;

    LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public LoadAdError getCause() {
        return null;
    }
}
