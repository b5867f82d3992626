/*
 * Wraps the Google Play Billing client for UTS callers: it connects to the service, queries
 * product details and purchases, launches the purchase flow, and acknowledges or consumes
 * purchases. queryProductDetails and consumePurchase need a prior successful initialize, while
 * launchBillingFlow and queryPurchases connect on demand. Purchase updates go from the client
 * listener to handlePurchases and then to handleValidPurchases, which report each outcome as a
 * UTSJSONObject through onPurchaseResult. A lost connection triggers attemptReconnect, which
 * retries with a doubling delay. The methods share isServiceConnected, reconnectAttempts and the
 * lazily built billingClient.
 */
package dyw.billing

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console
import io.dcloud.uts.toString

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

import org.jetbrains.annotations.NotNull

/**
 * Holds the given context so it can build the billing client and reach the Application that the
 * activity tracker is registered on.
 */
class GoogleBillingManager(private val context: Context) {
	/**
	 * Set to true only when setup finishes with OK. It is cleared on disconnect and in destroy.
	 * While it is true, initialize returns at once without starting a new connection.
	 */
	var isServiceConnected = false
		private set

	/**
	 * Receives every asynchronous event. Each object carries a "type" of serviceDisconnected,
	 * failed, canceled, success, pending or refunded. While this is null, events are dropped
	 * without notice.
	 */
	var onPurchaseResult: ((UTSJSONObject) -> Unit)? = null

	/**
	 * Registering ActivityTracker lets launchBillingFlow prefer the activity the tracker currently
	 * holds; destroy unregisters it.
	 */
	init {
		(context.applicationContext as Application).registerActivityLifecycleCallbacks(
			ActivityTracker)
	}

	/**
	 * Built on first access. Every purchase update from the Play flow, whether success, cancel or
	 * error, arrives in handlePurchases through this listener.
	 */
	internal val billingClient: BillingClient by lazy {
		BillingClient.newBuilder(context)
			.setListener { billingResult, purchases ->
				handlePurchases(billingResult, purchases)
			}
			.enablePendingPurchases()
			.build()
	}

