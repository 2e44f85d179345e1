package com.dalratia.app.entitlement.web

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import com.dalratia.app.datastore.EntitlementDataStore
import com.dalratia.app.entitlement.EntitlementManager
import com.dalratia.app.entitlement.EntitlementState
import app.featureflags.DebugOverrides
import app.installreferrer.InstallReferrerHelper
import app.subscription.DeviceKeyManager
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Pairs a website license customer id with this install and sends the user
 * through the website activation hop.
 */
object WebLicensePairing {

    private const val TAG = "WebLicensePairing"

    /** Fallback entry point used only when no activation URL is configured. */
    private const val DEFAULT_ACTIVATION_URL = "https://license.example/activate/hop"

    /** How long before expiry a website license counts as due for renewal. */
    private const val GRACE_PERIOD_MILLIS = 5L * 24 * 60 * 60 * 1000

    /**
     * Anchored, so the whole value must be 8 to 64 letters, digits, underscores or hyphens.
     */
    private val CUSTOMER_ID_PATTERN = Regex("^[A-Za-z0-9_-]{8,64}$")

    private var connection: CustomTabsServiceConnection? = null

    @Volatile
    var lastWarmUpTime: Long = 0L
        private set

    @Volatile
    var lastNavigationEvent: Int = -1
        private set

    @Volatile
    var session: CustomTabsSession? = null
        private set

    /** Builds the hop URL from the stored customer id, or null when none is usable. */
    private fun loadActivationUrl(context: Context): String? {
        // The install referrer takes precedence over the saved website customer id. Neither is
        // cleared here, because this only feeds a prefetch.
        val referrer = InstallReferrerHelper.getStoredReferrer(context)
            ?: EntitlementDataStore.get().webCustomerId
            ?: return null
        if (!isValidCustomerId(referrer)) return null
        val fingerprint = runCatching { DeviceKeyManager.obtainFingerprint() }
            .getOrNull() ?: return null

        return buildHopUrl(context, referrer, fingerprint)
    }

    /**
     * Builds the activation hop URL for a customer id and device key
     * fingerprint, using the configured activation base when there is one.
     */
    fun buildHopUrl(context: Context, customerId: String, fingerprint: String): String {
        val baseUrl = DebugOverrides.getStringOverride("activation_base") ?: DEFAULT_ACTIVATION_URL
        // appendQueryParameter percent-encodes each value, so base URL parameters are kept and the
        // new ones are appended after them.
        return android.net.Uri.parse(baseUrl)
            .buildUpon()
            .appendQueryParameter("c", customerId)
            .appendQueryParameter("dk", fingerprint)
            .appendQueryParameter("dev", deviceFingerprint(context, customerId))
            .appendQueryParameter("app", "184")
            .build()
            .toString()
    }

    /**
     * Opens the activation hop in a browser for the customer id stored from the
     * install referrer, then clears the stored id.
     *
     * Returns false when no valid customer id or fingerprint is available or no
     * browser can open the link.
     */
    fun activateStoredKey(context: Context): Boolean {
        val customerId = InstallReferrerHelper.getStoredReferrer(context) ?: return false
        // An invalid stored id is cleared so it is not offered again.
        if (!isValidCustomerId(customerId)) {
            InstallReferrerHelper.clearCustomerId(context)
            return false
        }

        EntitlementDataStore.setWebCustomerId(customerId)
        val fingerprint = runCatching { DeviceKeyManager.obtainFingerprint() }
            .getOrNull() ?: return false
        val opened = openActivationInBrowser(context, customerId, fingerprint)
        // The stored id is cleared whether or not a browser opened the link. It is kept only when
        // the fingerprint lookup fails.
        InstallReferrerHelper.clearCustomerId(context)
        return opened
    }

