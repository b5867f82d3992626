/*
 * Adapts JS calls for the engine bridge: copies method and args into CallOptions, reuses or
 * creates the callback's fnJS, then forwards to AgoraRtcEngineModule.callMethod.
 */
package uts.sdk.modules.dywRtcAsr

import io.dcloud.uts.UTSCallback
import uts.sdk.modules.dywAgoraRtc.AgoraRtcEngineBrage

// 托管类
open class AgoraRtcEngineModuleByJs: AgoraRtcEngineModule() {
	companion object {
		/**
		 * Copied once at companion init, so a later reassignment of
		 * AgoraRtcEngineModule.aBrageInstance is not seen here.
		 */
		var aBrageInstance  = AgoraRtcEngineModule.aBrageInstance
		
		//处理 CallOptionsJSONObject 转换成 CallOptions
		@Suppress("UNCHECKED_CAST")
		fun callMethodByJs(options: CallOptionsJSONObject, callback: UTSCallback) {
			val callOptions = CallOptions(method = options.method,args = options.args)
			// 未绑定 JS 函数时，包装一个转发给 callback 的函数
			val fnJS = if (callback.fnJS != null) callback.fnJS else {
				// Stored on the callback, so later calls reuse this wrapper.
				callback.fnJS = { result: Any -> callback.invoke(result) }
				callback.fnJS
			}
			AgoraRtcEngineModule.callMethod(callOptions,fnJS as (res :Any) -> Unit)
		}
		
		val agoraRtcEngineBrageByJs: AgoraRtcEngineBrage
			get() = AgoraRtcEngineModule.agoraRtcEngineBrage
	}
}
