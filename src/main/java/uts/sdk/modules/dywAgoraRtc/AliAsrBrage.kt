/*
 * Bridges script calls to the ASR dispatcher: it turns the JSON parameters into a map, injects the
 * constructor's RtcEngine for "initialize", and passes a Callback. The failure Callback wraps the
 * code and message in a JSON object before passing it to the plain callback.
 */
package uts.sdk.modules.dywAgoraRtc

import io.agora.rtc.RtcEngine
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console

open class AliAsrBrage(private val rtcEngine: RtcEngine?) {

    open fun callMethod(methodName: String, params: UTSJSONObject?, callback: (data: Any) -> Unit) {
        // 将 UTSJSONObject 转换为 Kotlin 的 Map
        val paramMap = HashMap<String, Any?>()
        params?.let { json ->
            UTSJSONObject.keys(json).forEach { key ->
                paramMap[key] = convertNestedJson(json.get(key))
            }
        }
        if (methodName == "initialize") {
            // Only "initialize" gets the engine, and it may be null. It replaces any caller key
            // named "RtcEngine".
            paramMap["RtcEngine"] = rtcEngine
        }

        // 创建适配的回调
        val adaptedCallback = object : Callback() {
            override fun success(data: Any) {
                callback(data)
            }

            override fun failure(rcode: String, rmessage: String) {
                val result = object : UTSJSONObject() {
                    var code: String = rcode
                    var message: String = rmessage
                }
                console.log("失败回调运行", methodName, result)
                callback(result)
            }
        }

        callAsrMethodWithDispatch(methodName, paramMap, adaptedCallback)
    }
}
