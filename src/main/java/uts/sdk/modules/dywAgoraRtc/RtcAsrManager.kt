package uts.sdk.modules.dywAgoraRtc

import io.dcloud.uts.toString
import java.io.File

/**
 * Missing or null keys keep the default value. A value of the wrong type for an Int, Boolean or
 * Long field also keeps the default instead of throwing, so a sampleRate passed as a Long is
 * ignored.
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
        params.tokenExpireTime = it as? Long ?: params.tokenExpireTime
    }

    return params
}

/**
 * Returns false for a null or blank path. Returns true if the path already exists, even as a plain
 * file. Otherwise it returns whether mkdirs created the directory.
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
