package app.installreferrer

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import logging.Logger2

/**
 * Reads how this Play install originated from the install referrer:
 *
 *  - PRICING ("utm_content=pricing") — the ready-to-pay signal.
 *  - LICENSE ("nail_lic=<key>") — a license key carried as a referrer parameter.
 *
 * Capturing is currently disabled: [captureReferrer] does nothing and
 * [isSupported] returns false.
 */
object InstallReferrerHelper {
    private const val INSTALL_REFERRER_PREFS = "install_referrer_signal"
    private const val KEY_CAPTURED = "captured"
    private const val KEY_WEB_READY_TO_PAY = "web_ready_to_pay"
    private const val KEY_WEB_CUSTOMER_ID = "web_customer_id"
    private const val KEY_NAILED_WEB_READY_TO_PAY = "nailed_web_ready_to_pay"
    private const val KEY_NAILED_WEB_CUSTOMER_ID = "nailed_web_customer_id"

    /** UTM content value that marks the ready-to-pay signal. */
    private const val UTM_CONTENT_PRICING = "utm_content=pricing"
    /** Referrer parameter that carries a license key. */
    private const val NAIL_LIC_KEY = "nail_lic"
    /**
     * Accepts 8 to 64 letters, digits, '_' or '-'; "abc-1234" passes, while "abc123" (6
     * characters) and "ab.c1234" fail.
     */
    private val LICENSE_PATTERN = Regex("^[A-Za-z0-9_-]{8,64}$")

    @JvmStatic
    fun isSupported(context: Context) = false

    fun captureReferrer(context: Context, callback: (() -> Unit)? = null) = Unit

    /**
     * Splits on '&' and takes the first "nail_lic=" parameter, without URL decoding:
     * "a=1&nail_lic=Key_0001" gives "Key_0001"; a missing or malformed value gives null.
     */
    fun extractLicense(referrer: String): String? {
        // Match the "nail_lic" parameter by its key prefix, not anywhere
        // in the referrer.
        val value = referrer.split('&')
            .map { it.trim() }
            .firstOrNull { it.startsWith("$NAIL_LIC_KEY=") }
            ?.substringAfter('=') ?: return null
        return value.takeIf { LICENSE_PATTERN.matches(it) }
    }

    fun getStoredReferrer(context: Context): String? = null

    /** Removes the stored web customer id. */
    fun clearCustomerId(context: Context) {
        // Only the customer id goes; the captured and ready-to-pay flags stay. apply() writes in
        // the background.
        context.getSharedPreferences(INSTALL_REFERRER_PREFS, Context.MODE_PRIVATE)
            .edit()
            .remove(KEY_WEB_CUSTOMER_ID)
            .apply()
    }

    /** Stores the referrer signals once the install referrer service has connected. */
    class InstallReferrerCallback(
        private val client: InstallReferrerClient,
        private val preferences: SharedPreferences,
        private val callback: (() -> Unit)?
    ) : InstallReferrerStateListener {
        override fun onInstallReferrerServiceDisconnected() {}

        override fun onInstallReferrerSetupFinished(responseCode: Int) {
            try {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    // A null referrer is read as empty: not ready to pay and no license.
                    val referrer = client.installReferrer.installReferrer ?: ""
                    // Ready-to-pay is a substring test, so "utm_content=pricing" anywhere in the
                    // referrer counts.
                    preferences.edit()
                        .putBoolean(KEY_CAPTURED, true)
                        .putBoolean(KEY_WEB_READY_TO_PAY, referrer.contains(UTM_CONTENT_PRICING))
                        .putString(KEY_WEB_CUSTOMER_ID, InstallReferrerHelper.extractLicense(referrer))
                        .apply()
                    if (callback != null) {
                        // Runs on the main thread, and only after a successful read.
                        Handler(Looper.getMainLooper()).post(callback)
                    }
                    Logger2.debug("install referrer captured, readyToPay=%s", referrer.contains(UTM_CONTENT_PRICING))
                } else if (responseCode == InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED ||
                    responseCode == InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR ||
                    responseCode == InstallReferrerClient.InstallReferrerResponse.PERMISSION_ERROR
                ) {
                    // Permanent failures only mark the referrer as captured
                    preferences.edit().putBoolean(KEY_CAPTURED, true).apply()
                } else {
                    // The captured flag stays unset here, unlike the permanent failures above.
                    Logger2.debug("install referrer transient failure: %d", responseCode)
                }
            } catch (e: Throwable) {
                // Catches everything so no error escapes this listener.
                Logger2.warn(e, "install referrer read failed")
            } finally {
                try {
                    // The connection is closed after every outcome; an error while closing is
                    // ignored.
                    client.endConnection()
                } catch (ignored: Throwable) {
                }
            }
        }
    }
}
