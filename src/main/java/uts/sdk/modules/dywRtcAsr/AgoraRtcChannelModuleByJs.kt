/*
 * Adapts JS calls for the channel bridge: copies method and args from a CallOptionsJSONObject into
 * CallOptions, reuses or creates the callback's fnJS, then forwards to
 * AgoraRtcChannelModule.callMethod.
 */
package uts.sdk.modules.dywRtcAsr

import io.dcloud.uts.UTSCallback
import uts.sdk.modules.dywAgoraRtc.AgoraRtcChannelBrage

// 托管类
open class AgoraRtcChannelModuleByJs :AgoraRtcChannelModule(){
	companion object {
		/**
		 * Copied once at companion init, so a later reassignment of
		 * AgoraRtcChannelModule.cBrageInstance is not seen here.
		 */
		var cBrageInstance  = AgoraRtcChannelModule.cBrageInstance
		
		// CallOptionsJSONObject 转换成 CallOptions
		@Suppress("UNCHECKED_CAST")
		fun callMethodByJs(options: CallOptionsJSONObject, callback: UTSCallback) {
			val callOptions = CallOptions(method = options.method,args = options.args)
			// 未绑定 JS 函数时，包装一个转发给 callback 的函数
			val fnJS = if (callback.fnJS != null) callback.fnJS else {
				// Stored on the callback, so later calls reuse this wrapper.
				callback.fnJS = { result: Any -> callback.invoke(result) }
				callback.fnJS
			}
			AgoraRtcChannelModule.callMethod(callOptions,fnJS as (res :Any) -> Unit)
		}
		
		val agoraRtcChannelBrageByJs: AgoraRtcChannelBrage
		get() = AgoraRtcChannelModule.agoraRtcChannelBrage
	}
	
}
