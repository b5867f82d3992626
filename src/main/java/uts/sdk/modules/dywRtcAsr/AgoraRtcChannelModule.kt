/*
 * Forwards calls to one shared AgoraRtcChannelBrage, passing the method name, args and callback
 * unchanged.
 */
package uts.sdk.modules.dywRtcAsr

import uts.sdk.modules.dywAgoraRtc.AgoraRtcChannelBrage

open class AgoraRtcChannelModule {
	
	companion object {
		var cBrageInstance:AgoraRtcChannelBrage = AgoraRtcChannelBrage()
		
		fun callMethod(options: CallOptions, callback: (res :Any) -> Unit) {
			cBrageInstance.callMethod(options.method, options.args, callback)
		}
		
		/**
		 * Reads cBrageInstance on each access, so a reassignment shows here.
		 */
		val agoraRtcChannelBrage: AgoraRtcChannelBrage
			get() = cBrageInstance
	}
}
