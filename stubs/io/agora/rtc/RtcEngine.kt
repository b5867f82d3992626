// Stand-in for the Agora RTC 3.x Android SDK (a native library for Android devices, and a cloud
// service): one engine that answers the SDK's success code, keeps the values it is given (`calls`
// holds each method's last arguments) and reads them back, and fires the handler callbacks that
// join, rejoin, leave, client role and connection changes cause. It is also the microphone: PCM that
// the example or a test hands to pushRecordedAudio reaches the registered audio frame observer in
// frames of the size set by setRecordingAudioFrameParameters.
package io.agora.rtc

import io.agora.rtc.IRtcEngineEventHandler.RtcStats
import java.nio.ByteBuffer

class RtcEngine private constructor(val config: RtcEngineConfig) {
    /** Each method's last arguments. */
    val calls = LinkedHashMap<String, List<Any?>>()
    val audioEffectManager = IAudioEffectManager()
    var audioFrameObserver: IAudioFrameObserver? = null
        private set
    var metadataObserver: IMetadataObserver? = null
        private set
    private val handler get() = config.mEventHandler
    private var channel: String? = null
    private var uid = 0
    private var role = Constants.CLIENT_ROLE_AUDIENCE
    private var connectionState = Constants.CONNECTION_STATE_DISCONNECTED
    private var callId = ""
    private var speakerphone = false
    private var zoomFactor = 1f
    private var mixingPlayoutVolume = 100
    private var mixingPublishVolume = 100
    private var mixingPosition = 0
    private var streams = 0
    private var recordBytes = 0
    private val accounts = HashMap<String, Int>()
    /** The channels created and not yet destroyed, by id. */
    val channels = HashMap<String, RtcChannel>()

    /** A channel besides the engine's own; null when one of that id exists. */
    fun createRtcChannel(channelId: String): RtcChannel? {
        if (channelId in channels) return null
        return RtcChannel(channelId) { channels.remove(it) }.also { channels[channelId] = it }
    }

    private fun record(name: String, vararg args: Any?): Int {
        calls[name] = args.toList()
        return Constants.ERR_OK
    }

    private fun connection(state: Int, reason: Int) {
        connectionState = state
        handler?.onConnectionStateChanged(state, reason)
    }

    fun setAppType(appType: Int) = record("setAppType", appType)
    fun setChannelProfile(profile: Int) = record("setChannelProfile", profile)

    fun setClientRole(role: Int, options: ClientRoleOptions? = null): Int {
        val old = this.role
        this.role = role
        if (channel != null && old != role) handler?.onClientRoleChanged(old, role)
        return record("setClientRole", role, options?.audienceLatencyLevel)
    }

    /**
     * Callbacks run synchronously here, while the SDK fires them later on its own thread. A zero
     * uid becomes 1000 plus the low 16 bits of the channel name's hash, while the SDK lets the
     * server assign one.
     */
    fun joinChannel(token: String?, channelName: String, optionalInfo: String?, optionalUid: Int, options: ChannelMediaOptions? = null): Int {
        if (channel != null) return -Constants.ERR_REFUSED
        connection(Constants.CONNECTION_STATE_CONNECTING, Constants.CONNECTION_CHANGED_CONNECTING)
        channel = channelName
        uid = if (optionalUid != 0) optionalUid else 1000 + channelName.hashCode().and(0xffff)
        callId = "$channelName-$uid-${System.nanoTime()}"
        record("joinChannel", token, channelName, optionalInfo, optionalUid, options)
        connection(Constants.CONNECTION_STATE_CONNECTED, Constants.CONNECTION_CHANGED_JOIN_SUCCESS)
        handler?.onJoinChannelSuccess(channelName, uid, 0)
        return Constants.ERR_OK
    }

