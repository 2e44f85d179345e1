/*
 * Turns Play Billing responses into EntitlementStatus values and product details into billing-flow
 * launches. fetchBillingConfig checks the store country, then queries the monthly subscription and
 * hands the result to handleMonthlyPriceQueryResult. That method picks an offer through
 * findSubscriptionOffer and turns the free phase into trial days. pendingCallbacks is shared
 * state, guarded by its own monitor. ConnectionListener drains it on setup or disconnect, either
 * replaying each callback through fetchMonthlyOffer or answering StoreUnreachable.
 * onPurchasesQueried shares one list and one counter across several concurrent queries.
 */
package app.billing

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.dalratia.app.R
import com.dalratia.app.entitlement.EntitlementStatus
import kotlin.jvm.internal.Ref

/**
 * Play Billing connector. Purchase launches are disabled and monthly offer requests
 * currently resolve as unavailable.
 */
object PlayBillingConnector {
    /**
     * Used as the tag for every Log.i call in this object.
     */
    private const val TAG = "PlayBillingConnector"

    // Play product ids; only pro_monthly is queried, as a monthly subscription.
    private const val monthlyProductId = "pro_monthly"

    @Suppress("unused")
    private const val annualProductId = "pro_annual"

    @Suppress("unused")
    private const val lifetimeProductId = "pro_lifetime"

    @Volatile
    private var billingClient: BillingClient? = null
    /**
     * Both drain methods copy and clear this list under its lock, then invoke the callbacks
     * outside the lock. A callback that re-enters therefore never mutates the list while it is
     * being iterated.
     */
    private val pendingCallbacks = mutableListOf<(EntitlementStatus) -> Unit>()

    fun initialize(context: Context) = Unit

    fun launchPurchase(activity: Activity, productId: String, isSubscription: Boolean) = Unit

    /**
     * Answers synchronously on the caller's thread, and runPendingCallbacks relies on it, so
     * replayed callbacks get the same result.
     */
    fun fetchMonthlyOffer(onComplete: (EntitlementStatus) -> Unit) {
        onComplete(EntitlementStatus.Unavailable)
    }

    fun refreshPurchases() = Unit

