/*
 * Routes the app launch to one of three screens, then finishes itself with a fade. While the
 * welcome or default-dialer step is still pending, it syncs first. A 64-bit process then goes to
 * the intro, and any other process marks the welcome seen and goes on to the dialer step or the
 * main dialer. Otherwise it opens the main dialer, flagged to prompt when the app is not the
 * default dialer.
 */
package com.dalratia.app.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalratia.app.pipeline.DeviceCapabilities;
import com.dalratia.app.ui.appintro.AppIntroActivity2;
import com.dalratia.app.ui.appintro.DefaultDialerActivity;
import com.dalratia.dialer.app.DialtactsActivity;

import dialer.DialerRoleHelper;
import app.installreferrer.SyncHelper;

public class LauncherActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (AppIntroActivity2.shouldShowWelcome()
                || DefaultDialerActivity.shouldShowDefaultDialerStep()) {
            SyncHelper.sync();
            if (DeviceCapabilities.isProcess64Bit()) {
                intent = new Intent(this, AppIntroActivity2.class);
            } else {
                // Marking the welcome seen means later launches on this process no longer enter
                // the intro branch for it.
                AppIntroActivity2.markWelcomeSeen(this);
                if (DefaultDialerActivity.shouldShowDefaultDialerStep()) {
                    intent = new Intent(this, DefaultDialerActivity.class);
                } else {
                    intent = new Intent(this, DialtactsActivity.class);
                }
            }
        } else {
            intent = new Intent(this, DialtactsActivity.class);
            if (!DialerRoleHelper.isDefaultDialer(this)) {
                intent.putExtra(DialtactsActivity.EXTRA_PROMPT_DEFAULT_DIALER, true);
            }
        }

        startActivity(intent);
        // Finishing removes this routing screen from the back stack, so Back from the next screen
        // does not return here.
        finish();

        // Called after startActivity and finish, it replaces the default transition with a
        // cross-fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
