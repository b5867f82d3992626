// Stand-in for the Alibaba NUI speech SDK (com.alibaba.idst.nui: a native library for Android
// devices, not served by Maven Central), a recognition service. initialize refuses a missing or
// empty app_key; startDialog opens the audio and pulls it through onNuiNeedAudioData on its own
// thread until stopDialog closes it. It recognises nothing itself: the example or a test hands it
// the service's reply (reply, replyError), which reaches the callback as the SDK's event.
package com.alibaba.idst.nui

import java.io.ByteArrayOutputStream
import org.json.JSONObject

class NativeNui {
    private var callback: INativeNuiCallback? = null
    private var initialized = false
    private var dialog: Thread? = null
    @Volatile
    private var running = false

    /** The audio that the SDK pulled from the app, in order. */
    val pulledAudio = ByteArrayOutputStream()

    fun initialize(callback: INativeNuiCallback, parameters: String, level: Constants.LogLevel, saveLog: Boolean): Int {
        val appKey = JSONObject(parameters).optString("app_key")
        if (appKey.isEmpty()) return Constants.NuiResultCode.INVALID_PARAMETER
        this.callback = callback
        initialized = true
        active = this
        return Constants.NuiResultCode.SUCCESS
    }

    fun setParams(params: String): Int {
        if (!initialized) return Constants.NuiResultCode.NOT_INITIALIZED
        // Parses only so that malformed JSON throws JSONException; unlike the SDK, nothing here
        // applies the values.
        JSONObject(params)
        return Constants.NuiResultCode.SUCCESS
    }

    fun startDialog(vadMode: Constants.VadMode, dialogParams: String): Int {
        val callback = callback ?: return Constants.NuiResultCode.NOT_INITIALIZED
        if (running) return Constants.NuiResultCode.SUCCESS
        callback.onNuiAudioStateChanged(Constants.AudioState.STATE_OPEN)
        running = true
        dialog = Thread {
            val buffer = ByteArray(640)
            while (running) {
                val read = callback.onNuiNeedAudioData(buffer, buffer.size)
                if (read > 0) synchronized(pulledAudio) { pulledAudio.write(buffer, 0, read) }
            }
        }.apply { start() }
        return Constants.NuiResultCode.SUCCESS
    }

    fun stopDialog(): Int {
        if (!running) return Constants.NuiResultCode.SUCCESS
        running = false
        dialog?.join()
        callback?.onNuiAudioStateChanged(Constants.AudioState.STATE_CLOSE)
        return Constants.NuiResultCode.SUCCESS
    }

    fun release(): Int {
        stopDialog()
        initialized = false
        callback = null
        if (active === this) active = null
        return Constants.NuiResultCode.SUCCESS
    }

    /** The service's recognition reply (its result JSON) for an event such as a partial result or a sentence end. */
    fun reply(event: Constants.NuiEvent, resultJson: String) {
        callback?.onNuiEventCallback(event, 0, 0, null, AsrResult(resultJson))
    }

    /** The service answers an error code. */
    fun replyError(code: Int) {
        callback?.onNuiEventCallback(Constants.NuiEvent.EVENT_ASR_ERROR, code, 0, null, null)
    }

    companion object {
        /** The instance that is initialised now, as the service sees it. */
        @JvmStatic
        var active: NativeNui? = null
            private set
    }
}

class AsrResult(@JvmField val asrResult: String?)

class KwsResult(@JvmField val kws: String?)

interface INativeNuiCallback {
    fun onNuiEventCallback(event: Constants.NuiEvent, resultCode: Int, arg2: Int, kwsResult: KwsResult?, asrResult: AsrResult?)
    fun onNuiNeedAudioData(buffer: ByteArray, len: Int): Int
    fun onNuiAudioStateChanged(state: Constants.AudioState)
    fun onNuiAudioRMSChanged(value: Float)
    fun onNuiVprEventCallback(event: Constants.NuiVprEvent)
    fun onNuiLogTrackCallback(level: Constants.LogLevel, log: String)
}

object Constants {
    object NuiResultCode {
        const val SUCCESS = 0
        const val NOT_INITIALIZED = 240001
        const val INVALID_PARAMETER = 240005
    }

    enum class NuiEvent { EVENT_VAD_START, EVENT_VAD_END, EVENT_ASR_PARTIAL_RESULT, EVENT_ASR_RESULT, EVENT_SENTENCE_START, EVENT_SENTENCE_END, EVENT_ASR_ERROR }
    enum class AudioState { STATE_OPEN, STATE_PAUSE, STATE_CLOSE }
    enum class LogLevel { LOG_LEVEL_VERBOSE, LOG_LEVEL_DEBUG, LOG_LEVEL_INFO, LOG_LEVEL_WARNING, LOG_LEVEL_ERROR, LOG_LEVEL_NONE }
    enum class VadMode { TYPE_P2T, TYPE_VAD, TYPE_KWS }
    enum class NuiVprEvent { VPR_REGISTER_SUCCESS, VPR_REGISTER_FAILED }
}
