/*
 * Settings screen with a night-mode switch, rate, share and back buttons, and a large native ad.
 * Changing the switch stores the choice through PreferenceManager. It then opens
 * VideoFolderActivity with a "call" extra of "no_ads" and finishes itself, so the next screen is
 * created under the new mode. The theme row just toggles the same switch, so it takes the
 * identical path.
 */
package com.Zallelin.INSVideoPlayer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

import com.Zallelin.INSVideoPlayer.adclass.AdConfigNative;

public class SettingActivity extends AppCompatActivity {
    LinearLayout ll_ad;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PreferenceManager.Get().isNightMode())
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        else
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_setting);
        SwitchCompat dmSwitch = findViewById(R.id.switchCompat);
        TextView mode = findViewById(R.id.mode);
        // The switch is checked before its listener is attached, so setting the initial state does
        // not trigger a relaunch.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES)
            dmSwitch.setChecked(true);
        dmSwitch.setOnCheckedChangeListener(new NightModeCheckListener());
        ll_ad = findViewById(R.id.ll_ad);
        findViewById(R.id.back_button).setOnClickListener(new BackClickListener());
        findViewById(R.id.rate_button).setOnClickListener(new RateClickListener());
        findViewById(R.id.theme_button).setOnClickListener(new ThemeClickListener());
        findViewById(R.id.share_button).setOnClickListener(new ShareClickListener());

        InitNativeAd();
    }

    public void InitNativeAd() {
        AdConfigNative adConfigNative = new AdConfigNative();
        adConfigNative.ShowNativeAd(SettingActivity.this, ll_ad, AdConfigNative.AD_SIZE.NATIVE_BIG);
    }

    class NightModeCheckListener implements CompoundButton.OnCheckedChangeListener {
        NightModeCheckListener() {
        }

        /**
         * Both branches do the same thing apart from the flag value they store.
         */
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                PreferenceManager.Get().setNightMode(true);
                Intent intent = new Intent(SettingActivity.this, VideoFolderActivity.class);
                // Passes "no_ads" under the "call" key for VideoFolderActivity to read.
                intent.putExtra("call", "no_ads");
                startActivity(intent);
                // Finishing removes this screen, so back from the relaunched folder screen does
                // not return to settings.
                finish();
                return;
            }
            PreferenceManager.Get().setNightMode(false);
            Intent intent = new Intent(SettingActivity.this, VideoFolderActivity.class);
            intent.putExtra("call", "no_ads");
            startActivity(intent);
            finish();
        }
    }

    class ThemeClickListener implements View.OnClickListener {
        ThemeClickListener() {
        }

        public void onClick(View view) {
            ((SwitchCompat) findViewById(R.id.switchCompat)).toggle();
        }
    }

    class BackClickListener implements View.OnClickListener {
        BackClickListener() {
        }

        public void onClick(View view) {
            onBackPressed();
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    class RateClickListener implements View.OnClickListener {
        RateClickListener() {
        }

        public void onClick(View view) {
            try {
                StringBuilder marketUrl = new StringBuilder();

                // The market scheme is handled by an installed store app. If no app can handle it,
                // ActivityNotFoundException sends the user to the web listing below.
                marketUrl.append("market://details?id=");
                marketUrl.append(SettingActivity.this.getPackageName());

                SettingActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl.toString())));
            } catch (ActivityNotFoundException unused) {

                StringBuilder webUrl = new StringBuilder();
                webUrl.append("https://play.google.com/store/apps/details?id=");
                webUrl.append(SettingActivity.this.getPackageName());

                // Opens the same store listing, built from this package name, as a web page.
                SettingActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl.toString())));
            }
        }
    }

    class ShareClickListener implements View.OnClickListener {
        ShareClickListener() {
        }

        public void onClick(View view) {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                StringBuilder sb = new StringBuilder();

                sb.append("https://play.google.com/store/apps/details?id=");
                sb.append(SettingActivity.this.getPackageName());
                intent.putExtra(Intent.EXTRA_TEXT, sb.toString());

                // A chooser lets the user pick the sharing app; any exception here is only logged.
                SettingActivity.this.startActivity(Intent.createChooser(intent, "Share Via:"));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
}
