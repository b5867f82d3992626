/*
 * Exposes Google Play billing to UTS callers through static companion functions that forward to
 * one shared GoogleBillingManager. The asynchronous calls (initialize, the product and purchase
 * queries, and consume) wrap the manager's awaitable result in a UTSPromise. Each call reads the
 * shared field when it runs, so after destroy every later call goes to the replacement manager.
 */
package uts.sdk.modules.dywBilling

import dyw.billing.GoogleBillingManager

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSPromise
import io.dcloud.uts._uO
import io.dcloud.uts.await
import io.dcloud.uts.wrapUTSPromise

/**
 * 谷歌支付插件 原生 Android 端主模块（UTS 插件）
 * 实现 IAP 相关能力：初始化、查询商品、发起支付、查询购买、消耗订单、支付回调
 */
open class GoogleBillingModule {
    companion object {
        // 模块内共享的支付管理实例
        var aGoogleBillingManagerInstance: GoogleBillingManager =
            GoogleBillingManager(UTSAndroid.appContext!!);

        /**
         * 初始化谷歌支付连接
         * @return Promise<Int> 初始化结果
         */
        fun initialize(): UTSPromise<Int> {
            // The suspend block awaits the manager's result, and that value becomes the value of
            // the returned promise.
            return wrapUTSPromise(suspend {
                await(aGoogleBillingManagerInstance.initialize())
            });
        }

        /**
         * 查询商品详情
         * @param productIds 商品ID数组（必传）
         * @param type 商品类型
         * @return Promise<UTS.JSONObject[]> 商品详情JSON数组
         */
        fun queryProductDetails(productIds: UTSArray<String>, type: String): UTSPromise<UTSArray<UTSJSONObject>> {
            return wrapUTSPromise(suspend {
                // Packs both arguments into one JSON object, which is the single parameter the
                // manager's query takes.
                val params = _uO(
                    "productIds" to productIds,
                    "type" to type
                )
                await(aGoogleBillingManagerInstance.queryProductDetails(params))
            });
        }

        /**
         * 发起谷歌支付
         * @param productJson 商品JSON（来自 queryProductDetails 返回值，必传）
         */
        fun launchBillingFlow(productJson: UTSJSONObject) {
            // Showing the purchase screen needs an Activity rather than the application context;
            // the !! throws if no activity is attached.
            val mContext = UTSAndroid.uniActivity!!;
            aGoogleBillingManagerInstance.launchBillingFlow(mContext, productJson);
        }

        /**
         * 查询已购买商品（订单）
         * @param type 商品类型
         * @return Promise<UTS.JSONObject[]> 已购买订单JSON数组
         */
        fun queryPurchases(type: String): UTSPromise<UTSArray<UTSJSONObject>> {
            return wrapUTSPromise(suspend {
                await(aGoogleBillingManagerInstance.queryPurchases(type))
            });
        }

        /**
         * 消耗订单
         * @param params 参数JSON
         */
        fun consumePurchase(params: UTSJSONObject): UTSPromise<UTSJSONObject> {
            return wrapUTSPromise(suspend {
                await(aGoogleBillingManagerInstance.consumePurchase(params))
            });
        }

        /**
         * 设置支付结果回调监听
         * @param callback 支付结果回调函数
         */
        fun setOnPurchaseResult(callback: ((UTSJSONObject) -> Unit)?) {
            // Passing null clears the listener. The callback is stored on the current manager
            // only, so it is not carried over to the replacement created by destroy.
            aGoogleBillingManagerInstance.onPurchaseResult = callback;
        }

        /**
         * 检查谷歌支付连接是否成功
         * @return boolean 连接状态：true=已连接，false=未连接
         */
        fun isServiceConnected(): Boolean {
            return aGoogleBillingManagerInstance.isServiceConnected;
        }

        /**
         * 销毁实例，并重新创建一个新的支付管理实例
         */
        fun destroy() {
            aGoogleBillingManagerInstance.destroy();
            // initialize is not called on the new manager, so a caller that wants a connection
            // must call initialize again.
            aGoogleBillingManagerInstance = GoogleBillingManager(UTSAndroid.appContext!!);
        }
    }
}
