package com.dalratia.app;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

import analytics.AnalyticsLogger;
import androidx.appcompat.app.AppCompatDelegate;

import com.dalratia.dialer.app.AppearancePrefs;

import app.featureflags.RemoteConfig;
import com.dalratia.app.entitlement.EntitlementManager;
import com.dalratia.app.entitlement.ObserveEntitlementJob;
import com.dalratia.dialer.bindings.AppBindings;
import com.dalratia.dialer.bindings.AppBindingsFactory;
import com.dalratia.app.ui.live.LiveUiController;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import timber.log.Timber;

/**
 * The application: keeps the process-wide instance for the static accessors, and at start sets up
 * logging, analytics, remote config, the licence check's clock floor and the entitlement observer.
 */
public class ApplicationImpl extends Application implements AppBindingsFactory {

    private static ApplicationImpl instance;

    public static ApplicationImpl getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance == null ? null : instance.getApplicationContext();
    }

    /** The name of the contact saved under this number, or null when there is none or contacts cannot be read. */
    public static String getDisplayName(String phoneNumber) {
        Context context = getAppContext();
        if (context == null || TextUtils.isEmpty(phoneNumber)) {
            return null;
        }
        Uri lookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        try (Cursor contact = context.getContentResolver().query(lookup,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            return contact != null && contact.moveToFirst() ? contact.getString(0) : null;
        } catch (SecurityException e) {
            return null;
        }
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

    /**
     * The web domain of the contact saved under this number (the host of the contact's website),
     * or null when the number has no contact with a website or contacts cannot be read.
     */
    public static String getDetailForNumber(String phoneNumber) {
        Context context = getAppContext();
        if (context == null || TextUtils.isEmpty(phoneNumber)) {
            return null;
        }
        Uri lookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        try (Cursor contact = context.getContentResolver().query(lookup,
                new String[]{ContactsContract.PhoneLookup.CONTACT_ID}, null, null, null)) {
            if (contact == null || !contact.moveToFirst()) {
                return null;
            }
            try (Cursor site = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Website.URL},
                    ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{String.valueOf(contact.getLong(0)), ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE},
                    null)) {
                if (site == null || !site.moveToFirst() || TextUtils.isEmpty(site.getString(0))) {
                    return null;
                }
                String url = site.getString(0);
                return Uri.parse(url.contains("://") ? url : "https://" + url).getHost();
            }
        } catch (SecurityException e) {
            return null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        AnalyticsLogger.initialize(this);
        RemoteConfig.INSTANCE.init(this);
        // the appearance chosen on the settings page (or Remote Config's default) holds from the start
        AppCompatDelegate.setDefaultNightMode(AppearancePrefs.nightMode(this));
        // the licence check's clock floor starts at this start's time
        EntitlementManager.INSTANCE.initialize(this);
        // licence changes (a link redeemed, a licence lapsed) reach the stored entitlement and the
        // Pro defaults for the life of the process, whether or not an upgrade screen is open
        BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT,
                (scope, continuation) -> ObserveEntitlementJob.INSTANCE.observe(continuation));
        // the in-call screen's live page follows the screen (reattached when it comes back)
        LiveUiController.register(this);
    }

    @Override
    public AppBindings newAppBindings() {
        return new AppBindingsImpl();
    }
}
