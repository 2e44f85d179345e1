package com.dalratia.dialer.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telecom.TelecomManager;

import androidx.core.content.ContextCompat;

/** Places calls through Telecom. */
public final class CallUtil {

    private CallUtil() {
    }

    /**
     * Calls the number at once with CALL_PHONE; without it, the number is handed to the dial screen
     * for the user to call.
     */
    public static void placeCall(Context context, String number) {
        Uri uri = Uri.fromParts("tel", number, null);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            context.getSystemService(TelecomManager.class).placeCall(uri, null);
        } else {
            context.startActivity(new Intent(Intent.ACTION_DIAL, uri));
        }
    }
}
