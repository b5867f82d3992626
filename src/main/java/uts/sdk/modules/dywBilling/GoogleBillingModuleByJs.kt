/*
 * Gives JavaScript callers a second entry point, in which each method forwards to the
 * GoogleBillingModule function of the same name, so all state stays in that module. Promise
 * results are turned into coroutine Deferred values with toDeferred. The listener setter adapts a
 * UTSCallback into a plain Kotlin function.
 */
package uts.sdk.modules.dywBilling

import dyw.billing.GoogleBillingManager

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.toDeferred

import kotlinx.coroutines.Deferred

/**
 * JS 调用入口，各 xxByJs 方法委托给 GoogleBillingModule 的对应方法。
 */
open class GoogleBillingModuleByJs : GoogleBillingModule() {
    companion object {
        // 初始化时取自 GoogleBillingModule 的实例
        var aGoogleBillingManagerInstance: GoogleBillingManager = GoogleBillingModule.aGoogleBillingManagerInstance;
        suspend fun initializeByJs(): Deferred<Int> {
            return GoogleBillingModule.initialize().toDeferred();
        }
        suspend fun queryProductDetailsByJs(productIds: UTSArray<String>, type: String): Deferred<UTSArray<UTSJSONObject>> {
            return GoogleBillingModule.queryProductDetails(productIds, type).toDeferred();
        }
        fun launchBillingFlowByJs(productJson: UTSJSONObject) {
            GoogleBillingModule.launchBillingFlow(productJson);
        }
        suspend fun queryPurchasesByJs(type: String): Deferred<UTSArray<UTSJSONObject>> {
            return GoogleBillingModule.queryPurchases(type).toDeferred();
        }
        suspend fun consumePurchaseByJs(params: UTSJSONObject): Deferred<UTSJSONObject> {
            return GoogleBillingModule.consumePurchase(params).toDeferred();
        }
        fun setOnPurchaseResultByJs(callback: UTSCallback?) {
            // A null callback is passed straight through, which clears the listener.
            GoogleBillingModule.setOnPurchaseResult(if (callback == null) null else {
                // 包装函数缓存在回调对象上，重复设置时复用同一个函数
                if (callback.fnJS == null) {
                    // The wrapper is stored in fnJS, so repeated calls with the same UTSCallback
                    // give the module the same function object.
                    callback.fnJS = fun(result: UTSJSONObject) {
                        callback.invoke(result);
                    };
                }
                callback.fnJS as (UTSJSONObject) -> Unit
            });
        }
        fun isServiceConnectedByJs(): Boolean {
            return GoogleBillingModule.isServiceConnected();
        }
        fun destroyByJs() {
            GoogleBillingModule.destroy();
        }
    }
}
