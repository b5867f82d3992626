package uts.sdk.modules.dywAgoraRtc

import io.dcloud.uts.UTSJSONObject

/**
 * The JS listeners of engine and channel events, one per event name; a second listener for the
 * same name replaces the first.
 */
object RtcEngineEventManager {
	private val listeners = HashMap<String, (res: Any) -> Unit>()

	fun addEventListener(eventName: String, callback: (res: Any) -> Unit) {
		// Replaces any listener already set for this name.
		listeners[eventName] = callback
	}

	fun removeEventListener(eventName: String) {
		listeners.remove(eventName)
	}

	fun removeAllEventListeners() {
		listeners.clear()
	}

	/** Hands the event's data to the listener of that name as a JS object; without one it is dropped. */
	fun fireEventCallback(eventName: String, data: Map<String, Any?>?) {
		// Null data reaches the listener as an empty object. A listener that throws throws into
		// the emitter.
		listeners[eventName]?.invoke(UTSJSONObject(data ?: emptyMap()))
	}
}
