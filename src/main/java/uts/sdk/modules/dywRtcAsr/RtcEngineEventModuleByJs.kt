/*
 * Adapts JS callbacks to the inherited event-listener registry; the removal calls clear listeners
 * by event name only.
 */
package uts.sdk.modules.dywRtcAsr

import io.dcloud.uts.UTSCallback

open class RtcEngineEventModuleByJs : RtcEngineEventModule() {
	companion object {
		public fun addEventListenerByJs(eventName:String, callback: UTSCallback){
			// Reuses the wrapper cached in fnJS, or else creates one that forwards results to
			// invoke and caches it there.
			addEventListener(eventName,(callback.fnJS ?: {result: Any -> 
					callback.invoke(result )
				}.also { callback.fnJS = it }) as (result: Any) -> Unit)
		}		
		public fun removeEventListenerByJs(eventName:String){
			removeEventListener(eventName)
		}		
		public fun removeAllEventListenersByJs(){
			removeAllEventListeners()
		}
	}
}
