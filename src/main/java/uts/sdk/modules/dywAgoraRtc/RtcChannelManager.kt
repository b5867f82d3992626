/*
 * Keeps named RtcChannel objects made from the engine that AgoraRtcEngineBrage.manager holds, so
 * the engine has to be created first. `create` stores each channel under its id. Every later call
 * looks it up through `channel`, and `code` hands the SDK's return code, or null for an unknown
 * id, to the callback. One event handler is shared by all channels, and a MetadataSender per
 * channel id is made on first use and dropped by `destroy`.
 */
package uts.sdk.modules.dywAgoraRtc

import io.agora.rtc.ChannelMediaOptions
import io.agora.rtc.ClientRoleOptions
import io.agora.rtc.Constants
import io.agora.rtc.DataStreamConfig
import io.agora.rtc.EncryptionConfig
import io.agora.rtc.IRtcChannelEventHandler
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.LiveInjectStreamConfig
import io.agora.rtc.RtcChannel

/**
 * Holds the channels that the engine module's engine creates, by id, and runs each JS call on the
 * channel its `channelId` names; every channel event goes to emit under the callback's own name, with
 * the channel's id among the data. An unknown channel id, or no engine, fails through the callback.
 */
class RtcChannelManager(private val emit: (String, Map<String, Any?>?) -> Unit) {
	/**
	 * Calling create twice with the same id replaces the stored channel, so later calls reach only
	 * the newest one.
	 */
	private val channels = HashMap<String, RtcChannel>()
	/**
	 * Senders are kept per channel id across register and unregister, so the queued metadata and
	 * maxSize survive them. Only destroy removes a sender.
	 */
	private val metadata = HashMap<String, MetadataSender>()

	/**
	 * A single handler is attached to every channel. The rtcChannel argument of each callback
	 * tells them apart.
	 */
	private val eventHandler = object : IRtcChannelEventHandler() {
		// This overload shadows the constructor's emit and forwards to it with channelId first.
		// Because mapOf keeps the last value for a key, a data pair with the same key would
		// replace it.
		private fun emit(name: String, channel: RtcChannel, vararg data: Pair<String, Any?>) =
			emit(name, mapOf("channelId" to channel.channelId(), *data))

		override fun onJoinChannelSuccess(rtcChannel: RtcChannel, uid: Int, elapsed: Int) =
			emit("onJoinChannelSuccess", rtcChannel, "uid" to uid, "elapsed" to elapsed)
		// The stats object is flattened into pairs by fromSdkObject, so its fields sit at the top
		// level next to channelId rather than nested.
		override fun onLeaveChannel(rtcChannel: RtcChannel, stats: IRtcEngineEventHandler.RtcStats) =
			emit("onLeaveChannel", rtcChannel, *fromSdkObject(stats).toList().toTypedArray())
		override fun onClientRoleChanged(rtcChannel: RtcChannel, oldRole: Int, newRole: Int) =
			emit("onClientRoleChanged", rtcChannel, "oldRole" to oldRole, "newRole" to newRole)
		override fun onConnectionStateChanged(rtcChannel: RtcChannel, state: Int, reason: Int) =
			emit("onConnectionStateChanged", rtcChannel, "state" to state, "reason" to reason)
		override fun onUserJoined(rtcChannel: RtcChannel, uid: Int, elapsed: Int) =
			emit("onUserJoined", rtcChannel, "uid" to uid, "elapsed" to elapsed)
		override fun onUserOffline(rtcChannel: RtcChannel, uid: Int, reason: Int) =
			emit("onUserOffline", rtcChannel, "uid" to uid, "reason" to reason)
		// The bytes are decoded as UTF-8, which matches how sendStreamMessage encodes the message.
		override fun onStreamMessage(rtcChannel: RtcChannel, uid: Int, streamId: Int, data: ByteArray) =
			emit("onStreamMessage", rtcChannel, "uid" to uid, "streamId" to streamId, "data" to String(data))
	}

	/**
	 * A missing or non-string channelId throws from str's cast. An id that was never created gives
	 * null.
	 */
	private fun channel(params: Map<String, Any?>) = channels[params.str("channelId")]