    /**
     * Accounts get uids 2000, 2001, … in order of first registration, and re-registering keeps the
     * old uid. The SDK asks the server for the uid and reports it later, while this stub reports
     * it at once.
     */
    fun registerLocalUserAccount(appId: String, userAccount: String): Int {
        val id = accounts.getOrPut(userAccount) { 2000 + accounts.size }
        handler?.onLocalUserRegistered(id, userAccount)
        return record("registerLocalUserAccount", appId, userAccount)
    }

    fun joinChannelWithUserAccount(token: String?, channelName: String, userAccount: String, options: ChannelMediaOptions? = null): Int {
        registerLocalUserAccount(config.mAppId ?: "", userAccount)
        return joinChannel(token, channelName, null, accounts.getValue(userAccount), options)
    }

    fun getUserInfoByUserAccount(userAccount: String, userInfo: UserInfo): Int {
        val id = accounts[userAccount] ?: return -Constants.ERR_INVALID_ARGUMENT
        userInfo.uid = id
        userInfo.userAccount = userAccount
        return Constants.ERR_OK
    }

    fun getUserInfoByUid(uid: Int, userInfo: UserInfo): Int {
        val account = accounts.entries.firstOrNull { it.value == uid }?.key ?: return -Constants.ERR_INVALID_ARGUMENT
        return getUserInfoByUserAccount(account, userInfo)
    }

    /**
     * This stub only fires onLeaveChannel, then onJoinChannelSuccess, on the caller's thread. The
     * uid and the connection state stay as they were.
     */
    fun switchChannel(token: String?, channelName: String): Int {
        if (channel == null) return -Constants.ERR_REFUSED
        handler?.onLeaveChannel(RtcStats())
        channel = channelName
        handler?.onJoinChannelSuccess(channelName, uid, 0)
        return record("switchChannel", token, channelName)
    }

    fun leaveChannel(): Int {
        if (channel == null) return Constants.ERR_OK
        channel = null
        handler?.onLeaveChannel(RtcStats())
        connection(Constants.CONNECTION_STATE_DISCONNECTED, Constants.CONNECTION_CHANGED_LEAVE_CHANNEL)
        return record("leaveChannel")
    }

    /** The network drops and comes back: the engine rejoins its channel. */
    fun reconnect() {
        val joined = channel ?: return
        connection(Constants.CONNECTION_STATE_RECONNECTING, Constants.CONNECTION_CHANGED_INTERRUPTED)
        connection(Constants.CONNECTION_STATE_CONNECTED, Constants.CONNECTION_CHANGED_REJOIN_SUCCESS)
        handler?.onRejoinChannelSuccess(joined, uid, 0)
    }

    fun renewToken(token: String) = record("renewToken", token)
    fun getConnectionState() = connectionState
    fun getCallId(): String = callId
    fun rate(callId: String, rating: Int, description: String?) = record("rate", callId, rating, description)
    fun complain(callId: String, description: String?) = record("complain", callId, description)
    fun setLogFile(filePath: String) = record("setLogFile", filePath)
    fun setLogFilter(filter: Int) = record("setLogFilter", filter)
    fun setLogFileSize(fileSizeInKBytes: Int) = record("setLogFileSize", fileSizeInKBytes)
    /**
     * The stub makes this id from the number of recorded methods and uploads nothing, while the
     * SDK returns a request id for a real upload.
     */
    fun uploadLogFile(): String = "log-" + calls.size
    /**
     * The stub gives an identity hash, not a native pointer as the SDK does.
     */
    fun getNativeHandle(): Long = System.identityHashCode(this).toLong()
    fun setParameters(parameters: String) = record("setParameters", parameters)
    fun setCloudProxy(proxyType: Int) = record("setCloudProxy", proxyType)
    fun setLocalAccessPoint(ips: List<String>, domain: String?) = record("setLocalAccessPoint", ips, domain)
    fun enableWebSdkInteroperability(enabled: Boolean) = record("enableWebSdkInteroperability", enabled)
    fun enableWirelessAccelerate(enabled: Boolean) = record("enableWirelessAccelerate", enabled)
    fun enableContentInspect(enabled: Boolean, config: ContentInspectConfig) = record("enableContentInspect", enabled, config)
    fun sendCustomReportMessage(id: String, category: String, event: String, label: String, value: Int) =
        record("sendCustomReportMessage", id, category, event, label, value)
    fun setAVSyncSource(channelId: String, uid: Int) = record("setAVSyncSource", channelId, uid)

