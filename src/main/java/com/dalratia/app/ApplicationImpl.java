package com.dalratia.app;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

import analytics.AnalyticsLogger;
import androidx.appcompat.app.AppCompatDelegate;

import com.dalratia.dialer.app.AppearancePrefs;

import app.featureflags.RemoteConfig;
import com.dalratia.app.entitlement.EntitlementManager;
import com.dalratia.dialer.bindings.AppBindings;
import com.dalratia.dialer.bindings.AppBindingsFactory;
import timber.log.Timber;

/**
 * The application: keeps the process-wide instance for the static accessors, and at start sets up
 * logging, analytics, remote config and the licence check's clock floor.
 */
public class ApplicationImpl extends Application implements AppBindingsFactory {

    private static ApplicationImpl instance;

    public static ApplicationImpl getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance == null ? null : instance.getApplicationContext();
    }

    /** The SIM's two-letter country code, upper case; the locale's when there is no SIM. */
    public static String getSimCountryIso2() {
        String iso = null;
        Context context = getAppContext();
        if (context != null) {
            TelephonyManager tm = context.getSystemService(TelephonyManager.class);
            if (tm != null) {
                iso = tm.getSimCountryIso();
            }
        }
        if (iso == null || iso.length() != 2) {
            iso = Locale.getDefault().getCountry();
        }
        return iso.toUpperCase(Locale.ROOT);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        AnalyticsLogger.initialize2(this);
        RemoteConfig.INSTANCE.init(this);
        // the appearance chosen on the settings page (or Remote Config's default) holds from the start
        AppCompatDelegate.setDefaultNightMode(AppearancePrefs.nightMode(this));
        // the licence check's clock floor starts at this start's time
        EntitlementManager.INSTANCE.initialize(this);
    }

    @Override
    public AppBindings newAppBindings() {
        return new AppBindingsImpl();
    }
}
