package com.dalratia.app.ui.appintro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dalratia.app.ApplicationImpl;
import com.dalratia.app.R;
import com.dalratia.app.entitlement.ProUpgradeSplitActivity;
import com.dalratia.dialer.app.DialtactsActivity;

import analytics.AnalyticsLogger;
import app.featureflags.RemoteConfig;
import app.ui.binding.OnboardingBinding;
import dialer.DialerPermissionRequester;
import dialer.DialerRoleHelper;
import logging.Logger2;

/**
 * The default-dialer onboarding step: asks the user to make this app the default phone app (the
 * dialer role, then the runtime permissions) or to skip, then goes on to the main screen. The step
 * stays pending until it was answered or skipped, or the app already is the default dialer.
 */
public class DefaultDialerActivity extends AppCompatActivity {

    /** Set once the step was answered (role and permission requests done) or skipped. */
    public static final String PREF_DEFAULT_DIALER_STEP_DONE = "onboarding_default_dialer_step_done";

    public OnboardingBinding binding;
    public DialerPermissionRequester requester;

    public static boolean shouldShowDefaultDialerStep() {
        Context context = ApplicationImpl.getAppContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return !prefs.getBoolean(PREF_DEFAULT_DIALER_STEP_DONE, false)
                && !DialerRoleHelper.isDefaultDialer(context);
    }

    public static void markStepDone(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(PREF_DEFAULT_DIALER_STEP_DONE, true).apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reached from the privacy step whether or not this step is still pending.
        if (!shouldShowDefaultDialerStep()) {
            goToMainScreen();
            return;
        }
        // The upgrade offer comes once before this step and leads back on to it.
        Intent upgrade = ProUpgradeSplitActivity.createNextDialerIntent(this);
        if (upgrade != null) {
            startActivity(upgrade);
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return;
        }
        binding = OnboardingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.description.setText(R.string.default_dialer_description);
        binding.actionButton.setText(R.string.default_dialer_action);
        binding.skipButton.setText(R.string.default_dialer_skip);

        requester = new DialerPermissionRequester(this);
        // Called once the permission request is answered, granted or not.
        requester.setDelegate(() -> {
            markStepDone(this);
            goToMainScreen();
        });

        binding.actionButton.setOnClickListener(v -> {
            AnalyticsLogger.logEvent(AnalyticsLogger.ONBOARDING_DEFAULT_DIALER_REQUESTED);
            requester.requestDefaultDialer();
        });
        binding.skipButton.setOnClickListener(v -> skip());
    }

    public void skip() {
        AnalyticsLogger.logEvent(AnalyticsLogger.ONBOARDING_DEFAULT_DIALER_SKIPPED);
        markStepDone(this);
        if (RemoteConfig.INSTANCE.isDefaultDialerCloseOnSkip()) {
            finish();
        } else {
            goToMainScreen();
        }
    }

    /** The main screen, after the upgrade offer when it is still due (it then leads on to the main screen). */
    public void goToMainScreen() {
        Intent upgrade = ProUpgradeSplitActivity.createIntroIntent(this);
        startActivity(upgrade != null ? upgrade : new Intent(this, DialtactsActivity.class));
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DialerRoleHelper.ROLE_REQUEST_CODE) {
            boolean granted = DialerRoleHelper.isDefaultDialer(this);
            Logger2.info("Default dialer role answered, granted: %b", granted);
            if (granted) {
                AnalyticsLogger.logEvent(AnalyticsLogger.ONBOARDING_DEFAULT_DIALER_GRANTED);
            }
        }
        requester.onActivityResult(requestCode, resultCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        requester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