    fun enableAudio() = record("enableAudio")
    fun disableAudio() = record("disableAudio")
    fun setAudioProfile(profile: Int, scenario: Int) = record("setAudioProfile", profile, scenario)
    fun adjustRecordingSignalVolume(volume: Int) = record("adjustRecordingSignalVolume", volume)
    fun adjustPlaybackSignalVolume(volume: Int) = record("adjustPlaybackSignalVolume", volume)
    fun adjustUserPlaybackSignalVolume(uid: Int, volume: Int) = record("adjustUserPlaybackSignalVolume", uid, volume)
    fun enableLocalAudio(enabled: Boolean) = record("enableLocalAudio", enabled)
    fun muteLocalAudioStream(muted: Boolean) = record("muteLocalAudioStream", muted)
    fun muteRemoteAudioStream(uid: Int, muted: Boolean) = record("muteRemoteAudioStream", uid, muted)
    fun muteAllRemoteAudioStreams(muted: Boolean) = record("muteAllRemoteAudioStreams", muted)
    fun setDefaultMuteAllRemoteAudioStreams(muted: Boolean) = record("setDefaultMuteAllRemoteAudioStreams", muted)
    fun enableAudioVolumeIndication(interval: Int, smooth: Int, reportVad: Boolean) = record("enableAudioVolumeIndication", interval, smooth, reportVad)
    fun setDefaultAudioRoutetoSpeakerphone(defaultToSpeaker: Boolean) = record("setDefaultAudioRoutetoSpeakerphone", defaultToSpeaker)

    fun setEnableSpeakerphone(enabled: Boolean): Int {
        speakerphone = enabled
        return record("setEnableSpeakerphone", enabled)
    }

    fun isSpeakerphoneEnabled() = speakerphone
    fun enableInEarMonitoring(enabled: Boolean) = record("enableInEarMonitoring", enabled)
    fun setInEarMonitoringVolume(volume: Int) = record("setInEarMonitoringVolume", volume)

    fun enableVideo() = record("enableVideo")
    fun disableVideo() = record("disableVideo")
    fun setVideoEncoderConfiguration(config: VideoEncoderConfiguration) = record("setVideoEncoderConfiguration", config)
    fun startPreview() = record("startPreview")
    fun stopPreview() = record("stopPreview")
    fun enableLocalVideo(enabled: Boolean) = record("enableLocalVideo", enabled)
    fun muteLocalVideoStream(muted: Boolean) = record("muteLocalVideoStream", muted)
    fun muteRemoteVideoStream(uid: Int, muted: Boolean) = record("muteRemoteVideoStream", uid, muted)
    fun muteAllRemoteVideoStreams(muted: Boolean) = record("muteAllRemoteVideoStreams", muted)
    fun setDefaultMuteAllRemoteVideoStreams(muted: Boolean) = record("setDefaultMuteAllRemoteVideoStreams", muted)
    fun setBeautyEffectOptions(enabled: Boolean, options: BeautyOptions) = record("setBeautyEffectOptions", enabled, options)
    fun setLowlightEnhanceOptions(enabled: Boolean, options: LowLightEnhanceOptions) = record("setLowlightEnhanceOptions", enabled, options)
    fun setVideoDenoiserOptions(enabled: Boolean, options: VideoDenoiserOptions) = record("setVideoDenoiserOptions", enabled, options)
    fun setColorEnhanceOptions(enabled: Boolean, options: ColorEnhanceOptions) = record("setColorEnhanceOptions", enabled, options)
    fun enableVirtualBackground(enabled: Boolean, source: VirtualBackgroundSource) = record("enableVirtualBackground", enabled, source)
    fun enableRemoteSuperResolution(uid: Int, enable: Boolean) = record("enableRemoteSuperResolution", uid, enable)
    fun enableDualStreamMode(enabled: Boolean) = record("enableDualStreamMode", enabled)
    fun setRemoteVideoStreamType(uid: Int, streamType: Int) = record("setRemoteVideoStreamType", uid, streamType)
    fun setRemoteDefaultVideoStreamType(streamType: Int) = record("setRemoteDefaultVideoStreamType", streamType)
    fun setLocalPublishFallbackOption(option: Int) = record("setLocalPublishFallbackOption", option)
    fun setRemoteSubscribeFallbackOption(option: Int) = record("setRemoteSubscribeFallbackOption", option)
    fun setRemoteUserPriority(uid: Int, userPriority: Int) = record("setRemoteUserPriority", uid, userPriority)
    fun addVideoWatermark(watermarkUrl: String, options: WatermarkOptions) = record("addVideoWatermark", watermarkUrl, options)
    fun clearVideoWatermarks() = record("clearVideoWatermarks")