    /**
     * Pulls a pairing customer id out of text supplied by the user and returns
     * null when none can be found.
     *
     * Accepts either a bare customer id, or a link carrying it as parameter
     * `c`, `app_user_id` or `nail_lic`.
     */
    fun extractCustomerId(input: String?): String? {
        val text = input?.trim().orEmpty()
        if (text.isEmpty()) return null
        if (isValidCustomerId(text)) return text

        // Decoding first lets percent-encoded separators such as %3F and %26 match the pattern
        // below. If decoding throws, the raw text is searched instead.
        val decoded = runCatching { android.net.Uri.decode(text) }.getOrNull() ?: text
        // Parameters are tried in this order, and the first valid match wins.
        for (parameter in listOf("c", "app_user_id", "nail_lic")) {
            // The parameter must follow ?, &, #, ;, whitespace or the start of text, so "xc=" or
            // "abc=" never matches parameter "c".
            val pattern = Regex("(?:[?&#;]|^|\\s)$parameter=([A-Za-z0-9_-]{8,64})")
            val candidate = pattern.find(decoded)?.groupValues?.get(1) ?: continue
            if (isValidCustomerId(candidate)) return candidate
        }
        return null
    }

    /**
     * HMAC-SHA256 of the customer id keyed with ANDROID_ID, so the token
     * differs per device and per customer.
     */
    fun deviceFingerprint(context: Context, customerId: String): String {
        val appContext = context.applicationContext
        val androidId = Settings.Secure.getString(
            appContext.contentResolver,
            Settings.Secure.ANDROID_ID,
        ).orEmpty()
        val mac = Mac.getInstance("HmacSHA256")
        // This HMAC token is keyed by ANDROID_ID, so the same customer id yields a different token
        // on another device or after ANDROID_ID changes. The 32-byte digest becomes 43 URL-safe
        // Base64 characters without padding.
        mac.init(SecretKeySpec(androidId.toByteArray(Charsets.UTF_8), "HmacSHA256"))
        val payload = "nailed-web-license/$customerId".toByteArray(Charsets.UTF_8)
        return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(payload))
    }

    fun needsActivation(context: Context): Boolean {
        val store = EntitlementDataStore.get()
        // Activation is needed only while no license token is stored and a valid customer id
        // exists from either source.
        return store.licenseToken == null &&
            (isValidCustomerId(InstallReferrerHelper.getStoredReferrer(context)) ||
                isValidCustomerId(store.webCustomerId))
    }

    /** Builds the hop intent for a website customer id, or null when it is not one. */
    fun createHopIntent(context: Context, customerId: String): Intent? {
        if (!isValidCustomerId(customerId)) return null
        // The referrer is consumed before the fingerprint lookup, so it is gone even when null is
        // returned below.
        EntitlementDataStore.setWebCustomerId(customerId)
        InstallReferrerHelper.clearCustomerId(context)
        val fingerprint = runCatching { DeviceKeyManager.obtainFingerprint() }
            .getOrNull() ?: return null
        return WebLicenseHopActivity.createIntent(context, buildHopUrl(context, customerId, fingerprint))
    }

    /**
     * A null value is never valid.
     */
    fun isValidCustomerId(value: String?): Boolean = value != null && CUSTOMER_ID_PATTERN.matches(value)

    fun openActivationInBrowser(context: Context, customerId: String, fingerprint: String): Boolean =
        try {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, android.net.Uri.parse(buildHopUrl(context, customerId, fingerprint)))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
            true
        } catch (error: ActivityNotFoundException) {
            Log.w(TAG, "no browser available for license activation", error)
            false
        }

    /** Starts the website renewal hop unless no dedicated customer link exists. */
    fun startRenewalHop(context: Context): Boolean {
        // Unlike createRenewalIntent, this reads only the saved website customer id and leaves the
        // install referrer untouched.
        val customerId = EntitlementDataStore.get().webCustomerId ?: return false
        if (!isValidCustomerId(customerId)) return false
        val fingerprint = runCatching { DeviceKeyManager.obtainFingerprint() }
            .getOrNull() ?: return false
        return try {
            context.startActivity(
                WebLicenseHopActivity.createIntent(context, buildHopUrl(context, customerId, fingerprint)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
            true
        } catch (error: ActivityNotFoundException) {
            Log.w(TAG, "renewal hop could not start", error)
            false
        }
    }

    /** Builds the same website customer-link hop used by [startRenewalHop]. */
    fun createRenewalIntent(context: Context): Intent? {
        val customerId = InstallReferrerHelper.getStoredReferrer(context)
            ?: EntitlementDataStore.get().webCustomerId
            ?: return null
        if (!isValidCustomerId(customerId)) return null
        // The stored id is cached and cleared before the fingerprint lookup, so a failed lookup
        // still consumes it.
        EntitlementDataStore.setWebCustomerId(customerId)
        InstallReferrerHelper.clearCustomerId(context)
        val fingerprint = runCatching { DeviceKeyManager.obtainFingerprint() }
            .getOrNull() ?: return null
        return WebLicenseHopActivity.createIntent(context, buildHopUrl(context, customerId, fingerprint))
    }

    /**
     * Whether a paired website license is due for renewal: there is no
     * entitlement payload yet, its expiry is within [GRACE_PERIOD_MILLIS] of
     * [nowMillis], or the entitlement is in grace or expired.
     */
    fun needsRenewal(nowMillis: Long = System.currentTimeMillis()): Boolean{
        if (!isValidCustomerId(EntitlementDataStore.get().webCustomerId)) return false
        val payload = EntitlementManager.currentPayload() ?: return true
        // When the payload has no expiry, the entitlement status is never consulted.
        val expiry = payload.exp ?: return false
        // The window is 432,000,000 ms (5 days). An expiry 4 days ahead returns true here, while
        // one 10 days ahead falls through to the status check.
        if (nowMillis + GRACE_PERIOD_MILLIS >= expiry) return true
        return when (EntitlementManager.currentStatus()) {
            EntitlementState.GRACE, EntitlementState.EXPIRED -> true
            else -> false
        }
    }

    /**
     * Warms up the Custom Tabs browser service so that the first renewal or
     * activation hop launches without the usual connection delay. Safe to call
     * multiple times; no-op once a connection has been started.
     */
    fun warmUpBrowser(context: Context) {
        if (connection != null) return
        try {
            val appContext = context.applicationContext
            // Returns early when no installed browser supports Custom Tabs.
            val packageName = CustomTabsClient.getPackageName(appContext, null) ?: return
            val conn = WarmUpConnection(appContext)
            // This is assigned before binding, so repeated calls return early. It is never reset,
            // even if binding throws.
            connection = conn
            CustomTabsClient.bindCustomTabsService(appContext, packageName, conn)
        } catch (e: Exception) {
            // Warm-up is optional; failures are ignored.
        }
    }

    private class WarmUpConnection(
        private val appContext: Context,
    ) : CustomTabsServiceConnection() {
        override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
            client.warmup(0L)

            val sess = client.newSession(object : CustomTabsCallback() {
                override fun onNavigationEvent(navigationEvent: Int, extras: Bundle?) {
                    lastNavigationEvent = navigationEvent
                    lastWarmUpTime = System.currentTimeMillis()
                }
            })

            session = sess
            // Service connection callbacks run on the main thread. Building the URL reads stores
            // and the device key, so that work runs on its own thread.
            Thread { prefetchActivationUrl(appContext, sess) }.start()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // The session is dropped on disconnect. Holders of an earlier reference keep the stale
            // session.
            session = null
        }

        private companion object {
            fun prefetchActivationUrl(context: Context, session: CustomTabsSession?) {
                val url = loadActivationUrl(context) ?: return
                session?.mayLaunchUrl(android.net.Uri.parse(url), null, null)
            }
        }
    }

}
