/*
 * Drives the ASR bridge: one AliAsrBrage built on the engine bridge's rtcEngine takes method
 * calls, while recognition-result and token-expiry listeners are handed to RtcAsrManager.
 */
package uts.sdk.modules.dywRtcAsr

import uts.sdk.modules.dywAgoraRtc.AliAsrBrage
import uts.sdk.modules.dywAgoraRtc.RtcAsrManager

open class AliAsrModule {
	
	companion object {
		/**
		 * Built on first companion access, which also initializes AgoraRtcEngineModule's bridge
		 * first.
		 */
		var rBrageInstance  = AliAsrBrage(rtcEngine =  AgoraRtcEngineModule.agoraRtcEngineBrage.rtcManager.rtcEngine)
		
		//调用方法
		fun callMethod(options: CallOptions, callback: (res :Any) -> Unit) {
			rBrageInstance.callMethod(options.method, options.args, callback)
		}
		
		// 监听识别结果
		fun onRecognitionResult(callback: (res :Any) -> Unit) {
			RtcAsrManager.setRecognitionListener(callback)
		}
		
		//监听token过期
		fun onTokenExpiredListener(callback: (res :Any) -> Unit) {
			RtcAsrManager.setTokenExpiredListener(callback)
		}
		
	}
	
}
