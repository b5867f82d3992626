/*
 * Wraps AliAsrModule for JS: each method turns a UTSCallback into a plain function through fnJSOf
 * and passes it on; callMethodByJs also copies method and args into CallOptions.
 */
package uts.sdk.modules.dywRtcAsr

import io.dcloud.uts.UTSCallback

// 托管类
open class AliAsrModuleByJs: AliAsrModule() {
	
	companion object {
		/**
		 * Copied at companion init; not updated if AliAsrModule.rBrageInstance is reassigned.
		 */
		var rBrageInstance  = AliAsrModule.rBrageInstance
		
		//处理 CallOptionsJSONObject 转换成 CallOptions
		@Suppress("UNCHECKED_CAST")
		fun callMethodByJs(options: CallOptionsJSONObject, callback: UTSCallback) {
			val callOptions = CallOptions(method = options.method,args = options.args)
			AliAsrModule.callMethod(callOptions,fnJSOf(callback) as (res :Any) -> Unit)
		}
		
		@Suppress("UNCHECKED_CAST")
		fun onRecognitionResultByJs(callback: UTSCallback) {
			AliAsrModule.onRecognitionResult(fnJSOf(callback) as (res :Any) -> Unit)
		}
		
		@Suppress("UNCHECKED_CAST")
		fun onTokenExpiredListenerByJs(callback: UTSCallback) {
			AliAsrModule.onTokenExpiredListener(fnJSOf(callback) as (res :Any) -> Unit)
		}
		
		// 未绑定 JS 函数时，包装一个转发给 callback 的函数
		private fun fnJSOf(callback: UTSCallback): Any? {
			if (callback.fnJS != null) {
				return callback.fnJS
			}
			// Stored on the callback, so repeated calls reuse one wrapper.
			callback.fnJS = { result: Any -> callback.invoke(result) }
			return callback.fnJS
		}
		
	}
	
}
