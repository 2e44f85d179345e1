package app.text;

import android.content.Context;

import com.dalratia.app.ApplicationImpl;

/**
 * The prompt the user chose for note processing. Illustration mode is on while the chosen prompt is
 * the illustration one: notes then get a picture instead of a text summary.
 */
public final class SuggestionLogger {
    public static final String PREFS = "prompt_suggestions";
    public static final String KEY_DEFAULT_PROMPT_KEY = "default_prompt_key";
    public static final String ILLUSTRATION_KEY = "prompt_illustration";

    private SuggestionLogger() {
    }

    public static boolean isEnabled() {
        Context context = ApplicationImpl.getAppContext();
        return context != null && ILLUSTRATION_KEY.equals(
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_DEFAULT_PROMPT_KEY, null));
    }
}
