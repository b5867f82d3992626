/*
 * Drives the RTC engine, RTC channel and speech-recognition modules the way a page script would,
 * each call wrapped as a method name plus arguments in a CallOptionsJSONObject. Each JsPage points
 * UTSAndroid at a freshly built Robolectric activity, so modules looking up the app context or
 * activity find one.
 */
package uts.sdk.modules.dywRtcAsr

import android.app.Activity
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import org.robolectric.Robolectric

/** What a page does: calls the modules' entry points and keeps the events its listeners get. */
class JsPage {
    val events = ArrayList<Pair<String, UTSJSONObject>>()

    init {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.appContext = activity.application
        UTSAndroid.uniActivity = activity
    }

    private fun options(method: String, args: Array<out Pair<String, Any?>>) =
        CallOptionsJSONObject().apply { this.method = method; this.args = _uO(*args) }

    /**
     * Returns whatever the callback received before call returned; an answer delivered later is
     * lost and the result is null.
     */
    private fun invoke(call: (CallOptionsJSONObject, UTSCallback) -> Unit, method: String, args: Array<out Pair<String, Any?>>): Any? {
        var result: Any? = null
        call(options(method, args), UTSCallback { result = it[0] })
        return result
    }

    fun engine(method: String, vararg args: Pair<String, Any?>) = invoke(AgoraRtcEngineModuleByJs::callMethodByJs, method, args)
    fun channel(method: String, vararg args: Pair<String, Any?>) = invoke(AgoraRtcChannelModuleByJs::callMethodByJs, method, args)
    fun asr(method: String, vararg args: Pair<String, Any?>) = invoke(AliAsrModuleByJs::callMethodByJs, method, args)

    /**
     * Records the listener name with each payload so tests can check both event order and fields.
     */
    fun listen(name: String) = RtcEngineEventModuleByJs.addEventListenerByJs(name, UTSCallback { events.add(name to it[0] as UTSJSONObject) })

    /** A failure's code and message, or null for a success. */
    fun failure(result: Any?) = (result as? UTSJSONObject)?.let { it["code"] to it["message"] }
}
