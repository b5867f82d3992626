package example

import android.app.Activity
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts._uO
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import uts.sdk.modules.dywShengwangRtm.RtmModuleByJs

/**
 * Does the uni-app host's part under Robolectric: sets the app context and the page's activity,
 * then calls each module's start points as a page would, printing every result and event.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.appContext = activity.application
        UTSAndroid.uniActivity = activity
        println("host: app context and activity set")
        rtm()
    }

    private fun show(name: String, result: suspend () -> Deferred<Any?>) = println("$name -> " + runBlocking { result().await() })

    private fun rtm() {
        RtmModuleByJs.onEventByJs("onMessageEvent", UTSCallback { println("rtm event onMessageEvent ${it[0]}") })
        show("rtm initRtm") { RtmModuleByJs.initRtmByJs("example-app", "alice", "token") }
        show("rtm login") { RtmModuleByJs.loginByJs() }
        show("rtm subscribe") { RtmModuleByJs.subscribeByJs("lobby", null) }
        show("rtm publish") { RtmModuleByJs.publishByJs("lobby", "hello", _uO("customType" to "greeting")) }
        show("rtm logout") { RtmModuleByJs.logoutByJs() }
    }
}
