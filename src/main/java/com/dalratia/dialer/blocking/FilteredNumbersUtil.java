package com.dalratia.dialer.blocking;

import android.content.Context;
import android.provider.BlockedNumberContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/** What may go on the system's blocked-number list. */
public final class FilteredNumbersUtil {

    private FilteredNumbersUtil() {
    }

    /**
     * A number can be blocked when this user may block numbers at all and it is neither empty nor
     * an emergency number.
     */
    public static boolean canBlockNumber(Context context, String e164Number, String number) {
        if (TextUtils.isEmpty(number) || !BlockedNumberContract.canCurrentUserBlockNumbers(context)) {
            return false;
        }
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        return !telephony.isEmergencyNumber(number)
                && (TextUtils.isEmpty(e164Number) || !telephony.isEmergencyNumber(e164Number));
    }
}
