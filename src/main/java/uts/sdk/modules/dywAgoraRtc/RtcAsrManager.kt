/*
 * Runs speech recognition with the NUI SDK on microphone audio taken from an Agora RtcEngine and
 * hands results to lambda listeners. initialize must come first: it creates the
 * OriginAudioFrameObserver and a NativeNui that calls back into this object. startRecognition then
 * sets parameters and starts a dialog, and the SDK's audio-state callback switches frame capture
 * on and off. Frames pass through enqueueAudioData into a five-slot blocking queue, which
 * onNuiNeedAudioData drains when the SDK asks for audio. A main-thread Handler warns
 * tokenExpiredListener ahead of the token's expiry time.
 */
package uts.sdk.modules.dywAgoraRtc

import android.os.Handler
import android.os.Looper
import com.alibaba.idst.nui.AsrResult
import com.alibaba.idst.nui.Constants
import com.alibaba.idst.nui.INativeNuiCallback
import com.alibaba.idst.nui.KwsResult
import com.alibaba.idst.nui.NativeNui
import io.agora.rtc.RtcEngine
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.toString
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.math.min
import org.json.JSONObject

object RtcAsrManager :INativeNuiCallback{
    /**
     * Holds the settings that genInitParams, genParams and genDialogParams read. tokenExpireTime
     * is compared with System.currentTimeMillis()/1000, so it is in seconds, and 0 turns off both
     * expiry checks.
     */
    class SpeechRecognizerParams(
        var deviceId: String = "empty_device_id",
        var url: String = "wss://nls-gateway-cn-shanghai.aliyuncs.com/ws/v1",
        var serviceMode: Int = 1,
        var enableIntermediateResult: Boolean = true, // 返回中间识别结果
        var enablePunctuationPrediction: Boolean = true, // 是否在后处理中添加标点
        var sampleRate: Int = 16000, // 采样率
        var format: String = "pcm", // 支持的音频格式：pcm opus opu_ogg
        var appKey: String = "", // 项目创建后生成的项目appkey
        var token: String = "", // 阿里云账号获取到的临时token
        var stsToken: String = "", // sts方式获取的临时token
        var accessKey: String = "", // 阿里云账号AccessKeyID
        var accessKeySecret: String = "", // 阿里云账号AccessKeySecret
        var tokenExpireTime: Long = 0 // token过期时间（Unix 时间戳，单位秒）
    )
    /**
     * initialize replaces this object wholesale, while renewToken changes token and
     * tokenExpireTime in place, so the next startRecognition picks up the new token.
     */
    private var currentParams = SpeechRecognizerParams()
    // 引入Handler
    private val handler = Handler(Looper.getMainLooper())
    // token 即将过期时的提醒任务
    private var tokenExpiryRunnable: Runnable? = null

    private var tokenExpiredListener: Callback?=null;
    // token 过期监听回调
    fun setTokenExpiredListener(listener:(data: Any) -> Unit){
        // Each call replaces the previous listener. A failure is turned into a UTSJSONObject with
        // code and message and passed to the same lambda, so the listener must tell the two shapes
        // apart.
        tokenExpiredListener=object:Callback(){
            override fun success(data: Any) {
                listener(data);
            }
            override fun failure(rcode:String,rmessage:String) {
                listener(object:UTSJSONObject(){
                    var code=rcode
                    var message=rmessage
                });
            }
        }
    }

    // 语音识别结果回调
    private var recognitionListener: Callback?=null;
    fun setRecognitionListener(listener: (data:Any) -> Unit) {
        // Uses the same wrapping as the token listener: success data and a code/message object
        // both arrive through one lambda.
        recognitionListener=object:Callback(){
            override fun success(data: Any) {
                listener(data);
            }
            override fun failure(rcode:String,rmessage:String) {
                listener(object:UTSJSONObject(){
                    var code=rcode
                    var message=rmessage
                });
            }
        }
    }

