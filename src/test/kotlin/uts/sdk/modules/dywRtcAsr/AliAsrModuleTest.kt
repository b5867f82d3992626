/*
 * Exercises the speech-recognition module through JsPage calls: an RTC engine must exist first,
 * microphone audio is pushed through RtcEngine.instance, and what the recogniser pulled, plus its
 * replies, are read from NativeNui.active. Listeners registered before each test collect
 * recognition results and token-expiry notices, and the release after each test lets the next one
 * initialize again.
 */
package uts.sdk.modules.dywRtcAsr

import android.os.Looper
import com.alibaba.idst.nui.Constants
import com.alibaba.idst.nui.NativeNui
import io.agora.rtc.RtcEngine
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.dywAgoraRtc.AliAsrBrage

@RunWith(RobolectricTestRunner::class)
class AliAsrModuleTest {
    private lateinit var page: JsPage
    private val results = ArrayList<Any>()
    private val expiries = ArrayList<Any>()
    /**
     * Epoch seconds, the unit tokenExpireTime is given in.
     */
    private val now get() = System.currentTimeMillis() / 1000

    private fun initialize(vararg more: Pair<String, Any?>) =
        page.asr("initialize", "appKey" to "key", "token" to "tok", "url" to "wss://asr.test/ws", *more)

    /** What the stand-in service has pulled so far, once it stops changing. */
    private fun pulled(expected: Int): ByteArray {
        val audio = NativeNui.active!!.pulledAudio
        val deadline = System.nanoTime() + 2_000_000_000L
        // Waits at most 2 s for the expected byte count, then 150 ms more so bytes that should not
        // arrive have time to show up; reads lock the buffer because it is filled from another
        // thread.
        while (synchronized(audio) { audio.size() } < expected && System.nanoTime() < deadline) Thread.sleep(10)
        Thread.sleep(150)
        return synchronized(audio) { audio.toByteArray() }
    }

    @Before
    fun createEngineAndListen() {
        page = JsPage()
        // The engine survives between tests, so it is created only when no instance exists yet.
        if (RtcEngine.instance == null) page.engine("create", "appId" to "app")
        AliAsrModuleByJs.onRecognitionResultByJs(UTSCallback { results.add(it[0]!!) })
        AliAsrModuleByJs.onTokenExpiredListenerByJs(UTSCallback { expiries.add(it[0]!!) })
    }

    @After
    fun release() {
        page.asr("release")
    }

    @Test
    fun initializeOnceWithAnEngineAndAnAppKey() {
        var noEngine: Any? = null
        // Built with a null engine, the bridge rejects initialization even though an appKey is
        // given.
        AliAsrBrage(null).callMethod("initialize", _uO("appKey" to "key")) { noEngine = it }
        assertEquals("ASR_INIT_ERROR" to "Invalid or missing RtcEngine", page.failure(noEngine))
        val noKey = page.failure(page.asr("initialize", "token" to "tok"))!!
        assertEquals("240005", noKey.first)
        assertTrue(noKey.second.toString().startsWith("ASR_INIT_ERROR"))
        assertEquals("ASR_INIT_SUCCESS", initialize())
        assertEquals("ASR_INIT_ERROR" to "已初始化，请勿重复初始化", page.failure(initialize()))
    }

    @Test
    fun microphoneFramesReachTheServiceOnlyWhileRecognising() {
        assertEquals("ASR_INIT_ERROR", page.failure(page.asr("startRecognition"))!!.first)
        initialize()
        val microphone = RtcEngine.instance!!
        // This frame precedes startRecognition and must not be pulled, since the check below
        // expects exactly the speech bytes.
        microphone.pushRecordedAudio(ByteArray(640) { 1 })
        assertEquals("asr startDialoga success", page.asr("startRecognition"))
        val speech = ByteArray(3 * 640) { it.toByte() }
        microphone.pushRecordedAudio(speech)
        assertArrayEquals(speech, pulled(speech.size))
        assertEquals("ASR_STOP_SUCCESS", page.asr("stopRecognition"))
        microphone.pushRecordedAudio(ByteArray(640) { 2 })
        // After stopRecognition the extra frame never arrives: pulled waits out its 2 s deadline
        // and still returns only the 1920 speech bytes.
        assertEquals(speech.size, pulled(speech.size + 640).size)
    }

    @Test
    fun repliesAndErrorsReachTheResultListener() {
        initialize()
        page.asr("startRecognition")
        val service = NativeNui.active!!
        service.reply(Constants.NuiEvent.EVENT_ASR_PARTIAL_RESULT, """{"payload":{"index":1,"result":"ni"}}""")
        service.reply(Constants.NuiEvent.EVENT_SENTENCE_END, """{"payload":{"index":1,"result":"ni hao"}}""")
        service.replyError(240068)
        // The numeric index in the payload comes back as the string 1, and the event kind is named
        // partial or sentence.
        assertEquals(listOf(listOf("1", "partial", "ni"), listOf("1", "sentence", "ni hao")),
            results.take(2).map { r -> listOf("index", "type", "text").map { (r as UTSJSONObject)[it] } })
        // Service errors reach the same result listener, as a failure carrying the error number as
        // its code.
        assertEquals("240068" to "ASR_Event_ERROR", page.failure(results[2]))
    }

    @Test
    fun renewTokenNeedsTokenAndExpiryTime() {
        initialize()
        assertEquals("token renew success", page.asr("renewToken", "token" to "t2", "tokenExpireTime" to now + 3600))
        assertEquals("ASR_TOKEN_RENEW_ERROR", page.failure(page.asr("renewToken", "token" to "t3"))!!.first)
        assertEquals("ASR_TOKEN_RENEW_ERROR", page.failure(page.asr("renewToken", "tokenExpireTime" to now + 3600))!!.first)
    }

    @Test
    fun tokenExpiryIsToldBeforeItComes() {
        initialize("tokenExpireTime" to now + 30)
        page.asr("startRecognition")
        // With only 30 s left at start, the expiry notice is sent at once.
        assertEquals(listOf("success"), expiries)
        page.asr("renewToken", "token" to "t2", "tokenExpireTime" to now + 120)
        page.asr("stopRecognition")
        page.asr("startRecognition")
        // The renewed token expires 120 s ahead: no notice within 85 s of looper time, one by 95
        // s, so it comes roughly 25 to 35 s before expiry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(85))
        assertEquals(1, expiries.size)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(2, expiries.size)
        // Released so the next initialize is not refused as a repeat; a token already expired both
        // notifies the listener and fails with ASR_METHOD_ERR.
        page.asr("release")
        val expired = page.failure(initialize("tokenExpireTime" to now - 1))!!
        assertEquals(3, expiries.size)
        assertEquals("ASR_METHOD_ERR", expired.first)
    }

    @Test
    fun stopReleaseAndUnknownNames() {
        initialize()
        page.asr("startRecognition")
        assertEquals("ASR_STOP_SUCCESS", page.asr("stopRecognition"))
        // release answers with the same string as stopRecognition and leaves the module
        // uninitialized, so stopping again fails.
        assertEquals("ASR_STOP_SUCCESS", page.asr("release"))
        assertEquals("ASR_INIT_ERROR", page.failure(page.asr("stopRecognition"))!!.first)
        assertEquals("ASR_INIT_SUCCESS", initialize())
        assertEquals("ASR_METHOD_ERR" to "方法 pause 不存在", page.failure(page.asr("pause")))
    }
}
