// Stand-in for SVGAPlayer (com.opensource.svgaplayer, not served by Maven Central): the view that
// plays an animation. It draws nothing; playing steps frames on the main looper, calling onStep for
// each and onFinished after the last loop (loops 0 plays for ever).
package com.opensource.svgaplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.ImageView

class SVGAImageView(context: Context) : ImageView(context) {
    enum class FillMode { Backward, Forward, Clear }

    var callback: SVGACallback? = null
    var loops = 0
    var fillMode = FillMode.Forward
    var clearsAfterStop = true
    var clearsAfterDetached = true
    var videoItem: SVGAVideoEntity? = null
        private set
    var dynamicItem: SVGADynamicEntity? = null
        private set
    var isAnimating = false
        private set
    var currentFrame = 0
        private set
    var isCleared = false
        private set
    private var clickListener: SVGAClickAreaListener? = null
    private var loopsPlayed = 0
    private val handler = Handler(Looper.getMainLooper())
    private val step = object : Runnable {
        override fun run() {
            val item = videoItem ?: return
            if (currentFrame < item.frames - 1) {
                showFrame(currentFrame + 1)
                handler.postDelayed(this, 1000L / item.fps)
            } else if (loops <= 0 || ++loopsPlayed < loops) {
                callback?.onRepeat()
                showFrame(0)
                handler.postDelayed(this, 1000L / item.fps)
            } else {
                isAnimating = false
                callback?.onFinished()
            }
        }
    }

    /**
     * This only stores both items here, whereas SVGAPlayer's view also builds a drawable from them
     * and shows it.
     */
    fun setVideoItem(videoItem: SVGAVideoEntity?, dynamicItem: SVGADynamicEntity?) {
        this.videoItem = videoItem
        this.dynamicItem = dynamicItem
        isCleared = false
    }

    fun startAnimation() = stepToFrame(0, true)

    fun stepToFrame(frame: Int, andPlay: Boolean) {
        val item = videoItem ?: return
        handler.removeCallbacks(step)
        isAnimating = andPlay
        loopsPlayed = 0
        showFrame(frame.coerceIn(0, item.frames - 1))
        if (andPlay) handler.postDelayed(step, 1000L / item.fps)
    }

    fun stopAnimation() {
        handler.removeCallbacks(step)
        isAnimating = false
        if (clearsAfterStop) clear()
    }

    /**
     * In this stub, clear only sets the flag, whereas SVGAPlayer's clear also drops the drawn
     * image.
     */
    fun clear() {
        isCleared = true
    }

    fun setOnAnimKeyClickListener(listener: SVGAClickAreaListener) {
        clickListener = listener
    }

    /** A tap on the area of a key. */
    fun performKeyClick(key: String) {
        clickListener?.onClick(key)
    }

    private fun showFrame(frame: Int) {
        currentFrame = frame
        isCleared = false
        callback?.onStep(frame, (frame + 1).toDouble() / (videoItem?.frames ?: 1))
    }
}
