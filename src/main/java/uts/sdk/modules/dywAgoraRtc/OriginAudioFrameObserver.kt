/*
 * Feeds captured microphone audio from the Agora engine into RtcAsrManager's queue, but only while
 * an on/off flag is set. Construction registers the observer and asks the engine for 16 kHz mono
 * recording frames of 320 samples, matching what getRecordAudioParams returns; the playback and
 * mixed hooks return null or false. RtcAsrManager turns the flag on and off through
 * enableAsrWritable and disableAsrWritable as the recognizer's audio state changes, and dispose
 * unregisters the observer.
 */
package uts.sdk.modules.dywAgoraRtc

import io.agora.rtc.AudioFrame
import io.agora.rtc.IAudioFrameObserver
import io.agora.rtc.RtcEngine
import io.agora.rtc.audio.AudioParams

class OriginAudioFrameObserver(private val rtcEngine: RtcEngine) : IAudioFrameObserver {
    // 是否将采集的原始音频数据写入语音识别队列
    private var asrwritable: Boolean = false
    // PCM 音频流数据
    private val SAMPLE_RATE: Int = 16000
    private val SAMPLE_NUM_OF_CHANNEL: Int = 1
    private val SAMPLES: Int = 320 // 20 ms


    init {
        // 注册音频数据观察者
        rtcEngine.registerAudioFrameObserver(this)
        // 第三个参数 0 为只读模式
        rtcEngine.setRecordingAudioFrameParameters(
            SAMPLE_RATE,
            SAMPLE_NUM_OF_CHANNEL,
            0,
            SAMPLES)
    }
    
    public fun dispose(){
        // Passing null detaches this observer from the engine; asrwritable keeps whatever value it
        // had.
        rtcEngine.registerAudioFrameObserver(null)
    }
    
    public fun isAsrWritable():Boolean{
        return asrwritable
    }
    public fun enableAsrWritable(){
        asrwritable=true
    }
    public fun disableAsrWritable(){
        asrwritable=false
    }
    
    override fun onRecordFrame(audioFrame: AudioFrame): Boolean {
        if(asrwritable){
            // Copies exactly the bytes still left in the frame's buffer, and get advances its
            // position. enqueueAudioData may block here while the manager's five-slot queue is
            // full.
            val buf: ByteArray = ByteArray(audioFrame.samples.remaining())
            audioFrame.samples.get(buf)
            RtcAsrManager.enqueueAudioData(buf)
        }
        return true
    }

    override fun getRecordAudioParams(): AudioParams? {
        return AudioParams(SAMPLE_RATE,SAMPLE_NUM_OF_CHANNEL,0, SAMPLES)
    }

    override fun getMixedAudioParams(): AudioParams? {
        return null
    }

    override fun getObservedAudioFramePosition(): Int {
        // 观察采集(录制)位置的音频帧
        return 2
    }

    override fun getPlaybackAudioParams(): AudioParams? {
        return null
    }

    override fun isMultipleChannelFrameWanted(): Boolean {
        return false
    }

    override fun onMixedFrame(audioFrame: AudioFrame): Boolean {
        return false
    }

    override fun onPlaybackFrame(audioFrame: AudioFrame): Boolean {
        return false
    }

    override fun onPlaybackFrameBeforeMixing(audioFrame: AudioFrame, uid: Int): Boolean {
        return false
    }

    override fun onPlaybackFrameBeforeMixingEx(audioFrame: AudioFrame, uid: Int, channelId: String?): Boolean {
        return false
    }

}