    private var curTaskId:String="test_source1"
    private var mDebugPath = ""
    private var mRecordingAudioFilePath = ""
    private var mRecordingAudioFile: FileOutputStream? = null
    /**
     * Both are assigned only in initialize; startRecognition, stopRecognition and release check
     * isInitialized before touching them.
     */
    private lateinit var nuiInstance: NativeNui
    private lateinit var audioFrameObserver: OriginAudioFrameObserver
    private var externalAudioStream: InputStream? = null
    private const val AUDIO_BUFFER_SIZE = 3200
    private val tmpAudioQueue = LinkedBlockingQueue<ByteArray>()

    /**
     * 初始化语音识别参数
     * @param params 语音识别参数
     * @param callback 回调函数
     */
    fun initialize(params: Map<String, Any?>, callback: Callback){
        // A second initialize fails at once instead of creating a second observer and NativeNui.
        if (isInitialized) {
            callback?.failure("ASR_INIT_ERROR","已初始化，请勿重复初始化");
            return
        }

        // The engine comes from the same map that mapToSpeechRecognizerParams reads. A missing
        // key, or a value of another type, ends here with a failure.
        val _rtcengine = params["RtcEngine"] as? RtcEngine
        // 确保engine实例存在
         if (_rtcengine == null) {
             callback?.failure("ASR_INIT_ERROR","Invalid or missing RtcEngine");
             return
         }

        // Initialize debug, record, dump path
        if (mDebugPath.isBlank()) {
            // This runs only while mDebugPath is blank, so the debug directory is resolved once
            // per process. If createDir fails, no debug_path is sent.
            val activity = UTSAndroid.getUniActivity();
            var dump_path = activity?.getExternalCacheDir()?.absolutePath + "/debug"
            if (createDir(dump_path)) {
                mDebugPath = dump_path
            }
        }
         // The observer registers itself with the engine in its constructor, but frames are queued
         // only after onNuiAudioStateChanged reports STATE_OPEN.
         audioFrameObserver = OriginAudioFrameObserver(_rtcengine)
        // 创建 SDK 实例
        nuiInstance = NativeNui()
        currentParams = mapToSpeechRecognizerParams(params);
        // genInitParams throws RuntimeException when the token's expiry time has already passed.
        // That exception leaves initialize without calling the callback and with isInitialized
        // still false.
        val initparam = genInitParams()
        // 初始化，code为错误码
        val code = nuiInstance.initialize(this, initparam, Constants.LogLevel.LOG_LEVEL_VERBOSE,true)
        // Only code 0 counts as success. Any other code releases the new NativeNui and leaves
        // isInitialized false, so initialize can be called again.
        if (code == 0) {
            callback?.success("ASR_INIT_SUCCESS");
            isInitialized=true;
        } else {
            callback?.failure(code.toString(),"ASR_INIT_ERROR，params="+initparam);
            nuiInstance.release()
        }
    }

    /**
     * Set only after the SDK initializes with code 0 and cleared by release.
     */
    private var isInitialized: Boolean = false;
    /**
     * 开始识别
     * @param callback 回调函数
     */
    fun startRecognition(callback: Callback){
        if (!isInitialized) {
            callback?.failure("ASR_INIT_ERROR","未初始化，无需停止");
            return;
        }

        // Token过期时间检查
        tokenExpiryRunnable?.let { handler.removeCallbacks(it) }
        // Cancels any pending warning, then schedules one from the current token, so repeated
        // starts leave at most one warning queued.
        checkTokenExpiryWarning(currentParams)

        val params = genParams()
        val code = nuiInstance.setParams(params)
        if (code > 0) {
            callback?.failure(code.toString(),"ASR_SET_PARAM_ERROR, params:"+params);
            return;
        }
        // The dialog parameters carry only the current token, so a token set by renewToken takes
        // effect from the next start.
        val dialogParams=genDialogParams()
        //开始识别
        nuiInstance.startDialog(
            Constants.VadMode.TYPE_P2T,
            dialogParams
        ).apply {
            // apply takes an inline lambda, so this return exits startRecognition itself and the
            // success callback below is skipped.
            if (this != 0) {
                callback?.failure(this.toString(),"ASR_startDialog_ERROR, params:"+dialogParams);
                return;
            }
        }
        callback?.success("asr startDialoga success")
    }
    /**
     * 停止识别
     */
    fun stopRecognition(callback: Callback){
        if (!isInitialized) {
            callback?.failure("ASR_INIT_ERROR","未初始化，无需停止");
            return;
        }
        //结束识别
        nuiInstance.stopDialog()
        // Writing is switched off here as well as on STATE_CLOSE, so record frames stop reaching
        // the queue even if the SDK reports no state change.
        audioFrameObserver.disableAsrWritable()
        callback?.success("ASR_STOP_SUCCESS");
    }

