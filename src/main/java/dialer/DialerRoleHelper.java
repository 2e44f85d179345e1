/*
 * Requests the default dialer role for an activity and then the phone, contacts, call log, audio
 * and notification permissions, and keeps the previous default dialer's package in shared
 * preferences. requestDefaultDialer records the current default dialer and then starts the system
 * role request under ROLE_REQUEST_CODE; if the app already holds the role, it calls
 * onActivityResult directly. onActivityResult answers that code by requesting PERMISSIONS under
 * PERMISSION_REQUEST_CODE, so results must be passed into it for the chain to continue.
 */
package dialer;

import android.Manifest;
import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telecom.TelecomManager;

import androidx.core.app.ActivityCompat;

import com.dalratia.app.ApplicationImpl;
import com.dalratia.app.R;

public class DialerRoleHelper {
    public Activity activity;
    public static final int ROLE_REQUEST_CODE = 1000;
    public static final int PERMISSION_REQUEST_CODE = 1001;

    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_PHONE_NUMBERS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.POST_NOTIFICATIONS
    };

    public DialerRoleHelper(Activity activity) {
        this.activity = activity;

    }

    public static Activity getActivity(Context context) {
        // Walks the wrapper chain through base contexts until it meets an Activity; a context that
        // is not a ContextWrapper, or a chain without an Activity, gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    public static boolean isDefaultDialer(Context context) {
        TelecomManager manager = context.getSystemService(TelecomManager.class);
        // equals is called on this app's package name, so a null default dialer package gives
        // false.
        if (context.getPackageName().equals(manager.getDefaultDialerPackage())) {
            return true;
        }
        return false;
    }

    public static void promptDefaultDialer(Context context) {
        Activity activity = DialerRoleHelper.getActivity(context);
        // Without an Activity the role request cannot be started, so the call does nothing.
        if (activity == null) {
            return;
        }

        DialerRoleHelper dialerRoleHelper = new DialerRoleHelper(activity);
        dialerRoleHelper.requestDefaultDialer();
    }

    public static String getStoredDialerPackage() {
        Context application = ApplicationImpl.getAppContext();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ApplicationImpl.getAppContext());
        // Returns null when no package has been stored.
        return sharedPreferences.getString(application.getString(R.string.default_dialer_key), null);
    }

    public static void storeDialerPackage(String dialerPackage) {
        Context application = ApplicationImpl.getAppContext();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ApplicationImpl.getAppContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(application.getString(R.string.default_dialer_key), dialerPackage);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }

    /**
     * Empty here; subclasses override it to react to the permission result.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(int requestCode, int resultCode) {
        if (requestCode == ROLE_REQUEST_CODE) {
            ActivityCompat.requestPermissions(this.activity, PERMISSIONS, PERMISSION_REQUEST_CODE);
        }
    }

    public void requestDefaultDialer() {
        String packageName = this.activity.getPackageName();
        if (!isDefaultDialer(this.activity)) {
            TelecomManager manager = this.activity.getSystemService(TelecomManager.class);
            String defaultDialerPackage = manager.getDefaultDialerPackage();
            // On Android Q and later, a missing default dialer falls back to the system dialer
            // package before it is stored.
            if (defaultDialerPackage == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                defaultDialerPackage = manager.getSystemDialerPackage();
            }
            if (defaultDialerPackage != null) {
                storeDialerPackage(defaultDialerPackage);
            }

            // Q and later ask RoleManager for the dialer role; older versions use the
            // TelecomManager change-default intent that names this package.
            Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                    ((RoleManager)this.activity.getSystemService(Context.ROLE_SERVICE)).createRequestRoleIntent(RoleManager.ROLE_DIALER)
                    : new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                    .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, packageName);

            this.activity.startActivityForResult(intent, ROLE_REQUEST_CODE);
        } else {
            // The app is already the default dialer, so this skips the system prompt and goes
            // straight to the permission request through any override of onActivityResult.
            this.onActivityResult(ROLE_REQUEST_CODE, 0);
        }
    }
}