    fun takeSnapshot(channel: String, uid: Int, filePath: String): Int {
        handler?.onSnapshotTaken(channel, uid, filePath, 640, 360, 0)
        return record("takeSnapshot", channel, uid, filePath)
    }

    fun switchCamera() = record("switchCamera")
    /**
     * These support checks are fixed at true, while the SDK's answers depend on the device's
     * camera.
     */
    fun isCameraZoomSupported() = true
    fun isCameraTorchSupported() = true
    fun isCameraFocusSupported() = true
    fun isCameraExposurePositionSupported() = true
    fun isCameraAutoFocusFaceModeSupported() = true
    fun getCameraMaxZoomFactor() = 8f

    fun setCameraZoomFactor(factor: Float): Int {
        // The value is clamped to 1..8 before it is stored, so 10f is stored and recorded as 8f.
        zoomFactor = factor.coerceIn(1f, getCameraMaxZoomFactor())
        return record("setCameraZoomFactor", zoomFactor)
    }

    fun setCameraFocusPositionInPreview(positionX: Float, positionY: Float) = record("setCameraFocusPositionInPreview", positionX, positionY)
    fun setCameraExposurePosition(positionXinView: Float, positionYinView: Float) = record("setCameraExposurePosition", positionXinView, positionYinView)
    fun setCameraTorchOn(isOn: Boolean) = record("setCameraTorchOn", isOn)
    fun setCameraAutoFocusFaceModeEnabled(enabled: Boolean) = record("setCameraAutoFocusFaceModeEnabled", enabled)
    fun setCameraCapturerConfiguration(config: CameraCapturerConfiguration) = record("setCameraCapturerConfiguration", config)
    fun enableFaceDetection(enable: Boolean) = record("enableFaceDetection", enable)

    fun setLocalVoicePitch(pitch: Double) = record("setLocalVoicePitch", pitch)
    fun setLocalVoiceEqualization(bandFrequency: Int, bandGain: Int) = record("setLocalVoiceEqualization", bandFrequency, bandGain)
    fun setLocalVoiceReverb(reverbKey: Int, value: Int) = record("setLocalVoiceReverb", reverbKey, value)
    fun setLocalVoiceChanger(voiceChanger: Int) = record("setLocalVoiceChanger", voiceChanger)
    fun setLocalVoiceReverbPreset(preset: Int) = record("setLocalVoiceReverbPreset", preset)
    fun setAudioEffectPreset(preset: Int) = record("setAudioEffectPreset", preset)
    fun setVoiceBeautifierPreset(preset: Int) = record("setVoiceBeautifierPreset", preset)
    fun setVoiceConversionPreset(preset: Int) = record("setVoiceConversionPreset", preset)
    fun setAudioEffectParameters(preset: Int, param1: Int, param2: Int) = record("setAudioEffectParameters", preset, param1, param2)
    fun setVoiceBeautifierParameters(preset: Int, param1: Int, param2: Int) = record("setVoiceBeautifierParameters", preset, param1, param2)
    fun enableDeepLearningDenoise(enabled: Boolean) = record("enableDeepLearningDenoise", enabled)
    fun enableSoundPositionIndication(enabled: Boolean) = record("enableSoundPositionIndication", enabled)
    fun setRemoteVoicePosition(uid: Int, pan: Double, gain: Double) = record("setRemoteVoicePosition", uid, pan, gain)
    fun enableSpatialAudio(enabled: Boolean) = record("enableSpatialAudio", enabled)
    fun setRemoteUserSpatialAudioParams(uid: Int, params: SpatialAudioParams) = record("setRemoteUserSpatialAudioParams", uid, params)
    fun enableLocalVoicePitchCallback(interval: Int) = record("enableLocalVoicePitchCallback", interval)

