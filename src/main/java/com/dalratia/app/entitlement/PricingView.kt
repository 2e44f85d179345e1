package com.dalratia.app.entitlement

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.billing.PlayBillingConnector
import com.dalratia.app.R

/**
 * The offer block of the upgrade screens, bound to views of the host activity's layout: the price
 * line (`pricing_price`) inside the offer (`pricing_offer`, which also holds the purchase button).
 * It asks Play Billing for the monthly offer, writes the price and trial, and calls the update
 * listener once the answer is shown; [setEntitled] hides the offer for a user who has Pro.
 */
class PricingView(activity: Activity) {

    private val offer: View = activity.findViewById(R.id.pricing_offer)
    private val price: TextView = activity.findViewById(R.id.pricing_price)
    private var onUpdate: (() -> Unit)? = null

    init {
        PlayBillingConnector.fetchMonthlyOffer(::show)
    }

    fun setOnUpdateListener(listener: () -> Unit) {
        onUpdate = listener
    }

    fun setEntitled(entitled: Boolean) {
        offer.visibility = if (entitled) View.GONE else View.VISIBLE
    }

    private fun show(status: EntitlementStatus) {
        // The answer may come on a billing thread; the views change on the UI thread.
        price.post {
            val context = price.context
            when (status) {
                is EntitlementStatus.Available -> price.text = status.freeTrialDays
                    ?.let { days -> context.getString(R.string.pricing_price_with_trial, status.formattedRecurringPrice, days) }
                    ?: context.getString(R.string.pricing_price, status.formattedRecurringPrice)
                is EntitlementStatus.RegionUnavailable -> price.setText(status.messageRes)
                EntitlementStatus.Unavailable -> price.setText(R.string.pricing_price_on_web)
                // The line keeps the text it had.
                EntitlementStatus.StoreUnreachable -> Unit
            }
            onUpdate?.invoke()
        }
    }
}