    /**
     * 释放资源
     */
    fun release(callback: Callback){
        if (!isInitialized) {
            callback?.failure("ASR_INIT_ERROR","未初始化，无需停止");
            return;
        }
        //停止识别
        stopRecognition(callback);
        //释放sdk资源
        nuiInstance.release()
        // The callback only hears from stopRecognition, which reports ASR_STOP_SUCCESS. Clearing
        // the flag after the SDK release lets initialize run again.
        isInitialized=false;
    }
    private fun genDialogParams(): String{
        val token: String = currentParams.token
        var params = JSONObject()
        params.put("token", token)
        return params.toString()
    }
    //获取初始化参数
    private fun genInitParams(): String {
        // Token过期检查
        if (currentParams.token.isNotEmpty() && currentParams.tokenExpireTime > 0) {
            // Seconds since the epoch, the same unit as tokenExpireTime. An expired token notifies
            // the listener and then aborts by throwing, so no init JSON is built.
            var currentTimeStamp = System.currentTimeMillis() / 1000
            if (currentTimeStamp >= currentParams.tokenExpireTime) {
                tokenExpiredListener?.code(1);
                throw RuntimeException("Token 已过期，请更新 Token！")
            }
        }
        var params = JSONObject()
        //项目创建后获取到的Appkey
        params.put("app_key", currentParams.appKey)
        params.put("device_id", currentParams.deviceId)
        // 服务地址，未配置时使用默认地址
        params.put(
            "url",
            if (currentParams.url.isNotEmpty()) {
                // The default in SpeechRecognizerParams is not empty, so the fallback address is
                // used only when the caller passes an empty url.
                currentParams.url
            } else {
                "wss://nls-gateway.cn-shanghai.aliyuncs.com:443/ws/v1"
            }
        )
        params.put("service_mode", "1")
        // 调试目录可用时设置 debug_path
        if (mDebugPath.isNotBlank()) {
            params.put("debug_path", mDebugPath)
        }
        if (currentParams.token.isNotEmpty()) {
            params.put("token", currentParams.token)
        }
        return params.toString()
    }
    //获取交互过程参数
    private fun genParams(): String {
        var nls_config = JSONObject()
        // 获取中间结果
        nls_config.put("enable_intermediate_result", currentParams.enableIntermediateResult)
        // 是否在后处理中添加标点
        nls_config.put("enable_punctuation_prediction", currentParams.enablePunctuationPrediction)
        // 采样率
        nls_config.put("sample_rate", currentParams.sampleRate)
        // 支持的音频格式：pcm opus opu_ogg
        nls_config.put("sr_format", currentParams.format)
        // Voice detection and the two silence limits are fixed here and cannot be set through
        // SpeechRecognizerParams.
        nls_config.put("enable_voice_detection", true);
        nls_config.put("max_start_silence", 10000)
        nls_config.put("max_end_silence", 800)
        val parameters = JSONObject()
        parameters.put("nls_config", nls_config)
        parameters.put("service_type", 4)
        return parameters.toString()
    }