    /**
     * Nothing is played: only the start position is kept, and getAudioMixingCurrentPosition does
     * not advance from it.
     */
    fun startAudioMixing(filePath: String, loopback: Boolean, replace: Boolean, cycle: Int, startPos: Int): Int {
        mixingPosition = startPos
        return record("startAudioMixing", filePath, loopback, replace, cycle, startPos)
    }

    fun stopAudioMixing() = record("stopAudioMixing")
    fun pauseAudioMixing() = record("pauseAudioMixing")
    fun resumeAudioMixing() = record("resumeAudioMixing")

    fun adjustAudioMixingVolume(volume: Int): Int {
        mixingPlayoutVolume = volume
        mixingPublishVolume = volume
        return record("adjustAudioMixingVolume", volume)
    }

    fun adjustAudioMixingPlayoutVolume(volume: Int): Int {
        mixingPlayoutVolume = volume
        return record("adjustAudioMixingPlayoutVolume", volume)
    }

    fun adjustAudioMixingPublishVolume(volume: Int): Int {
        mixingPublishVolume = volume
        return record("adjustAudioMixingPublishVolume", volume)
    }

    fun getAudioMixingPlayoutVolume() = mixingPlayoutVolume
    fun getAudioMixingPublishVolume() = mixingPublishVolume
    /**
     * The duration is fixed at 60000 ms and is not read from the file as in the SDK. It fails only
     * when no path is given and mixing was never started.
     */
    fun getAudioMixingDuration(filePath: String?) = if (filePath.isNullOrEmpty() && calls["startAudioMixing"] == null) -Constants.ERR_NOT_READY else 60000
    fun getAudioMixingCurrentPosition() = mixingPosition

    fun setAudioMixingPosition(pos: Int): Int {
        mixingPosition = pos
        return record("setAudioMixingPosition", pos)
    }

    fun setAudioMixingPitch(pitch: Int) = record("setAudioMixingPitch", pitch)
    fun setAudioMixingPlaybackSpeed(speed: Int) = record("setAudioMixingPlaybackSpeed", speed)
    fun getAudioFileInfo(filePath: String) = record("getAudioFileInfo", filePath)
    fun startRhythmPlayer(sound1: String, sound2: String, config: AgoraRhythmPlayerConfig) = record("startRhythmPlayer", sound1, sound2, config)
    fun stopRhythmPlayer() = record("stopRhythmPlayer")
    fun configRhythmPlayer(config: AgoraRhythmPlayerConfig) = record("configRhythmPlayer", config)
    fun startAudioRecording(config: AudioRecordingConfiguration) = record("startAudioRecording", config)
    fun startAudioRecording(filePath: String, quality: Int) = record("startAudioRecording", filePath, quality)
    fun stopAudioRecording() = record("stopAudioRecording")

    fun startEchoTest(intervalInSeconds: Int) = record("startEchoTest", intervalInSeconds)
    fun stopEchoTest() = record("stopEchoTest")
    fun enableLastmileTest() = record("enableLastmileTest")
    fun disableLastmileTest() = record("disableLastmileTest")
    fun startLastmileProbeTest(config: LastmileProbeConfig) = record("startLastmileProbeTest", config)
    fun stopLastmileProbeTest() = record("stopLastmileProbeTest")

