/*
 * Loads phone contacts from the contacts provider and normalizes phone numbers with
 * libphonenumber, using the SIM country. The static helpers normalizeNumber and
 * formatNationalOrNull produce the national-format keys that CallListManager uses to match calls
 * from one number. loadContacts builds one ContactEntry per phone row and attaches the contact's
 * first website. An instance caches the loaded list along with a parallel list of normalized
 * numbers, both filled once on the first call to getContacts or getNormalizedNumbers.
 */
package analytics;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;

import androidx.core.content.ContextCompat;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.ShortNumberInfo;
import com.dalratia.app.ApplicationImpl;
import logging.Logger2;

import java.util.ArrayList;
import java.util.List;

public class ContactList {
  /**
   * Filled once under the instance lock and returned directly, so callers get the live list.
   */
  public final List<ContactEntry> contacts = new ArrayList<>();
  /**
   * Kept in the same order as contacts: index i holds the number of contacts entry i.
   */
  public final List<String> normalizedNumbers = new ArrayList<>();

  /**
   * One phone number with its display data. The three-argument constructor leaves lookupKey null,
   * photoId 0 and photoUri null; CallListManager.lookupContact fills them.
   */
  public static class ContactEntry {
    public String phoneNumber;
    public String displayName;
    public String website;
    public String lookupKey;
    public long photoId;
    public String photoUri;

    public ContactEntry(String phoneNumber, String displayName, String website) {
      this(phoneNumber, displayName, website, null, 0, null);
    }

    public ContactEntry(
        String phoneNumber,
        String displayName,
        String website,
        String lookupKey,
        long photoId,
        String photoUri) {
      this.phoneNumber = phoneNumber;
      this.displayName = displayName;
      this.website = website;
      this.lookupKey = lookupKey;
      this.photoId = photoId;
      this.photoUri = photoUri;
    }

    public String getPhoneNumber() {
      return phoneNumber;
    }

    public String getDisplayName() {
      return displayName;
    }

    public String getWebsite() {
      return website;
    }

    public String getLookupKey() {
      return lookupKey;
    }

    public long getPhotoId() {
      return photoId;
    }

    public String getPhotoUri() {
      return photoUri;
    }
  }

  public static final String[] PHONE_PROJECTION = {
    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
    ContactsContract.CommonDataKinds.Phone.NUMBER
  };

  public static final String[] WEBSITE_PROJECTION = {
    ContactsContract.CommonDataKinds.Website.CONTACT_ID,
    ContactsContract.CommonDataKinds.Website.URL,
    ContactsContract.CommonDataKinds.Website.TYPE
  };

