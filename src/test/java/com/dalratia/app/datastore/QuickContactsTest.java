/*
 * Checks that VoiceNoteRepository.getQuickContacts turns call-log and contact rows into recent,
 * frequent and missed entries. The nested provider is registered under both authorities. It
 * ignores the projection, selection and order of call-log queries and returns two fixed calls. The
 * test sets CallListManager.instance to null before building the repository.
 */
package com.dalratia.app.datastore;

import static org.junit.Assert.assertEquals;

import analytics.CallListManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import com.dalratia.app.ApplicationImpl;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuickContactsTest {
    /** Call log: Ann called an hour ago; Bob's call two days ago was missed and is unread. Contacts know Ann. */
    public static class Providers extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
                // These six columns are returned whatever the caller asks for.
                MatrixCursor calls = new MatrixCursor(new String[] {CallLog.Calls.NUMBER, CallLog.Calls.TYPE,
                        CallLog.Calls.DATE, CallLog.Calls.CACHED_NAME, CallLog.Calls.IS_READ, CallLog.Calls.NEW});
                long now = System.currentTimeMillis();
                // 3,600,000 ms is one hour ago; an incoming call that has been read.
                calls.addRow(new Object[] {"+16505550100", CallLog.Calls.INCOMING_TYPE, now - 3_600_000L, "Ann", 1, 0});
                // 172,800,000 ms is 48 hours, two days ago; a missed call with is_read 0 and new
                // 1.
                calls.addRow(new Object[] {"+16505550111", CallLog.Calls.MISSED_TYPE, now - 172_800_000L, "Bob", 0, 1});
                return calls;
            }
            MatrixCursor contact = new MatrixCursor(projection);
            // The row has three values, so the caller's projection must list exactly three
            // columns, with lookup key, photo id and photo uri in that order; other numbers get no
            // row.
            if (uri.getLastPathSegment().endsWith("0100")) contact.addRow(new Object[] {"ann-key", 7L, "content://photo/7"});
            return contact;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void quickContactsRefreshFromCallLogAndContacts() {
        Robolectric.setupContentProvider(Providers.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(Providers.class, ContactsContract.AUTHORITY);
        CallListManager.instance = null;

        List<QuickContact> contacts = new VoiceNoteRepository(ApplicationImpl.getInstance()).getQuickContacts();

        // recent (type 0): Ann; frequent (type 1): Ann, Bob; missed (type 2): Bob
        assertEquals(4, contacts.size());
        // The recent entry takes its lookup key from the contacts row, not from the call log.
        assertEquals("Ann", contacts.get(0).displayName);
        assertEquals("ann-key", contacts.get(0).lookupKey);
        assertEquals(QuickContact.TYPE_FREQUENT, contacts.get(1).type);
        // The missed entry comes last, at index 3.
        assertEquals("Bob", contacts.get(3).displayName);
        assertEquals(QuickContact.TYPE_MISSED, contacts.get(3).type);
    }
}
