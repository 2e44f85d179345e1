/*
 * Fakes the call log, contacts and blocked-number providers with one class registered under all
 * three authorities, so all state is static and shared by every instance. Call-log queries run
 * against an in-memory SQLite table, so the app's projection, selection and order take effect.
 * install() must run before call() or any query.
 */
package app.dialer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BlockedNumberContract;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The call log (an in-memory table that takes the app's own selections), the contacts provider
 * (Ann has a photo) and the blocked-number list, for the dialer tests.
 */
public class Providers extends ContentProvider {
    public static SQLiteDatabase calls;
    /**
     * When set, a query on a /data path gets one row holding these bytes, so its projection must
     * have exactly one column or MatrixCursor.addRow throws.
     */
    public static byte[] annPhoto;
    public static boolean canBlock = true;
    /**
     * Final and shared across tests, so install() clears it rather than replacing it.
     */
    public static final List<ContentValues> blocked = new ArrayList<>();

    /** Registers the three providers over an empty call log. */
    public static void install() {
        // A null path gives an in-memory database, and each install drops the calls of the
        // previous one.
        calls = SQLiteDatabase.create(null);
        // Column names match the CallLog.Calls constants, so projections built from them resolve.
        calls.execSQL("CREATE TABLE calls (number TEXT, type INTEGER, date INTEGER, name TEXT, is_read INTEGER, new INTEGER)");
        canBlock = true;
        blocked.clear();
        Robolectric.setupContentProvider(Providers.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(Providers.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(Providers.class, BlockedNumberContract.AUTHORITY);
    }

    public static void call(String number, String name, int type, long agoMs, boolean read) {
        // The date is now minus agoMs, and new is the inverse of is_read: read=false stores
        // is_read 0 and new 1.
        calls.execSQL("INSERT INTO calls VALUES (?, ?, ?, ?, ?, ?)", new Object[] {
            number, type, System.currentTimeMillis() - agoMs, name, read ? 1 : 0, read ? 0 : 1});
    }

    @Override public boolean onCreate() { return true; }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
            return calls.query("calls", projection, selection, args, null, null, order);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        // For a phone lookup the last segment is the number, so only numbers ending in 0100 match.
        boolean ann = uri.getLastPathSegment().endsWith("0100");
        if (uri.getPath().startsWith("/data") && annPhoto != null) {
            cursor.addRow(new Object[] {annPhoto});
        } else if (ann) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Fills each requested column by name, in projection order: [DISPLAY_NAME,
                // LOOKUP_KEY] becomes [null, "ann-key"].
                row[i] = projection[i].equals(ContactsContract.PhoneLookup.LOOKUP_KEY) ? "ann-key"
                        : projection[i].equals(ContactsContract.PhoneLookup.PHOTO_ID) ? 7L : null;
            }
            cursor.addRow(row);
        }
        // Any other contacts query gets an empty cursor with the requested columns.
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        // Method, arg and extras are ignored; every call answers with the current switch.
        result.putBoolean("can_block", canBlock);
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        blocked.add(values);
        // The id is the list size after adding, so the first insert returns the uri with /1
        // appended.
        return ContentUris.withAppendedId(uri, blocked.size());
    }

    @Override public String getType(Uri uri) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