	/**
	 * Suspends until onBillingSetupFinished resumes with the setup response code, so callers
	 * compare the returned Int with OK. Each call that is not short-circuited registers a new
	 * state listener.
	 */
	suspend fun initialize(): Int {
		if (isServiceConnected) return BillingClient.BillingResponseCode.OK
		return suspendCancellableCoroutine { continuation ->
			billingClient.startConnection(object : BillingClientStateListener {
				override fun onBillingSetupFinished(billingResult: BillingResult) {
					// Only response code OK marks the service connected and clears the retry
					// count. Any other code is returned to the caller and leaves
					// isServiceConnected false.
					if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
						isServiceConnected = true
						reconnectAttempts = 0
						continuation.resume(billingResult.responseCode)
					} else {
						continuation.resume(billingResult.responseCode)
					}
				}

				// The flag is cleared before the event is emitted, so a handler that checks
				// isServiceConnected sees the lost connection. The continuation is not touched
				// here, because it may already have been resumed.
				override fun onBillingServiceDisconnected() {
					isServiceConnected = false
					var notify = object: UTSJSONObject() {
						var type = "serviceDisconnected";
					}
					onPurchaseResult?.invoke(notify)
					attemptReconnect()
				}
			})
		}
	}

	/**
	 * Backoff settings: at most three delayed retries, starting at one second.
	 */
	private val maxReconnectAttempts = 3
	private val initialReconnectDelay = 1000L
	/**
	 * Counts the retries scheduled in the current series. It is reset by a successful setup or
	 * when the limit is reached, so a later disconnect starts with a full budget.
	 */
	internal var reconnectAttempts = 0
	internal fun attemptReconnect() {
		// Once three retries have been scheduled, the series stops and the counter returns to
		// zero, so no further retry is scheduled until the next disconnect.
		if (reconnectAttempts >= maxReconnectAttempts) {
			reconnectAttempts = 0
			return // 不能在这里再次尝试重连
		}
		// The delay doubles with each attempt: attempts 0, 1 and 2 give 1000, 2000 and 4000 ms.
		val delay = initialReconnectDelay * (1 shl reconnectAttempts)
		++reconnectAttempts
		// Each retry runs initialize in a coroutine on the main dispatcher. A non-OK code or an
		// exception recurses, which schedules the next, longer delay.
		Handler(Looper.getMainLooper()).postDelayed({
			// 在主线程执行 initialize
			CoroutineScope(Dispatchers.Main).launch {
				try {
					val result = initialize()
					if (result == BillingClient.BillingResponseCode.OK) {
						reconnectAttempts = 0 //连接成功开启新的尝试
					} else {
						attemptReconnect()
					}
				} catch(e: Exception){
					console.error("重连过程发生异常: ${e.message}")
					attemptReconnect()
				}
			}
		}, delay)
	}

	/**
	 * Throws IllegalStateException if not connected, and IllegalArgumentException if productIds is
	 * missing or is not a UTSArray. The type defaults to "inapp".
	 */
	suspend fun queryProductDetails(@NotNull options: UTSJSONObject): UTSArray<UTSJSONObject> {
		checkServiceConnected()

		val productIds = options.get("productIds") as? UTSArray<String>
			?: throw IllegalArgumentException("lose productIds")
		val productIdList = mutableListOf<String>()
		for (i in productIds.indices) {
			val item = productIds[i]
			// Null entries become empty strings, so the list keeps the same length as the input.
			val itemString = item?.toString(10) ?: ""
			productIdList.add(itemString)
		}
		val type = options.getString("type") ?: "inapp"

		return suspendCancellableCoroutine { continuation ->
			val products = productIdList.map { productId ->
				QueryProductDetailsParams.Product.newBuilder()
					.setProductId(productId)
					.setProductType(type)
					.build()
			}

			// 构建查询参数
			val params = QueryProductDetailsParams.newBuilder()
				.setProductList(products)
				.build()

			billingClient.queryProductDetailsAsync(params,
				object : ProductDetailsResponseListener {
					override fun onProductDetailsResponse(
						billingResult: BillingResult,
						productDetailsList: MutableList<ProductDetails>
					) {
						// An OK response with no details is also resumed as an exception, so
						// callers never receive an empty array.
						if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && productDetailsList.isNotEmpty()) {
							val result = UTSArray<UTSJSONObject>()
							for (product in productDetailsList) {
								val json = convertToUTSJSONObject(product)
								result.add(json)
							}
							continuation.resume(result)
						} else {
							continuation.resumeWithException(Exception("queryProductDetails fail：" + billingResult.debugMessage))
						}
					}

				})
		}
	}
	/**
	 * The shape of the result depends on the product type. INAPP reads the one-time offer, and its
	 * price fields are null when that offer is absent. SUBS reports only the first offer and its
	 * first pricing phase. Any other type gets only the base fields.
	 */
	internal fun convertToUTSJSONObject(product: ProductDetails): UTSJSONObject {
		val productType = product.productType
		return when (productType) {
			BillingClient.ProductType.INAPP -> {
				// 一次性商品
				val priceDetails = product.oneTimePurchaseOfferDetails
				object: UTSJSONObject() {
					var productId = product.productId
					var title = product.title
					var description = product.description
					var type = productType
					var price = priceDetails?.formattedPrice
					var priceAmountMicros = priceDetails?.priceAmountMicros
					var priceCurrencyCode  = priceDetails?.priceCurrencyCode
				}
			}

			BillingClient.ProductType.SUBS -> {
				// 订阅商品
				val offerDetails = product.subscriptionOfferDetails
				// A subscription with no offers falls back to the base fields, so it has no
				// offerToken.
				if (offerDetails != null && offerDetails.isNotEmpty()) {
					val firstOffer = offerDetails[0]
					val pricingPhase = firstOffer.pricingPhases.pricingPhaseList[0]
					object: UTSJSONObject() {
						var productId = product.productId
						var title = product.title
						var description = product.description
						var type = productType
						var price = pricingPhase.formattedPrice
						var priceAmountMicros = pricingPhase.priceAmountMicros
						var priceCurrencyCode  = pricingPhase.priceCurrencyCode
						var billingPeriod = pricingPhase.billingPeriod
						var recurrenceMode = pricingPhase.recurrenceMode
						/**
						 * launchBillingFlow reads this key back and passes it to setOfferToken for
						 * subscriptions.
						 */
						var offerToken = firstOffer.offerToken
					}
				} else {
					object: UTSJSONObject() {
						var productId = product.productId
						var title = product.title
						var description = product.description
						var type = productType
					}
				}
			}

			else -> {
				// 未知类型，返回基础信息
				object: UTSJSONObject() {
					var productId = product.productId
					var title = product.title
					var description = product.description
					var type = productType
				}
			}
		}
	}

	/**
	 * Returns null for a null activity, one that is finishing or destroyed, or one whose taskId is
	 * not positive; otherwise it returns the activity unchanged.
	 */
	private fun validateActivity(activity: Activity?): Activity? {
		// 1. 检查 Activity 是否有效
		if (activity == null) return null
		// 2. 检查 Activity 是否已销毁或正在销毁
		if (activity.isFinishing || activity.isDestroyed) {
			console.error("Activity 已销毁或正在销毁")
			return null
		}
		// 3. 检查 Activity 任务栈是否有效
		if (activity.taskId > 0) {
			return activity
		} else {
			console.error("Activity 任务栈无效")
			return null
		}
	}
	/**
	 * Returns nothing. Every outcome, including errors raised inside the coroutine, reaches
	 * onPurchaseResult. The productId and type casts run before the try block, so a missing or
	 * non-String value throws to the caller instead.
	 */
	fun launchBillingFlow(jsActivity: Activity, @NotNull productJson: UTSJSONObject) {
		// The tracked activity is used only if it exists and is not finishing; otherwise
		// jsActivity is used.
		val currentActivity = if (ActivityTracker.currentActivity != null && ActivityTracker.currentActivity?.isFinishing == false) {
			ActivityTracker.currentActivity!!
		} else {
			jsActivity
		}
		if (currentActivity == null || currentActivity.isFinishing) {
			val pendingResult = object: UTSJSONObject() {
				var type = "failed"
				var message = "No valid Activity was obtained, so the purchase process cannot be started."
			}
			onPurchaseResult?.invoke(pendingResult)
			return
		}
		val productId = productJson.get("productId") as String
		val type = productJson.get("type") as String
		// Runs on the main dispatcher and connects first if needed; a failed setup becomes a
		// "failed" event with the response code.
		CoroutineScope(Dispatchers.Main).launch {
			try {
				if (!isServiceConnected) {
					val code = initialize()
					if (code != BillingClient.BillingResponseCode.OK) {
						throw Exception("BillingClient initialize fail,code:" + code)
					}
				}
				val productIdsToQuery = UTSArray<String>()
				productIdsToQuery.add(productId)
				val productType = type
				val options:UTSJSONObject = object: UTSJSONObject() {
					var productIds = productIdsToQuery;
					var type = productType
				}
				// Details are fetched twice: the JSON form supplies the offerToken, and
				// getNativeProductDetails supplies the ProductDetails object that the flow builder
				// needs.
				val productDetailsList = queryProductDetails(options)
				var offerToken = productDetailsList[0].getString("offerToken")
				if(productDetailsList.isEmpty()){
					return@launch;
				}else{
					val nativeProduct = getNativeProductDetails(productId, type);
					if (nativeProduct == null) {
						throw Exception("get product detail fail");
					}
					val productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
						.setProductDetails(nativeProduct)
					// The offer token is set only for subscriptions whose converted JSON contains
					// a non-empty token.
					if (type == BillingClient.ProductType.SUBS && offerToken != null && offerToken?.isNotEmpty() == true) {
						productDetailsParamsBuilder.setOfferToken(offerToken)
					}
					val billingFlowParams = BillingFlowParams.newBuilder()
						.setProductDetailsParamsList(listOf(productDetailsParamsBuilder.build()))
						.build()
					// OK here only means the purchase screen was launched. The result of the
					// purchase arrives later through handlePurchases.
					var billingResult = billingClient.launchBillingFlow(currentActivity, billingFlowParams)
					if(billingResult.responseCode != BillingClient.BillingResponseCode.OK){
						throw Exception("launchBillingFlow error:" +billingResult.responseCode)
					}else{
						console.log("billingResult", billingResult.responseCode)
					}
				}
			} catch(e: Exception) {
				// 所有异常通过回调抛出
				val pendingResult = object: UTSJSONObject() {
					var type = "failed"
					var message = e.message ?: "launchBillingFlow fail"
				}
				onPurchaseResult?.invoke(pendingResult)
			}
		}
	}
	/**
	 * Unlike queryProductDetails, this connects on demand and throws with the code if setup fails.
	 */
	suspend fun queryPurchases(typeParam: String): UTSArray<UTSJSONObject> {
		if (!isServiceConnected) {
			val code = initialize()
			if (code != BillingClient.BillingResponseCode.OK) {
				throw Exception("BillingClient initialize fail,code:" + code)
			}
		}
		// Any value other than exactly "inapp" queries subscriptions, so "" and "INAPP" both
		// become "subs".
		val type = if (typeParam == "inapp") "inapp" else "subs"
		return suspendCancellableCoroutine { continuation ->
			val params = QueryPurchasesParams.newBuilder()
				.setProductType(type)
				.build()

			billingClient.queryPurchasesAsync(params, object : PurchasesResponseListener{
				override fun onQueryPurchasesResponse(
					billingResult: BillingResult,
					list: MutableList<Purchase>
				) {
					if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
						val result = UTSArray<UTSJSONObject>()
						// Only PURCHASED and PENDING purchases are kept. All other states
						// are dropped from the result.
						val activePurchases = list.filter { purchase ->
							purchase.purchaseState == Purchase.PurchaseState.PURCHASED ||
								purchase.purchaseState == Purchase.PurchaseState.PENDING
						}

						for (purchase in activePurchases) {
							val json = convertPurchaseToJson(purchase)
							result.add(json)
						}
						continuation.resume(result)
					} else {
						continuation.resumeWithException(Exception("query purchases fail：" + billingResult.debugMessage))
					}
				}
			})
		}
	}
	/**
	 * Throws only when not connected or when purchaseToken is missing. A failed consume still
	 * resumes normally, with success false and the client's debug message.
	 */
	suspend fun consumePurchase(@NotNull options: UTSJSONObject): UTSJSONObject {
		checkServiceConnected()

		val purchaseToken = options.getString("purchaseToken")
			?: throw IllegalArgumentException("lose purchaseToken")

		return suspendCancellableCoroutine { continuation ->
			val params = ConsumeParams.newBuilder()
				.setPurchaseToken(purchaseToken)
				.build()

			billingClient.consumeAsync(params, object : ConsumeResponseListener{
				override fun onConsumeResponse(
					billingResult: BillingResult,
					purchaseToken: String
				) {
					var consumeResult = object: UTSJSONObject() {
						var success = billingResult.responseCode == BillingClient.BillingResponseCode.OK
						var message = if (billingResult.responseCode == BillingClient.BillingResponseCode.OK)
							"consume success" else billingResult.debugMessage
					}
					continuation.resume(consumeResult)
				}

			})
		}
	}

	/**
	 * An OK response with a null list emits nothing. USER_CANCELED becomes "canceled", and every
	 * other code becomes "failed" with the code and debug message.
	 */
	private fun handlePurchases(
		billingResult: BillingResult,
		purchases: MutableList<Purchase>?
	) {
		when (billingResult.responseCode) {
			BillingClient.BillingResponseCode.OK -> {
				purchases?.let { handleValidPurchases(it) }
			}
			BillingClient.BillingResponseCode.USER_CANCELED -> {
				var pendingResult = object: UTSJSONObject() {
					var type = "canceled";
				};
				onPurchaseResult?.invoke(pendingResult);
			}
			else -> {
				val pendingResult = object: UTSJSONObject() {
					var type = "failed";
					var message = "ResponseCode:" + billingResult.responseCode + ",debug:" + billingResult.debugMessage
				}
				onPurchaseResult?.invoke(pendingResult);
			}
		}
	}

	/**
	 * Runs on the IO dispatcher and emits at most one event per purchase. Events for already
	 * acknowledged, pending and unspecified purchases are therefore invoked from that coroutine,
	 * not from the main thread.
	 */
	private fun handleValidPurchases(purchases: MutableList<Purchase>) {
		CoroutineScope(Dispatchers.IO)
			.launch {
				for (purchase in purchases) {
					val purchaseState = purchase.purchaseState
					when (purchaseState) {
						Purchase.PurchaseState.PURCHASED -> {
							// An unacknowledged purchase reports success only after
							// acknowledgePurchase returns OK, from within its callback. If
							// acknowledgement fails, the callback receives "failed" and the
							// purchase data is not sent.
							if (!purchase.isAcknowledged) {
								val params = AcknowledgePurchaseParams.newBuilder()
									.setPurchaseToken(purchase.purchaseToken)
									.build()
								billingClient.acknowledgePurchase(params) { billingResult ->
									if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
										var pendingResult = object: UTSJSONObject() {
											var type = "success"
											var data = convertPurchaseToJson(purchase)
										};
										onPurchaseResult?.invoke(pendingResult);
									} else {
										val pendingResult = object: UTSJSONObject() {
											var type = "failed";
											var message = "acknowledgePurchase fail：" + billingResult.debugMessage
										}
										onPurchaseResult?.invoke(pendingResult);
									}
								}
							} else {
								var pendingResult = object: UTSJSONObject() {
									var type = "success"
									var data = convertPurchaseToJson(purchase)
								};
								onPurchaseResult?.invoke(pendingResult);
							}
						}

						// The unspecified state is reported as "refunded" with no purchase data.
						Purchase.PurchaseState.UNSPECIFIED_STATE -> {
							var pendingResult = object: UTSJSONObject() {
								var type = "refunded";
							};
							onPurchaseResult?.invoke(pendingResult);
						}
						Purchase.PurchaseState.PENDING -> {
							var pendingResult = object: UTSJSONObject() {
								var type = "pending";
								var data = convertPurchaseToJson(purchase);
							};
							onPurchaseResult?.invoke(pendingResult);
						}
					}
				}
			}
	}

	/**
	 * A null orderId becomes "unknown orderId". Only the first product id is sent as sku, and an
	 * empty product list gives "unknown_sku".
	 */
	internal fun convertPurchaseToJson(purchase: Purchase): UTSJSONObject {
		console.log("convertPurchaseToJson", purchase.orderId)
		return object: UTSJSONObject() {
			var purchaseToken = purchase.purchaseToken
			var orderId = purchase.orderId ?: "unknown orderId"
			var sku = purchase.products.firstOrNull() ?: "unknown_sku"
			var isAutoRenewing = purchase.isAutoRenewing
			var purchaseTime = purchase.purchaseTime
			var signature = purchase.signature
			var isAcknowledged = purchase.isAcknowledged
			var purchaseState  = purchase.purchaseState
		}
	}

	/**
	 * Queries a single product and resumes with the first result. A non-OK response or an empty
	 * list resumes with null instead of throwing, and the connection state is not checked.
	 */
	private suspend fun getNativeProductDetails(productId: String, type: String): ProductDetails? {
		return suspendCancellableCoroutine { continuation ->
			val productList = listOf(
				QueryProductDetailsParams.Product.newBuilder()
					.setProductId(productId)
					.setProductType(type)
					.build()
			)
			val params = QueryProductDetailsParams.newBuilder()
				.setProductList(productList)
				.build()
			billingClient.queryProductDetailsAsync(params,
				object : ProductDetailsResponseListener{
					override fun onProductDetailsResponse(
						billingResult: BillingResult,
						productDetailsList: MutableList<ProductDetails>
					) {
						if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && productDetailsList.isNotEmpty()){
							continuation.resume(productDetailsList[0])
						}else{
							continuation.resume(null)
						}
					}

				})
		}
	}
	/**
	 * Only checks the flag and does not try to connect, so callers of the guarded methods must
	 * have awaited initialize.
	 */
	private fun checkServiceConnected() {
		if (!isServiceConnected) {
			throw IllegalStateException("Billing 服务未连接，请先调用 initialize()")
		}
	}
	/**
	 * The connection is ended only while the client is ready, and the flag is cleared in either
	 * case; the activity tracker registered in init is unregistered. Because billingClient is
	 * created lazily, calling this before any use creates the client.
	 */
	fun destroy() {
		if (billingClient.isReady()) {
			billingClient.endConnection()
		}
		isServiceConnected = false;
		(context.applicationContext as Application).unregisterActivityLifecycleCallbacks(ActivityTracker)
	}
}