	/**
	 * getOrPut builds the sender once per id and gives it the channelId as fixed data, so
	 * onMetadataReceived events name their channel.
	 */
	private fun metadataOf(channel: RtcChannel) =
		metadata.getOrPut(channel.channelId()) { MetadataSender(emit, mapOf("channelId" to channel.channelId())) }

	/** Runs a call that answers a return code on the channel named by params. */
	private fun code(params: Map<String, Any?>, callback: Callback, call: (RtcChannel) -> Int) =
		callback.code(channel(params)?.let(call))

	/**
	 * The engine comes from AgoraRtcEngineBrage.manager. It is null when there is no manager or
	 * the engine has not been created yet.
	 */
	fun create(params: Map<String, Any?>, callback: Callback) {
		val channelId = params.str("channelId")
		val channel = AgoraRtcEngineBrage.manager?.rtcEngine?.createRtcChannel(channelId)
		// The handler is set before the channel is stored, so events raised while joining reach
		// emit.
		channel?.setRtcChannelEventHandler(eventHandler)
		channel?.let { channels[channelId] = it }
		// The callback gets ERR_OK only when a channel was made, and null otherwise.
		callback.code(channel?.let { Constants.ERR_OK })
	}

	/**
	 * The metadata sender is dropped even when the id is unknown.
	 */
	fun destroy(params: Map<String, Any?>, callback: Callback) {
		val channelId = params.str("channelId")
		metadata.remove(channelId)
		// The callback gets destroy's code, or null when no channel had that id.
		callback.code(channels.remove(channelId)?.destroy())
	}