    private fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        // Only an OK code with a non-null list reaches handlePurchases. Any other code, or OK with
        // a null list, is just logged.
        if (result.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases)
        } else {
            Log.i(TAG, "purchases update: ${result.responseCode} ${result.debugMessage}")
        }
    }

    private fun onPurchaseDetailsReceived(
        isSubscription: Boolean,
        productId: String,
        client: BillingClient,
        activity: Activity,
        result: BillingResult,
        detailsResult: QueryProductDetailsResult,
    ) {
        // Only the first entry is used, because buildQueryParams requests a single product.
        val details = detailsResult.productDetailsList.firstOrNull()
        if (result.responseCode == BillingClient.BillingResponseCode.OK && details != null) {
            val builder = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(details)
            // Subscriptions need an offer token in the flow params; in-app products skip this
            // step.
            if (isSubscription) {
                val offer = findSubscriptionOffer(details)
                // A subscription with no offers at all is never launched.
                if (offer == null) {
                    Log.i(TAG, "no subscription offers for $productId \u2014 not launching")
                    return
                }
                builder.setOfferToken(offer.offerToken)
            }
            client.launchBillingFlow(
                activity,
                BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(listOf(builder.build()))
                    .build(),
            )
            // Returning here keeps the failure log below for a non-OK result or an empty details
            // list.
            return
        }
        Log.i(TAG, "product details unavailable: ${result.responseCode}")
    }

    private fun onAcknowledged(result: BillingResult) {
        Log.i(TAG, "acknowledge: ${result.responseCode}")
    }

    // Collects purchases from several queries and handles them once the last one has answered.
    private fun onPurchasesQueried(
        collected: MutableList<Purchase>,
        pending: Ref.IntRef,
        result: BillingResult,
        purchases: List<Purchase>,
    ) {
        // A failed query adds nothing, but it still counts down below, so one failure cannot stall
        // the batch.
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            synchronized(collected) {
                collected.addAll(purchases)
            }
        }
        // The decrement and the zero check share one lock, so exactly one caller sees zero. For
        // example, with pending at 2 the first answer makes it 1 and the second makes it 0, which
        // handles the combined copy.
        synchronized(collected) {
            if (--pending.element == 0) {
                handlePurchases(collected.toList())
            }
        }
    }

    /**
     * onComplete is called exactly once on each path: config failure, region match, or after the
     * product query.
     */
    private fun fetchBillingConfig(
        client: BillingClient,
        onComplete: (EntitlementStatus) -> Unit,
    ) {
        client.getBillingConfigAsync(
            GetBillingConfigParams.newBuilder().build(),
        ) { result, billingConfig ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK || billingConfig == null) {
                Log.i(TAG, "billing config unavailable: ${result.responseCode}")
                onComplete(EntitlementStatus.Unavailable)
                return@getBillingConfigAsync
            }
            // ignoreCase makes "ru" match as well.
            if (billingConfig.countryCode.equals("RU", ignoreCase = true)) {
                // Россия исключена, причина приходит от Play Billing config. Продукт не запрашиваем.
                onComplete(
                    EntitlementStatus.RegionUnavailable(
                        R.string.nailed_billing_region_unavailable,
                    ),
                )
                return@getBillingConfigAsync
            }
            // Reached only when the config is OK and the country did not match.
            client.queryProductDetailsAsync(
                buildSubscriptionQueryParams(monthlyProductId),
            ) { priceResult, productDetailsResult ->
                onComplete(
                    handleMonthlyPriceQueryResult(priceResult, productDetailsResult.productDetailsList),
                )
            }
        }
    }

    private fun handleMonthlyPriceQueryResult(
        priceResult: BillingResult,
        productDetails: List<ProductDetails>,
    ): EntitlementStatus {
        // The recurring price is the last phase with a positive price. For phases [free P7D, paid
        // P1M], this picks the P1M phase.
        val details = productDetails.firstOrNull()
        val pricingPhase = details
            ?.let(::findSubscriptionOffer)
            ?.pricingPhases
            ?.pricingPhaseList
            .orEmpty()
            .lastOrNull { it.priceAmountMicros > 0L }
        // Returns Unavailable for a non-OK result, for no paid phase, or for a paid period other
        // than P1M, such as P1Y.
        if (priceResult.responseCode != BillingClient.BillingResponseCode.OK ||
            pricingPhase == null ||
            pricingPhase.billingPeriod != "P1M"
        ) {
            Log.i(TAG, "monthly product unavailable or not monthly: ${priceResult.responseCode}")
            return EntitlementStatus.Unavailable
        }
        // Gets the same offer as above, since findSubscriptionOffer depends only on details. The
        // result is null when there is no free phase, or when the free phase is not counted in
        // days or weeks.
        val trialDays = details
            ?.let(::findSubscriptionOffer)
            ?.pricingPhases
            ?.pricingPhaseList
            .orEmpty()
            .firstOrNull { it.priceAmountMicros == 0L }
            ?.let(::getBillingPeriodDays)
        return EntitlementStatus.Available(
            formattedRecurringPrice = pricingPhase.formattedPrice,
            freeTrialDays = trialDays,
        )
    }

    /**
     * isSubscription chooses between SUBS and INAPP for the single product in the list.
     */
    private fun buildQueryParams(productId: String, isSubscription: Boolean): QueryProductDetailsParams =
        QueryProductDetailsParams.newBuilder()
            .setProductList(
                listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(
                            if (isSubscription) BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP,
                        )
                        .build(),
                ),
            )
            .build()

    private fun buildSubscriptionQueryParams(productId: String): QueryProductDetailsParams =
        buildQueryParams(productId, true)

    // Prefers the first offer that has a free pricing phase, otherwise the first offer.
    private fun findSubscriptionOffer(
        details: ProductDetails,
    ): ProductDetails.SubscriptionOfferDetails? {
        // A null offer list becomes empty, so in-app products return null.
        val offers = details.subscriptionOfferDetails.orEmpty()
        return offers.firstOrNull { offer ->
            offer.pricingPhases.pricingPhaseList.any { phase -> phase.priceAmountMicros == 0L }
        } ?: offers.firstOrNull()
    }

    /**
     * Answers every waiting callback with StoreUnreachable; it is called on disconnect and on a
     * failed setup.
     */
    private fun failPendingCallbacks() {
        val callbacks = synchronized(pendingCallbacks) {
            pendingCallbacks.toList().also { pendingCallbacks.clear() }
        }
        callbacks.forEach { callback -> callback(EntitlementStatus.StoreUnreachable) }
    }

    private fun runPendingCallbacks() {
        val callbacks = synchronized(pendingCallbacks) {
            pendingCallbacks.toList().also { pendingCallbacks.clear() }
        }
        // Each callback is replayed through fetchMonthlyOffer instead of being answered directly.
        callbacks.forEach { callback -> fetchMonthlyOffer(callback) }
    }

    private fun handlePurchases(purchases: List<Purchase>) = Unit

    /**
     * Multiplies the period by the cycle count, with a count of 0 treated as 1. P7D with count 1
     * gives 7, P1W with count 2 gives 14, and P1M gives null.
     */
    private fun getBillingPeriodDays(phase: ProductDetails.PricingPhase): Int? {
        val dayMatch = Regex("""^P(\d+)D$""").find(phase.billingPeriod)
        val dayCount = dayMatch?.groupValues?.get(1)?.toIntOrNull()
        if (dayCount != null) return dayCount * maxOf(1, phase.billingCycleCount)

        val weekMatch = Regex("""^P(\d+)W$""").find(phase.billingPeriod)
        return weekMatch?.groupValues?.get(1)?.toIntOrNull()
            ?.times(7)
            ?.times(maxOf(1, phase.billingCycleCount))
    }

    /**
     * Routes connection outcomes into the pending-callback queue.
     */
    private class ConnectionListener : BillingClientStateListener {
        override fun onBillingServiceDisconnected() {
            Log.i(TAG, "billing service disconnected")
            failPendingCallbacks()
        }

        override fun onBillingSetupFinished(result: BillingResult) {
            // On success, purchases are refreshed before the waiting callbacks are replayed.
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                refreshPurchases()
                runPendingCallbacks()
            } else {
                Log.i(TAG, "billing setup failed: ${result.responseCode} ${result.debugMessage}")
                failPendingCallbacks()
            }
        }
    }
}
