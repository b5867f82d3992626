/*
 * Forwards calls to one shared AgoraRtcEngineBrage; AliAsrModule builds its ASR bridge on this
 * bridge's rtcManager.rtcEngine.
 */
package uts.sdk.modules.dywRtcAsr

import uts.sdk.modules.dywAgoraRtc.AgoraRtcEngineBrage

open class AgoraRtcEngineModule {
	
	companion object {
		/**
		 * Reassignment shows through agoraRtcEngineBrage.
		 */
		var aBrageInstance  = AgoraRtcEngineBrage()
		
		fun callMethod(options: CallOptions, callback: (res :Any) -> Unit) {
			aBrageInstance.callMethod(options.method, options.args, callback)
		}
		
		val agoraRtcEngineBrage: AgoraRtcEngineBrage
			get() = aBrageInstance
	}
	
}
