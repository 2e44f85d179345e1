/*
 * Turns call-log data into display text and visuals. Static switches map a CallLog.Calls type to
 * an icon resource and an ARGB color, and callTypeName gives matching English words; unknown types
 * are shown like missed calls. getCallLogInfo reads up to ten of the newest calls for one exact
 * number string into a CallLogInfo and adds the contact's phone type label. formatTimestamp and
 * formatCallTypes then turn that data into relative time text. The query and formatting methods
 * catch exceptions and return null instead of throwing.
 */
package analytics;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.dalratia.app.R;
import logging.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CallLogFormatter {
  public static final String TAG = "CallLogFormatter";
  public final Context context;

  /**
   * MISSED, REJECTED and any unlisted type share the missed icon. INCOMING and ANSWERED_EXTERNALLY
   * share one icon.
   */
  public static int getCallTypeIcon(int callType) {
    switch (callType) {
      case CallLog.Calls.BLOCKED_TYPE:
        return R.drawable.ic_block_24dp;
      case CallLog.Calls.VOICEMAIL_TYPE:
        return android.R.drawable.stat_notify_voicemail;
      case CallLog.Calls.OUTGOING_TYPE:
        return R.drawable.ic_phone_outgoing_24dp;
      case CallLog.Calls.INCOMING_TYPE:
      case CallLog.Calls.ANSWERED_EXTERNALLY_TYPE:
        return R.drawable.ic_phone_arrow_bottom_left_24dp;
      case CallLog.Calls.MISSED_TYPE:
      case CallLog.Calls.REJECTED_TYPE:
      default:
        return R.drawable.ic_phone_missed_24dp;
    }
  }

  /**
   * Opaque ARGB values (alpha FF). The grouping matches getCallTypeIcon, except that voicemail and
   * blocked share grey.
   */
  public static int getCallTypeColor(int callType) {
    switch (callType) {
      case CallLog.Calls.VOICEMAIL_TYPE:
      case CallLog.Calls.BLOCKED_TYPE:
        return 0xFF666666;
      case CallLog.Calls.OUTGOING_TYPE:
        return 0xFF00C853;
      case CallLog.Calls.INCOMING_TYPE:
      case CallLog.Calls.ANSWERED_EXTERNALLY_TYPE:
        return 0xFF00A8FF;
      case CallLog.Calls.MISSED_TYPE:
      case CallLog.Calls.REJECTED_TYPE:
      default:
        return 0xFFC53929;
    }
  }

  public CallLogFormatter(Context context) {
    this.context = context;
  }

  /**
   * Null info gives null.
   */
  public String formatCallDate(CallLogInfo info) {
    if (info == null) {
      return null;
    }
    return formatTimestamp(info.lastCallDate);
  }

  /**
   * Chooses a format by age. Under a minute, including future timestamps where diff is negative,
   * it shows the recently string. Under an hour it shows relative minutes. Earlier the same
   * calendar day it shows the time. Under 7 whole days it shows an abbreviated weekday, and older
   * calls get month and day without the year. Example: a call 3 days ago gives days = 3, so the
   * weekday is shown.
   */
  public final String formatTimestamp(long timestamp) {
    long now = System.currentTimeMillis();
    long diff = now - timestamp;

    try {
      if (diff < TimeUnit.MINUTES.toMillis(1)) {
        return context.getString(R.string.dialer_list_recently);
      } else if (diff < TimeUnit.HOURS.toMillis(1)) {
        // Strips any periods the abbreviated unit adds to the relative text.
        return DateUtils.getRelativeTimeSpanString(
                        timestamp, now, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE)
                .toString()
                .replace(".", "");
      } else if (DateUtils.isToday(timestamp)) {
        return DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_SHOW_TIME);
      } else {
        // Reached for calls before today. days counts whole 24-hour periods, so a call at 23:00
        // yesterday, viewed at 01:00, gives 0 and is still shown as a weekday.
        long days = diff / CallListManager.ONE_DAY_MS;
        if (days < 7) {
          return DateUtils.formatDateTime(
              context, timestamp, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY);
        } else {
          return DateUtils.formatDateTime(
              context,
              timestamp,
              DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
        }
      }
    } catch (Exception e) {
      Logger2.error("Error formatting relative time", e);
      return null;
    }
  }

  /**
   * Matches NUMBER as an exact string, so a call logged with a different spelling of the number is
   * not found. Returns null for an empty number, when no rows are found, or on any exception.
   */
  public CallLogInfo getCallLogInfo(String phoneNumber) {
    if (TextUtils.isEmpty(phoneNumber)) {
      return null;
    }

    try {
      String[] projection = new String[] {CallLog.Calls.DATE, CallLog.Calls.TYPE};

      String selection = CallLog.Calls.NUMBER + " = ?";
      String[] selectionArgs = new String[] {phoneNumber};
      // The LIMIT added to the sort order caps the result at ten rows, newest first.
      String sortOrder = CallLog.Calls.DATE + " DESC LIMIT 10";

      Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, selection, selectionArgs, sortOrder);

      long lastCallDate = 0;
      List<Integer> callTypes = new ArrayList<>();

      if (cursor != null) {
        try {
          while (cursor.moveToNext()) {
            int dateIndex = cursor.getColumnIndex(CallLog.Calls.DATE);
            int callTypeIndex = cursor.getColumnIndex(CallLog.Calls.TYPE);

            if (dateIndex >= 0 && callTypeIndex >= 0) {
              long timestamp = cursor.getLong(dateIndex);
              int callType = cursor.getInt(callTypeIndex);

              // The first row is the newest call, so its date becomes lastCallDate.
              if (lastCallDate == 0) {
                lastCallDate = timestamp;
              }

              callTypes.add(callType);
            }
          }
        } finally {
          cursor.close();
        }
      }

      if (lastCallDate == 0 || callTypes.isEmpty()) {
        return null;
      }

      int[] typesArray = new int[callTypes.size()];
      for (int i = 0; i < callTypes.size(); i++) {
        typesArray[i] = callTypes.get(i);
      }
      // callTypeText describes the newest call.
      return new CallLogInfo(
          getPhoneTypeLabel(phoneNumber),
          getLocation(phoneNumber),
          lastCallDate,
          typesArray,
          callTypeName(typesArray[0]));
    } catch (Exception e) {
      Logger2.error("Error getting call log info", e);
      return null;
    }
  }

  /**
   * Unknown types map to "missed", matching the icon and color fallbacks.
   */
  public final String callTypeName(int callType) {
    switch (callType) {
      case CallLog.Calls.INCOMING_TYPE:
        return "incoming";
      case CallLog.Calls.OUTGOING_TYPE:
        return "outgoing";
      case CallLog.Calls.MISSED_TYPE:
        return "missed";
      case CallLog.Calls.REJECTED_TYPE:
        return "rejected";
      case CallLog.Calls.VOICEMAIL_TYPE:
        return "voicemail";
      case CallLog.Calls.BLOCKED_TYPE:
        return "blocked";
      case CallLog.Calls.ANSWERED_EXTERNALLY_TYPE:
        return "answered elsewhere";
      default:
        return "missed";
    }
  }

  /**
   * The latest call's type and when it was, e.g. "missed · 5 min ago"; the type alone when the date
   * can't be formatted.
   */
  public String formatCallTypes(CallLogInfo info) {
    String date = formatCallDate(info);
    return date == null ? info.callTypeText : info.callTypeText + " · " + date;
  }

  /**
   * Returns null when the number has no call history or the date cannot be formatted.
   */
  public String formatLastCall(String phoneNumber) {
    CallLogInfo info = getCallLogInfo(phoneNumber);
    return formatCallDate(info);
  }

  /**
   * Takes the label from the first matching contact row. For a custom type, Phone.getTypeLabel
   * returns the stored LABEL. The result is lowercased with the default locale. Returns null when
   * nothing matches, the TYPE column is absent, or an error occurs.
   */
  public final String getPhoneTypeLabel(String phoneNumber) {
    try {
      Uri uri =
          android.net.Uri.withAppendedPath(
              ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
              android.net.Uri.encode(phoneNumber));

      String[] projection = {
        ContactsContract.PhoneLookup.TYPE,
        ContactsContract.PhoneLookup.LABEL
      };

      Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
      if (cursor != null) {
        try {
          if (cursor.moveToFirst()) {
            int typeIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.TYPE);
            int labelIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.LABEL);

            if (typeIndex >= 0) {
              int type = cursor.getInt(typeIndex);
              String label = labelIndex >= 0 ? cursor.getString(labelIndex) : null;

              CharSequence typeLabel =
                  ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), type, label);

              if (typeLabel != null) {
                return typeLabel.toString().toLowerCase();
              }
            }
          }
        } finally {
          cursor.close();
        }
      }
    } catch (Exception e) {
      Logger2.error("Error getting phone type", e);
    }

    return null;
  }

  public final String getLocation(String phoneNumber) {
    return null;
  }

  /**
   * All fields are final. callTypes holds up to ten call types, newest first.
   */
  public static class CallLogInfo {
    public final String phoneTypeLabel;
    public final String location;
    public final long lastCallDate;
    public final int[] callTypes;
    public final String callTypeText;

    public CallLogInfo(
        String phoneTypeLabel,
        String location,
        long lastCallDate,
        int[] callTypes,
        String callTypeText) {
      this.phoneTypeLabel = phoneTypeLabel;
      this.location = location;
      this.lastCallDate = lastCallDate;
      this.callTypes = callTypes;
      this.callTypeText = callTypeText;
    }

    /**
     * Type of the newest call, or MISSED_TYPE when the array is null or empty.
     */
    public int getPrimaryCallType() {
      if (callTypes != null && callTypes.length > 0) {
        return callTypes[0];
      }
      return CallLog.Calls.MISSED_TYPE;
    }
  }
}
