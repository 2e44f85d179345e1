/*
 * Shows an upgrade screen that offers web checkout or code redemption and reflects whether the
 * user currently has Pro access. onCreate wires the buttons, then collects the entitlement status
 * flow on a background dispatcher and passes each result to applyEntitlement on the main thread.
 * The entitled field remembers the last status, so a change from not entitled to entitled can be
 * detected. In the intro flow, skip, back and a fresh purchase all lead to continueToNextScreen.
 * The companion builds launch intents and returns null when the screen should not be shown.
 */
package com.dalratia.app.entitlement

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope

import com.dalratia.app.R
import com.dalratia.app.entitlement.web.WebLicensePairing
import com.dalratia.app.ui.appintro.DefaultDialerActivity
import com.dalratia.dialer.app.DialtactsActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.subscription.DeviceKeyManager
import app.subscription.RedeemCodeSheet
import app.subscription.WebCheckoutLauncher

import dialer.ClickEffects

class ProUpgradeSplitActivity : AppCompatActivity() {

    private lateinit var pricing: PricingView
    /**
     * Null until the status flow emits, so the first emission never counts as a purchase; only a
     * later false-to-true change does.
     */
    private var entitled: Boolean? = null

    /**
     * Safe to repeat, since it is called for every status emission, pricing change and successful
     * redeem. The footer and skip views are changed only in the intro flow; outside it they keep
     * their layout visibility.
     */
    private fun applyEntitlement(isPro: Boolean) {
        pricing.setEntitled(isPro)
        if (isIntroFlow()) {
            findViewById<View>(R.id.footer_stage).visibility = View.GONE
            findViewById<View>(R.id.skip).visibility = if (isPro) View.GONE else View.VISIBLE
        }
        findViewById<TextView>(R.id.subscribed_message).visibility = if (isPro) View.VISIBLE else View.GONE
        findViewById<View>(R.id.redeem_code_button).visibility = if (isPro) View.GONE else View.VISIBLE
    }

    fun isIntroFlow() = intent.getBooleanExtra(EXTRA_INTRO_FLOW, false)

    /**
     * Outside the intro flow this only finishes. Inside it, the dialer-step extra picks
     * DefaultDialerActivity over DialtactsActivity. The fade transition follows startActivity so
     * that it applies to this switch.
     */
    fun continueToNextScreen() {
        if (isIntroFlow()) {
            val next = if (intent.getBooleanExtra(EXTRA_INTRO_NEXT_DIALER_STEP, false))
                Intent(this, DefaultDialerActivity::class.java)
            else
                Intent(this, DialtactsActivity::class.java)
            startActivity(next)
            @Suppress("DEPRECATION")
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
        finish()
    }

    private fun subscribe() {
        // Fingerprint work runs off the main thread, and the checkout launch and toast are moved
        // back with withContext. A null fingerprint short-circuits the && so launchCheckout is
        // skipped and the failure toast shows.
        lifecycleScope.launch(Dispatchers.Default) {
            DeviceKeyManager.obtainFingerprint()
            val fingerprint = DeviceKeyManager.computeFingerprint()
            withContext(Dispatchers.Main) {
                val launched = fingerprint != null && WebCheckoutLauncher.launchCheckout(this@ProUpgradeSplitActivity, fingerprint)
                if (!launched) {
                    Toast.makeText(this@ProUpgradeSplitActivity, R.string.paywall_web_checkout_error, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 23057 is the request code used when launching the redeem sheet
        if (requestCode != 23057) return
        // Both RESULT_OK and a stored payload are required; an OK result with no payload still
        // shows the invalid-code toast.
        if (resultCode == android.app.Activity.RESULT_OK &&
            EntitlementManager.currentPayload() != null
        ) {
            applyEntitlement(true)
        } else {
            Toast.makeText(this, R.string.redeem_invalid_code_message, Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.pro_upgrade_split_activity)

        // Once set, createIntroIntent returns null for the rest of the process, so the screen is
        // not offered again after the dialer step is reached.
        if (isIntroFlow() && intent.getBooleanExtra(EXTRA_INTRO_NEXT_DIALER_STEP, false)) {
            dialerStepPending = true
        }

        window.statusBarColor = ContextCompat.getColor(this, R.color.navigation_drawer_profile_header_background)
        window.navigationBarColor = ContextCompat.getColor(this, R.color.navigation_drawer_profile_header_background)
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = false

        val appName = getString(R.string.app_name)

        findViewById<TextView>(R.id.tagline_heading).text =
            getString(R.string.premium_feature_dialog_title_one_fourth, appName)
        findViewById<TextView>(R.id.subscribed_message).text =
            getString(R.string.premium_feature_subscribed_message, appName)

        findViewById<View>(R.id.btn_activate).run {
            ClickEffects.attach(this)
            setOnClickListener { subscribe() }
        }

        if (isIntroFlow()) {
            findViewById<View>(R.id.skip).setOnClickListener { continueToNextScreen() }
            onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    continueToNextScreen()
                }
            })
        }

        findViewById<View>(R.id.redeem_code_button).run {
            ClickEffects.attach(this)
            setOnClickListener {
                RedeemCodeSheet.showRedeemSheet(this@ProUpgradeSplitActivity) { intent ->
                    startActivityForResult(intent, 23057)
                }
            }
        }

        // Pricing changes reapply the last known status. entitled == true treats a status that is
        // not yet known as not entitled.
        pricing = PricingView(this).also { pv ->
            pv.setOnUpdateListener {
                applyEntitlement(entitled == true)
            }
        }
        // Shows the non-entitled layout until the flow reports otherwise.
        applyEntitlement(isPro = false)

        lifecycleScope.launch(Dispatchers.Default) {
            EntitlementManager.statusFlow().collect { status ->
                val isPro = EntitlementPolicy.grantsAccess(status)
                // ProDefaults is updated on the background dispatcher before the UI is.
                ProDefaults.applyEntitlement(isPro)
                withContext(Dispatchers.Main) {
                    // Leave the screen once the user goes from not entitled to entitled
                    val justPurchased = entitled == false && isPro
                    entitled = isPro
                    applyEntitlement(isPro)
                    if (justPurchased) {
                        continueToNextScreen()
                    }
                }
            }
        }
    }

    companion object {
        const val DEBUG = false
        const val EXTRA_INTRO_FLOW = "intro_flow"
        const val EXTRA_INTRO_NEXT_DIALER_STEP = "intro_next_dialer_step"

        @Volatile
        var dialerStepPending = false
            private set

        /**
         * Returns null whenever createIntroIntent does, because ?. skips putExtra.
         */
        @JvmStatic
        fun createNextDialerIntent(context: Context): Intent? =
            createIntroIntent(context)?.putExtra(EXTRA_INTRO_NEXT_DIALER_STEP, true)

        @JvmStatic
        fun createIntroIntent(context: Context): Intent? {
            // Any failed gate returns null, and callers must then skip the screen. For example, a
            // user who already has access passes the earlier gates but gets null at the hasAccess
            // check.
            if (dialerStepPending) return null
            if (!UpgradePromptGate.isEnabled()) return null
            if (WebLicensePairing.needsActivation(context)) return null
            if (!EntitlementPolicy.isPremiumFeature(Entitlement.AUTO_HOLD)) return null
            if (EntitlementManager.hasAccess()) return null
            return Intent(context, ProUpgradeSplitActivity::class.java).putExtra(EXTRA_INTRO_FLOW, true)
        }
    }
}