    fun registerMediaMetadataObserver(observer: IMetadataObserver?, type: Int): Int {
        metadataObserver = observer
        return record("registerMediaMetadataObserver", observer, type)
    }

    fun setLiveTranscoding(transcoding: LiveTranscoding) = record("setLiveTranscoding", transcoding)
    fun addPublishStreamUrl(url: String, transcodingEnabled: Boolean) = record("addPublishStreamUrl", url, transcodingEnabled)
    fun removePublishStreamUrl(url: String) = record("removePublishStreamUrl", url)
    fun updateRtmpTranscoding(transcoding: LiveTranscoding) = record("updateRtmpTranscoding", transcoding)
    fun stopRtmpStream(url: String) = record("stopRtmpStream", url)
    fun addInjectStreamUrl(url: String, config: LiveInjectStreamConfig) = record("addInjectStreamUrl", url, config)
    fun removeInjectStreamUrl(url: String) = record("removeInjectStreamUrl", url)
    fun startChannelMediaRelay(config: ChannelMediaRelayConfiguration) = record("startChannelMediaRelay", config)
    fun updateChannelMediaRelay(config: ChannelMediaRelayConfiguration) = record("updateChannelMediaRelay", config)
    fun stopChannelMediaRelay() = record("stopChannelMediaRelay")
    fun pauseAllChannelMediaRelay() = record("pauseAllChannelMediaRelay")
    fun resumeAllChannelMediaRelay() = record("resumeAllChannelMediaRelay")

    fun createDataStream(config: DataStreamConfig): Int {
        record("createDataStream", config)
        return ++streams
    }

    fun sendStreamMessage(streamId: Int, message: ByteArray) =
        if (streamId in 1..streams) record("sendStreamMessage", streamId, String(message)) else -Constants.ERR_INVALID_ARGUMENT

    fun setEncryptionMode(encryptionMode: String) = record("setEncryptionMode", encryptionMode)
    fun setEncryptionSecret(secret: String) = record("setEncryptionSecret", secret)
    fun enableEncryption(enabled: Boolean, config: EncryptionConfig) = record("enableEncryption", enabled, config)
    fun startScreenCapture(parameters: ScreenCaptureParameters) = record("startScreenCapture", parameters)
    fun updateScreenCaptureParameters(parameters: ScreenCaptureParameters) = record("updateScreenCaptureParameters", parameters)
    fun stopScreenCapture() = record("stopScreenCapture")

    /**
     * The observer gets onRecordFrame only from pushRecordedAudio. The stub never calls any of its
     * other callbacks, and the call is not kept in calls.
     */
    fun registerAudioFrameObserver(observer: IAudioFrameObserver?): Int {
        audioFrameObserver = observer
        return Constants.ERR_OK
    }

    fun setRecordingAudioFrameParameters(sampleRate: Int, channel: Int, mode: Int, samplesPerCall: Int): Int {
        // Two bytes per sample are assumed: 441 samples per call on 2 channels give frames of 1764
        // bytes.
        recordBytes = samplesPerCall * channel * 2
        return record("setRecordingAudioFrameParameters", sampleRate, channel, mode, samplesPerCall)
    }

    /** The microphone captures this PCM: whole frames reach the registered observer's onRecordFrame. */
    fun pushRecordedAudio(pcm: ByteArray) {
        val observer = audioFrameObserver ?: return
        val params = calls["setRecordingAudioFrameParameters"] ?: return
        // Only whole frames are delivered. 4000 bytes with 1764-byte frames give starts 0 and
        // 1764, and the last 472 bytes are dropped.
        for (start in 0..pcm.size - recordBytes step recordBytes) {
            val frame = ByteBuffer.wrap(pcm.copyOfRange(start, start + recordBytes))
            // The frame's values come back from the recorded arguments: samplesPerCall, then
            // channels, then the sample rate.
            observer.onRecordFrame(AudioFrame(frame, params[3] as Int, 2, params[1] as Int, params[0] as Int))
        }
    }

