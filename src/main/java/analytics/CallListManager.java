/*
 * Reads the device call log into a shared list, newest call first, and derives four views from it:
 * recent callers from the last day, older unread missed callers, the numbers with unread missed
 * calls, and the most frequent callers. reload() drives the pipeline. First mergeNewCalls fetches
 * only calls newer than the head of callLogs and prepends them. Then each builder walks callLogs
 * and turns chosen entries into ContactEntry objects through resolveDisplayName and lookupContact.
 * The builders dedupe by ContactList.normalizeNumber and depend on the list staying sorted by
 * date, newest first. buildSuggestions reads the same list on demand.
 */
package analytics;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import analytics.ContactList.ContactEntry;
import com.dalratia.app.ApplicationImpl;
import com.dalratia.dialer.calllogutils.AiContactNumbers;
import logging.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CallListManager {
  public static final String TAG = "CallList";
  /**
   * Used only in buildFrequentContacts, where it is tripled into a 90-day cutoff.
   */
  public static final long THIRTY_DAYS_MS = 30L * 24 * 60 * 60 * 1000;
  /**
   * Sets the window for recent calls and for buildSuggestions priority 2, and the exclusion window
   * for missed contacts. CallLogFormatter also divides by it to count whole days.
   */
  public static final long ONE_DAY_MS = 24L * 60 * 60 * 1000;
  /**
   * Created lazily by getInstance with the application context.
   */
  public static CallListManager instance;
  public Context context;
  /**
   * Deduped callers from the last 24 hours, replaced as a whole by reload. It also serves as the
   * ignore list for the other builders.
   */
  public List<ContactEntry> recentCalls;
  /**
   * Unread missed callers older than 24 hours whose number is not already in recentCalls.
   */
  public List<ContactEntry> missedContacts;
  /** Normalized phone numbers of unread missed calls in the whole loaded call log. */
  public Set<String> missedNumbers;
  /**
   * At most four contacts, ranked by call count.
   */
  public List<ContactEntry> frequentContacts;
  /**
   * Newest first. mergeNewCalls builds a new list and assigns it in one write, so a reader sees
   * either the old list or the complete merged one.
   */
  public volatile List<CallLogEntry> callLogs;

  public CallListManager(Context context) {
    this.context = context;
    recentCalls = new ArrayList<>();
    missedContacts = new ArrayList<>();
    missedNumbers = new HashSet<>();
    frequentContacts = new ArrayList<>();
    callLogs = new ArrayList<>();
  }

  /**
   * Creates the manager with the application context on the first call; later calls return the
   * same object.
   */
  public static CallListManager getInstance() {
    if (instance == null) {
      instance = new CallListManager(ApplicationImpl.getAppContext());
    }
    return instance;
  }

  /**
   * Sorts ascending and then reverses, which gives descending order. Keys with equal values come
   * from entrySet iteration, so their order is not defined. Example: {a=3, b=5, c=1} gives [b, a,
   * c].
   */
  public static <K, V extends Comparable<? super V>> List<K> sortKeysByValueDesc(
      Map<K, V> map) {
    List<Map.Entry<K, V>> list = new ArrayList<>(map.entrySet());
    list.sort(Map.Entry.comparingByValue());

    List<K> sortedKeys = new ArrayList<>();
    Collections.reverse(list);
    for (Map.Entry<K, V> entry : list) {
      sortedKeys.add(entry.getKey());
    }

    return sortedKeys;
  }

  /**
   * Looks up the number in the contacts phone lookup and takes the lookup key and photo of the
   * first matching row. If permission is denied, the cursor is null or nothing matches, the entry
   * is still built, with a null key, photo id 0 and a null photo URI. The website is always null
   * here.
   */
  public final ContactEntry lookupContact(final String number, final String name) {
    final ContentResolver contactResolver = context.getContentResolver();
    final Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
    final String[] projection = new String[] {PhoneLookup.LOOKUP_KEY, PhoneLookup.PHOTO_ID, PhoneLookup.PHOTO_URI};

    String lookupKey = null;
    long photoId = 0;
    String photoUri = null;

    Cursor cursor = null;
    try {
      cursor = contactResolver.query(uri, projection, null, null, null);
    } catch (SecurityException se) {
      Logger2.warn(se, "Contacts lookup denied, building contact without photo info");
    }

    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          int lookupKeyIndex = cursor.getColumnIndex(PhoneLookup.LOOKUP_KEY);
          int photoIdIndex = cursor.getColumnIndex(PhoneLookup.PHOTO_ID);
          int photoUriIndex = cursor.getColumnIndex(PhoneLookup.PHOTO_URI);

          // getColumnIndex returns -1 for an absent column, and this guard keeps the default value
          // in that case.
          lookupKey = lookupKeyIndex >= 0 ? cursor.getString(lookupKeyIndex) : null;
          photoId = photoIdIndex >= 0 ? cursor.getLong(photoIdIndex) : 0;
          photoUri = photoUriIndex >= 0 ? cursor.getString(photoUriIndex) : null;

          Logger2.debug("Found contact info, lookupKey=" + lookupKey + ", photoId=" + photoId);
        }
      } finally {
        cursor.close();
      }
    }

    return new ContactEntry(number, name, null, lookupKey, photoId, photoUri);
  }

  /**
   * Sorts by DATE descending, and every builder relies on that order. When callLogs already has
   * entries and latestDate is positive, only rows strictly newer than latestDate come back, so the
   * call at latestDate itself is not fetched twice. Otherwise the whole log is read. Returns an
   * empty list if the provider gives a null cursor.
   */
  public final List<CallLogEntry> loadCallLog(long latestDate) {
    List<CallLogEntry> callLogEntries = new ArrayList<>();

    Cursor cursor = null;
    Uri callLogUri = CallLog.Calls.CONTENT_URI;
    String selection = null;

    if (callLogs.size() > 0 && latestDate > 0) {
      selection = Calls.DATE + " > " + latestDate;
    }

    cursor = context.getContentResolver().query(callLogUri, null, selection, null, Calls.DATE + " DESC");

    if (cursor != null) {
      final int indexNumber = cursor.getColumnIndex(CallLog.Calls.NUMBER);
      final int indexType = cursor.getColumnIndex(CallLog.Calls.TYPE);
      final int indexDate = cursor.getColumnIndex(CallLog.Calls.DATE);
      final int indexName = cursor.getColumnIndex(Calls.CACHED_NAME);
      final int indexIsRead = cursor.getColumnIndex(Calls.IS_READ);
      final int indexIsNew = cursor.getColumnIndex(Calls.NEW);

      while (cursor.moveToNext()) {
        CallLogEntry callLogEntry = new CallLogEntry();
        CallLogEntry.setNumber(callLogEntry, cursor.getString(indexNumber));
        CallLogEntry.setCallType(callLogEntry, cursor.getInt(indexType));
        CallLogEntry.setTimestamp(callLogEntry, cursor.getLong(indexDate));
        CallLogEntry.setName(callLogEntry, cursor.getString(indexName));
        // IS_READ and NEW may be missing. A missing column reads as false, so such a missed call
        // counts as unread.
        CallLogEntry.setRead(callLogEntry, (indexIsRead >= 0 && cursor.getInt(indexIsRead) == 1));
        CallLogEntry.setNew(callLogEntry, (indexIsNew >= 0 && cursor.getInt(indexIsNew) == 1));

        callLogEntries.add(callLogEntry);
      }

      cursor.close();
    }

    return callLogEntries;
  }

  /**
   * Chooses a name in this order: the fixed AI assistant name for the number, the cached name
   * stored in the call log row, DISPLAY_NAME from a contacts lookup, and finally the normalized
   * number. It returns null when the lookup query gives a null cursor, and callers then skip the
   * entry.
   */
  public final String resolveDisplayName(final CallLogEntry callEntry) {
    final String number = CallLogEntry.getNumber(callEntry);
    String name = CallLogEntry.getName(callEntry);

    // Known AI assistant numbers get a fixed display name.
    final String aiName = AiContactNumbers.displayNameFor(number);
    if (aiName != null) {
      return aiName;
    }

    // If missing, lookup again
    if (name == null) {
      final ContentResolver contactResolver = context.getContentResolver();
      final Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
      Cursor cursor = null;
      try {
        cursor =
                contactResolver.query(
                        uri, new String[] {PhoneLookup.DISPLAY_NAME}, null, null, null);
        // Returning here skips the number fallback below, so the caller drops this entry.
        if (cursor == null) return null;

        if (cursor.moveToFirst()) {
          name = cursor.getString(cursor.getColumnIndex(Data.DISPLAY_NAME));
        }
        if (!cursor.isClosed()) {
          cursor.close();
        }
      } catch (SecurityException se) {
        // A denied lookup falls through to the number fallback below.
        Logger2.warn(se, "Contacts lookup denied, using number as display name");
      }
    }

    if (name == null) {
      // Invalid numbers come back unchanged, so the raw number is shown.
      name = ContactList.normalizeNumber(number, null);
    }

    return name;
  }

  public List<ContactEntry> getFrequentContacts() {
    return frequentContacts;
  }

  /**
   * Counts calls per normalized number and keeps the first entry seen for each number, which is
   * the newest, as the source of its number and name. It ranks numbers by count, resolves their
   * names and keeps the first four that resolve. Example: calls A, B, A, C, A, B give A=3, B=2,
   * C=1, and the result is [A, B, C].
   */
  public final List<ContactEntry> buildFrequentContacts(
      List<CallLogEntry> callHistory, List<ContactEntry> ignoreList) {
    HashMap<String, Integer> counts = new HashMap<>();
    HashMap<String, CallLogEntry> names = new HashMap<>();

    if (callHistory.size() == 0) {
      return new ArrayList<>();
    }

    // Timestamp of the newest call, because the list is sorted newest first.
    long beginningTime = CallLogEntry.getTimestamp(callHistory.get(0));

    for (CallLogEntry entry : callHistory) {
      final String number = CallLogEntry.getNumber(entry);

      if (number != null) {
        final String normalizedNumber = ContactList.normalizeNumber(number, null);
        // normalizeNumber returns invalid numbers as given, so the key is never null for a
        // non-null number.
        final int currentCount = counts.containsKey(normalizedNumber) ? counts.get(normalizedNumber) : 0;
        if (currentCount > 0) {
          counts.put(normalizedNumber, currentCount + 1);
        } else {
          counts.put(normalizedNumber, 1);
          names.put(normalizedNumber, entry);
        }
      }

      // Age is measured from the newest call, not from the current time.
      long timeDiff = beginningTime - CallLogEntry.getTimestamp(entry);

      // Stops only when both hold: the entry is more than 90 days older than the newest call, and
      // over 100 distinct numbers have been counted. A short or sparse history is therefore
      // scanned in full.
      if (timeDiff > THIRTY_DAYS_MS * 3 && counts.size() > 100) {
        break;
      }
    }

    List<String> entries = sortKeysByValueDesc(counts);

    List<ContactEntry> frequentContacts = new ArrayList<>();

    for (String number : entries) {
      final CallLogEntry entry = names.get(number);
      String name = resolveDisplayName(entry);
      if (name == null) {
        continue;
      }
      ContactEntry contact = lookupContact(CallLogEntry.getNumber(entry), name);
      frequentContacts.add(contact);
      if (frequentContacts.size() >= 4) break;
    }

    return frequentContacts;
  }

  public List<ContactEntry> getMissedContacts() {
    return missedContacts;
  }

  /**
   * Builds the set of normalized phone numbers that have an unread missed call, over the whole
   * loaded call log rather than only the last 24 hours.
   */
  public final Set<String> collectMissedNumbers(final List<CallLogEntry> callHistory) {
    final Set<String> numbers = new HashSet<>();

    for (final CallLogEntry entry : callHistory) {
      // Uses only the call type and the read flag, with no time window, unlike
      // buildMissedContacts.
      if (CallLogEntry.getCallType(entry) != Calls.MISSED_TYPE) continue;
      if (CallLogEntry.isRead(entry)) continue;

      final String number = CallLogEntry.getNumber(entry);
      if (TextUtils.isEmpty(number)) continue;

      final String normalized = ContactList.normalizeNumber(number, null);
      if (normalized != null) {
        numbers.add(normalized);
      }
    }

    return numbers;
  }

  /**
   * Normalizes the ignoreList numbers into found first, so callers already shown there are
   * skipped. found also dedupes the missed callers, keeping the newest missed call for each
   * number. An entry qualifies only if it is an unread missed call at least 24 hours old.
   */
  public final List<ContactEntry> buildMissedContacts(
      List<CallLogEntry> callHistory, List<ContactEntry> ignoreList) {
    List<ContactEntry> missedContacts = new ArrayList<>();
    HashSet<String> found = new HashSet<>();

    for (ContactEntry item : ignoreList) {
      String normalized = ContactList.normalizeNumber(item.getPhoneNumber(), null);
      if (normalized != null) {
        found.add(normalized);
      }
    }

    // Set to the current time only to compute dateLimit; it is overwritten for each entry.
    long callDate = System.currentTimeMillis();
    long dateLimit = callDate - ONE_DAY_MS;

    for (CallLogEntry callEntry : callHistory) {
      callDate = CallLogEntry.getTimestamp(callEntry);

      // Calls from the last 24 hours are covered by the recent calls list
      if (callDate >= dateLimit) {
        // Uses continue rather than break, because recent entries sit at the front of the list and
        // the older ones this method wants come after them.
        continue;
      }

      int type = CallLogEntry.getCallType(callEntry);

      if (type == Calls.MISSED_TYPE && !CallLogEntry.isRead(callEntry)) {
        String number = CallLogEntry.getNumber(callEntry);

        if (TextUtils.isEmpty(number)) {
          continue;
        }

        // Normalizing lets different spellings of the same valid number match the ignore list.
        String normalizedNumber = ContactList.normalizeNumber(number, null);

        if (found.contains(normalizedNumber)) {
          continue;
        }

        String name = resolveDisplayName(callEntry);
        if (name == null) {
          continue;
        }

        ContactEntry contact = lookupContact(number, name);
        missedContacts.add(contact);
        // A number is marked found only after a contact is added, so an entry whose name could not
        // be resolved does not block a later entry with the same number.
        found.add(normalizedNumber);
      }
    }

    return missedContacts;
  }

  public List<ContactEntry> getRecentCalls() {
    return recentCalls;
  }

  /**
   * Walks newest first, stops at the first entry older than 24 hours, and keeps the newest call
   * per normalized number, of any call type. Example: with entries at now-1h, now-5h and now-30h,
   * the first two are considered and the loop breaks at the third.
   */
  public final List<ContactEntry> buildRecentCalls(final List<CallLogEntry> callHistory) {
    List<ContactEntry> recentCalls = new ArrayList<>();
    HashSet<String> found = new HashSet<>();

    long callDate = System.currentTimeMillis();
    long dateLimit = callDate - ONE_DAY_MS;

    for (CallLogEntry callEntry : callHistory) {
      callDate = CallLogEntry.getTimestamp(callEntry);

      if (callDate < dateLimit) {
        // This break is valid only because callLogs is sorted by date, newest first.
        break;
      }

      String number = CallLogEntry.getNumber(callEntry);

      if (TextUtils.isEmpty(number)) {
        continue;
      }

      String normalizedNumber = ContactList.normalizeNumber(number, null);

      if (found.contains(normalizedNumber)) {
        continue;
      }

      String name = resolveDisplayName(callEntry);
      if (name == null) {
        continue;
      }
      ContactEntry contact = lookupContact(number, name);
      recentCalls.add(contact);
      found.add(normalizedNumber);
    }

    return recentCalls;
  }

  /**
   * Fills up to limit in three passes that share seen, so each normalized number appears once, at
   * its highest priority. Example with limit 3 and entries [A outgoing 1h ago, B new missed 3h
   * ago, C incoming 2 days ago, D 3 days ago]: pass 1 adds B, pass 2 adds A, pass 3 adds C, giving
   * [B, A, C]. A limit of 0 or less gives an empty list.
   */
  public List<ContactEntry> buildSuggestions(int limit) {
    List<ContactEntry> result = new ArrayList<>();
    HashSet<String> seen = new HashSet<>();

    long now = System.currentTimeMillis();

    // Priority 1: new missed calls (no time restriction)
    for (CallLogEntry entry : callLogs) {
      if (result.size() >= limit) break;

      if (CallLogEntry.getCallType(entry) == Calls.MISSED_TYPE && CallLogEntry.isNew(entry)) {
        ContactEntry c = toContactEntry(entry, seen);
        if (c != null) result.add(c);
      }
    }

    // Priority 2: calls from the last 24 hours
    for (CallLogEntry entry : callLogs) {
      if (result.size() >= limit) break;
      long ts = CallLogEntry.getTimestamp(entry);
      // Like buildRecentCalls, this break relies on the newest-first order.
      if (ts < now - ONE_DAY_MS) break;

      ContactEntry c = toContactEntry(entry, seen);
      if (c != null) result.add(c);
    }

    // Priority 3: older calls to fill up to the limit
    for (CallLogEntry entry : callLogs) {
      if (result.size() >= limit) break;
      long ts = CallLogEntry.getTimestamp(entry);
      // Calls newer than 24 hours were handled in pass 2, and numbers added there are already in
      // seen.
      if (ts >= now - ONE_DAY_MS) continue; // already processed in priority 2

      ContactEntry c = toContactEntry(entry, seen);
      if (c != null) result.add(c);
    }

    return result;
  }

  /**
   * Returns the set of normalized phone numbers with an unread missed call. See
   * {@link #collectMissedNumbers(List)}.
   */
  public Set<String> getMissedNumbers() {
    return missedNumbers;
  }

  /**
   * Returns null for an empty number, an already-seen number or an unresolved name. seen.add both
   * tests and records the number, so it counts as seen even when name resolution then fails.
   */
  public final ContactEntry toContactEntry(final CallLogEntry entry, final HashSet<String> seen) {
    final String number = CallLogEntry.getNumber(entry);
    if (TextUtils.isEmpty(number)) return null;

    final String normalized = ContactList.normalizeNumber(number, null);
    if (normalized == null || !seen.add(normalized)) return null;

    final String name = resolveDisplayName(entry);
    if (name == null) return null;

    return lookupContact(number, name);
  }

  /**
   * Uses the head timestamp of the current log as the cutoff and puts the newer rows in front,
   * which keeps the list newest first. Example: old head at 1000 and new rows at 1200 and 1100
   * give [1200, 1100, 1000, ...]. The merged list is built separately and assigned once.
   */
  public final void mergeNewCalls() {
    final List<CallLogEntry> oldLog = callLogs;
    final long latestDate = oldLog.isEmpty() ? 0 : CallLogEntry.getTimestamp(oldLog.get(0));
    final List<CallLogEntry> newLog = loadCallLog(latestDate);
    final ArrayList<CallLogEntry> merged = new ArrayList<>(newLog.size() + oldLog.size());
    merged.addAll(newLog);
    merged.addAll(oldLog);
    callLogs = merged;
  }

  /**
   * The order matters: recentCalls must be built first because it is the ignore list passed to the
   * next builders. On any exception the four derived collections are reset to empty, while
   * callLogs keeps whatever mergeNewCalls assigned.
   */
  public void reload() {
    try {
      Logger2.debug("CallLog reload start");
      mergeNewCalls();
      Logger2.debug("CallLog reload reloaded");

      recentCalls = buildRecentCalls(callLogs);
      missedContacts = buildMissedContacts(callLogs, recentCalls);
      missedNumbers = collectMissedNumbers(callLogs);
      frequentContacts = buildFrequentContacts(callLogs, recentCalls);
      Logger2.debug("CallLog reload completed");
    } catch (Exception e) {
      e.printStackTrace();

      recentCalls = new ArrayList<>();
      missedContacts = new ArrayList<>();
      missedNumbers = new HashSet<>();
      frequentContacts = new ArrayList<>();
    }
  }

  /**
   * Time of the newest call, read from the head of the list; 0 when the log is empty.
   */
  public final long getLatestCallTime() {
    if (!callLogs.isEmpty()) {
      return CallLogEntry.getTimestamp(callLogs.get(0));
    }
    return 0;
  }

  /**
   * One row of the call log, filled by loadCallLog through the static setters and read through the
   * static getters.
   */
  public class CallLogEntry {
    public int callType;
    public String name;
    public String number;
    /**
     * Milliseconds since the epoch, taken from Calls.DATE.
     */
    public long timestamp;
    public boolean isRead;
    public boolean isNew;

    public static void setNumber(CallLogEntry entry, String number) {
      entry.number = number;
    }

    public static void setName(CallLogEntry entry, String name) {
      entry.name = name;
    }

    public static void setTimestamp(CallLogEntry entry, long timestamp) {
      entry.timestamp = timestamp;
    }

    public static void setCallType(CallLogEntry entry, int type) {
      entry.callType = type;
    }

    public static void setRead(CallLogEntry entry, boolean value) {
      entry.isRead = value;
    }

    public static void setNew(CallLogEntry entry, boolean value) {
      entry.isNew = value;
    }

    public static long getTimestamp(CallLogEntry entry) {
      return entry.timestamp;
    }

    public static int getCallType(CallLogEntry entry) {
      return entry.callType;
    }

    public static String getName(CallLogEntry entry) {
      return entry.name;
    }

    public static String getNumber(CallLogEntry entry) {
      return entry.number;
    }

    public static boolean isRead(CallLogEntry entry) {
      return entry.isRead;
    }

    public static boolean isNew(CallLogEntry entry) {
      return entry.isNew;
    }
  }
}
