/*
 * Runs the plugin modules end to end in one JUnit test under Robolectric. `run` sets the host
 * globals first and then runs the RTM, billing, SVGA and RTC steps in a fixed order. `show` blocks
 * on each module's Deferred so that results print in call order. `call` and its three wrappers
 * pack a method name and named arguments into a CallOptionsJSONObject for the RTC and ASR entry
 * points. The main looper is idled by hand wherever a module posts work to it.
 */
package example

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import com.jallavel.snplugin.svga.SvgaComponent
import com.jallavel.snplugin.svga.SvgaProxy
import com.alibaba.idst.nui.Constants
import com.alibaba.idst.nui.NativeNui
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import io.agora.rtc.RtcEngine
import io.dcloud.uts.UTSArray
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts._uO
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.runBlocking
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.dywBilling.GoogleBillingModuleByJs
import uts.sdk.modules.dywRtcAsr.AgoraRtcChannelModuleByJs
import uts.sdk.modules.dywRtcAsr.AgoraRtcEngineModuleByJs
import uts.sdk.modules.dywRtcAsr.AliAsrModuleByJs
import uts.sdk.modules.dywRtcAsr.CallOptionsJSONObject
import uts.sdk.modules.dywRtcAsr.RtcEngineEventModuleByJs
import uts.sdk.modules.dywShengwangRtm.RtmModuleByJs

