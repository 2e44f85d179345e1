/*
 * Trampoline that opens a URL in a Custom Tab and waits for a result to arrive as a new intent.
 * The companion flag active is shared with other components: returnResult checks it to decide
 * whether to route a result here, and it is cleared when this activity finishes. While the tab is
 * open, onPause sets paused, so coming back into view without a result cancels. When a session
 * exists, a timeout reads navigation state from WebLicensePairing and may re-deliver this activity
 * with a retry extra, which reopens the URL in a plain browser view.
 */
package com.dalratia.app.entitlement.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import com.dalratia.app.R

class WebLicenseHopActivity : Activity() {

    private val handler = Handler(Looper.getMainLooper())
    private var pendingUrl: String? = null
    private var paused = false
    private var retried = false
    private var startTime: Long = 0

    /**
     * Runs TIMEOUT_MS after launch, and because of retried it retries at most once per instance.
     */
    private val timeoutRunnable = Runnable {
        if (active && !retried) {
            val event = WebLicensePairing.lastNavigationEvent
            val eventTime = WebLicensePairing.lastWarmUpTime
            // The custom tab made no progress since launch or stopped: retry with a plain browser view
            if ((eventTime < startTime && event != 2) || event == 3 || event == 4) {
                retried = true
                // CLEAR_TOP with SINGLE_TOP delivers this intent to the existing instance through
                // onNewIntent instead of creating a new one.
                startActivity(
                    Intent(this@WebLicenseHopActivity, WebLicenseHopActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra(EXTRA_RESULT, VALUE_RETRY_PLAIN)
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent?.getStringExtra(EXTRA_URL)

        // An intent that already holds a result, a blank URL, or a recreated instance cancels at
        // once; a recreated instance has lost pendingUrl and its flags.
        if (intent?.hasExtra(EXTRA_RESULT) == true || url.isNullOrBlank() || savedInstanceState != null) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }

        pendingUrl = url
        // Set before the launch so that returnResult routes results here while the tab is open.
        active = true

        try {
            val session = WebLicensePairing.session
            startTime = System.currentTimeMillis()
            // Without a session no timeout is scheduled, so no plain-browser retry can happen.
            if (session != null) {
                handler.postDelayed(timeoutRunnable, TIMEOUT_MS)
            }

            val builder = CustomTabsIntent.Builder(session)
                .setShowTitle(false)
                .setUrlBarHidingEnabled(true)
                .setDefaultColorSchemeParams(
                    CustomTabColorSchemeParams.Builder()
                        .setToolbarColor(Color.BLACK)
                        .setNavigationBarColor(Color.BLACK)
                        .build()
                )
                .setStartAnimations(this, R.anim.web_hop_enter, R.anim.web_hop_hold)
                .setExitAnimations(this, R.anim.web_hop_hold, R.anim.web_hop_exit)

            builder.build().launchUrl(this, Uri.parse(url))
        } catch (error: Exception) {
            // A launch failure cancels, clearing active right away rather than waiting for
            // onDestroy.
            active = false
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val result = intent?.getStringExtra(EXTRA_RESULT)

        // An activity is paused before onNewIntent, so clearing paused here stops the following
        // onResume from cancelling; the next onPause, as the browser opens, sets it again.
        if (result == VALUE_RETRY_PLAIN && active) {
            pendingUrl?.let { url ->
                val result = runCatching {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }

                if (result.isSuccess) {
                    paused = false
                    return
                }
            }
            // Reached when there is no pending URL or the plain browser could not be started.
            active = false
            setResult(RESULT_CANCELED)
            finish()
            return
        }

        active = false
        // Only "ok" maps to RESULT_OK; "failed" or any other value cancels.
        setResult(if (result == VALUE_OK) RESULT_OK else RESULT_CANCELED)

        // A null callingActivity means no caller will receive setResult, so the app's launch
        // activity is brought up instead.
        if (callingActivity == null) {
            val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
            if (launchIntent != null) {
                runCatching {
                    startActivity(launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
            }
        }
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Resuming after a pause while still active means the tab was left without a result, so
        // the hop cancels.
        if (paused && active) {
            active = false
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        if (active) {
            paused = true
        }
    }

    override fun onDestroy() {
        // Removes a pending timeout so it cannot fire on a destroyed instance.
        handler.removeCallbacks(timeoutRunnable)
        // A destroy that is not finishing, such as a configuration change, leaves active set; the
        // recreated instance then cancels in onCreate and clears it when it is destroyed.
        if (isFinishing) {
            active = false
        }
        super.onDestroy()
    }

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_RESULT = "result"
        const val VALUE_OK = "ok"
        private const val VALUE_RETRY_PLAIN = "retry-plain"

        @Volatile
        private var active = false

        fun isActive(): Boolean = active

        fun createIntent(context: Context, url: String): Intent =
            Intent(context, WebLicenseHopActivity::class.java)
                .putExtra(EXTRA_URL, url)

        /**
         * Returns true once a result intent has been sent, so callers skip their own UI; with no
         * active hop, it returns false and does nothing.
         */
        fun returnResult(context: Context, success: Boolean): Boolean {
            if (!active) return false

            // NEW_TASK allows a non-activity context, and CLEAR_TOP with SINGLE_TOP reaches the
            // existing instance through onNewIntent.
            context.startActivity(
                Intent(context, WebLicenseHopActivity::class.java)
                    .addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                            Intent.FLAG_ACTIVITY_NEW_TASK
                    )
                    .putExtra(EXTRA_RESULT, if (success) VALUE_OK else "failed")
            )
            return true
        }

        private const val TIMEOUT_MS = 5000L
    }
}
