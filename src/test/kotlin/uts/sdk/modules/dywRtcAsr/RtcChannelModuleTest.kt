/*
 * Checks the RTC channel module through JsPage: every test starts with an engine and two channels,
 * a and b, and the calls recorded on channel a show which arguments reached it. Answers are
 * success, a plain value, or a failure object whose code and message JsPage.failure extracts;
 * channel events arrive through listeners registered with page.listen.
 */
package uts.sdk.modules.dywRtcAsr

import io.agora.rtc.ChannelMediaRelayConfiguration
import io.agora.rtc.LiveTranscoding
import io.agora.rtc.RtcChannel
import io.agora.rtc.RtcEngine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RtcChannelModuleTest {
    private lateinit var page: JsPage
    /**
     * Channel a as held in the engine's channel map; its calls map records the arguments each
     * method received.
     */
    private lateinit var a: RtcChannel

    /**
     * Each call targets channel a, and the method name is the assertion message; recorded
     * arguments must equal the passed values in order, so channelId selects the channel without
     * being forwarded.
     */
    private fun succeeds(vararg calls: Pair<String, List<Pair<String, Any?>>>) = calls.forEach { (method, args) ->
        assertEquals(method, "success", page.channel(method, "channelId" to "a", *args.toTypedArray()))
        assertEquals(method, args.map { it.second }, a.calls[method])
    }

    private fun c(method: String, vararg args: Pair<String, Any?>) = method to args.toList()

    @Before
    fun createTwoChannels() {
        page = JsPage()
        // Listener registrations live in the event module, not the page, so earlier ones are
        // removed before the engine is recreated.
        RtcEngineEventModuleByJs.removeAllEventListenersByJs()
        page.engine("create", "appId" to "app")
        assertEquals("success", page.channel("create", "channelId" to "a"))
        assertEquals("success", page.channel("create", "channelId" to "b"))
        a = RtcEngine.instance!!.channels.getValue("a")
    }

    @After
    fun destroy() {
        page.engine("destroy")
    }

    @Test
    fun joinLeaveAndDestroy() {
        page.listen("onJoinChannelSuccess")
        page.listen("onLeaveChannel")
        assertEquals("success", page.channel("joinChannel", "channelId" to "a", "token" to "t", "optionalUid" to 8))
        assertEquals("success", page.channel("joinChannelWithUserAccount", "channelId" to "b", "userAccount" to "ann"))
        // An explicit optionalUid is used as given; a user-account join gets 3000 plus the low 12
        // bits of the account's hashCode, so a uid between 3000 and 7095.
        assertEquals(listOf("a" to 8, "b" to 3000 + "ann".hashCode().and(0xfff)), page.events.map { it.second["channelId"] to it.second["uid"] })
        assertEquals("success", page.channel("leaveChannel", "channelId" to "a"))
        assertEquals("onLeaveChannel" to "a", page.events.last().let { it.first to it.second["channelId"] })
        // Destroying a joined channel also reports onLeaveChannel, and the destroyed channel is
        // then unknown, answering code 999.
        assertEquals("success", page.channel("destroy", "channelId" to "b"))
        assertEquals("onLeaveChannel" to "b", page.events.last().let { it.first to it.second["channelId"] })
        assertEquals("999", page.failure(page.channel("publish", "channelId" to "b"))!!.first)
    }

    @Test
    fun publishingMutingAndRemoteStreams() {
        // setClientRole with null options records null as its second argument, so absent values
        // are forwarded rather than dropped.
        succeeds(c("publish"), c("unpublish"), c("setClientRole", "role" to 1, "options" to null), c("muteLocalAudioStream", "muted" to true),
            c("muteLocalVideoStream", "muted" to true), c("muteRemoteAudioStream", "uid" to 4, "muted" to true),
            c("muteRemoteVideoStream", "uid" to 4, "muted" to false), c("muteAllRemoteAudioStreams", "muted" to true),
            c("muteAllRemoteVideoStreams", "muted" to true), c("setDefaultMuteAllRemoteAudioStreams", "muted" to true),
            c("setDefaultMuteAllRemoteVideoStreams", "muted" to false), c("setRemoteVideoStreamType", "uid" to 4, "streamType" to 1),
            c("setRemoteDefaultVideoStreamType", "streamType" to 0), c("setRemoteVoicePosition", "uid" to 4, "pan" to 0.5, "gain" to 80.0),
            c("setRemoteUserPriority", "uid" to 4, "userPriority" to 50), c("adjustUserPlaybackSignalVolume", "uid" to 4, "volume" to 60),
            c("enableRemoteSuperResolution", "uid" to 4, "enable" to true))
        // syncChannelId names the other channel and is passed on, unlike channelId, which only
        // picks channel a.
        assertEquals("success", page.channel("setAVSyncSource", "channelId" to "a", "syncChannelId" to "b", "uid" to 4))
        assertEquals(listOf("b", 4), a.calls["setAVSyncSource"])
    }

    @Test
    fun dataStreamsAndMetadata() {
        // Answers the new stream id, 1, which sendStreamMessage then uses.
        assertEquals(1, page.channel("createDataStream", "channelId" to "a", "config" to mapOf("ordered" to true)))
        succeeds(c("sendStreamMessage", "streamId" to 1, "message" to "hi"))
        page.channel("registerMediaMetadataObserver", "channelId" to "a")
        page.channel("setMaxMetadataSize", "channelId" to "a", "size" to 3)
        // With a 3-byte limit the 4-byte four is refused with code 2, while abc fits and is what
        // the observer supplies when asked for the next metadata.
        assertEquals("2", page.failure(page.channel("sendMetadata", "channelId" to "a", "metadata" to "four"))!!.first)
        assertEquals("success", page.channel("sendMetadata", "channelId" to "a", "metadata" to "abc"))
        assertEquals("abc", String(a.metadataObserver!!.onReadyToSendMetadata(0)!!))
        page.channel("unregisterMediaMetadataObserver", "channelId" to "a")
        assertNull(a.metadataObserver)
    }

    @Test
    fun encryptionTokenAndReadBack() {
        succeeds(c("setEncryptionMode", "encryptionMode" to "sm4-128-ecb"), c("setEncryptionSecret", "secret" to "s"), c("renewToken", "token" to "t2"))
        assertEquals("success", page.channel("enableEncryption", "channelId" to "a", "enabled" to true, "config" to mapOf("encryptionKey" to "k")))
        // Read before joining it gives 1; after joinChannel with uid 8 it gives 3, and the call id
        // begins with the channel id and that uid.
        assertEquals(1, page.channel("getConnectionState", "channelId" to "a"))
        page.channel("joinChannel", "channelId" to "a", "optionalUid" to 8)
        assertEquals(3, page.channel("getConnectionState", "channelId" to "a"))
        assertTrue((page.channel("getCallId", "channelId" to "a") as String).startsWith("a-8"))
    }

    @Test
    fun streamingAndRelay() {
        val transcoding = mapOf("width" to 640, "transcodingUsers" to listOf(mapOf("uid" to 8)))
        assertEquals("success", page.channel("startRtmpStreamWithTranscoding", "channelId" to "a", "url" to "rtmp://x", "transcoding" to transcoding))
        // The transcoding map is converted to a LiveTranscoding, handed as the second argument
        // after the url, with one user per transcodingUsers entry.
        assertEquals(listOf(8), (a.calls["startRtmpStreamWithTranscoding"]!![1] as LiveTranscoding).users.map { it.uid })
        page.channel("startChannelMediaRelay", "channelId" to "a", "channelMediaRelayConfiguration" to mapOf("destInfos" to listOf(mapOf("channelName" to "c"))))
        // Relay destinations are keyed by their channelName.
        assertEquals(setOf("c"), (a.calls["startChannelMediaRelay"]!![0] as ChannelMediaRelayConfiguration).destChannelMediaInfos.keys)
        succeeds(c("startRtmpStreamWithoutTranscoding", "url" to "rtmp://y"), c("stopRtmpStream", "url" to "rtmp://y"),
            c("addPublishStreamUrl", "url" to "rtmp://z", "transcodingEnabled" to false), c("removePublishStreamUrl", "url" to "rtmp://z"),
            c("removeInjectStreamUrl", "url" to "rtmp://i"), c("pauseAllChannelMediaRelay"), c("resumeAllChannelMediaRelay"), c("stopChannelMediaRelay"))
        for (method in listOf("setLiveTranscoding", "updateRtmpTranscoding")) {
            assertEquals(method, "success", page.channel(method, "channelId" to "a", "transcoding" to transcoding))
        }
        assertEquals("success", page.channel("addInjectStreamUrl", "channelId" to "a", "url" to "rtmp://i", "config" to mapOf("width" to 320)))
        // An empty relay configuration map is still accepted.
        assertEquals("success", page.channel("updateChannelMediaRelay", "channelId" to "a", "channelMediaRelayConfiguration" to mapOf<String, Any>()))
    }

    @Test
    fun errors() {
        assertEquals("RTC_CHANNEL_METHOD_ERR" to "方法 nope 不存在", page.failure(page.channel("nope", "channelId" to "a")))
        // An unknown channel id and any channel call after the engine is destroyed both answer
        // code 999.
        assertEquals("999", page.failure(page.channel("publish", "channelId" to "zzz"))!!.first)
        page.engine("destroy")
        assertEquals("999", page.failure(page.channel("create", "channelId" to "c"))!!.first)
    }
}
