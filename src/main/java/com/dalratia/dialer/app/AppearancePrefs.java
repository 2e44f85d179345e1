package com.dalratia.dialer.app;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Local dark-appearance preferences, stored in {@code nail_appearance} and seeded from remote
 * config.
 *
 * <p><b>Precedence</b>:
 * <ul>
 *   <li>By default the remote default ({@link #KEY_DEFAULT}, dark when unset) applies.</li>
 *   <li>Only when remote allows control and the user has made a choice does the user's choice
 *       ({@link #KEY_DARK}) win.</li>
 * </ul>
 */
public final class AppearancePrefs {

  private static final String PREFS_FILE = "nail_appearance";

  private static final String KEY_DARK = "dark_ios";
  private static final String KEY_CONTROL_ALLOWED = "dark_control_allowed";
  private static final String KEY_USER_CHOSE = "dark_user_chose";
  private static final String KEY_DEFAULT = "dark_default";

  private AppearancePrefs() {
  }

  private static SharedPreferences prefs(Context context) {
    // Uses the application context so the preferences are not tied to the caller's lifetime.
    Context app = context.getApplicationContext();
    try {
      return app.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    } catch (IllegalStateException ignored) {
      // Credential-protected storage is not available yet; fall back to device-protected storage.
      return app.createDeviceProtectedStorageContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }
  }

  public static boolean isDark(Context context) {
    SharedPreferences p = prefs(context);
    boolean defaultDark = p.getBoolean(KEY_DEFAULT, true);
    // The user's choice applies only when both flags are set. If KEY_DARK is missing, it still
    // falls back to the remote default.
    if (p.getBoolean(KEY_CONTROL_ALLOWED, false) && p.getBoolean(KEY_USER_CHOSE, false)) {
      return p.getBoolean(KEY_DARK, defaultDark);
    }
    return defaultDark;
  }

  public static boolean isControlAllowed(Context context) {
    return prefs(context).getBoolean(KEY_CONTROL_ALLOWED, false);
  }

  public static int nightMode(Context context) {
    return isDark(context) ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO;
  }

  /** Stores the user's choice and marks that the user has chosen. */
  public static void setDark(Context context, boolean dark) {
    prefs(context).edit()
        .putBoolean(KEY_DARK, dark)
        .putBoolean(KEY_USER_CHOSE, true)
        .apply();
  }

  /** Seeds the remote default and whether user control is allowed. */
  public static void setRemoteConfig(Context context, boolean defaultDark, boolean controlAllowed) {
    // Does not clear KEY_USER_CHOSE, so an earlier user choice takes effect again if control is
    // re-enabled. apply() writes asynchronously.
    prefs(context).edit()
        .putBoolean(KEY_DEFAULT, defaultDark)
        .putBoolean(KEY_CONTROL_ALLOWED, controlAllowed)
        .apply();
  }

  /** The {@link UiModeManager} night-mode value matching {@link #nightMode}. */
  public static int uiModeManagerNightMode(Context context) {
    // Uses UiModeManager's own constants, which are separate from the AppCompatDelegate values.
    return isDark(context) ? UiModeManager.MODE_NIGHT_YES : UiModeManager.MODE_NIGHT_NO;
  }

  /** A Context whose {@code uiMode} night bits are pinned to the current appearance. */
  public static Context appearanceContext(Context context) {
    // Copies the configuration so the caller's own Resources configuration is not changed.
    Configuration config = new Configuration(context.getResources().getConfiguration());
    // Clears only the night bits and sets them from isDark, so the other uiMode bits, such as the
    // UI mode type, stay as the source configuration had them.
    config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
        | (isDark(context)
            ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
    return context.createConfigurationContext(config);
  }
}
