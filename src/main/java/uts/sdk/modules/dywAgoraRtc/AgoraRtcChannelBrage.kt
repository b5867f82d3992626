/*
 * Exposes an RtcChannelManager to script callers. callMethod copies the incoming JSON object into
 * a map, converting nested values with convertNestedJson, and wraps the plain callback in a
 * Callback. It then passes both to callChannelMethodWithDispatch. Events raised by the manager go
 * to RtcEngineEventManager.fireEventCallback.
 */
package uts.sdk.modules.dywAgoraRtc

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console

// 声网原生模块
open class AgoraRtcChannelBrage {

    companion object { // 单例模式
        /**
         * Points at the manager of the most recently constructed instance, so a new instance
         * replaces it; it stays null until the first construction.
         */
        var manager: RtcChannelManager? = null
            private set
    }

    private val rtcManager = RtcChannelManager { methodName, data ->
        emit(methodName, data)
    }

    init {
        // Property initializers and init blocks run in declaration order, so rtcManager is already
        // built here.
        manager = rtcManager
    }

    private fun emit(methodName: String, data: Map<String, Any?>?) {
        RtcEngineEventManager.fireEventCallback(methodName, data)
    }

    open fun callMethod(methodName: String, params: UTSJSONObject?, callback: (data: Any) -> Unit) {
        // 将 UTSJSONObject 转换为 Kotlin 的 Map
        val paramMap = HashMap<String, Any?>()
        params?.let { json ->
            UTSJSONObject.keys(json).forEach { key ->
                paramMap[key] = convertNestedJson(json.get(key))
            }
        }

        // 创建适配的回调
        val adaptedCallback = object : Callback() {
            override fun success(data: Any) {
                console.log("成功回调运行", data)
                callback(data)
            }

            override fun failure(rcode: String, rmessage: String) {
                // Failures reach the same callback as successes, as a JSON object with code and
                // message fields.
                val result = object : UTSJSONObject() {
                    var code: String = rcode
                    var message: String = rmessage
                }
                console.log("失败回调运行", methodName, rmessage)
                callback(result)
            }
        }

        callChannelMethodWithDispatch(rtcManager, methodName, paramMap, adaptedCallback)
    }
}
