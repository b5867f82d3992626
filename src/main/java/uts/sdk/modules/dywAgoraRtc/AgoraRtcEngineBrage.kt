/*
 * Exposes an RtcEngineManager to script callers through callMethod, which converts the JSON
 * parameters into a map and adapts the callback. It then passes them to callMethodWithDispatch.
 * Manager events are forwarded to RtcEngineEventManager.fireEventCallback. Each new instance
 * replaces the shared companion manager.
 */
package uts.sdk.modules.dywAgoraRtc

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console

// 声网原生模块
open class AgoraRtcEngineBrage {

    companion object { // 单例模式
        var manager: RtcEngineManager? = null
            private set
    }

    val rtcManager = RtcEngineManager({ methodName, data ->
        emit(methodName, data)
    })

    init {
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

        if (methodName == "create") {
            // This is set after the caller's keys are copied, so for "create" it replaces any
            // caller-supplied "context".
            paramMap["context"] = UTSAndroid.getUniActivity()
        }

        // This runs for every method name, not just "create". A caller's value is kept, so
        // {appType: 3} stays 3, while an empty params object gets appType 14.
        if (!paramMap.containsKey("appType")) {
            paramMap["appType"] = 14
        }

        // 创建适配的回调
        val adaptedCallback = object : Callback() {
            override fun success(data: Any) {
                callback(data)
            }

            override fun failure(rcode: String, rmessage: String) {
                // Failures reach the same callback as successes, as a JSON object with code and
                // message fields.
                val result = object : UTSJSONObject() {
                    var code: String = rcode
                    var message: String = rmessage
                }
                console.log("失败回调运行", methodName, result)
                callback(result)
            }
        }

        callMethodWithDispatch(rtcManager, methodName, paramMap, adaptedCallback)
    }
}
