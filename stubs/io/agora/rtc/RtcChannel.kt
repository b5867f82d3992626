// Stand-in for the Agora RTC 3.x Android SDK (a native library for Android devices): an extra
// channel that the engine creates. Like the engine's stand-in, it answers the SDK's success code,
// keeps each method's last arguments in `calls`, reads back what its getters report, and fires the
// handler callbacks that join, leave, client role and connection changes cause.
package io.agora.rtc

class RtcChannel internal constructor(private val channelId: String, private val onDestroy: (String) -> Unit) {
    val calls = LinkedHashMap<String, List<Any?>>()
    var metadataObserver: IMetadataObserver? = null
        private set
    private var handler: IRtcChannelEventHandler? = null
    private var joined = false
    private var uid = 0
    private var role = Constants.CLIENT_ROLE_AUDIENCE
    private var connectionState = Constants.CONNECTION_STATE_DISCONNECTED
    private var callId = ""
    private var streams = 0

    private fun record(name: String, vararg args: Any?): Int {
        calls[name] = args.toList()
        return Constants.ERR_OK
    }

    private fun connection(state: Int, reason: Int) {
        connectionState = state
        handler?.onConnectionStateChanged(this, state, reason)
    }

    fun channelId() = channelId
    fun setRtcChannelEventHandler(handler: IRtcChannelEventHandler?) = record("setRtcChannelEventHandler", handler).also { this.handler = handler }

    /**
     * The stub fires onClientRoleChanged on the caller's thread, before returning, and only while
     * joined with a changed role, while the SDK delivers its callbacks later on its own thread.
     */
    fun setClientRole(role: Int, options: ClientRoleOptions? = null): Int {
        val old = this.role
        this.role = role
        if (joined && old != role) handler?.onClientRoleChanged(this, old, role)
        return record("setClientRole", role, options?.audienceLatencyLevel)
    }

    /**
     * Every callback here runs on the caller's thread before the method returns, while the SDK
     * reports them later on its own thread. A zero uid becomes 1000 plus the low 16 bits of the
     * channel id's hash, so it falls in 1000..66535, while the SDK has the server assign one.
     */
    fun joinChannel(token: String?, optionalInfo: String?, optionalUid: Int, options: ChannelMediaOptions): Int {
        if (joined) return -Constants.ERR_REFUSED
        connection(Constants.CONNECTION_STATE_CONNECTING, Constants.CONNECTION_CHANGED_CONNECTING)
        joined = true
        uid = if (optionalUid != 0) optionalUid else 1000 + channelId.hashCode().and(0xffff)
        callId = "$channelId-$uid-${System.nanoTime()}"
        record("joinChannel", token, optionalInfo, optionalUid, options)
        connection(Constants.CONNECTION_STATE_CONNECTED, Constants.CONNECTION_CHANGED_JOIN_SUCCESS)
        handler?.onJoinChannelSuccess(this, uid, 0)
        return Constants.ERR_OK
    }

    /**
     * The uid comes from the account's hash as 3000 plus its low 12 bits (3000..7095), while the
     * SDK maps the account to a uid itself. Both joinChannel and joinChannelWithUserAccount are
     * left in calls.
     */
    fun joinChannelWithUserAccount(token: String?, userAccount: String, options: ChannelMediaOptions): Int =
        joinChannel(token, null, 3000 + userAccount.hashCode().and(0xfff), options).also { record("joinChannelWithUserAccount", token, userAccount, options) }

    fun leaveChannel(): Int {
        if (!joined) return Constants.ERR_OK
        joined = false
        handler?.onLeaveChannel(this, IRtcEngineEventHandler.RtcStats())
        connection(Constants.CONNECTION_STATE_DISCONNECTED, Constants.CONNECTION_CHANGED_LEAVE_CHANNEL)
        return record("leaveChannel")
    }

    /**
     * Besides leaving, it removes this channel from the engine's channels map through onDestroy,
     * so the same id can be created again.
     */
    fun destroy(): Int {
        leaveChannel()
        onDestroy(channelId)
        return Constants.ERR_OK
    }

