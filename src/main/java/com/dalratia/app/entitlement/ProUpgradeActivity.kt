/*
 * Runs the Pro upgrade screen: it shows locked or unlocked content, starts web checkout or code
 * redemption, and closes itself when a purchase unlocks access. A coroutine collects entitlement
 * status and persists it through ProDefaults. It then updates the `entitled` field on the main
 * thread and calls publishEntitlement, which PricingView and onActivityResult also call to refresh
 * the views.
 */
package com.dalratia.app.entitlement

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import app.subscription.DeviceKeyManager
import app.subscription.RedeemCodeSheet
import app.subscription.WebCheckoutLauncher
import base.BaseActivity
import com.dalratia.app.R
import dialer.ClickEffects
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProUpgradeActivity : BaseActivity() {

	private lateinit var pricing: PricingView
	/**
	 * Stays null until the status flow first emits, so a user who is already entitled on arrival
	 * does not trigger finish.
	 */
	private var entitled: Boolean? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_pro_upgrade)

		window.statusBarColor = ContextCompat.getColor(this, R.color.surface900)
		window.navigationBarColor = ContextCompat.getColor(this, R.color.surface900)
		WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = false

		val modelName = getString(R.string.gpt5_model_name)
		findViewById<TextView>(R.id.description_text).text = getString(R.string.pro_upgrade_description, modelName)
		findViewById<TextView>(R.id.already_pro_user_text).text = getString(R.string.already_pro_user_description, modelName)

		findViewById<View>(R.id.back_button).setOnClickListener { onBackClicked(it) }
		findViewById<View>(R.id.try_pro_button).apply {
			ClickEffects.attach(this)
			setOnClickListener { onSubscribeClicked(it) }
		}
		findViewById<View>(R.id.already_pro_button).apply {
			ClickEffects.attach(this)
			setOnClickListener { onPurchaseClicked(it) }
		}

		pricing = PricingView(this).apply {
			// Republishes the last known state and treats a null `entitled` as not Pro.
			setOnUpdateListener { publishEntitlement(entitled == true) }
		}
		// Starts in the locked layout so the buttons are set before the first status arrives.
		publishEntitlement(false)

		// Show Pro as soon as the entitlement is confirmed, and close the screen once it is.
		lifecycleScope.launch(Dispatchers.IO) {
			EntitlementManager.statusFlow().collect { status ->
				val entitledNow = EntitlementPolicy.grantsAccess(status)
				// Persist the entitlement before the UI is updated.
				ProDefaults.applyEntitlement(entitledNow)

				withContext(Dispatchers.Main) {
					// Only finish when this visit observes the locked->unlocked
					// transition; a refresh while already entitled keeps the screen open.
					val justUnlocked = entitled == false && entitledNow
					// For example, a first emission of false sets this to false, and a later true
					// makes justUnlocked true and closes the screen.
					entitled = entitledNow
					publishEntitlement(entitledNow)
					if (justUnlocked) finish()
				}
			}
		}
	}

	private fun onBackClicked(view: View) {
		finish()
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (requestCode != REQUEST_CODE_REDEEM_SUBSCRIPTION) return

		// Shows Pro only when redemption reported success and a payload is present. This does not
		// change `entitled`, so only the status observer can finish the screen.
		if (resultCode == Activity.RESULT_OK && EntitlementManager.currentPayload() != null) {
			publishEntitlement(true)
			return
		}

		Toast.makeText(this, R.string.redeem_subscription_invalid, Toast.LENGTH_LONG).show()
	}

	private fun onSubscribeClicked(view: View) {
		subscribe()
	}

	private fun subscribe() {
		lifecycleScope.launch(Dispatchers.IO) {
			DeviceKeyManager.obtainFingerprint()
			val fp = DeviceKeyManager.computeFingerprint()
			withContext(Dispatchers.Main) {
				// Short-circuits when there is no fingerprint, so checkout is skipped and the
				// error toast is shown.
				val launched = fp != null && WebCheckoutLauncher.launchCheckout(this@ProUpgradeActivity, fp)
				if (!launched) {
					Toast.makeText(this@ProUpgradeActivity, R.string.paywall_web_checkout_error, Toast.LENGTH_SHORT).show()
				}
				// No "success" toast — the entitlement observer finishes this screen
				// once the purchase is confirmed.
			}
		}
	}

	private fun onPurchaseClicked(view: View) {
		RedeemCodeSheet.showRedeemSheet(this) { intent ->
			startActivityForResult(intent, REQUEST_CODE_REDEEM_SUBSCRIPTION)
		}
	}

	private fun publishEntitlement(isPro: Boolean) {
		pricing.setEntitled(isPro)
		findViewById<TextView>(R.id.already_pro_user_text).visibility = if (isPro) View.VISIBLE else View.GONE
		findViewById<View>(R.id.already_pro_button).visibility = if (isPro) View.GONE else View.VISIBLE
		// Hides the redeem button only when the user is locked and the try-Pro button is visible.
		if (!isPro && findViewById<View>(R.id.try_pro_button).visibility == View.VISIBLE) {
			findViewById<View>(R.id.redeem_subscription_button).visibility = View.GONE
		}
	}

	companion object {
		/**
		 * onActivityResult matches this value to find results from the redeem sheet.
		 */
		private const val REQUEST_CODE_REDEEM_SUBSCRIPTION = 23057

		/**
		 * Persists entitlement without touching any open screen's `entitled` field.
		 */
		fun forceEntitled() {
			ProDefaults.applyEntitlement(true)
		}
	}
}