    override fun onNuiEventCallback(
        event: Constants.NuiEvent,
        resultCode: Int,
        arg2: Int,
        kwsResult: KwsResult?,
        asrResult: AsrResult?
    ) {
        // Partial and sentence-end events parse asrResult.asrResult as JSON and forward the
        // payload's index and result as strings. Malformed JSON throws JSONException inside this
        // callback.
        when (event) {
            Constants.NuiEvent.EVENT_ASR_PARTIAL_RESULT -> {
                if(asrResult!= null && asrResult.asrResult != null){
                    val jsonObj = JSONObject(asrResult.asrResult)
                    val payload = jsonObj.optJSONObject("payload")
                    // 上述方法，可以获取中间结果
                    recognitionListener?.success(object :UTSJSONObject(){
                        // optString gives an empty string for a missing key, so these fields are
                        // null only when payload itself is absent.
                        var index = payload?.optString("index")
                        // 类型
                        var type: String ="partial"
                        // 中间结果文本
                         var text = payload?.optString("result")
                    })
                }
            }
            // Same shape as the partial event, but tagged sentence so the listener can tell final
            // text from intermediate text.
            Constants.NuiEvent.EVENT_SENTENCE_END -> {
                if(asrResult!= null && asrResult.asrResult != null){
                    val jsonObj = JSONObject(asrResult.asrResult)
                    val payload = jsonObj.optJSONObject("payload")
                    // 上面的方法获取的就是说话结束后的识别结果
                    recognitionListener?.success(object :UTSJSONObject(){
                        var index = payload?.optString("index")
                        // 类型
                        var type: String ="sentence"
                        // 整句识别结果文本
                        var text = payload?.optString("result")
                    })
                }
            }
            // Errors are reported by resultCode alone, which the listener receives as the code
            // field with a fixed message.
            Constants.NuiEvent.EVENT_ASR_ERROR -> {
                recognitionListener?.failure(resultCode.toString(),"ASR_Event_ERROR");
            }
            else -> {}
        }
    }
    /**
     * The SDK drives capture through these states: open starts queuing frames, and pause and close
     * stop it. Each path also empties audioBuffer so stale audio does not reach the next read.
     */
    override fun onNuiAudioStateChanged(state: Constants.AudioState) {
        when (state) {
            Constants.AudioState.STATE_OPEN -> {
                // This check makes a repeated STATE_OPEN harmless, because frames already queued
                // in an active session are not thrown away.
                if (!audioFrameObserver.isAsrWritable()) {
                    // 清空缓冲区
                    audioBuffer.clear()

                    audioFrameObserver.enableAsrWritable()
                }

            }
            Constants.AudioState.STATE_CLOSE -> {
                audioFrameObserver.disableAsrWritable()

                // 清空缓冲区
                audioBuffer.clear()
                // The recording stream is closed only on STATE_CLOSE; pause leaves it open.
                mRecordingAudioFile?.let {
                    it.close()
                    mRecordingAudioFile = null
                }
            }
            Constants.AudioState.STATE_PAUSE -> {
                audioFrameObserver.disableAsrWritable()
                // 清空缓冲区
                audioBuffer.clear()
            }
            else -> {}
        }
    }
    override fun onNuiAudioRMSChanged(value: Float) {}
    override fun onNuiLogTrackCallback(level: Constants.LogLevel, log: String) {}
    override fun onNuiVprEventCallback(event: Constants.NuiVprEvent){}
    // 音频数据传入缓冲
    private val audioBuffer = LinkedBlockingQueue<ByteArray>(5) // 音频帧缓冲
    // 音频数据加入缓冲
    fun enqueueAudioData(data: ByteArray) {
            // put blocks the caller, such as onRecordFrame, while five chunks are already waiting.
            // An interrupt drops this chunk and restores the thread's interrupt flag.
            try {
                 audioBuffer.put(data)
            } catch (e: InterruptedException) {
                 Thread.currentThread().interrupt()
            }
    }
    /**
     * The SDK pulls audio here. Each call takes at most one queued chunk, waiting up to 50 ms, and
     * returns -1 when none arrives or the wait is interrupted.
     */
    override fun onNuiNeedAudioData(buffer: ByteArray, len: Int): Int {
        var readLen = -1
        try {
            // 从缓冲区取出数据（最多等待50毫秒）
            val audioChunk = audioBuffer.poll(50, TimeUnit.MILLISECONDS)
                ?: return -1 // 无数据返回-1

            // Copies the smallest of chunk size, buffer size and requested length. For example, a
            // 640-byte chunk with len 3200 copies and returns 640, while a chunk longer than len
            // loses its tail.
            readLen = min(audioChunk.size, min(buffer.size, len))
            System.arraycopy(audioChunk, 0, buffer, 0, readLen)
         } catch (e: InterruptedException) {
               Thread.currentThread().interrupt()
         } catch (e: Exception) {
         }
        // Any other exception also leaves readLen at -1, the same result as an empty queue.
        return readLen;
    }
    //收到回调，更新token
    fun renewToken(params:Map<String,Any?>,callback:Callback) {
        val token =params["token"] as? String;
        if(token!=null) {
            // The token is stored before tokenExpireTime is checked. A valid token with a missing
            // or non-numeric expiry is still kept, even though the callback reports failure.
            currentParams.token=token;
            val  expireTime= params["tokenExpireTime"] as? Number
            if(expireTime!=null) {
                // Nothing is rescheduled here; the expiry warning and the dialog token pick up
                // these values on the next startRecognition.
                currentParams.tokenExpireTime=expireTime.toLong();
                callback?.success("token renew success");
            }else {
                callback?.failure("ASR_TOKEN_RENEW_ERROR","token 要为字符串, tokenExpireTime为数字");
            }
        }else {
            callback?.failure("ASR_TOKEN_RENEW_ERROR","token 要为字符串, tokenExpireTime为数字");
        }
    }
    // token 即将过期时通知监听者，或安排在过期前30秒通知
    private fun checkTokenExpiryWarning(params: SpeechRecognizerParams) {
        // Both checks are skipped for an empty token or for an expiry time of zero or less.
        if (params.token.isNotEmpty() && params.tokenExpireTime > 0) {
            val currentTime = System.currentTimeMillis() / 1000
            tokenExpiryRunnable?.let { handler.removeCallbacks(it) }
            // With less than a minute left but not yet expired, the listener is notified at once.
            // A token that has already expired matches neither branch and is not reported here.
            if (params.tokenExpireTime - currentTime > 0 && params.tokenExpireTime - currentTime < 60) {
                tokenExpiredListener?.code(1)
            }else if(params.tokenExpireTime - currentTime >= 60) {
                tokenExpiryRunnable = Runnable {
                    tokenExpiredListener?.code(1);
                }
                // Fires 30 seconds before expiry: with 300 s left, the delay is (300 - 30) * 1000
                // = 270000 ms. The 60 s lower bound keeps the delay at 30 s or more.
                handler.postDelayed(tokenExpiryRunnable!!, (params.tokenExpireTime - currentTime-30)*1000)
            }
        }
    }
}

