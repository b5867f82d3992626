/*
 * Wraps a single Agora RtcEngine for JS calls. `create` builds the engine with the shared event
 * handler and stores it. Most other calls read `rtcEngine` through `?.`, so before create or after
 * destroy they hand null to the callback; a few static calls and the metadata calls work without
 * an engine. The typed Map readers and the two builders at the top are shared with
 * RtcChannelManager. So is MetadataSender: one instance here serves the engine, and
 * RtcChannelManager keeps one per channel.
 */
package uts.sdk.modules.dywAgoraRtc

import android.content.Context
import io.agora.rtc.AgoraRhythmPlayerConfig
import io.agora.rtc.AudioRecordingConfiguration
import io.agora.rtc.BeautyOptions
import io.agora.rtc.CameraCapturerConfiguration
import io.agora.rtc.ChannelMediaInfo
import io.agora.rtc.ChannelMediaOptions
import io.agora.rtc.ChannelMediaRelayConfiguration
import io.agora.rtc.ClientRoleOptions
import io.agora.rtc.ColorEnhanceOptions
import io.agora.rtc.Constants
import io.agora.rtc.ContentInspectConfig
import io.agora.rtc.DataStreamConfig
import io.agora.rtc.EncryptionConfig
import io.agora.rtc.IMetadataObserver
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.LastmileProbeConfig
import io.agora.rtc.LiveInjectStreamConfig
import io.agora.rtc.LiveTranscoding
import io.agora.rtc.LowLightEnhanceOptions
import io.agora.rtc.RtcEngine
import io.agora.rtc.RtcEngineConfig
import io.agora.rtc.ScreenCaptureParameters
import io.agora.rtc.SpatialAudioParams
import io.agora.rtc.TranscodingUser
import io.agora.rtc.UserInfo
import io.agora.rtc.VideoDenoiserOptions
import io.agora.rtc.VideoEncoderConfiguration
import io.agora.rtc.VirtualBackgroundSource
import io.agora.rtc.WatermarkOptions
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The cast expects a Map already, which is the shape convertNestedJson gives nested JS objects. An
 * absent key gives null, and any other type throws.
 */
@Suppress("UNCHECKED_CAST")
internal fun Map<String, Any?>.map(key: String) = this[key] as Map<String, Any?>?
internal fun Map<String, Any?>.int(key: String) = (this[key] as Number).toInt()
/**
 * This throws on a missing key or a non-number. Conversion from a double such as 0.5 keeps the
 * fraction, while int would truncate 7.9 to 7.
 */
internal fun Map<String, Any?>.float(key: String) = (this[key] as Number).toFloat()
/**
 * This reads any JS number as a double, for volumes, pans, gains and pitches.
 */
internal fun Map<String, Any?>.double(key: String) = (this[key] as Number).toDouble()
/**
 * No default applies: a missing key or a number such as 1 makes the cast throw.
 */
internal fun Map<String, Any?>.bool(key: String) = this[key] as Boolean
/**
 * A missing key throws, so optional strings elsewhere are read with `as String?` instead.
 */
internal fun Map<String, Any?>.str(key: String) = this[key] as String

/** A live transcoding from its map; its `transcodingUsers` are added one by one. */
internal fun liveTranscoding(values: Map<String, Any?>?): LiveTranscoding {
	// transcodingUsers is taken out first so reflection does not try to set the SDK's field to a
	// list of maps. A null map leaves a default LiveTranscoding.
	val transcoding = toSdkObject(LiveTranscoding(), values?.minus("transcodingUsers"))
	(values?.get("transcodingUsers") as List<*>?)?.forEach {
		// Each entry must itself be a map. Any other element throws.
		transcoding.addUser(toSdkObject(TranscodingUser(), it as Map<String, Any?>))
	}
	// The same builder serves the engine's and the channels' transcoding calls.
	return transcoding
}

/** A media relay configuration from `srcInfo` and the list `destInfos`, each a channel's name, token and uid. */
internal fun channelMediaRelayConfiguration(values: Map<String, Any?>?): ChannelMediaRelayConfiguration {
	// A missing configuration gives an empty ChannelMediaRelayConfiguration rather than null.
	val config = ChannelMediaRelayConfiguration()
	// srcInfo is optional. Without it, the source info is never set.
	values?.map("srcInfo")?.let { config.setSrcChannelInfo(toSdkObject(ChannelMediaInfo(), it)) }
	(values?.get("destInfos") as List<*>?)?.forEach {
		// Each destination is filled from its own map by reflection.
		val info = toSdkObject(ChannelMediaInfo(), it as Map<String, Any?>)
		// Destinations are keyed by channelName, and a destination without a name throws here.
		config.setDestChannelInfo(info.channelName!!, info)
	}
	// The same builder serves the engine's and the channels' relay calls.
	return config
}

