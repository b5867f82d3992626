/*
 * Forwards event listener registration and removal by event name to RtcEngineEventManager, adding
 * nothing of its own.
 */
package uts.sdk.modules.dywRtcAsr

import uts.sdk.modules.dywAgoraRtc.RtcEngineEventManager

@Suppress("UNCHECKED_CAST", "USELESS_CAST", "INAPPLICABLE_JVM_NAME", "UNUSED_ANONYMOUS_PARAMETER")
open class RtcEngineEventModule {
	companion object {
		//  监听事件
		fun addEventListener(eventName:String, callback:(res:Any) -> Unit) {
			return RtcEngineEventManager.addEventListener(eventName, callback)
		}
		// 移除监听
		fun removeEventListener(eventName:String) {
			// Removal is keyed only by event name; no callback is passed.
			return RtcEngineEventManager.removeEventListener(eventName)
		}
		// 移除所有事件监听
		fun removeAllEventListeners() {
			return RtcEngineEventManager.removeAllEventListeners()
		}
	}
}
