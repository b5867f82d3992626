/*
 * Routes ASR method names to functions on RtcAsrManager. renewToken and initialize receive the
 * parameter map, while the other three receive only the callback. Unknown names report failure
 * code ASR_METHOD_ERR, and so do exceptions thrown during the call.
 */
package uts.sdk.modules.dywAgoraRtc

import io.dcloud.uts.console

fun callAsrMethodWithDispatch(
        methodName: String,
        paramMap: Map<String, Any?>,
        callback: Callback
) {
    try {
        when (methodName) {
            "renewToken" -> RtcAsrManager.renewToken(paramMap, callback)
            "startRecognition" -> RtcAsrManager.startRecognition(callback)
            "stopRecognition" -> RtcAsrManager.stopRecognition(callback)
            "initialize" -> RtcAsrManager.initialize(paramMap, callback)
            "release" -> RtcAsrManager.release(callback)
            else -> {
                console.error("未找到方法: $methodName")
                callback.failure("ASR_METHOD_ERR", "方法 $methodName 不存在")
            }
        }
    } catch (e: Exception) {
        console.error("调用${methodName}方法失败", e)
        // The failure is reported before the stack trace is logged. A null exception message
        // appears as "null" in the text.
        callback.failure("ASR_METHOD_ERR", "调用${methodName}方法失败: ${e.message}")
        // 记录完整堆栈
        console.error("完整堆栈信息:", e.stackTraceToString())
    }
}
