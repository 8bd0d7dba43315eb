/*
 * A titleless, non-cancelable dialog showing the dialog_data_loader layout.
 */
package com.Zallelin.INSVideoPlayer.adclass.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.Zallelin.INSVideoPlayer.R;

/**
 * The "Loading ad..." dialog AdConfig shows while an interstitial loads. Back does not close it;
 * AdConfig dismisses it when the ad resolves.
 */
public class DataLoaderdialog extends Dialog {

    public DataLoaderdialog(Context context) {
        super(context);
        // The title feature must be requested before setContentView, or the window call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_data_loader);
        // Also ignores taps outside the dialog.
        setCancelable(false);
    }
}