	/**
	 * optionalUid defaults to 0 when absent. Without options, toSdkObject returns a default
	 * ChannelMediaOptions.
	 */
	fun joinChannel(params: Map<String, Any?>, callback: Callback) = code(params, callback) {
		it.joinChannel(params["token"] as String?, params["optionalInfo"] as String?, (params["optionalUid"] as Number?)?.toInt() ?: 0,
			toSdkObject(ChannelMediaOptions(), params.map("options")))
	}
	/**
	 * userAccount is required, while token may be null.
	 */
	fun joinChannelWithUserAccount(params: Map<String, Any?>, callback: Callback) = code(params, callback) {
		it.joinChannelWithUserAccount(params["token"] as String?, params.str("userAccount"), toSdkObject(ChannelMediaOptions(), params.map("options")))
	}
	fun leaveChannel(params: Map<String, Any?>, callback: Callback) = code(params, callback) { it.leaveChannel() }
	fun publish(params: Map<String, Any?>, callback: Callback) = code(params, callback) { it.publish() }
	fun unpublish(params: Map<String, Any?>, callback: Callback) = code(params, callback) { it.unpublish() }
	/**
	 * Without options, null is passed to the SDK rather than a default ClientRoleOptions, which
	 * differs from the join calls.
	 */
	fun setClientRole(params: Map<String, Any?>, callback: Callback) = code(params, callback) {
		it.setClientRole(params.int("role"), params.map("options")?.let { options -> toSdkObject(ClientRoleOptions(), options) })
	}
	/**
	 * Unlike code, resolve gets the channel itself, which is null for an unknown id, and hands on
	 * the SDK's value.
	 */
	fun getCallId(params: Map<String, Any?>, callback: Callback) = callback.resolve(channel(params)) { it.getCallId() }
	fun getConnectionState(params: Map<String, Any?>, callback: Callback) = callback.resolve(channel(params)) { it.getConnectionState() }
	fun renewToken(params: Map<String, Any?>, callback: Callback) = code(params, callback) { it.renewToken(params.str("token")) }
	fun setEncryptionMode(params: Map<String, Any?>, callback: Callback) = code(params, callback) { it.setEncryptionMode(params.str("encryptionMode")) }
	fun setEncryptionSecret(params: Map<String, Any?>, callback: Callback) = code(params, callback) { it.setEncryptionSecret(params.str("secret")) }
	/**
	 * A missing config gives a default EncryptionConfig from toSdkObject.
	 */
	fun enableEncryption(params: Map<String, Any?>, callback: Callback) = code(params, callback) {
		it.enableEncryption(params.bool("enabled"), toSdkObject(EncryptionConfig(), params.map("config")))
	}
	fun muteLocalAudioStream(params: Map<String, Any?>, callback: Callback) = code(params, callback) { it.muteLocalAudioStream(params.bool("muted")) }
	fun muteLocalVideoStream(params: Map<String, Any?>, callback: Callback) = code(params, callback) { it.muteLocalVideoStream(params.bool("muted")) }
	fun muteRemoteAudioStream(params: Map<String, Any?>, callback: Callback) =
		code(params, callback) { it.muteRemoteAudioStream(params.int("uid"), params.bool("muted")) }
	fun muteRemoteVideoStream(params: Map<String, Any?>, callback: Callback) =
		code(params, callback) { it.muteRemoteVideoStream(params.int("uid"), params.bool("muted")) }
	fun muteAllRemoteAudioStreams(params: Map<String, Any?>, callback: Callback) = code(params, callback) { it.muteAllRemoteAudioStreams(params.bool("muted")) }
	fun muteAllRemoteVideoStreams(params: Map<String, Any?>, callback: Callback) = code(params, callback) { it.muteAllRemoteVideoStreams(params.bool("muted")) }
	fun setDefaultMuteAllRemoteAudioStreams(params: Map<String, Any?>, callback: Callback) =
		code(params, callback) { it.setDefaultMuteAllRemoteAudioStreams(params.bool("muted")) }
	fun setDefaultMuteAllRemoteVideoStreams(params: Map<String, Any?>, callback: Callback) =
		code(params, callback) { it.setDefaultMuteAllRemoteVideoStreams(params.bool("muted")) }
	fun setRemoteVideoStreamType(params: Map<String, Any?>, callback: Callback) =
		code(params, callback) { it.setRemoteVideoStreamType(params.int("uid"), params.int("streamType")) }
	fun setRemoteDefaultVideoStreamType(params: Map<String, Any?>, callback: Callback) =
		code(params, callback) { it.setRemoteDefaultVideoStreamType(params.int("streamType")) }
	/**
	 * pan and gain are read as doubles, so JS integers such as 1 are widened.
	 */
	fun setRemoteVoicePosition(params: Map<String, Any?>, callback: Callback) =
		code(params, callback) { it.setRemoteVoicePosition(params.int("uid"), params.double("pan"), params.double("gain")) }
	fun setRemoteUserPriority(params: Map<String, Any?>, callback: Callback) =
		code(params, callback) { it.setRemoteUserPriority(params.int("uid"), params.int("userPriority")) }
	fun adjustUserPlaybackSignalVolume(params: Map<String, Any?>, callback: Callback) =
		code(params, callback) { it.adjustUserPlaybackSignalVolume(params.int("uid"), params.int("volume")) }
	fun enableRemoteSuperResolution(params: Map<String, Any?>, callback: Callback) =
		code(params, callback) { it.enableRemoteSuperResolution(params.int("uid"), params.bool("enable")) }
	/**
	 * syncChannelId names another channel for the SDK and is not looked up in `channels`.
	 */
	fun setAVSyncSource(params: Map<String, Any?>, callback: Callback) =
		code(params, callback) { it.setAVSyncSource(params.str("syncChannelId"), params.int("uid")) }

	/**
	 * The call returns the new stream id or a negative code. The `{ it }` lambda is passed to
	 * code, unlike the plain code calls, so that number reaches the callback.
	 */
	fun createDataStream(params: Map<String, Any?>, callback: Callback) =
		callback.code(channel(params)?.createDataStream(toSdkObject(DataStreamConfig(), params.map("config")))) { it }
	/**
	 * The message is encoded as UTF-8. streamId is the value that createDataStream returned for
	 * this channel.
	 */
	fun sendStreamMessage(params: Map<String, Any?>, callback: Callback) =
		code(params, callback) { it.sendStreamMessage(params.int("streamId"), params.str("message").toByteArray()) }

