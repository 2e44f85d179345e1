/*
 * Handles a deep link that carries either a signed license token or only a customer id. A token is
 * redeemed on a background thread, and the customer id is stored when redemption succeeds. The
 * outcome is then posted to the main thread, where it is handed to a waiting hop activity or shown
 * as a toast. A link with only a customer id is validated, turned into a hop intent off the main
 * thread, and started. Each of these paths ends in finish(), so this activity never stays on
 * screen.
 */
package com.dalratia.app.entitlement.web

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.dalratia.app.R
import com.dalratia.app.datastore.EntitlementDataStore
import com.dalratia.app.entitlement.EntitlementManager
import com.dalratia.app.entitlement.web.LicenseToken.LicenseResult

class LicenseActivationActivity : Activity() {

    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent
        val data = intent?.data
        val token = data?.getQueryParameter("token")
        // The "c" parameter wins; "app_user_id" is read only when "c" is absent from the link.
        val customerId = data?.getQueryParameter("c") ?: data?.getQueryParameter("app_user_id")

        // A token takes priority, so a link carrying both a token and a customer id takes the
        // redeem path, and the id is only stored afterwards.
        if (!token.isNullOrBlank()) {
            verifyToken(token, customerId)
        } else if (!customerId.isNullOrBlank()) {
            activateCustomer(customerId)
        } else {
            Toast.makeText(this, R.string.web_pairing_invalid_link, Toast.LENGTH_LONG).show()
            finish()
        }
    }

    private fun verifyToken(rawToken: String, customerId: String?) {
        // Redemption runs off the main thread; the UI work and finish() are posted back through
        // mainHandler.
        Thread {
            val result = EntitlementManager.redeem(rawToken)
            val valid = result is LicenseResult.Ok

            // The id is persisted only when redemption returned Ok and the id passes the pairing
            // check, so a mismatch or bad signature leaves stored state untouched.
            if (valid && WebLicensePairing.isValidCustomerId(customerId)) {
                EntitlementDataStore.setWebCustomerId(customerId)
            }

            // This when is exhaustive over the sealed LicenseResult, so any new subclass must get
            // a message here.
            val messageRes = when (result) {
                is LicenseResult.Ok -> R.string.web_pairing_success
                is LicenseResult.CustomerMismatch -> R.string.web_pairing_customer_mismatch
                is LicenseResult.BadSignature,
                is LicenseResult.Malformed -> R.string.web_pairing_toast_invalid_token
            }

            mainHandler.post { deliverResult(result, messageRes) }
        }.start()
    }

    private fun deliverResult(result: LicenseResult, messageRes: Int) {
        val valid = result is LicenseResult.Ok

        // If a hop activity is waiting, the result goes to it and no toast is shown here;
        // returnResult gives false when no hop is active.
        if (WebLicenseHopActivity.returnResult(this@LicenseActivationActivity, valid)) {
            finish()
            return
        }

        Toast.makeText(this, messageRes, Toast.LENGTH_LONG).show()
        if (valid) {
            bringAppToFront()
        }
        finish()
    }

    private fun activateCustomer(customerId: String) {
        if (!WebLicensePairing.isValidCustomerId(customerId)) {
            Toast.makeText(this, R.string.web_pairing_invalid_link, Toast.LENGTH_LONG).show()
            finish()
            return
        }

        Thread {
            // A null intent from createHopIntent is reported to the user as no browser being
            // found.
            val browserIntent = WebLicensePairing.createHopIntent(this@LicenseActivationActivity, customerId)

            mainHandler.post {
                if (browserIntent == null) {
                    Toast.makeText(
                        this@LicenseActivationActivity,
                        R.string.web_pairing_browser_not_found,
                        Toast.LENGTH_LONG
                    ).show()
                    finish()
                    return@post
                }

                // startActivity can still throw, for example ActivityNotFoundException; that is
                // shown as the same toast before finishing.
                runCatching {
                    startActivity(browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }.onFailure {
                    Toast.makeText(
                        this@LicenseActivationActivity,
                        R.string.web_pairing_browser_not_found,
                        Toast.LENGTH_LONG
                    ).show()
                }
                finish()
            }
        }.start()
    }

    private fun bringAppToFront() {
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val myClass = LicenseActivationActivity::class.java.name
        // Pick a task that holds more than this activity or is rooted elsewhere
        val task = am.appTasks.firstOrNull { task ->
            val info = task.getTaskInfo()
            // A task with more than one activity is taken even if this activity is its root.
            if (info.numActivities > 1) {
                return@firstOrNull true
            }
            (info.baseActivity?.className ?: myClass) != myClass
        }

        if (task != null) {
            runCatching { task.moveToFront() }
            return
        }

        // When no suitable task exists, the package launch intent is started in a new task; if the
        // package has no launch intent, nothing happens.
        val launchIntent = packageManager.getLaunchIntentForPackage(packageName) ?: return
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching { startActivity(launchIntent) }
    }
}