    fun publish() = record("publish")
    fun unpublish() = record("unpublish")
    fun getCallId(): String = callId
    fun getConnectionState() = connectionState
    fun renewToken(token: String) = record("renewToken", token)
    fun setEncryptionSecret(secret: String) = record("setEncryptionSecret", secret)
    fun setEncryptionMode(encryptionMode: String) = record("setEncryptionMode", encryptionMode)
    fun enableEncryption(enabled: Boolean, config: EncryptionConfig) = record("enableEncryption", enabled, config)
    fun setRemoteVoicePosition(uid: Int, pan: Double, gain: Double) = record("setRemoteVoicePosition", uid, pan, gain)
    fun setDefaultMuteAllRemoteAudioStreams(muted: Boolean) = record("setDefaultMuteAllRemoteAudioStreams", muted)
    fun setDefaultMuteAllRemoteVideoStreams(muted: Boolean) = record("setDefaultMuteAllRemoteVideoStreams", muted)
    fun muteAllRemoteAudioStreams(muted: Boolean) = record("muteAllRemoteAudioStreams", muted)
    fun muteRemoteAudioStream(uid: Int, muted: Boolean) = record("muteRemoteAudioStream", uid, muted)
    fun muteAllRemoteVideoStreams(muted: Boolean) = record("muteAllRemoteVideoStreams", muted)
    fun muteRemoteVideoStream(uid: Int, muted: Boolean) = record("muteRemoteVideoStream", uid, muted)
    fun muteLocalAudioStream(muted: Boolean) = record("muteLocalAudioStream", muted)
    fun muteLocalVideoStream(muted: Boolean) = record("muteLocalVideoStream", muted)
    fun setRemoteVideoStreamType(uid: Int, streamType: Int) = record("setRemoteVideoStreamType", uid, streamType)
    fun setRemoteDefaultVideoStreamType(streamType: Int) = record("setRemoteDefaultVideoStreamType", streamType)
    fun setRemoteUserPriority(uid: Int, userPriority: Int) = record("setRemoteUserPriority", uid, userPriority)
    fun enableRemoteSuperResolution(uid: Int, enable: Boolean) = record("enableRemoteSuperResolution", uid, enable)
    fun adjustUserPlaybackSignalVolume(uid: Int, volume: Int) = record("adjustUserPlaybackSignalVolume", uid, volume)
    fun setAVSyncSource(channelId: String, uid: Int) = record("setAVSyncSource", channelId, uid)

    fun createDataStream(config: DataStreamConfig): Int {
        record("createDataStream", config)
        return ++streams
    }

    fun sendStreamMessage(streamId: Int, message: ByteArray) =
        if (streamId in 1..streams) record("sendStreamMessage", streamId, String(message)) else -Constants.ERR_INVALID_ARGUMENT

    fun registerMediaMetadataObserver(observer: IMetadataObserver?, type: Int): Int {
        metadataObserver = observer
        return record("registerMediaMetadataObserver", observer, type)
    }

    fun addPublishStreamUrl(url: String, transcodingEnabled: Boolean) = record("addPublishStreamUrl", url, transcodingEnabled)
    fun removePublishStreamUrl(url: String) = record("removePublishStreamUrl", url)
    fun setLiveTranscoding(transcoding: LiveTranscoding) = record("setLiveTranscoding", transcoding)
    fun startRtmpStreamWithoutTranscoding(url: String) = record("startRtmpStreamWithoutTranscoding", url)
    fun startRtmpStreamWithTranscoding(url: String, transcoding: LiveTranscoding) = record("startRtmpStreamWithTranscoding", url, transcoding)
    fun updateRtmpTranscoding(transcoding: LiveTranscoding) = record("updateRtmpTranscoding", transcoding)
    fun stopRtmpStream(url: String) = record("stopRtmpStream", url)
    fun addInjectStreamUrl(url: String, config: LiveInjectStreamConfig) = record("addInjectStreamUrl", url, config)
    fun removeInjectStreamUrl(url: String) = record("removeInjectStreamUrl", url)
    fun startChannelMediaRelay(config: ChannelMediaRelayConfiguration) = record("startChannelMediaRelay", config)
    fun updateChannelMediaRelay(config: ChannelMediaRelayConfiguration) = record("updateChannelMediaRelay", config)
    fun stopChannelMediaRelay() = record("stopChannelMediaRelay")
    fun pauseAllChannelMediaRelay() = record("pauseAllChannelMediaRelay")
    fun resumeAllChannelMediaRelay() = record("resumeAllChannelMediaRelay")
}

/** A channel's event callbacks that the stand-in fires. */
abstract class IRtcChannelEventHandler {
    open fun onJoinChannelSuccess(rtcChannel: RtcChannel, uid: Int, elapsed: Int) {}
    open fun onLeaveChannel(rtcChannel: RtcChannel, stats: IRtcEngineEventHandler.RtcStats) {}
    open fun onClientRoleChanged(rtcChannel: RtcChannel, oldRole: Int, newRole: Int) {}
    open fun onConnectionStateChanged(rtcChannel: RtcChannel, state: Int, reason: Int) {}
    open fun onUserJoined(rtcChannel: RtcChannel, uid: Int, elapsed: Int) {}
    open fun onUserOffline(rtcChannel: RtcChannel, uid: Int, reason: Int) {}
    open fun onStreamMessage(rtcChannel: RtcChannel, uid: Int, streamId: Int, data: ByteArray) {}
}