	/**
	 * This registers the channel's own sender, creating it if needed, for the video metadata type.
	 */
	fun registerMediaMetadataObserver(params: Map<String, Any?>, callback: Callback) =
		code(params, callback) { it.registerMediaMetadataObserver(metadataOf(it), Constants.VIDEO_METADATA) }
	/**
	 * Passing null unregisters the observer, but the sender and its queue stay in `metadata` for a
	 * later register.
	 */
	fun unregisterMediaMetadataObserver(params: Map<String, Any?>, callback: Callback) =
		code(params, callback) { it.registerMediaMetadataObserver(null, Constants.VIDEO_METADATA) }
	/**
	 * Only the sender changes, so this works before register and always answers ERR_OK. For
	 * example, after a size of 4, a 5-byte send is refused.
	 */
	fun setMaxMetadataSize(params: Map<String, Any?>, callback: Callback) = code(params, callback) {
		metadataOf(it).maxSize = params.int("size")
		Constants.ERR_OK
	}
	/**
	 * Metadata within the size is queued until the SDK polls for it with a video frame. It is
	 * queued even when no observer is registered.
	 */
	fun sendMetadata(params: Map<String, Any?>, callback: Callback) =
		code(params, callback) { metadataOf(it).send(params.str("metadata").toByteArray()) }

	fun addPublishStreamUrl(params: Map<String, Any?>, callback: Callback) =
		code(params, callback) { it.addPublishStreamUrl(params.str("url"), params.bool("transcodingEnabled")) }
	fun removePublishStreamUrl(params: Map<String, Any?>, callback: Callback) = code(params, callback) { it.removePublishStreamUrl(params.str("url")) }
	/**
	 * liveTranscoding builds the object and adds each entry of transcodingUsers as a user.
	 */
	fun setLiveTranscoding(params: Map<String, Any?>, callback: Callback) =
		code(params, callback) { it.setLiveTranscoding(liveTranscoding(params.map("transcoding"))) }
	fun startRtmpStreamWithoutTranscoding(params: Map<String, Any?>, callback: Callback) =
		code(params, callback) { it.startRtmpStreamWithoutTranscoding(params.str("url")) }
	fun startRtmpStreamWithTranscoding(params: Map<String, Any?>, callback: Callback) =
		code(params, callback) { it.startRtmpStreamWithTranscoding(params.str("url"), liveTranscoding(params.map("transcoding"))) }
	fun updateRtmpTranscoding(params: Map<String, Any?>, callback: Callback) =
		code(params, callback) { it.updateRtmpTranscoding(liveTranscoding(params.map("transcoding"))) }
	fun stopRtmpStream(params: Map<String, Any?>, callback: Callback) = code(params, callback) { it.stopRtmpStream(params.str("url")) }
	fun addInjectStreamUrl(params: Map<String, Any?>, callback: Callback) =
		code(params, callback) { it.addInjectStreamUrl(params.str("url"), toSdkObject(LiveInjectStreamConfig(), params.map("config"))) }
	fun removeInjectStreamUrl(params: Map<String, Any?>, callback: Callback) = code(params, callback) { it.removeInjectStreamUrl(params.str("url")) }
	/**
	 * Each destInfos entry must carry a channelName, because channelMediaRelayConfiguration keys
	 * by it with `!!`.
	 */
	fun startChannelMediaRelay(params: Map<String, Any?>, callback: Callback) = code(params, callback) {
		it.startChannelMediaRelay(channelMediaRelayConfiguration(params.map("channelMediaRelayConfiguration")))
	}
	fun updateChannelMediaRelay(params: Map<String, Any?>, callback: Callback) = code(params, callback) {
		it.updateChannelMediaRelay(channelMediaRelayConfiguration(params.map("channelMediaRelayConfiguration")))
	}
	/**
	 * These three relay calls take no arguments beyond the channelId used for the lookup.
	 */
	fun stopChannelMediaRelay(params: Map<String, Any?>, callback: Callback) = code(params, callback) { it.stopChannelMediaRelay() }
	fun pauseAllChannelMediaRelay(params: Map<String, Any?>, callback: Callback) = code(params, callback) { it.pauseAllChannelMediaRelay() }
	fun resumeAllChannelMediaRelay(params: Map<String, Any?>, callback: Callback) = code(params, callback) { it.resumeAllChannelMediaRelay() }
}
