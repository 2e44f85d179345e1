package app.subscription

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

/** Builds and opens the web checkout URL. */
object WebCheckoutLauncher {
    const val LOG_TAG = "WebCheckoutLauncher"
    const val CHECKOUT_URL = "https://checkout.example/subscribe"

    /**
     * Constructs the checkout URL with these query parameters:
     *   `v=1`
     *   `dk=<fingerprint>` device-key fingerprint
     *   `ch=web`
     *   `app=184`
     */
    fun buildCheckoutUrl(deviceKeyFingerprint: String): String =
        Uri
            .parse(CHECKOUT_URL)
            .buildUpon()
            .appendQueryParameter("v", "1")
            .appendQueryParameter("dk", deviceKeyFingerprint)
            .appendQueryParameter("ch", "web")
            .appendQueryParameter("app", "184")
            .build()
            .toString()

    /**
     * Opens the checkout URL in the browser with [deviceKeyFingerprint]
     * already pinned.
     *
     * @return true if an app handled the intent, false if none
     *         resolved.
     */
    fun launchCheckout(
        context: Context,
        deviceKeyFingerprint: String,
    ): Boolean =
        try {
            // NEW_TASK lets this start from a non-Activity context.
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(buildCheckoutUrl(deviceKeyFingerprint)))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
            true
        } catch (e: ActivityNotFoundException) {
            Log.w(LOG_TAG, "no browser available for checkout", e)
            false
        }
}