/**
 * Missing or null keys keep the default value. A value of the wrong type for an Int or Boolean
 * field also keeps the default instead of throwing, so a sampleRate passed as a Long is ignored.
 * tokenExpireTime takes any number, as renewToken does.
 */
fun mapToSpeechRecognizerParams(map: Map<*, *>): RtcAsrManager.SpeechRecognizerParams {
    val params = RtcAsrManager.SpeechRecognizerParams()

    map["deviceId"]?.let {
        params.deviceId = it.toString(10)
    }
    map["url"]?.let {
        params.url = it.toString(10)
    }
    map["serviceMode"]?.let {
        params.serviceMode = it as? Int ?: params.serviceMode
    }
    map["enableIntermediateResult"]?.let {
        params.enableIntermediateResult = it as? Boolean ?: params.enableIntermediateResult
    }
    map["enablePunctuationPrediction"]?.let {
        params.enablePunctuationPrediction = it as? Boolean ?: params.enablePunctuationPrediction
    }
    map["sampleRate"]?.let {
        params.sampleRate = it as? Int ?: params.sampleRate
    }
    map["format"]?.let {
        params.format = it.toString(10)
    }
    map["appKey"]?.let {
        params.appKey = it.toString(10)
    }
    map["token"]?.let {
        params.token = it.toString(10)
    }
    map["stsToken"]?.let {
        params.stsToken = it.toString(10)
    }
    map["accessKey"]?.let {
        params.accessKey = it.toString(10)
    }
    map["accessKeySecret"]?.let {
        params.accessKeySecret = it.toString(10)
    }
    map["tokenExpireTime"]?.let {
        params.tokenExpireTime = (it as? Number)?.toLong() ?: params.tokenExpireTime
    }

    return params
}

/**
 * Returns true when the path already exists, whether as a directory or a file, and otherwise
 * returns the result of mkdirs.
 */
fun createDir(path: String?): Boolean {
    if (path.isNullOrBlank()) {
        return false
    }
    val file = File(path)
    if (!file.exists()) {
        return file.mkdirs()
    }
    return true
}