  /**
   * Returns an empty list when READ_CONTACTS is not granted or the cursor is null. Each phone row
   * becomes one entry, so a contact with two numbers gives two entries that share a name and
   * website. A separate website query runs for each row, and each entry stores the normalized
   * number.
   */
  public static List<ContactEntry> loadContacts() {
    List<ContactEntry> phones = new ArrayList<ContactEntry>();
    Context appContext = ApplicationImpl.getAppContext();
    if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_CONTACTS)
        == PackageManager.PERMISSION_GRANTED) {
      ContentResolver cr = appContext.getContentResolver();
      Cursor phoneCursor =
          cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONE_PROJECTION, null, null, null);

      if (phoneCursor != null) {
        try {
          final int contactIdIndex =
              phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
          final int displayNameIndex =
              phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
          final int numberIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
          while (phoneCursor.moveToNext()) {
            long contactId = phoneCursor.getLong(contactIdIndex);
            String name = phoneCursor.getString(displayNameIndex);
            String number = phoneCursor.getString(numberIndex);
            String website = getWebsite(cr, contactId);
            String normalizedNumber = normalizeNumber(number, null);
            // Invalid numbers pass through normalizeNumber unchanged, so they are kept in their
            // raw form.
            if (normalizedNumber != null) {
              phones.add(new ContactEntry(normalizedNumber, name, website));
              Logger2.debug("ContactList added contact");
            }
          }
        } finally {
          phoneCursor.close();
        }
      }
    }

    return phones;
  }

  /**
   * Parses with the SIM country and accepts either a fully valid number or a valid short number.
   * Returns false on any parse failure.
   */
  public static boolean isValidNumber(String number) {
    String code = ApplicationImpl.getSimCountryIso2();
    PhoneNumberUtil instance = PhoneNumberUtil.getInstance();
    Phonenumber.PhoneNumber parsed;
    try {
      parsed = instance.parse(number, code.toUpperCase());
    } catch (NumberParseException e) {
      Logger2.debug("NumberParseException for countryCode " + code);
      e.printStackTrace();
      return false;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    return instance.isValidNumber(parsed)
        || ShortNumberInfo.getInstance().isValidShortNumber(parsed);
  }

  /**
   * Returns the national format for a valid number and the input unchanged otherwise, so a
   * non-null input never gives null. Two spellings of the same valid number, with or without the
   * international prefix, give the same string, which is what makes it usable as a dedupe key.
   */
  public static String normalizeNumber(final String number, final String countryCode) {
    String result = formatNationalOrNull(number, countryCode);
    if (result == null) {
      // not a valid number: keep it as given
      return number;
    }
    return result;
  }

  public static String formatNationalOrNull(final String number, final String countryCode) {
    // A null countryCode falls back to the SIM country ISO code, which is uppercased because
    // libphonenumber region codes are uppercase.
    final String code = countryCode != null ? countryCode : ApplicationImpl.getSimCountryIso2();

    final PhoneNumberUtil instance = PhoneNumberUtil.getInstance();
    final Phonenumber.PhoneNumber parsed;
    try {
      parsed = instance.parse(number, code.toUpperCase());
    } catch (NumberParseException e) {
      Logger2.debug("NumberParseException for countryCode " + code);
      e.printStackTrace();
      return null;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    // A number that parses but is not valid, such as one that is too short, gives null.
    if (instance.isValidNumber(parsed)) {
      return instance.format(parsed, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
    }
    return null;
  }

  /**
   * Builds the selection from the numeric contact id and the website MIME type constant. Returns
   * the URL of the first matching row, or null when there is none or the column is absent. The
   * cursor is closed in finally on every path.
   */
  public static String getWebsite(ContentResolver cr, long contactID) {
    final String where =
        ContactsContract.CommonDataKinds.Website.CONTACT_ID
            + " = "
            + contactID
            + " AND "
            + ContactsContract.Data.MIMETYPE
            + " = '"
            + ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE
            + "'";
    final Cursor websiteCursor =
        cr.query(ContactsContract.Data.CONTENT_URI, WEBSITE_PROJECTION, where, null, null);

    try {
      if (websiteCursor != null && websiteCursor.moveToFirst()) {
        int websiteColumn =
            websiteCursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL);
        if (websiteColumn > -1 && websiteColumn < websiteCursor.getColumnCount()) {
          return websiteCursor.getString(websiteColumn);
        }
      }
      return null;
    } finally {
      if (websiteCursor != null) {
        websiteCursor.close();
      }
    }
  }

  /**
   * volatile so that isLoaded, which takes no lock, sees the flag once it is set under the lock.
   */
  public volatile boolean loaded = false;

  /**
   * Loads on the first call and returns the same list afterwards. It shares the loaded flag with
   * getNormalizedNumbers, so whichever runs first fills both lists.
   */
  public synchronized List<ContactEntry> getContacts() {
    if (!loaded) {
      contacts.addAll(loadContacts());
      normalizedNumbers.clear();
      for (ContactEntry contactEntry : contacts) {
        normalizedNumbers.add(contactEntry.getPhoneNumber());
      }
      loaded = true;
    }
    return contacts;
  }

  public synchronized List<String> getNormalizedNumbers() {
    if (!loaded) {
      contacts.addAll(loadContacts());
      normalizedNumbers.clear();
      for (ContactEntry contactEntry : contacts) {
        normalizedNumbers.add(contactEntry.getPhoneNumber());
      }
      loaded = true;
    }
    return normalizedNumbers;
  }

  public boolean isLoaded() {
    return loaded;
  }
}
