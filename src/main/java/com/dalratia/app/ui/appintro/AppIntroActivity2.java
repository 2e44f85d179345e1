package com.dalratia.app.ui.appintro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalratia.app.ApplicationImpl;

import analytics.AnalyticsLogger;
import app.featureflags.RemoteConfig;
import app.ui.binding.IntroBinding;

/**
 * The welcome screen, first step of onboarding: title, subtitles and the privacy note. Done marks
 * the welcome as seen and goes on to the privacy-mode choice (PrivacyActivity), or straight to the
 * default-dialer step when remote config skips the privacy screen. No intro video ships, so the
 * player view stays hidden (and onboarding_appintro_video_completed is never logged).
 */
public class AppIntroActivity2 extends AppCompatActivity {

    private static final String PREFS_NAME = "app_intro";
    private static final String KEY_WELCOME_SEEN = "welcome_seen";

    /** True until the welcome has been marked seen. */
    public static boolean shouldShowWelcome() {
        return !prefs(ApplicationImpl.getAppContext()).getBoolean(KEY_WELCOME_SEEN, false);
    }

    public static void markWelcomeSeen(Context context) {
        prefs(context).edit().putBoolean(KEY_WELCOME_SEEN, true).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launcher also opens this screen when only the default-dialer step is pending: then
        // the welcome was seen already and this screen goes straight on to that step.
        if (!shouldShowWelcome()) {
            goTo(DefaultDialerActivity.class);
            return;
        }
        IntroBinding binding = IntroBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.appIntroDoneButton.setOnClickListener(v -> onDone());

        if (savedInstanceState == null) {
            AnalyticsLogger.logEvent(AnalyticsLogger.ONBOARDING_STARTED);
            AnalyticsLogger.logEvent(AnalyticsLogger.ONBOARDING_APPINTRO_VIEWED);
            AnalyticsLogger.logEvent(AnalyticsLogger.ONBOARDING_WELCOME_SCREEN_VIEWED);
        }
    }

    private void onDone() {
        markWelcomeSeen(this);
        goTo(RemoteConfig.INSTANCE.isSkipPrivacyScreen() ? DefaultDialerActivity.class : PrivacyActivity.class);
    }

    private void goTo(Class<?> next) {
        startActivity(new Intent(this, next));
        // Finishing means Back does not return to this screen; the fade replaces the default
        // animation, so it comes after startActivity and finish.
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