/**
 * The metadata that JS sends, queued until the engine or a channel asks for it with its next video
 * frame; metadata that arrives goes to emit as onMetadataReceived, with [data] among its fields.
 */
internal class MetadataSender(
	private val emit: (String, Map<String, Any?>?) -> Unit,
	private val data: Map<String, Any?> = emptyMap()
) : IMetadataObserver {
	/**
	 * A concurrent queue lets send and the SDK's poll run from different threads without a lock.
	 */
	private val queue = ConcurrentLinkedQueue<ByteArray>()
	/**
	 * The limit is in bytes and is checked only when send is called, so items already queued are
	 * not checked again after a change.
	 */
	var maxSize = 1024

	/** Queues metadata that is no larger than the max size, answering the SDK's code. */
	fun send(metadata: ByteArray): Int {
		// The check is strict. With a max of 1024, a 1024-byte item is queued and a 1025-byte item
		// gets the negated invalid-argument code.
		if (metadata.size > maxSize) return -Constants.ERR_INVALID_ARGUMENT
		queue.add(metadata)
		return Constants.ERR_OK
	}

	/**
	 * The SDK reads the limit through this method.
	 */
	override fun getMaxMetadataSize() = maxSize
	/**
	 * Each frame request takes at most one queued item, oldest first. An empty queue returns null,
	 * so that frame carries no metadata.
	 */
	override fun onReadyToSendMetadata(timeStampMs: Long): ByteArray? = queue.poll()
	/**
	 * The fixed data comes first, so same-named event fields override it. The buffer is decoded as
	 * UTF-8.
	 */
	override fun onMetadataReceived(buffer: ByteArray, uid: Int, timeStampMs: Long) =
		emit("onMetadataReceived", data + mapOf("buffer" to String(buffer), "uid" to uid, "timeStampMs" to timeStampMs))
}

/**
 * Holds the one RtcEngine and runs each JS call on it; every engine event goes to emit under the
 * callback's own name, its arguments as a map.
 */
class RtcEngineManager(private val emit: (String, Map<String, Any?>?) -> Unit) {
	/**
	 * Only create and destroy write this. RtcChannelManager reads it through
	 * AgoraRtcEngineBrage.manager to create channels.
	 */
	var rtcEngine: RtcEngine? = null
		private set

	/**
	 * The engine's sender carries no fixed data. It outlives destroy and create, so its queue and
	 * maxSize carry over to the next engine.
	 */
	private val metadata = MetadataSender(emit)

