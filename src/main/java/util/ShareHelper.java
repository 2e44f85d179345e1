package util;

import app.text.SuggestionLogger;

/** Whether notes are processed into an illustration rather than text. */
public final class ShareHelper {

    private ShareHelper() {
    }

    public static boolean isIllustrationEnabled() {
        return SuggestionLogger.isEnabled();
    }
}
