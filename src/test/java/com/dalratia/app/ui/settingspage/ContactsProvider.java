/*
 * A test ContentProvider that answers contact queries from two static in-memory lists. Tests call
 * install() to clear the lists and register the provider under the Contacts authority, then add
 * people with contact(). query picks rows by the URI's path: contacts with a phone whose name
 * matches an optional filter, phone rows by contact id, or one phone row by its own id. It returns
 * only the projected columns. Writes and getType do nothing.
 */
package com.dalratia.app.ui.settingspage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

/** Test contacts: Contacts (list and filter) and their phone rows (by contact, by row), as the picker reads them. */
public class ContactsProvider extends ContentProvider {
    /**
     * Static, so every provider instance and every test share them until install() clears them.
     */
    static final List<Map<String, Object>> contacts = new ArrayList<>();
    static final List<Map<String, Object>> phones = new ArrayList<>();

    static void install() {
        contacts.clear();
        phones.clear();
        // Registers this class under ContactsContract.AUTHORITY, so content resolver queries for
        // contacts reach it.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    static void contact(long id, String name, String... numbers) {
        Map<String, Object> c = new HashMap<>();
        c.put(Contacts._ID, id);
        c.put(Contacts.LOOKUP_KEY, "lookup" + id);
        c.put(Contacts.DISPLAY_NAME_PRIMARY, name);
        // 1 only when at least one number is given; contacts with 0 are never returned by the
        // contacts query.
        c.put(Contacts.HAS_PHONE_NUMBER, numbers.length > 0 ? 1 : 0);
        contacts.add(c);
        for (String number : numbers) {
            Map<String, Object> p = new HashMap<>();
            // Phone row ids count up from 100 across all contacts. For example, two numbers for
            // the first contact and one for the next get ids 100, 101 and 102.
            p.put(Phone._ID, (long) (phones.size() + 100));
            p.put(Phone.CONTACT_ID, id);
            p.put(Phone.NUMBER, number);
            p.put(Phone.TYPE, Phone.TYPE_MOBILE);
            // The phone row repeats the contact's name, so a phone query can project DISPLAY_NAME.
            p.put(Contacts.DISPLAY_NAME, name);
            phones.add(p);
        }
    }

    @Override public boolean onCreate() { return true; }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        List<String> path = uri.getPathSegments();
        List<Map<String, Object>> rows = new ArrayList<>();
        if (path.get(0).equals("contacts")) {
            // For a path like contacts/filter/bo, the third segment "bo" is the lowercase filter.
            // Without it the filter is empty and matches every contact with a phone.
            String filter = path.size() > 2 ? path.get(2).toLowerCase() : "";
            for (Map<String, Object> c : contacts) {
                if ((int) c.get(Contacts.HAS_PHONE_NUMBER) == 1
                        && ((String) c.get(Contacts.DISPLAY_NAME_PRIMARY)).toLowerCase().contains(filter)) rows.add(c);
            }
        } else if (path.get(0).equals("data") && path.size() == 2) {
            for (Map<String, Object> p : phones) {
                if (String.valueOf(p.get(Phone.CONTACT_ID)).equals(args[0])) rows.add(p);
            }
        } else if (path.get(0).equals("data") && path.size() == 3) {
            for (Map<String, Object> p : phones) {
                if (String.valueOf(p.get(Phone._ID)).equals(path.get(2))) rows.add(p);
            }
        }
        // Columns follow the projection's order, and a column a row lacks is filled with null.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
