package app.dialer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CallLog;

import analytics.ContactList;
import app.featureflags.ModeGate;
import logging.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Places the AI-assistant shortcuts at the top of the frequents list.
 *
 * <ul>
 *   <li>ChatGPT {@code 1-800-242-8478} (aka {@code 1-800-CHATGPT}) — letter tile "C".
 *   <li>Grok {@code 1-844-HITGROK} ({@code 1-844-4484765}) — letter tile "G".
 * </ul>
 *
 * <p>The tiles are added only while the feature gate is on, within {@link #AI_TILE_WINDOW_MILLIS}
 * of the app's first install and when the first two frequents have valid numbers. Each tile is
 * shown only when its number has no call-log entry or its latest call predates the install.
 */
public final class AiTileGating {

    public static final String CHATGPT_NUMBER = "+18002428478";
    public static final String GROK_NUMBER = "+18444484765";

    private static final int CHATGPT_BG_COLOR = 0xFF10A37F; // ChatGPT teal

    public static final String CHATGPT_LABEL = "1-800-CHATGPT";
    public static final String GROK_LABEL = "1-844-HITGROK";

    /**
     * Time after the first install during which AI tiles may be shown. After that, AI tiles are
     * hidden.
     */
    public static final long AI_TILE_WINDOW_MILLIS = TimeUnit.HOURS.toMillis(72);

    /**
     * Puts the eligible AI tiles in front of the supplied frequents list. Returns a new list when a
     * tile is added, the supplied list unchanged otherwise, and an empty list for {@code null}.
     */
    public static List<ContactList.ContactEntry> injectAiTiles(
            Context context, List<ContactList.ContactEntry> realFrequents) {
        if (realFrequents == null) {
            return new ArrayList<>();
        }
        // Every early exit returns the caller's own list rather than a copy, so callers must not
        // assume a new list.
        if (!ModeGate.isOnline()) {
            return realFrequents;
        }
        if (!isRecentlyInstalled(context)) {
            // Normal path: AI tiles only show inside the 72h install window.
            return realFrequents;
        }
        if (!areTopTwoValid(realFrequents)) {
            // Only insert AI tiles once the first two entries have valid numbers.
            return realFrequents;
        }

        // Both are checked before building a list, so nothing is allocated when neither tile
        // qualifies.
        boolean chatGptEligible = shouldShowAiTile(context, CHATGPT_NUMBER);
        boolean grokEligible = shouldShowAiTile(context, GROK_NUMBER);
        if (!chatGptEligible && !grokEligible) {
            return realFrequents;
        }

        List<ContactList.ContactEntry> merged = new ArrayList<>(realFrequents.size() + 2);
        // The CHATGPT_NUMBER tile always comes before the GROK_NUMBER tile, and both come before
        // the real frequents.
        if (chatGptEligible) {
            merged.add(new ContactList.ContactEntry(CHATGPT_NUMBER, CHATGPT_LABEL, null));
        }
        if (grokEligible) {
            merged.add(new ContactList.ContactEntry(GROK_NUMBER, GROK_LABEL, null));
        }
        merged.addAll(realFrequents);
        return merged;
    }

    /** Returns {@code true} if the AI tile for {@code number} should be shown right now. */
    public static boolean shouldShowAiTile(Context context, String number) {
        long lastCall = getLastCallTime(context, number);
        // Zero also results from a denied or rejected call-log query, so the tile then shows.
        if (lastCall <= 0L) {
            return true;
        }
        long installTime = getFirstInstallTime(context);
        // Strict comparison: a call at exactly the install time hides the tile. An unknown install
        // time of 0 hides it whenever any call exists.
        return lastCall < installTime;
    }

    /** @return true if the app was installed within the last {@link #AI_TILE_WINDOW_MILLIS}. */
    public static boolean isRecentlyInstalled(Context context) {
        long install = getFirstInstallTime(context);
        // An unknown install time of 0 makes the difference the whole epoch time, far past 72
        // hours, so tiles stay hidden. A future install time gives a negative difference and
        // passes.
        return System.currentTimeMillis() - install <= AI_TILE_WINDOW_MILLIS;
    }

    /** @return the package's first-install epoch millis, or 0 if unknown. */
    public static long getFirstInstallTime(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return info.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.warn(e, "Couldn't read firstInstallTime for AI-tile gating");
            return 0L;
        }
    }

    /** @return true if the list has at least 2 entries and the first two have valid phone numbers. */
    public static boolean areTopTwoValid(List<ContactList.ContactEntry> list) {
        // Fewer than two entries, including an empty list, never qualify.
        if (list.size() < 2) {
            return false;
        }
        String n0 = list.get(0).getPhoneNumber();
        String n1 = list.get(1).getPhoneNumber();
        return isValidNumber(n0) && isValidNumber(n1);
    }

    public static boolean isValidNumber(String n) {
        if (n == null) {
            return false;
        }
        // Accept E.164 (+1…) or dashed/spaced 10-digit (nnn-nnn-nnnn).
        String digits = n.replaceAll("[^+0-9]", "");
        // "(800) 242-8478" reduces to 8002428478 and "+1 800-242-8478" to +18002428478; both pass.
        // A plus sign not followed by 1, or 11 digits not starting with 1, fails.
        return digits.matches("\\+?1\\d{10}") || digits.matches("\\d{10}");
    }

    /** @return the most-recent call-log timestamp for {@code number}, or 0 if never called. */
    public static long getLastCallTime(Context context, String number) {
        try {
            String[] proj = {CallLog.Calls.DATE};
            // Exact string match against the stored number, so a differently formatted log entry
            // reads as never called.
            String sel = CallLog.Calls.NUMBER + " = ?";
            String[] args = {number};
            // Newest first, so the first row is the latest call.
            String order = CallLog.Calls.DATE + " DESC";
            try (Cursor c = context.getContentResolver()
                    .query(CallLog.Calls.CONTENT_URI, proj, sel, args, order)) {
                // A null cursor or an empty result falls through to the final return of 0.
                if (c != null && c.moveToFirst()) {
                    return c.getLong(0);
                }
            }
        } catch (SecurityException se) {
            // No READ_CALL_LOG permission — default to treating the number as new.
            return 0L;
        } catch (IllegalArgumentException iae) {
            Logger2.warn(iae, "Call-log query rejected while gating AI tiles");
            return 0L;
        }
        return 0L;
    }

    /** Badge/abbreviation letter shown inside the letter-tile photo. */
    public static Character getLetterForNumber(String number) {
        if (CHATGPT_NUMBER.equals(number)) return 'C';
        if (GROK_NUMBER.equals(number)) return 'G';
        return null;
    }

    /** Brand color for the tile background, or {@code null} if the number has none. */
    public static Integer colorForNumber(String number) {
        // Only CHATGPT_NUMBER has a color; GROK_NUMBER gets a letter but no color, so
        // ContactPhotoLoader draws it by the fallback path.
        if (CHATGPT_NUMBER.equals(number)) return CHATGPT_BG_COLOR;
        return null;
    }
}