/**
 * Does the uni-app host's part under Robolectric: sets the app context and the page's activity,
 * then calls each module's start points as a page would, printing every result and event.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    /**
     * The steps share one activity and one set of host globals, so their order here is also the
     * order of side effects between modules.
     */
    @Test
    fun run() {
        // setup() drives the activity through its create, start and resume callbacks, so it is a
        // running activity before any module sees it.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // These two globals are set before any module call in the steps below.
        UTSAndroid.appContext = activity.application
        UTSAndroid.uniActivity = activity
        println("host: app context and activity set")
        rtm()
        billing()
        svga(activity)
        rtc()
    }

    /**
     * runBlocking awaits each Deferred on the test thread, so steps never overlap. A Deferred that
     * completes exceptionally rethrows from await and ends the test.
     */
    private fun <T> show(name: String, result: suspend () -> Deferred<T>) = println("$name -> " + runBlocking { result().await() })

    private fun rtm() {
        // The listener is registered before init and login, so events raised by the later calls
        // can print.
        RtmModuleByJs.onEventByJs("onMessageEvent", UTSCallback { println("rtm event onMessageEvent ${it[0]}") })
        show("rtm initRtm") { RtmModuleByJs.initRtmByJs("example-app", "alice", "token") }
        show("rtm login") { RtmModuleByJs.loginByJs() }
        show("rtm subscribe") { RtmModuleByJs.subscribeByJs("lobby", null) }
        show("rtm publish") { RtmModuleByJs.publishByJs("lobby", "hello", _uO("customType" to "greeting")) }
        show("rtm logout") { RtmModuleByJs.logoutByJs() }
    }

    private fun billing() {
        // The store's catalog: the stand-in sells only what is put here.
        BillingClient.catalog.add(ProductDetails("coins", "inapp", "Coins", "100 coins",
            oneTimePurchaseOfferDetails = ProductDetails.OneTimePurchaseOfferDetails("$0.99", 990000, "USD")))
        // The purchase callback is set before the flow is launched, so the result of that flow has
        // somewhere to go.
        GoogleBillingModuleByJs.setOnPurchaseResultByJs(UTSCallback { println("billing purchase result ${it[0]}") })
        show("billing initialize") { GoogleBillingModuleByJs.initializeByJs() }
        // The list is awaited here rather than through show, because the next step needs its first
        // item, the "coins" product added to the catalog above.
        val products = runBlocking { GoogleBillingModuleByJs.queryProductDetailsByJs(UTSArray<String>().apply { add("coins") }, "inapp").await() }
        println("billing queryProductDetails -> $products")
        // The launch is not awaited. Its work is posted to the main looper and only runs once that
        // looper is idled on the next line.
        GoogleBillingModuleByJs.launchBillingFlowByJs(products[0])
        // Robolectric's main looper runs posted tasks only when told to. Without this idle,
        // queryPurchases would run before the flow had finished.
        shadowOf(Looper.getMainLooper()).idle()
        show("billing queryPurchases") { GoogleBillingModuleByJs.queryPurchasesByJs("inapp") }
    }

    /**
     * Each reply prints the module label, the method name and the first argument the callback
     * receives.
     */
    private fun call(module: String, entry: (CallOptionsJSONObject, UTSCallback) -> Unit, method: String, vararg args: Pair<String, Any?>) =
        entry(CallOptionsJSONObject().apply { this.method = method; this.args = _uO(*args) }, UTSCallback { println("$module $method -> ${it[0]}") })

    private fun engine(method: String, vararg args: Pair<String, Any?>) = call("rtc", AgoraRtcEngineModuleByJs::callMethodByJs, method, *args)
    private fun channel(method: String, vararg args: Pair<String, Any?>) = call("rtc channel", AgoraRtcChannelModuleByJs::callMethodByJs, method, *args)
    private fun speech(method: String, vararg args: Pair<String, Any?>) = call("asr", AliAsrModuleByJs::callMethodByJs, method, *args)

    private fun rtc() {
        // The engine is created first. Engine calls made before it read a null engine, and
        // channels are created from this engine.
        engine("create", "appId" to "example-app")
        RtcEngineEventModuleByJs.addEventListenerByJs("onJoinChannelSuccess", UTSCallback { println("rtc event onJoinChannelSuccess ${it[0]}") })
        // The number 7 reaches the manager as a Number and is read through toInt, so a JS double
        // such as 7.0 works the same.
        engine("joinChannel", "token" to "token", "channelName" to "lobby", "optionalUid" to 7)
        engine("getSdkVersion")
        // The side channel lives only between the engine's join and leave. It is destroyed before
        // the engine is.
        channel("create", "channelId" to "side")
        channel("joinChannel", "channelId" to "side", "token" to "token", "optionalUid" to 7)
        channel("leaveChannel", "channelId" to "side")
        channel("destroy", "channelId" to "side")
        // Speech runs while the engine still exists, because it pushes audio into
        // RtcEngine.instance.
        speech()
        engine("leaveChannel")
        // RtcEngineManager has no function of this name.
        engine("startWarpDrive")
        // The engine is destroyed last, after both the channel and the ASR session are released.
        engine("destroy")
    }

    private fun speech() {
        AliAsrModuleByJs.onRecognitionResultByJs(UTSCallback { println("asr result ${it[0]}") })
        // Recognition is initialised before it is started, and released only after it is stopped.
        speech("initialize", "appKey" to "example-key", "token" to "token", "url" to "wss://localhost/ws/v1")
        speech("startRecognition")
        // The microphone hears 100 ms of PCM (16 kHz mono); the service pulls it in 20 ms frames.
        RtcEngine.instance!!.pushRecordedAudio(ByteArray(3200) { (it % 64).toByte() })
        // The sleep gives the service time to pull the pushed audio. At 3200 bytes in 20 ms frames
        // of 640 bytes, that is five pulls.
        Thread.sleep(500)
        // The `!!` requires that startRecognition has left an active NativeNui instance.
        val service = NativeNui.active!!
        println("asr service pulled ${service.pulledAudio.size()} bytes")
        // This feeds a sentence-end event with a JSON payload back through the service, so the
        // result listener registered above prints it.
        service.reply(Constants.NuiEvent.EVENT_SENTENCE_END, """{"payload":{"index":1,"result":"hello"}}""")
        speech("stopRecognition")
        // Release follows stop, which ends the session that startRecognition opened.
        speech("release")
    }

    private fun svga(activity: Activity) {
        // The proxy gets the application, not the activity, for its startup work.
        SvgaProxy().onCreate(activity.application)
        println("svga proxy started")
        // The host creates the component on a page and sets its props; its events print as they come.
        val page = UniSDKInstance(activity)
        // The component is built on the test's page with a 300 by 300 layout.
        val component = SvgaComponent(page, AbsVContainer<ViewGroup>(), AbsComponentData<Any>(300f, 300f))
        // The file only has to exist at a real path, because that path becomes the component's
        // source prop.
        val file = File(activity.cacheDir, "gift.svga").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        page.setProp(component, "loopCount", 1)
        page.setProp(component, "source", file.path)
        // idleFor advances the looper clock by two seconds, so delayed posts within that span run
        // and the component's events print before the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }
}