    companion object {
        var instance: RtcEngine? = null
            private set

        @JvmStatic
        fun create(config: RtcEngineConfig): RtcEngine {
            requireNotNull(config.mContext) { "RtcEngineConfig.mContext is null" }
            require(!config.mAppId.isNullOrEmpty()) { "RtcEngineConfig.mAppId is empty" }
            // A second create returns the existing engine and ignores the new config, including
            // its event handler.
            return instance ?: RtcEngine(config).also { instance = it }
        }

        @JvmStatic
        fun destroy() {
            // Destroying the engine also destroys every channel still open. The list is copied
            // first because each channel's destroy removes itself from the map.
            instance?.channels?.values?.toList()?.forEach { it.destroy() }
            instance = null
        }

        @JvmStatic
        fun getSdkVersion() = "3.7.2-standin"

        @JvmStatic
        fun getErrorDescription(error: Int) = when (error) {
            Constants.ERR_OK -> "no error"
            Constants.ERR_FAILED -> "general error"
            Constants.ERR_INVALID_ARGUMENT -> "invalid argument"
            Constants.ERR_NOT_READY -> "not ready"
            Constants.ERR_NOT_SUPPORTED -> "not supported"
            Constants.ERR_REFUSED -> "request refused"
            else -> "error $error"
        }

        @JvmStatic
        fun setAgoraLibPath(path: String) = if (java.io.File(path).isDirectory) Constants.ERR_OK else -Constants.ERR_INVALID_ARGUMENT
    }
}

/** The engine's sound effects. */
class IAudioEffectManager {
    val effects = LinkedHashMap<Int, String>()
    var effectsVolume = 100.0
        private set
    private val positions = HashMap<Int, Int>()

    /**
     * Nothing is played: loopCount, pitch, pan, gain and publish are ignored, and only the path
     * and start position are kept.
     */
    fun playEffect(soundId: Int, filePath: String, loopCount: Int, pitch: Double, pan: Double, gain: Double, publish: Boolean, startPos: Int): Int {
        effects[soundId] = filePath
        positions[soundId] = startPos
        return Constants.ERR_OK
    }

    fun preloadEffect(soundId: Int, filePath: String): Int {
        effects[soundId] = filePath
        return Constants.ERR_OK
    }

    fun unloadEffect(soundId: Int) = if (effects.remove(soundId) != null) Constants.ERR_OK else -Constants.ERR_INVALID_ARGUMENT
    fun stopEffect(soundId: Int) = if (soundId in effects) Constants.ERR_OK else -Constants.ERR_INVALID_ARGUMENT
    fun stopAllEffects() = Constants.ERR_OK
    fun pauseEffect(soundId: Int) = stopEffect(soundId)
    fun pauseAllEffects() = Constants.ERR_OK
    fun resumeEffect(soundId: Int) = stopEffect(soundId)
    fun resumeAllEffects() = Constants.ERR_OK
    /**
     * The duration is fixed at 3000 ms for any non-empty path and is not read from the file.
     */
    fun getEffectDuration(filePath: String) = if (filePath.isEmpty()) -Constants.ERR_INVALID_ARGUMENT else 3000
    fun getEffectCurrentPosition(soundId: Int) = positions[soundId] ?: -Constants.ERR_INVALID_ARGUMENT

    fun setEffectPosition(soundId: Int, pos: Int): Int {
        if (soundId !in effects) return -Constants.ERR_INVALID_ARGUMENT
        positions[soundId] = pos
        return Constants.ERR_OK
    }

    fun setEffectsVolume(volume: Double): Int {
        effectsVolume = volume
        return Constants.ERR_OK
    }

    /**
     * The volume is ignored: this only checks that the sound id is known, while the SDK changes
     * that effect's volume.
     */
    fun setVolumeOfEffect(soundId: Int, volume: Double) = stopEffect(soundId)
}
