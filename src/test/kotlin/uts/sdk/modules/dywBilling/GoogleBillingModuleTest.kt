/*
 * Drives the billing module through its JS entry points under Robolectric, with BillingClient's
 * product catalog, owned purchases and service availability set by each test. host() resets that
 * class-level state, drops any connection a previous test left, and registers the one purchase
 * listener whose payloads fill results. Suspending calls are awaited with await or failure, and
 * main-looper work such as reconnect timers is advanced through the shadow looper.
 */
package uts.sdk.modules.dywBilling

import android.app.Activity
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoogleBillingModuleTest {
    /**
     * Filled by the purchase listener; a copy-on-write list lets callbacks add entries while
     * waitForResults reads the size from the test thread.
     */
    private val results = CopyOnWriteArrayList<UTSJSONObject>()
    /**
     * Prices are in micros, millionths of the currency unit: 990000 micros is the 0.99 shown in
     * the price string.
     */
    private val coins = ProductDetails("coins", "inapp", "Coins", "100 coins",
        oneTimePurchaseOfferDetails = ProductDetails.OneTimePurchaseOfferDetails("$0.99", 990000, "USD"))
    /**
     * One offer holding one pricing phase, so the subscription fields read back in
     * queryProductDetails can only come from offer-1 and that phase.
     */
    private val vip = ProductDetails("vip", "subs", "VIP", "monthly", subscriptionOfferDetails = listOf(
        ProductDetails.SubscriptionOfferDetails("offer-1", ProductDetails.PricingPhases(listOf(
            ProductDetails.PricingPhase("$4.99", 4990000, "USD", "P1M", 1))))))

    private fun <T> await(block: suspend () -> Deferred<T>): T = runBlocking { block().await() }

    /**
     * Returns the thrown message, an empty string when the exception has none, or the literal no
     * failure when the call completes, so a startsWith check fails visibly on an unexpected
     * success.
     */
    private fun failure(block: suspend () -> Deferred<*>): String =
        try {
            await(block)
            "no failure"
        } catch (e: Exception) {
            e.message ?: ""
        }

    private fun ids(vararg ids: String) = UTSArray<String>().apply { addAll(ids) }

    /**
     * Polls every 10 ms for at most 5 seconds and returns quietly on timeout, leaving the next
     * assertions to report how many results arrived.
     */
    private fun waitForResults(n: Int) {
        val end = System.currentTimeMillis() + 5000
        while (results.size < n && System.currentTimeMillis() < end) Thread.sleep(10)
    }

    @Before
    fun host() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.appContext = activity.application
        UTSAndroid.uniActivity = activity
        // Both lists live on the BillingClient class and outlast a test, so they are reset here;
        // serviceAvailable true lets connections succeed.
        BillingClient.catalog.apply { clear(); addAll(listOf(coins, vip)) }
        BillingClient.owned.clear()
        BillingClient.serviceAvailable = true
        // Runs before the listener is registered, so each test starts with no connected manager;
        // the first test shows destroyByJs leaves the service disconnected.
        GoogleBillingModuleByJs.destroyByJs()
        GoogleBillingModuleByJs.setOnPurchaseResultByJs(UTSCallback { results.add(it[0] as UTSJSONObject) })
    }

    @Test
    fun initializeConnectsAndDestroyReplacesTheManager() {
        assertEquals(0, await { GoogleBillingModuleByJs.initializeByJs() })
        assertTrue(GoogleBillingModuleByJs.isServiceConnectedByJs())
        GoogleBillingModuleByJs.destroyByJs()
        assertFalse(GoogleBillingModuleByJs.isServiceConnectedByJs())
    }

    @Test
    fun queryProductDetails() {
        assertTrue(failure { GoogleBillingModuleByJs.queryProductDetailsByJs(ids("coins"), "inapp") }.startsWith("Billing 服务未连接"))
        await { GoogleBillingModuleByJs.initializeByJs() }
        val inapp = await { GoogleBillingModuleByJs.queryProductDetailsByJs(ids("coins"), "inapp") }.single()
        assertEquals(listOf("coins", "$0.99", 990000L, "USD"), listOf("productId", "price", "priceAmountMicros", "priceCurrencyCode").map { inapp[it] })
        val subs = await { GoogleBillingModuleByJs.queryProductDetailsByJs(ids("vip"), "subs") }.single()
        assertEquals(listOf("$4.99", "P1M", 1, "offer-1"), listOf("price", "billingPeriod", "recurrenceMode", "offerToken").map { subs[it] })
        assertTrue(failure { GoogleBillingModuleByJs.queryProductDetailsByJs(ids("nope"), "inapp") }.startsWith("queryProductDetails fail"))
        // Calling the manager directly with an empty options object reaches the rejection for a
        // missing productIds key.
        val missing = runCatching { runBlocking { GoogleBillingModule.aGoogleBillingManagerInstance.queryProductDetails(_uO()) } }
        assertEquals("lose productIds", missing.exceptionOrNull()?.message)
    }

    @Test
    fun purchaseFlowEndsCanceledOrFailed() {
        val product = await { GoogleBillingModuleByJs.run { initializeByJs(); queryProductDetailsByJs(ids("vip"), "subs") } }.single()
        GoogleBillingModuleByJs.launchBillingFlowByJs(product)
        GoogleBillingModuleByJs.launchBillingFlowByJs(_uO("productId" to "nope", "type" to "inapp"))
        // Drains tasks posted to the main looper so both launched flows can report before results
        // are read; comparing as a set ignores which flow ends first.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(setOf("canceled", "failed"), results.map { it["type"] }.toSet())
        assertTrue(results.first { it["type"] == "failed" }.getString("message")!!.startsWith("queryProductDetails fail"))
    }

    @Test
    fun purchaseResultsAreAcknowledgedOrReported() {
        await { GoogleBillingModuleByJs.initializeByJs() }
        val bought = Purchase("t1", "o1", listOf("coins"), "inapp", Purchase.PurchaseState.PURCHASED)
        val pending = Purchase("t2", null, listOf("coins"), "inapp", Purchase.PurchaseState.PENDING)
        val unknown = Purchase("t3", "o3", listOf("coins"), "inapp", Purchase.PurchaseState.PURCHASED)
        // Only bought and pending are owned; unknown is never added, so acknowledging it fails
        // with Item not owned.
        BillingClient.owned.addAll(listOf(bought, pending))
        BillingClient.notifyPurchases(listOf(bought, pending, unknown))
        // Results follow notification order: success for the acknowledged t1, pending for t2,
        // whose null orderId is reported as unknown orderId, and failed for t3.
        waitForResults(3)
        assertEquals(listOf("success", "pending", "failed"), results.map { it["type"] })
        val data = results[0]["data"] as UTSJSONObject
        assertEquals(listOf("t1", "o1", "coins", true), listOf("purchaseToken", "orderId", "sku", "isAcknowledged").map { data[it] })
        assertEquals("unknown orderId", (results[1]["data"] as UTSJSONObject)["orderId"])
        assertEquals("acknowledgePurchase fail：Item not owned", results[2]["message"])
    }

    @Test
    fun queryPurchasesKeepsPurchasedAndPending() {
        BillingClient.owned.addAll(listOf(
            Purchase("t1", "o1", listOf("coins"), "inapp", Purchase.PurchaseState.PURCHASED),
            Purchase("t2", "o2", listOf("coins"), "inapp", Purchase.PurchaseState.PENDING),
            Purchase("t3", "o3", listOf("coins"), "inapp", Purchase.PurchaseState.UNSPECIFIED_STATE),
            Purchase("t4", "o4", listOf("vip"), "subs", Purchase.PurchaseState.PURCHASED)))
        // No initializeByJs is awaited here; PURCHASED and PENDING entries of the requested type
        // come back in owned-list order, while t3 in UNSPECIFIED_STATE and the subs entry are left
        // out of the inapp answer.
        assertEquals(listOf("t1", "t2"), await { GoogleBillingModuleByJs.queryPurchasesByJs("inapp") }.map { it["purchaseToken"] })
        assertEquals(listOf("t4"), await { GoogleBillingModuleByJs.queryPurchasesByJs("subs") }.map { it["purchaseToken"] })
    }

    @Test
    fun consumePurchase() {
        await { GoogleBillingModuleByJs.initializeByJs() }
        BillingClient.owned.add(Purchase("t1", "o1", listOf("coins"), "inapp", Purchase.PurchaseState.PURCHASED))
        val consumed = await { GoogleBillingModuleByJs.consumePurchaseByJs(_uO("purchaseToken" to "t1")) }
        assertEquals(true to "consume success", consumed["success"] to consumed["message"])
        // Consuming removes t1 from owned, so the repeat answers success false with Item not owned
        // instead of throwing, while a missing purchaseToken does throw.
        val again = await { GoogleBillingModuleByJs.consumePurchaseByJs(_uO("purchaseToken" to "t1")) }
        assertEquals(false to "Item not owned", again["success"] to again["message"])
        assertEquals("lose purchaseToken", failure { GoogleBillingModuleByJs.consumePurchaseByJs(_uO()) })
    }

    @Test
    fun droppedConnectionRetriesThreeTimesWithDoublingDelay() {
        await { GoogleBillingModuleByJs.initializeByJs() }
        val manager = GoogleBillingModule.aGoogleBillingManagerInstance
        val looper = shadowOf(Looper.getMainLooper())
        BillingClient.serviceAvailable = false
        BillingClient.dropConnection()
        assertEquals("serviceDisconnected", results.single()["type"])
        // With the service unavailable every attempt fails: the first runs at once on disconnect,
        // the next after 1000 ms, then after 2000 ms, so 1999 ms leaves the count at 2 and one
        // more ms reaches 3.
        assertEquals(1, manager.reconnectAttempts)
        looper.idleFor(Duration.ofMillis(1000))
        assertEquals(2, manager.reconnectAttempts)
        looper.idleFor(Duration.ofMillis(1999))
        assertEquals(2, manager.reconnectAttempts)
        looper.idleFor(Duration.ofMillis(1))
        assertEquals(3, manager.reconnectAttempts)
        // Four seconds after the third attempt the counter returns to 0 instead of a fourth try,
        // and even with the service available again 60 s of looper time bring no reconnection, so
        // nothing further is scheduled.
        looper.idleFor(Duration.ofMillis(4000))
        assertEquals(0, manager.reconnectAttempts)
        BillingClient.serviceAvailable = true
        looper.idleFor(Duration.ofSeconds(60))
        assertFalse(GoogleBillingModuleByJs.isServiceConnectedByJs())
    }
}
