// Stand-in for SVGAPlayer (com.opensource.svgaplayer, not served by Maven Central), a renderer.
// The parser decodes nothing: a readable, non-empty stream or URL completes with an entity, an
// unreadable or empty one reports onError; results reach the callback on the main looper.
package com.opensource.svgaplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.InputStream
import java.net.URL

class SVGAParser private constructor() {
    interface ParseCompletion {
        fun onComplete(videoItem: SVGAVideoEntity)
        fun onError()
    }

    var context: Context? = null
        private set
    var frameWidth = 0
        private set
    var frameHeight = 0
        private set

    fun init(context: Context) {
        this.context = context
    }

    fun setFrameSize(frameWidth: Int, frameHeight: Int) {
        this.frameWidth = frameWidth
        this.frameHeight = frameHeight
    }

    fun decodeFromInputStream(inputStream: InputStream, cacheKey: String, callback: ParseCompletion, closeInputStream: Boolean) {
        val bytes = try {
            inputStream.readBytes()
        } catch (e: Exception) {
            null
        } finally {
            if (closeInputStream) inputStream.close()
        }
        complete(bytes, callback)
    }

    fun decodeFromURL(url: URL, callback: ParseCompletion) {
        Thread {
            complete(try { url.openStream().use { it.readBytes() } } catch (e: Exception) { null }, callback)
        }.start()
    }

    private fun complete(bytes: ByteArray?, callback: ParseCompletion) {
        Handler(Looper.getMainLooper()).post {
            // Any non-empty bytes give a fixed 10-frame, 20 fps entity; the library parses the
            // file.
            if (bytes == null || bytes.isEmpty()) callback.onError() else callback.onComplete(SVGAVideoEntity())
        }
    }

    companion object {
        private val shared = SVGAParser()

        @JvmStatic
        fun shareParser() = shared
    }
}

/** The decoded animation: the stand-in's has a fixed length. */
class SVGAVideoEntity(val frames: Int = 10, val fps: Int = 20)

object SVGASoundManager {
    var initialized = false
        private set

    fun init() {
        initialized = true
    }
}

interface SVGACallback {
    fun onPause()
    fun onFinished()
    fun onRepeat()
    fun onStep(frame: Int, percentage: Double)
}

interface SVGAClickAreaListener {
    fun onClick(clickedKey: String)
}
