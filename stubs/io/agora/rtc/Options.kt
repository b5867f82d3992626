// Stand-in for the Agora RTC 3.x Android SDK (a native library for Android devices): the config,
// option and result classes, as plain classes with the SDK's fields.
package io.agora.rtc

import android.content.Context

class RtcEngineConfig {
    class LogConfig {
        var filePath: String? = null
        var fileSize = -1
        var level = 1
    }

    var mContext: Context? = null
    var mAppId: String? = null
    var mAreaCode = Constants.AREA_CODE_GLOB
    var mEventHandler: IRtcEngineEventHandler? = null
    var mLogConfig: LogConfig? = null
}

class ChannelMediaOptions {
    var autoSubscribeAudio = true
    var autoSubscribeVideo = true
    var publishLocalAudio = true
    var publishLocalVideo = true
}

class ClientRoleOptions {
    var audienceLatencyLevel = 2
}

class UserInfo {
    var uid = 0
    var userAccount: String? = null
}

/**
 * The stub has only the no-argument constructor, while the SDK's VideoDimensions also has one that
 * takes width and height.
 */
class VideoDimensions {
    var width = 640
    var height = 360
}

/**
 * The stub offers only the no-argument constructor and an Int frameRate, while the SDK's
 * VideoEncoderConfiguration also has constructors that take dimensions, a frame-rate value, a
 * bitrate and an orientation mode.
 */
class VideoEncoderConfiguration {
    var dimensions = VideoDimensions()
    var frameRate = 15
    var minFrameRate = -1
    var bitrate = 0
    var minBitrate = -1
    var orientationMode = 0
    var degradationPrefer = 0
    var mirrorMode = 0
}

class BeautyOptions {
    var lighteningContrastLevel = 1
    var lighteningLevel = 0f
    var smoothnessLevel = 0f
    var rednessLevel = 0f
    var sharpnessLevel = 0f
}

class LowLightEnhanceOptions {
    var lowlightEnhanceMode = 0
    var lowlightEnhanceLevel = 0
}

class VideoDenoiserOptions {
    var denoiserMode = 0
    var denoiserLevel = 0
}

class ColorEnhanceOptions {
    var strengthLevel = 0f
    var skinProtectLevel = 1f
}

class VirtualBackgroundSource {
    var backgroundSourceType = 1
    var color = 0xffffff
    var source: String? = null
    var blurDegree = 3
}

class CameraCapturerConfiguration {
    var preference = 0
    var cameraDirection = 1
    var captureWidth = 640
    var captureHeight = 480
}

class Rectangle {
    var x = 0
    var y = 0
    var width = 0
    var height = 0
}

class WatermarkOptions {
    var visibleInPreview = true
    var positionInLandscapeMode = Rectangle()
    var positionInPortraitMode = Rectangle()
}

class TranscodingUser {
    var uid = 0
    var x = 0
    var y = 0
    var width = 0
    var height = 0
    var zOrder = 0
    var alpha = 1f
    var audioChannel = 0
}

class LiveTranscoding {
    var width = 360
    var height = 640
    var videoBitrate = 400
    var videoFramerate = 15
    var videoGop = 30
    var backgroundColor = 0
    var audioSampleRate = 48000
    var audioBitrate = 48
    var audioChannels = 1
    var userConfigExtraInfo: String? = null
    val users = ArrayList<TranscodingUser>()

    fun addUser(user: TranscodingUser) = users.add(user)
}

class LiveInjectStreamConfig {
    var width = 0
    var height = 0
    var videoGop = 30
    var videoFramerate = 15
    var videoBitrate = 400
    var audioSampleRate = 48000
    var audioBitrate = 48
    var audioChannels = 1
}

class ChannelMediaInfo {
    var channelName: String? = null
    var token: String? = null
    var uid = 0
}

class ChannelMediaRelayConfiguration {
    var srcChannelInfo: ChannelMediaInfo? = null
        private set
    val destChannelMediaInfos = LinkedHashMap<String, ChannelMediaInfo>()

    fun setSrcChannelInfo(info: ChannelMediaInfo) {
        srcChannelInfo = info
    }

    fun setDestChannelInfo(channelName: String, info: ChannelMediaInfo) {
        destChannelMediaInfos[channelName] = info
    }
}

class LastmileProbeConfig {
    var probeUplink = true
    var probeDownlink = true
    var expectedUplinkBitrate = 0
    var expectedDownlinkBitrate = 0
}

class EncryptionConfig {
    var encryptionMode = 1
    var encryptionKey: String? = null
}

class DataStreamConfig {
    var syncWithAudio = false
    var ordered = false
}

class AudioRecordingConfiguration {
    var filePath: String? = null
    var recordingQuality = 1
    var recordingPosition = 0
    var recordingSampleRate = 32000
}

class AgoraRhythmPlayerConfig {
    var beatsPerMeasure = 4
    var beatsPerMinute = 60
    var publish = true
}

class SpatialAudioParams {
    var speakerAzimuth = 0.0
    var speakerElevation = 0.0
    var speakerDistance = 0.0
    var speakerOrientation = 0
    var enableBlur = false
    var enableAirAbsorb = true
}

class ScreenCaptureParameters {
    var captureAudio = false
    var captureVideo = true
    var width = 1280
    var height = 720
    var frameRate = 15
    var bitrate = 0
}

class ContentInspectConfig {
    var extraInfo: String? = null
    var interval = 0
}

class AudioFrame(
    @JvmField val samples: java.nio.ByteBuffer,
    @JvmField val numOfSamples: Int,
    @JvmField val bytesPerSample: Int,
    @JvmField val channels: Int,
    @JvmField val samplesPerSec: Int
)

interface IAudioFrameObserver {
    fun onRecordFrame(audioFrame: AudioFrame): Boolean
    fun onPlaybackFrame(audioFrame: AudioFrame): Boolean
    fun onPlaybackFrameBeforeMixing(audioFrame: AudioFrame, uid: Int): Boolean
    fun onPlaybackFrameBeforeMixingEx(audioFrame: AudioFrame, uid: Int, channelId: String?): Boolean
    fun onMixedFrame(audioFrame: AudioFrame): Boolean
    fun isMultipleChannelFrameWanted(): Boolean
    fun getObservedAudioFramePosition(): Int
    fun getRecordAudioParams(): io.agora.rtc.audio.AudioParams?
    fun getPlaybackAudioParams(): io.agora.rtc.audio.AudioParams?
    fun getMixedAudioParams(): io.agora.rtc.audio.AudioParams?
}

interface IMetadataObserver {
    fun getMaxMetadataSize(): Int
    fun onReadyToSendMetadata(timeStampMs: Long): ByteArray?
    fun onMetadataReceived(buffer: ByteArray, uid: Int, timeStampMs: Long)
}