	/**
	 * This handler is passed to every engine through RtcEngineConfig in create.
	 */
	private val eventHandler = object : IRtcEngineEventHandler() {
		override fun onWarning(warn: Int) = emit("onWarning", mapOf("warn" to warn))
		override fun onError(err: Int) = emit("onError", mapOf("err" to err))
		override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) =
			emit("onJoinChannelSuccess", mapOf("channel" to channel, "uid" to uid, "elapsed" to elapsed))
		override fun onRejoinChannelSuccess(channel: String, uid: Int, elapsed: Int) =
			emit("onRejoinChannelSuccess", mapOf("channel" to channel, "uid" to uid, "elapsed" to elapsed))
		// The stats fields are flattened into the event's top-level map by fromSdkObject.
		override fun onLeaveChannel(stats: RtcStats) = emit("onLeaveChannel", fromSdkObject(stats))
		override fun onLocalUserRegistered(uid: Int, userAccount: String) =
			emit("onLocalUserRegistered", mapOf("uid" to uid, "userAccount" to userAccount))
		override fun onClientRoleChanged(oldRole: Int, newRole: Int) =
			emit("onClientRoleChanged", mapOf("oldRole" to oldRole, "newRole" to newRole))
		override fun onConnectionStateChanged(state: Int, reason: Int) =
			emit("onConnectionStateChanged", mapOf("state" to state, "reason" to reason))
		override fun onUserJoined(uid: Int, elapsed: Int) = emit("onUserJoined", mapOf("uid" to uid, "elapsed" to elapsed))
		override fun onUserOffline(uid: Int, reason: Int) = emit("onUserOffline", mapOf("uid" to uid, "reason" to reason))
		override fun onTokenPrivilegeWillExpire(token: String) = emit("onTokenPrivilegeWillExpire", mapOf("token" to token))
		// Null data reaches RtcEngineEventManager, which hands the listener an empty object.
		override fun onRequestToken() = emit("onRequestToken", null)
		// The bytes are decoded as UTF-8, matching sendStreamMessage's encoding.
		override fun onStreamMessage(uid: Int, streamId: Int, data: ByteArray) =
			emit("onStreamMessage", mapOf("uid" to uid, "streamId" to streamId, "data" to String(data)))
		// All six arguments are passed through as is, including errCode.
		override fun onSnapshotTaken(channel: String, uid: Int, filePath: String, width: Int, height: Int, errCode: Int) =
			emit("onSnapshotTaken", mapOf("channel" to channel, "uid" to uid, "filePath" to filePath, "width" to width, "height" to height, "errCode" to errCode))
		override fun onChannelMediaRelayStateChanged(state: Int, code: Int) =
			emit("onChannelMediaRelayStateChanged", mapOf("state" to state, "code" to code))
		// The url tells apart several RTMP streams on one engine.
		override fun onRtmpStreamingStateChanged(url: String, state: Int, errCode: Int) =
			emit("onRtmpStreamingStateChanged", mapOf("url" to url, "state" to state, "errCode" to errCode))
	}

	// Lifecycle, logs and parameters
	fun create(params: Map<String, Any?>, callback: Callback) {
		// The config is filled entirely from params, except for the handler.
		val config = RtcEngineConfig().apply {
			// The context must be supplied in params. A missing one fails the non-null cast before
			// the engine is built.
			mContext = params["context"] as Context
			mAppId = params.str("appId")
			// A missing areaCode falls back to the global code.
			mAreaCode = (params["areaCode"] as Number?)?.toInt() ?: Constants.AREA_CODE_GLOB
			mEventHandler = eventHandler
			// Without logConfig, null is set and the SDK keeps its own log defaults.
			mLogConfig = params.map("logConfig")?.let { toSdkObject(RtcEngineConfig.LogConfig(), it) }
		}
		val engine = RtcEngine.create(config)
		// The engine is stored before setAppType runs, so it is kept whatever code that call
		// returns. A second create replaces the stored reference.
		rtcEngine = engine
		// With appType, the callback gets setAppType's code. Without it, the callback gets ERR_OK.
		callback.code((params["appType"] as Number?)?.let { engine.setAppType(it.toInt()) } ?: Constants.ERR_OK)
	}

	/**
	 * The static destroy runs whether or not this manager holds an engine.
	 */
	fun destroy(callback: Callback) {
		RtcEngine.destroy()
		rtcEngine = null
		// The callback gets ERR_OK whatever the state was.
		callback.code(Constants.ERR_OK)
	}

	/**
	 * This static call works without an engine, and its string goes to success rather than code.
	 */
	fun getSdkVersion(callback: Callback) = callback.success(RtcEngine.getSdkVersion())
	/**
	 * The code to describe comes from the error param, and no engine is needed.
	 */
	fun getErrorDescription(params: Map<String, Any?>, callback: Callback) = callback.success(RtcEngine.getErrorDescription(params.int("error")))
	fun setLogFile(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.setLogFile(params.str("filePath")))
	fun setLogFilter(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.setLogFilter(params.int("filter")))
	fun setLogFileSize(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.setLogFileSize(params.int("fileSizeInKBytes")))
	/**
	 * resolve gets the engine, null when there is none, and hands on the SDK's return value.
	 */
	fun uploadLogFile(callback: Callback) = callback.resolve(rtcEngine) { it.uploadLogFile() }
	fun getNativeHandle(callback: Callback) = callback.resolve(rtcEngine) { it.getNativeHandle() }
	fun setParameters(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.setParameters(params.str("parameters")))
	/**
	 * This static call needs no engine, so it can run before create.
	 */
	fun setAgoraLibPath(params: Map<String, Any?>, callback: Callback) = callback.code(RtcEngine.setAgoraLibPath(params.str("path")))
	fun setCloudProxy(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.setCloudProxy(params.int("proxyType")))
	/**
	 * Every entry of ips must be a string or the cast throws. domain may be absent.
	 */
	fun setLocalAccessPoint(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.setLocalAccessPoint((params["ips"] as List<*>).map { it as String }, params["domain"] as String?))
	/**
	 * Like the other toggles, this passes the SDK's code on, or null without an engine.
	 */
	fun enableWebSdkInteroperability(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.enableWebSdkInteroperability(params.bool("enabled")))
	fun enableWirelessAccelerate(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.enableWirelessAccelerate(params.bool("enabled")))
	/**
	 * A missing config gives a default ContentInspectConfig.
	 */
	fun enableContentInspect(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.enableContentInspect(params.bool("enabled"), toSdkObject(ContentInspectConfig(), params.map("config"))))
	/**
	 * All five fields are required, and value is read as an int.
	 */
	fun sendCustomReportMessage(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.sendCustomReportMessage(
		params.str("id"), params.str("category"), params.str("event"), params.str("label"), params.int("value")))
	/**
	 * description is optional, while callId and rating are required.
	 */
	fun rate(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.rate(params.str("callId"), params.int("rating"), params["description"] as String?))
	fun complain(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.complain(params.str("callId"), params["description"] as String?))

	/** iOS only: the Android SDK does not have it. */
	fun setAudioSessionOperationRestriction(params: Map<String, Any?>, callback: Callback) = callback.code(-Constants.ERR_NOT_SUPPORTED)

	// Channel
	fun setChannelProfile(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.setChannelProfile(params.int("profile")))
	/**
	 * Without options, null is passed rather than a default ClientRoleOptions.
	 */
	fun setClientRole(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.setClientRole(params.int("role"), params.map("options")?.let { toSdkObject(ClientRoleOptions(), it) }))
	/**
	 * token and optionalInfo may be null, and optionalUid defaults to 0. Without options,
	 * toSdkObject gives a default ChannelMediaOptions.
	 */
	fun joinChannel(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.joinChannel(
		params["token"] as String?, params.str("channelName"), params["optionalInfo"] as String?,
		(params["optionalUid"] as Number?)?.toInt() ?: 0, toSdkObject(ChannelMediaOptions(), params.map("options"))))
	/**
	 * Unlike the token, channelName and userAccount are required.
	 */
	fun joinChannelWithUserAccount(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.joinChannelWithUserAccount(
		params["token"] as String?, params.str("channelName"), params.str("userAccount"), toSdkObject(ChannelMediaOptions(), params.map("options"))))
	/**
	 * appId is taken from params here, not from the engine's config.
	 */
	fun registerLocalUserAccount(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.registerLocalUserAccount(params.str("appId"), params.str("userAccount")))
	/**
	 * The SDK fills a fresh UserInfo. A negative code answers an empty string, and success answers
	 * the object's fields as a map.
	 */
	fun getUserInfoByUserAccount(params: Map<String, Any?>, callback: Callback) = callback.resolve(rtcEngine) { engine ->
		val info = UserInfo()
		if (engine.getUserInfoByUserAccount(params.str("userAccount"), info) < 0) "" else fromSdkObject(info)
	}
	fun getUserInfoByUid(params: Map<String, Any?>, callback: Callback) = callback.resolve(rtcEngine) { engine ->
		val info = UserInfo()
		// This follows the same rule as the lookup by account, keyed by the int uid.
		if (engine.getUserInfoByUid(params.int("uid"), info) < 0) "" else fromSdkObject(info)
	}
	/**
	 * The token may be null.
	 */
	fun switchChannel(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.switchChannel(params["token"] as String?, params.str("channelName")))
	fun leaveChannel(callback: Callback) = callback.code(rtcEngine?.leaveChannel())
	fun renewToken(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.renewToken(params.str("token")))
	/**
	 * resolve hands on the SDK's state value, not a return code.
	 */
	fun getConnectionState(callback: Callback) = callback.resolve(rtcEngine) { it.getConnectionState() }
	fun getCallId(callback: Callback) = callback.resolve(rtcEngine) { it.getCallId() }
	fun setAVSyncSource(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.setAVSyncSource(params.str("channelId"), params.int("uid")))

	// Audio
	fun enableAudio(callback: Callback) = callback.code(rtcEngine?.enableAudio())
	/**
	 * This is the counterpart of enableAudio, and both answer only a code.
	 */
	fun disableAudio(callback: Callback) = callback.code(rtcEngine?.disableAudio())
	/**
	 * Both profile and scenario are required ints.
	 */
	fun setAudioProfile(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.setAudioProfile(params.int("profile"), params.int("scenario")))
	/**
	 * volume is passed through as an int, with no range check here.
	 */
	fun adjustRecordingSignalVolume(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.adjustRecordingSignalVolume(params.int("volume")))
	fun adjustPlaybackSignalVolume(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.adjustPlaybackSignalVolume(params.int("volume")))
	fun adjustUserPlaybackSignalVolume(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.adjustUserPlaybackSignalVolume(params.int("uid"), params.int("volume")))
	fun enableLocalAudio(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.enableLocalAudio(params.bool("enabled")))
	fun muteLocalAudioStream(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.muteLocalAudioStream(params.bool("muted")))
	fun muteRemoteAudioStream(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.muteRemoteAudioStream(params.int("uid"), params.bool("muted")))
	fun muteAllRemoteAudioStreams(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.muteAllRemoteAudioStreams(params.bool("muted")))
	fun setDefaultMuteAllRemoteAudioStreams(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.setDefaultMuteAllRemoteAudioStreams(params.bool("muted")))
	/**
	 * The key report_vad is read with its underscore, as the JS side sends it.
	 */
	fun enableAudioVolumeIndication(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.enableAudioVolumeIndication(params.int("interval"), params.int("smooth"), params.bool("report_vad")))
	/**
	 * This reads defaultToSpeaker, not enabled.
	 */
	fun setDefaultAudioRoutetoSpeakerphone(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.setDefaultAudioRoutetoSpeakerphone(params.bool("defaultToSpeaker")))
	fun setEnableSpeakerphone(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.setEnableSpeakerphone(params.bool("enabled")))
	/**
	 * resolve hands on the SDK's boolean.
	 */
	fun isSpeakerphoneEnabled(callback: Callback) = callback.resolve(rtcEngine) { it.isSpeakerphoneEnabled() }
	fun enableInEarMonitoring(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.enableInEarMonitoring(params.bool("enabled")))
	/**
	 * volume is passed to the SDK unchecked.
	 */
	fun setInEarMonitoringVolume(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.setInEarMonitoringVolume(params.int("volume")))

	// Video and camera
	fun enableVideo(callback: Callback) = callback.code(rtcEngine?.enableVideo())
	/**
	 * This is the counterpart of enableVideo.
	 */
	fun disableVideo(callback: Callback) = callback.code(rtcEngine?.disableVideo())
	/**
	 * A missing config gives a default VideoEncoderConfiguration.
	 */
	fun setVideoEncoderConfiguration(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.setVideoEncoderConfiguration(toSdkObject(VideoEncoderConfiguration(), params.map("config"))))
	fun startPreview(callback: Callback) = callback.code(rtcEngine?.startPreview())
	fun stopPreview(callback: Callback) = callback.code(rtcEngine?.stopPreview())
	fun enableLocalVideo(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.enableLocalVideo(params.bool("enabled")))
	fun muteLocalVideoStream(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.muteLocalVideoStream(params.bool("muted")))
	fun muteRemoteVideoStream(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.muteRemoteVideoStream(params.int("uid"), params.bool("muted")))
	fun muteAllRemoteVideoStreams(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.muteAllRemoteVideoStreams(params.bool("muted")))
	fun setDefaultMuteAllRemoteVideoStreams(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.setDefaultMuteAllRemoteVideoStreams(params.bool("muted")))
	/**
	 * Without options, toSdkObject gives a default BeautyOptions.
	 */
	fun setBeautyEffectOptions(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.setBeautyEffectOptions(params.bool("enabled"), toSdkObject(BeautyOptions(), params.map("options"))))
	/**
	 * The JS name uses "LowLight" while the SDK method uses "Lowlight".
	 */
	fun setLowLightEnhanceOptions(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.setLowlightEnhanceOptions(params.bool("enabled"), toSdkObject(LowLightEnhanceOptions(), params.map("options"))))
	fun setVideoDenoiserOptions(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.setVideoDenoiserOptions(params.bool("enabled"), toSdkObject(VideoDenoiserOptions(), params.map("options"))))
	fun setColorEnhanceOptions(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.setColorEnhanceOptions(params.bool("enabled"), toSdkObject(ColorEnhanceOptions(), params.map("options"))))
	/**
	 * The map is read from backgroundSource rather than options.
	 */
	fun enableVirtualBackground(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.enableVirtualBackground(params.bool("enabled"), toSdkObject(VirtualBackgroundSource(), params.map("backgroundSource"))))
	fun enableRemoteSuperResolution(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.enableRemoteSuperResolution(params.int("uid"), params.bool("enable")))
	fun enableDualStreamMode(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.enableDualStreamMode(params.bool("enabled")))
	fun setRemoteVideoStreamType(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.setRemoteVideoStreamType(params.int("uid"), params.int("streamType")))
	fun setRemoteDefaultVideoStreamType(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.setRemoteDefaultVideoStreamType(params.int("streamType")))
	fun setLocalPublishFallbackOption(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.setLocalPublishFallbackOption(params.int("option")))
	fun setRemoteSubscribeFallbackOption(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.setRemoteSubscribeFallbackOption(params.int("option")))
	fun setRemoteUserPriority(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.setRemoteUserPriority(params.int("uid"), params.int("userPriority")))
	fun addVideoWatermark(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.addVideoWatermark(params.str("watermarkUrl"), toSdkObject(WatermarkOptions(), params.map("options"))))
	fun clearVideoWatermarks(callback: Callback) = callback.code(rtcEngine?.clearVideoWatermarks())
	/**
	 * The result of the snapshot also arrives later as onSnapshotTaken through the handler.
	 */
	fun takeSnapshot(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.takeSnapshot(params.str("channel"), params.int("uid"), params.str("filePath")))
	fun switchCamera(callback: Callback) = callback.code(rtcEngine?.switchCamera())
	/**
	 * The camera queries use resolve, so the callback gets the SDK's boolean or null engine.
	 */
	fun isCameraZoomSupported(callback: Callback) = callback.resolve(rtcEngine) { it.isCameraZoomSupported() }
	fun isCameraTorchSupported(callback: Callback) = callback.resolve(rtcEngine) { it.isCameraTorchSupported() }
	fun isCameraFocusSupported(callback: Callback) = callback.resolve(rtcEngine) { it.isCameraFocusSupported() }
	fun isCameraExposurePositionSupported(callback: Callback) = callback.resolve(rtcEngine) { it.isCameraExposurePositionSupported() }
	fun isCameraAutoFocusFaceModeSupported(callback: Callback) = callback.resolve(rtcEngine) { it.isCameraAutoFocusFaceModeSupported() }
	/**
	 * This reads a float from the SDK through resolve.
	 */
	fun getCameraMaxZoomFactor(callback: Callback) = callback.resolve(rtcEngine) { it.getCameraMaxZoomFactor() }
	/**
	 * factor is read as a float, so JS integers are widened.
	 */
	fun setCameraZoomFactor(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.setCameraZoomFactor(params.float("factor")))
	fun setCameraFocusPositionInPreview(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.setCameraFocusPositionInPreview(params.float("positionX"), params.float("positionY")))
	/**
	 * This reads the keys positionXinView and positionYinView, unlike the focus call's positionX
	 * and positionY.
	 */
	fun setCameraExposurePosition(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.setCameraExposurePosition(params.float("positionXinView"), params.float("positionYinView")))
	fun setCameraTorchOn(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.setCameraTorchOn(params.bool("isOn")))
	fun setCameraAutoFocusFaceModeEnabled(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.setCameraAutoFocusFaceModeEnabled(params.bool("enabled")))
	fun setCameraCapturerConfiguration(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.setCameraCapturerConfiguration(toSdkObject(CameraCapturerConfiguration(), params.map("config"))))
	/**
	 * This reads enable, not enabled.
	 */
	fun enableFaceDetection(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.enableFaceDetection(params.bool("enable")))

	// Voice effects
	fun setLocalVoicePitch(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.setLocalVoicePitch(params.double("pitch")))
	/**
	 * Both band values are required ints.
	 */
	fun setLocalVoiceEqualization(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.setLocalVoiceEqualization(params.int("bandFrequency"), params.int("bandGain")))
	fun setLocalVoiceReverb(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.setLocalVoiceReverb(params.int("reverbKey"), params.int("value")))
	/**
	 * These preset calls each take one int and answer the SDK's code.
	 */
	fun setLocalVoiceChanger(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.setLocalVoiceChanger(params.int("voiceChanger")))
	fun setLocalVoiceReverbPreset(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.setLocalVoiceReverbPreset(params.int("preset")))
	fun setAudioEffectPreset(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.setAudioEffectPreset(params.int("preset")))
	fun setVoiceBeautifierPreset(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.setVoiceBeautifierPreset(params.int("preset")))
	fun setVoiceConversionPreset(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.setVoiceConversionPreset(params.int("preset")))
	/**
	 * All three values are ints and are passed in order.
	 */
	fun setAudioEffectParameters(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.setAudioEffectParameters(params.int("preset"), params.int("param1"), params.int("param2")))
	fun setVoiceBeautifierParameters(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.setVoiceBeautifierParameters(params.int("preset"), params.int("param1"), params.int("param2")))
	/**
	 * This passes the SDK's code on, or null without an engine.
	 */
	fun enableDeepLearningDenoise(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.enableDeepLearningDenoise(params.bool("enabled")))
	fun enableSoundPositionIndication(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.enableSoundPositionIndication(params.bool("enabled")))
	fun setRemoteVoicePosition(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.setRemoteVoicePosition(params.int("uid"), params.double("pan"), params.double("gain")))
	fun enableSpatialAudio(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.enableSpatialAudio(params.bool("enabled")))
	/**
	 * A missing params map gives a default SpatialAudioParams.
	 */
	fun setRemoteUserSpatialAudioParams(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.setRemoteUserSpatialAudioParams(params.int("uid"), toSdkObject(SpatialAudioParams(), params.map("params"))))
	/**
	 * interval is passed as an int, with no check here.
	 */
	fun enableLocalVoicePitchCallback(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.enableLocalVoicePitchCallback(params.int("interval")))

	// Audio mixing, effects, rhythm player, recording
	fun startAudioMixing(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.startAudioMixing(
		params.str("filePath"), params.bool("loopback"), params.bool("replace"), params.int("cycle"), (params["startPos"] as Number?)?.toInt() ?: 0))
	/**
	 * The mixing controls take no params and answer a code.
	 */
	fun stopAudioMixing(callback: Callback) = callback.code(rtcEngine?.stopAudioMixing())
	fun pauseAudioMixing(callback: Callback) = callback.code(rtcEngine?.pauseAudioMixing())
	fun resumeAudioMixing(callback: Callback) = callback.code(rtcEngine?.resumeAudioMixing())
	/**
	 * volume is passed through unchecked.
	 */
	fun adjustAudioMixingVolume(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.adjustAudioMixingVolume(params.int("volume")))
	fun adjustAudioMixingPlayoutVolume(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.adjustAudioMixingPlayoutVolume(params.int("volume")))
	fun adjustAudioMixingPublishVolume(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.adjustAudioMixingPublishVolume(params.int("volume")))
	/**
	 * The getters pass `{ it }` to code, so the number the SDK returns reaches the callback.
	 */
	fun getAudioMixingPlayoutVolume(callback: Callback) = callback.code(rtcEngine?.getAudioMixingPlayoutVolume()) { it }
	fun getAudioMixingPublishVolume(callback: Callback) = callback.code(rtcEngine?.getAudioMixingPublishVolume()) { it }
	/**
	 * filePath may be null and is passed through as null.
	 */
	fun getAudioMixingDuration(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.getAudioMixingDuration(params["filePath"] as String?)) { it }
	fun getAudioMixingCurrentPosition(callback: Callback) = callback.code(rtcEngine?.getAudioMixingCurrentPosition()) { it }
	/**
	 * pos is read as an int.
	 */
	fun setAudioMixingPosition(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.setAudioMixingPosition(params.int("pos")))
	fun setAudioMixingPitch(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.setAudioMixingPitch(params.int("pitch")))
	fun setAudioMixingPlaybackSpeed(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.setAudioMixingPlaybackSpeed(params.int("speed")))
	/**
	 * Only a code is answered here, with no file info value.
	 */
	fun getAudioFileInfo(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.getAudioFileInfo(params.str("filePath")))
	/**
	 * The effects calls go through the engine's audioEffectManager. A null engine makes every step
	 * of the `?.` chain null.
	 */
	fun getEffectsVolume(callback: Callback) = callback.resolve(rtcEngine) { it.audioEffectManager.effectsVolume }
	fun setEffectsVolume(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.audioEffectManager?.setEffectsVolume(params.double("volume")))
	fun setVolumeOfEffect(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.audioEffectManager?.setVolumeOfEffect(params.int("soundId"), params.double("volume")))
	/**
	 * Only startPos has a default of 0. Every other field is required and throws when missing.
	 */
	fun playEffect(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.audioEffectManager?.playEffect(
		params.int("soundId"), params.str("filePath"), params.int("loopCount"), params.double("pitch"), params.double("pan"),
		params.double("gain"), params.bool("publish"), (params["startPos"] as Number?)?.toInt() ?: 0))
	fun preloadEffect(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.audioEffectManager?.preloadEffect(params.int("soundId"), params.str("filePath")))
	fun unloadEffect(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.audioEffectManager?.unloadEffect(params.int("soundId")))
	fun stopEffect(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.audioEffectManager?.stopEffect(params.int("soundId")))
	fun stopAllEffects(callback: Callback) = callback.code(rtcEngine?.audioEffectManager?.stopAllEffects())
	fun pauseEffect(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.audioEffectManager?.pauseEffect(params.int("soundId")))
	fun pauseAllEffects(callback: Callback) = callback.code(rtcEngine?.audioEffectManager?.pauseAllEffects())
	fun resumeEffect(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.audioEffectManager?.resumeEffect(params.int("soundId")))
	fun resumeAllEffects(callback: Callback) = callback.code(rtcEngine?.audioEffectManager?.resumeAllEffects())
	/**
	 * `{ it }` is passed to code, so the duration number reaches the callback.
	 */
	fun getEffectDuration(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.audioEffectManager?.getEffectDuration(params.str("filePath"))) { it }
	fun setEffectPosition(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.audioEffectManager?.setEffectPosition(params.int("soundId"), params.int("pos")))
	fun getEffectCurrentPosition(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.audioEffectManager?.getEffectCurrentPosition(params.int("soundId"))) { it }
	/**
	 * A missing config gives a default AgoraRhythmPlayerConfig.
	 */
	fun startRhythmPlayer(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.startRhythmPlayer(
		params.str("sound1"), params.str("sound2"), toSdkObject(AgoraRhythmPlayerConfig(), params.map("config"))))
	fun stopRhythmPlayer(callback: Callback) = callback.code(rtcEngine?.stopRhythmPlayer())
	fun configRhythmPlayer(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.configRhythmPlayer(toSdkObject(AgoraRhythmPlayerConfig(), params.map("config"))))
	/**
	 * The configuration is built from the config map.
	 */
	fun startAudioRecording(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.startAudioRecording(toSdkObject(AudioRecordingConfiguration(), params.map("config"))))
	fun stopAudioRecording(callback: Callback) = callback.code(rtcEngine?.stopAudioRecording())
	/**
	 * This maps to the SDK's overload that takes a file path and quality, while both stop calls
	 * below end with stopAudioRecording.
	 */
	fun startRecording(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.startAudioRecording(params.str("filePath"), params.int("quality")))
	fun stopRecording(callback: Callback) = callback.code(rtcEngine?.stopAudioRecording())

	// Tests of the network and the devices
	fun startEchoTest(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.startEchoTest(params.int("intervalInSeconds")))
	/**
	 * This is the counterpart of startEchoTest.
	 */
	fun stopEchoTest(callback: Callback) = callback.code(rtcEngine?.stopEchoTest())
	fun enableLastmileTest(callback: Callback) = callback.code(rtcEngine?.enableLastmileTest())
	fun disableLastmileTest(callback: Callback) = callback.code(rtcEngine?.disableLastmileTest())
	/**
	 * A missing config gives a default LastmileProbeConfig.
	 */
	fun startLastmileProbeTest(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.startLastmileProbeTest(toSdkObject(LastmileProbeConfig(), params.map("config"))))
	fun stopLastmileProbeTest(callback: Callback) = callback.code(rtcEngine?.stopLastmileProbeTest())

	// Data streams, metadata and encryption
	fun createDataStream(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.createDataStream(toSdkObject(DataStreamConfig(), params.map("config")))) { it }
	/**
	 * The message is encoded as UTF-8, matching the decoding in onStreamMessage.
	 */
	fun sendStreamMessage(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.sendStreamMessage(params.int("streamId"), params.str("message").toByteArray()))
	/**
	 * This registers the engine's shared sender for the video metadata type.
	 */
	fun registerMediaMetadataObserver(callback: Callback) =
		callback.code(rtcEngine?.registerMediaMetadataObserver(metadata, Constants.VIDEO_METADATA))
	/**
	 * Passing null unregisters, while the sender keeps its queue for a later register.
	 */
	fun unregisterMediaMetadataObserver(callback: Callback) =
		callback.code(rtcEngine?.registerMediaMetadataObserver(null, Constants.VIDEO_METADATA))
	/**
	 * This needs no engine and always answers ERR_OK. Send then checks against the new size.
	 */
	fun setMaxMetadataSize(params: Map<String, Any?>, callback: Callback) {
		metadata.maxSize = params.int("size")
		callback.code(Constants.ERR_OK)
	}
	/**
	 * This queues or refuses by size even with no engine or observer, and the item waits in the
	 * queue until a frame asks for it.
	 */
	fun sendMetadata(params: Map<String, Any?>, callback: Callback) = callback.code(metadata.send(params.str("metadata").toByteArray()))
	fun setEncryptionMode(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.setEncryptionMode(params.str("encryptionMode")))
	fun setEncryptionSecret(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.setEncryptionSecret(params.str("secret")))
	/**
	 * A missing config gives a default EncryptionConfig.
	 */
	fun enableEncryption(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.enableEncryption(params.bool("enabled"), toSdkObject(EncryptionConfig(), params.map("config"))))

	// Streaming and relay
	fun setLiveTranscoding(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.setLiveTranscoding(liveTranscoding(params.map("transcoding"))))
	/**
	 * transcodingEnabled is a required boolean.
	 */
	fun addPublishStreamUrl(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.addPublishStreamUrl(params.str("url"), params.bool("transcodingEnabled")))
	fun removePublishStreamUrl(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.removePublishStreamUrl(params.str("url")))
	/**
	 * liveTranscoding builds the users list from the map.
	 */
	fun updateRtmpTranscoding(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.updateRtmpTranscoding(liveTranscoding(params.map("transcoding"))))
	fun stopRtmpStream(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.stopRtmpStream(params.str("url")))
	fun addInjectStreamUrl(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.addInjectStreamUrl(params.str("url"), toSdkObject(LiveInjectStreamConfig(), params.map("config"))))
	fun removeInjectStreamUrl(params: Map<String, Any?>, callback: Callback) = callback.code(rtcEngine?.removeInjectStreamUrl(params.str("url")))
	/**
	 * Destinations are built by channelMediaRelayConfiguration, which requires a channelName for
	 * each.
	 */
	fun startChannelMediaRelay(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.startChannelMediaRelay(channelMediaRelayConfiguration(params.map("channelMediaRelayConfiguration"))))
	fun updateChannelMediaRelay(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.updateChannelMediaRelay(channelMediaRelayConfiguration(params.map("channelMediaRelayConfiguration"))))
	fun stopChannelMediaRelay(callback: Callback) = callback.code(rtcEngine?.stopChannelMediaRelay())
	fun pauseAllChannelMediaRelay(callback: Callback) = callback.code(rtcEngine?.pauseAllChannelMediaRelay())
	fun resumeAllChannelMediaRelay(callback: Callback) = callback.code(rtcEngine?.resumeAllChannelMediaRelay())

	// Screen capture
	fun startScreenCapture(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.startScreenCapture(toSdkObject(ScreenCaptureParameters(), params.map("parameters"))))
	/**
	 * A missing parameters map gives a default ScreenCaptureParameters.
	 */
	fun updateScreenCaptureParameters(params: Map<String, Any?>, callback: Callback) =
		callback.code(rtcEngine?.updateScreenCaptureParameters(toSdkObject(ScreenCaptureParameters(), params.map("parameters"))))
	/**
	 * This takes no params and answers the SDK's code, or null without an engine.
	 */
	fun stopScreenCapture(callback: Callback) = callback.code(rtcEngine?.stopScreenCapture())
}
