/*
 * Checks the RTC engine module through JsPage against a freshly created engine per test, comparing
 * each call's answer and what the engine recorded under the method name in its calls map. Maps
 * given as arguments are turned into engine option objects, which tests take back out of calls and
 * inspect field by field; events come back through listeners registered with page.listen. create()
 * clears listeners left from earlier tests before creating the engine, and destroy() runs after
 * each test.
 */
package uts.sdk.modules.dywRtcAsr

import io.agora.rtc.BeautyOptions
import io.agora.rtc.ChannelMediaRelayConfiguration
import io.agora.rtc.LiveTranscoding
import io.agora.rtc.RtcEngine
import io.agora.rtc.SpatialAudioParams
import io.agora.rtc.VideoEncoderConfiguration
import io.agora.rtc.WatermarkOptions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RtcEngineModuleTest {
    private lateinit var page: JsPage
    /**
     * The current engine; throws NullPointerException if read after destroy.
     */
    private val engine get() = RtcEngine.instance!!

    /** Calls that answer success, each with what the engine was handed. */
    private fun succeeds(vararg calls: Triple<String, List<Pair<String, Any?>>, List<Any?>>) = calls.forEach { (method, args, handed) ->
        assertEquals(method, "success", page.engine(method, *args.toTypedArray()))
        // The method name is the assertion message, so a mismatch names the call.
        assertEquals(method, handed, engine.calls[method])
    }

    /**
     * handed defaults to the passed values in order; it is given explicitly where the module
     * converts values or adds an argument, such as ints turned into floats or an extra null.
     */
    private fun c(method: String, vararg args: Pair<String, Any?>, handed: List<Any?> = args.map { it.second }) = Triple(method, args.toList(), handed)

    @Before
    fun create() {
        page = JsPage()
        RtcEngineEventModuleByJs.removeAllEventListenersByJs()
        assertEquals("success", page.engine("create", "appId" to "app", "logConfig" to mapOf("filePath" to "/tmp/agora.log")))
    }

    @After
    fun destroy() {
        page.engine("destroy")
    }

    @Test
    fun lifecycle() {
        // Creation itself calls setAppType with 14 and carries logConfig.filePath into the
        // engine's config.
        assertEquals(listOf(14), engine.calls["setAppType"])
        assertEquals("/tmp/agora.log", engine.config.mLogConfig!!.filePath)
        assertEquals(RtcEngine.getSdkVersion(), page.engine("getSdkVersion"))
        assertEquals("not supported", page.engine("getErrorDescription", "error" to 4))
        succeeds(c("setLogFile", "filePath" to "/tmp/a.log"), c("setLogFilter", "filter" to 15), c("setLogFileSize", "fileSizeInKBytes" to 512),
            c("setParameters", "parameters" to "{\"che.audio.x\":1}"))
        // destroy clears RtcEngine.instance, so the engine getter must not be used after it, and
        // the destroy in the After method then runs without an engine.
        assertEquals("success", page.engine("destroy"))
        assertNull(RtcEngine.instance)
    }

    @Test
    fun channel() {
        page.listen("onJoinChannelSuccess")
        page.listen("onLeaveChannel")
        // setClientRole given only a role is handed a null second argument.
        succeeds(c("setChannelProfile", "profile" to 1), c("setClientRole", "role" to 1, handed = listOf(1, null)), c("renewToken", "token" to "t2"))
        assertEquals("success", page.engine("joinChannel", "token" to "t", "channelName" to "room", "optionalUid" to 7))
        assertEquals(listOf("room" to 7), page.events.map { it.second["channel"] to it.second["uid"] })
        assertEquals(3, page.engine("getConnectionState"))
        assertTrue((page.engine("getCallId") as String).startsWith("room-7"))
        // Switching reports a leave followed by a join, giving the four events checked below.
        assertEquals("success", page.engine("switchChannel", "channelName" to "room2"))
        assertEquals("success", page.engine("leaveChannel"))
        assertEquals(listOf("onJoinChannelSuccess", "onLeaveChannel", "onJoinChannelSuccess", "onLeaveChannel"), page.events.map { it.first })

        assertEquals("success", page.engine("joinChannelWithUserAccount", "channelName" to "room", "userAccount" to "ann"))
        // The user-account join gives ann uid 2000, which getUserInfoByUserAccount reports back.
        assertEquals(mapOf("uid" to 2000, "userAccount" to "ann"), page.engine("getUserInfoByUserAccount", "userAccount" to "ann"))
        // Once the onLeaveChannel listener is removed, leaving adds nothing: the five events are
        // the four above plus the second join.
        RtcEngineEventModuleByJs.removeEventListenerByJs("onLeaveChannel")
        page.engine("leaveChannel")
        assertEquals(5, page.events.size)
    }

    @Test
    fun audio() {
        succeeds(c("enableAudio"), c("disableAudio"), c("enableLocalAudio", "enabled" to false), c("muteLocalAudioStream", "muted" to true),
            c("muteRemoteAudioStream", "uid" to 5, "muted" to true), c("muteAllRemoteAudioStreams", "muted" to true),
            c("setDefaultMuteAllRemoteAudioStreams", "muted" to false), c("adjustRecordingSignalVolume", "volume" to 50),
            c("adjustPlaybackSignalVolume", "volume" to 60), c("adjustUserPlaybackSignalVolume", "uid" to 5, "volume" to 70),
            c("setAudioProfile", "profile" to 1, "scenario" to 3), c("enableAudioVolumeIndication", "interval" to 200, "smooth" to 3, "report_vad" to true),
            c("enableInEarMonitoring", "enabled" to true), c("setInEarMonitoringVolume", "volume" to 80))
        // The speakerphone starts off and reads true after setEnableSpeakerphone.
        assertEquals(false, page.engine("isSpeakerphoneEnabled"))
        page.engine("setEnableSpeakerphone", "enabled" to true)
        assertEquals(true, page.engine("isSpeakerphoneEnabled"))
    }

    @Test
    fun videoAndCamera() {
        succeeds(c("enableVideo"), c("startPreview"), c("stopPreview"), c("disableVideo"), c("muteLocalVideoStream", "muted" to true),
            c("setRemoteVideoStreamType", "uid" to 5, "streamType" to 1), c("enableDualStreamMode", "enabled" to true), c("switchCamera"),
            c("setCameraTorchOn", "isOn" to true), c("setCameraExposurePosition", "positionXinView" to 10, "positionYinView" to 20, handed = listOf(10f, 20f)))
        page.engine("setVideoEncoderConfiguration", "config" to mapOf("dimensions" to mapOf("width" to 1280, "height" to 720), "frameRate" to 30))
        val encoder = engine.calls["setVideoEncoderConfiguration"]!![0] as VideoEncoderConfiguration
        assertEquals(listOf(1280, 720, 30), listOf(encoder.dimensions.width, encoder.dimensions.height, encoder.frameRate))
        page.engine("setBeautyEffectOptions", "enabled" to true, "options" to mapOf("lighteningLevel" to 0.7, "smoothnessLevel" to 1))
        val beauty = engine.calls["setBeautyEffectOptions"]!![1] as BeautyOptions
        // Beauty levels become floats, the int smoothnessLevel 1 arriving as 1f.
        assertEquals(listOf(0.7f, 1f), listOf(beauty.lighteningLevel, beauty.smoothnessLevel))
        page.engine("addVideoWatermark", "watermarkUrl" to "/w.png", "options" to mapOf("positionInPortraitMode" to mapOf("x" to 4, "width" to 40)))
        assertEquals(40, (engine.calls["addVideoWatermark"]!![1] as WatermarkOptions).positionInPortraitMode.width)
        // A factor of 20 reaches the engine as 8f, the maximum getCameraMaxZoomFactor reports.
        page.engine("setCameraZoomFactor", "factor" to 20)
        assertEquals(listOf(8f), engine.calls["setCameraZoomFactor"])
        assertEquals(8f, page.engine("getCameraMaxZoomFactor"))
        page.listen("onSnapshotTaken")
        // takeSnapshot reports onSnapshotTaken with the given filePath; single() also proves it
        // fires once.
        assertEquals("success", page.engine("takeSnapshot", "channel" to "room", "uid" to 0, "filePath" to "/tmp/s.jpg"))
        assertEquals("/tmp/s.jpg", page.events.single().second["filePath"])
    }

    @Test
    fun mixingEffectsAndVoice() {
        page.engine("startAudioMixing", "filePath" to "/m.mp3", "loopback" to false, "replace" to false, "cycle" to 1, "startPos" to 500)
        // Positions read back the startPos given: 500 for mixing here and 250 for effect 1 below.
        assertEquals(500, page.engine("getAudioMixingCurrentPosition"))
        page.engine("adjustAudioMixingPlayoutVolume", "volume" to 30)
        // Adjusting playout volume to 30 leaves the publish volume at 100.
        assertEquals(listOf(30, 100), listOf(page.engine("getAudioMixingPlayoutVolume"), page.engine("getAudioMixingPublishVolume")))
        page.engine("playEffect", "soundId" to 1, "filePath" to "/e.mp3", "loopCount" to 0, "pitch" to 1, "pan" to 0, "gain" to 100, "publish" to true, "startPos" to 250)
        assertEquals(250, page.engine("getEffectCurrentPosition", "soundId" to 1))
        page.engine("setEffectsVolume", "volume" to 40)
        // The effects volume reads back as the Double 40.0 although the int 40 was passed.
        assertEquals(40.0, page.engine("getEffectsVolume"))
        // Only sound 1 was played, so unloading soundId 9 fails with code 2.
        assertEquals("2" to "我是错误描述", page.failure(page.engine("unloadEffect", "soundId" to 9)))
        succeeds(c("setLocalVoiceChanger", "voiceChanger" to 1), c("setLocalVoiceReverbPreset", "preset" to 2), c("setLocalVoicePitch", "pitch" to 1.5),
            c("setLocalVoiceEqualization", "bandFrequency" to 3, "bandGain" to -5), c("setVoiceBeautifierPreset", "preset" to 0x01010100),
            c("setAudioEffectParameters", "preset" to 1, "param1" to 2, "param2" to 3), c("enableSpatialAudio", "enabled" to true))
        page.engine("setRemoteUserSpatialAudioParams", "uid" to 3, "params" to mapOf("speakerAzimuth" to 90))
        // The int azimuth 90 arrives in SpatialAudioParams as 90.0.
        assertEquals(90.0, (engine.calls["setRemoteUserSpatialAudioParams"]!![1] as SpatialAudioParams).speakerAzimuth, 0.0)
    }

    @Test
    fun streamingAndRelay() {
        page.engine("setLiveTranscoding", "transcoding" to mapOf("width" to 720, "transcodingUsers" to listOf(mapOf("uid" to 1, "x" to 10), mapOf("uid" to 2))))
        val transcoding = engine.calls["setLiveTranscoding"]!![0] as LiveTranscoding
        // A transcoding user without x gets 0, as uid 2 shows.
        assertEquals(720 to listOf(1 to 10, 2 to 0), transcoding.width to transcoding.users.map { it.uid to it.x })
        page.engine("startChannelMediaRelay", "channelMediaRelayConfiguration" to mapOf("srcInfo" to mapOf("channelName" to "a"),
            "destInfos" to listOf(mapOf("channelName" to "b", "uid" to 5))))
        val relay = engine.calls["startChannelMediaRelay"]!![0] as ChannelMediaRelayConfiguration
        // srcInfo becomes srcChannelInfo, and destInfos are keyed by channelName with their uid,
        // giving b to 5.
        assertEquals("a" to mapOf("b" to 5), relay.srcChannelInfo!!.channelName to relay.destChannelMediaInfos.mapValues { it.value.uid })
        succeeds(c("addPublishStreamUrl", "url" to "rtmp://x/live", "transcodingEnabled" to true), c("removePublishStreamUrl", "url" to "rtmp://x/live"),
            c("stopRtmpStream", "url" to "rtmp://x/live"), c("pauseAllChannelMediaRelay"), c("resumeAllChannelMediaRelay"), c("stopChannelMediaRelay"),
            c("removeInjectStreamUrl", "url" to "rtmp://y"))
        assertEquals("success", page.engine("addInjectStreamUrl", "url" to "rtmp://y", "config" to mapOf("width" to 320)))
    }

    @Test
    fun dataMetadataEncryptionAndTests() {
        assertEquals(1, page.engine("createDataStream", "config" to mapOf("ordered" to true)))
        succeeds(c("sendStreamMessage", "streamId" to 1, "message" to "hi"))
        // Stream 9 was never created, so sending on it fails with code 2.
        assertEquals("2", page.failure(page.engine("sendStreamMessage", "streamId" to 9, "message" to "hi"))!!.first)
        page.listen("onMetadataReceived")
        page.engine("registerMediaMetadataObserver")
        page.engine("setMaxMetadataSize", "size" to 4)
        // With a 4-byte limit the 8-byte too long is refused with code 2; ok fits and is what the
        // observer hands over when asked.
        assertEquals("2", page.failure(page.engine("sendMetadata", "metadata" to "too long"))!!.first)
        assertEquals("success", page.engine("sendMetadata", "metadata" to "ok"))
        val observer = engine.metadataObserver!!
        assertEquals("ok", String(observer.onReadyToSendMetadata(0)!!))
        // Received metadata reaches onMetadataReceived listeners with its bytes decoded into the
        // string buffer.
        observer.onMetadataReceived("hey".toByteArray(), 5, 9)
        assertEquals("hey", page.events.single().second["buffer"])
        page.engine("unregisterMediaMetadataObserver")
        assertNull(engine.metadataObserver)
        succeeds(c("setEncryptionMode", "encryptionMode" to "aes-128-gcm"), c("setEncryptionSecret", "secret" to "s"), c("startEchoTest", "intervalInSeconds" to 10),
            c("stopEchoTest"), c("enableLastmileTest"), c("stopLastmileProbeTest"), c("stopAudioRecording"), c("stopScreenCapture"))
        // Calls taking a config map are checked only for their success answer.
        assertEquals("success", page.engine("enableEncryption", "enabled" to true, "config" to mapOf("encryptionKey" to "k")))
        assertEquals("success", page.engine("startAudioRecording", "config" to mapOf("filePath" to "/r.aac")))
        assertEquals("success", page.engine("startScreenCapture", "parameters" to mapOf("width" to 720)))
    }

    @Test
    fun errors() {
        assertEquals("RTC_METHOD_ERR" to "方法 nope 不存在", page.failure(page.engine("nope")))
        // A string where a number is expected fails as RTC_METHOD_ERR, with the method name in the
        // message prefix.
        val wrongType = page.failure(page.engine("adjustRecordingSignalVolume", "volume" to "loud"))!!
        assertEquals("RTC_METHOD_ERR", wrongType.first)
        assertTrue(wrongType.second.toString().startsWith("调用adjustRecordingSignalVolume方法失败: "))
        // setAudioSessionOperationRestriction fails with code 4 instead of succeeding.
        assertEquals("4", page.failure(page.engine("setAudioSessionOperationRestriction", "restriction" to 1))!!.first)
        page.engine("destroy")
        // After destroy, engine calls answer code 999.
        assertEquals("999" to "我是错误描述", page.failure(page.engine("enableAudio")))
    }
}
