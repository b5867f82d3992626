// Stand-in for Google Play Billing's client library (com.android.billingclient.api). The served
// library works only by binding the Play Store app's billing service, which cannot be had here.
// It answers unpaid: the catalog holds only what the example or a test puts in it, a purchase
// flow ends with USER_CANCELED, and owned purchases exist only where a test's own call puts them.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    object BillingResponseCode {
        const val SERVICE_UNAVAILABLE = 2
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_UNAVAILABLE = 4
        const val DEVELOPER_ERROR = 5
        const val ITEM_NOT_OWNED = 8
    }

    object ProductType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        /**
         * Ignored here; the library's build throws when pending purchases were not enabled.
         */
        fun enablePendingPurchases() = this

        fun build() = BillingClient(listener ?: throw IllegalArgumentException("Please provide a valid listener for purchases updates."))
    }

    private var ready = false
    private var stateListener: BillingClientStateListener? = null

    fun isReady() = ready

    fun startConnection(listener: BillingClientStateListener) {
        stateListener = listener
        ready = serviceAvailable
        if (ready) clients.add(this)
        // Answers at once on the calling thread; the library answers later, after binding the
        // service.
        listener.onBillingSetupFinished(result(if (ready) BillingResponseCode.OK else BillingResponseCode.SERVICE_UNAVAILABLE))
    }

    fun endConnection() {
        ready = false
        clients.remove(this)
    }

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        val found = params.products.mapNotNull { p -> catalog.firstOrNull { it.productId == p.productId && it.productType == p.productType } }
        listener.onProductDetailsResponse(result(BillingResponseCode.OK), found.toMutableList())
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        if (params.productDetailsParamsList.any { it.productDetails !in catalog }) {
            return result(BillingResponseCode.ITEM_UNAVAILABLE, "unknown product")
        }
        // Never shows a purchase screen: every known product ends as USER_CANCELED, posted to the
        // main looper.
        Handler(Looper.getMainLooper()).post { listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null) }
        return result(BillingResponseCode.OK)
    }

    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned.filter { it.productType == params.productType }.toMutableList())
    }

    fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        val removed = owned.removeIf { it.purchaseToken == params.purchaseToken }
        listener.onConsumeResponse(result(if (removed) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED, if (removed) "" else "Item not owned"), params.purchaseToken)
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        val purchase = owned.firstOrNull { it.purchaseToken == params.purchaseToken }
        purchase?.isAcknowledged = true
        listener.onAcknowledgePurchaseResponse(
            if (purchase != null) result(BillingResponseCode.OK) else result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"))
    }

    companion object {
        /** Products on sale: filled only by the example or a test. */
        @JvmField
        val catalog = CopyOnWriteArrayList<ProductDetails>()

        /** Purchases the user owns: filled only by a test. */
        @JvmField
        val owned = CopyOnWriteArrayList<Purchase>()

        /** Whether the Play Store's billing service answers. */
        @JvmField
        var serviceAvailable = true

        private val clients = CopyOnWriteArrayList<BillingClient>()

        @JvmStatic
        fun newBuilder(context: Context) = Builder()

        /** Purchases that the store reports to every connected client, as it does when a purchase completes. */
        fun notifyPurchases(purchases: List<Purchase>) =
            clients.forEach { it.listener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases.toMutableList()) }

        /** The billing service drops its connection to every client. */
        fun dropConnection() = clients.toList().forEach {
            it.endConnection()
            it.stateListener?.onBillingServiceDisconnected()
        }

        private fun result(code: Int, message: String = "") = BillingResult(code, message)
    }
}
