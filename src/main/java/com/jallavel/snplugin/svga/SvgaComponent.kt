/*
 * Exposes an SVGA animation view as a uni-app component: string props fill the replacement-image,
 * replacement-text and hidden-key collections, and setting source parses the animation from a
 * local file or an http(s) URL. When parsing completes, the collected replacements are applied to
 * a fresh dynamic entity, handed to the view with the animation, and playback starts if autoPlay
 * is set. The collections are read only at that moment, so later changes take effect only after
 * source is set again. Script methods drive playback, with isPause, isPlaying and the last frame
 * reported by onStep deciding where play resumes.
 */
package com.jallavel.snplugin.svga

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.Html
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.util.Log
import com.alibaba.fastjson.JSON
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAClickAreaListener
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.annotation.UniJSMethod
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.feature.uniapp.ui.component.UniComponent
import io.dcloud.feature.uniapp.ui.component.UniComponentProp
import io.dcloud.feature.uniapp.utils.UniResourceUtils
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.net.URL
import java.util.ArrayList
import java.util.LinkedHashMap

open class SvgaComponent(instance: UniSDKInstance, parent: AbsVContainer<*>, componentData: AbsComponentData<*>) :
    UniComponent<SVGAImageView>(instance, parent, componentData), SVGACallback, SVGAClickAreaListener {


    companion object {
        private const val TAG = "SvgaComponent"
    }

    /**
     * Layer key to image URI or path, applied only when parsing completes.
     */
    private val dynamicImages: MutableMap<String, String> = LinkedHashMap()
    /**
     * Layer key to the text and style drawn in that layer.
     */
    private val dynamicTexts: MutableMap<String, Paint> = LinkedHashMap()
    private val hiddenKeys: MutableList<String> = ArrayList()
    /**
     * isPause and isPlaying make repeated pause or play calls no-ops.
     */
    private var isPause: Boolean = false
    private var isPlaying: Boolean = false
    /**
     * Last frame reported by onStep; play resumes here, and onFinished resets it to 0 unless
     * paused.
     */
    private var mFrame: Int = 0
    /**
     * Defaults to true, so a loaded animation starts unless the prop turns it off.
     */
    private var mAutoPlay: Boolean = true

    /**
     * Shared by the file and URL paths of setSource; every outcome ends in a load event.
     */
    private val parseCompletion = object : SVGAParser.ParseCompletion {
        override fun onComplete(videoItem: SVGAVideoEntity) {
            // Results that arrive after the component is destroyed are dropped without touching
            // the view.
            if (isDestoryed) {
                return
            }
            if (mUniSDKInstance == null) {
                return
            }
            // Success is reported before replacements are applied and before playback begins.
            fireEvent("load", newParams(mutableMapOf("success" to true)))

            val dynamicEntity = SVGADynamicEntity()

            if (hiddenKeys.isNotEmpty()) {
                for (key in hiddenKeys) {
                    dynamicEntity.setHidden(true, key)
                }
            }

            if (dynamicImages.isNotEmpty()){
                for (dynamicImage in dynamicImages) {
                    handleImage(dynamicEntity, dynamicImage)
                }
            }

            if (dynamicTexts.isNotEmpty()){
                for (dynamicText in dynamicTexts) {
                    handleText(dynamicEntity, dynamicText)
                }
            }

            hostView.setVideoItem(videoItem, dynamicEntity)
            // start restarts from frame 0 rather than resuming from mFrame.
            if (mAutoPlay){
                start()
            }
        }

        override fun onError() {
            fireEvent("load", newParams(mutableMapOf("success" to false)))
        }

    }

    private fun handleImage(dynamicEntity: SVGADynamicEntity, entry: Map.Entry<String, String>) {
        if (mUniSDKInstance == null) {
            return
        }
        val imageUri =
            mUniSDKInstance.rewriteUri(Uri.parse(entry.value), "file").toString()
        if (imageUri.startsWith("file://")){
            imageUri.substring(7).also {
                var bitmap = BitmapFactory.decodeFile(it)
                dynamicEntity.setDynamicImage(bitmap, entry.key)
            }
        }else{
            dynamicEntity.setDynamicImage(entry.value, entry.key)
        }
    }

    private fun handleText(dynamicEntity: SVGADynamicEntity, entry: Map.Entry<String, Paint>) {
        // Color is resolved from its string form; size and alignment come straight from the Paint.
        val textPaint = TextPaint()
        textPaint.color = UniResourceUtils.getColor(entry.value.color)
        textPaint.textSize = entry.value.size
        textPaint.textAlign = entry.value.align
        // Matches text that starts and ends with a tag, such as "<b>Hi</b>", or is one opening or
        // self-closing tag; "Hi <b>x</b>" does not match, and since "." skips line breaks, markup
        // spread over lines is treated as plain text.
        val regex =
            """(^<[^>]+>.*<[^>]+>$|^<[^/>]+(\/>|>)$)""".toRegex()
        if (regex.matches(entry.value.text)) {
            // Markup is rendered through its styled form in a layout covering the whole string;
            // plain text goes to the library with the paint.
            Html.fromHtml(entry.value.text).also {
                dynamicEntity.setDynamicText(
                    StaticLayout(
                        it,
                        0,
                        it.length,
                        textPaint,
                        0,
                        Layout.Alignment.ALIGN_CENTER,
                        1.0f,
                        0.0f,
                        false
                    ), entry.key
                )
            }
        } else {
            dynamicEntity.setDynamicText(entry.value.text, textPaint, entry.key)
        }
    }

    override fun initComponentHostView(context: Context): SVGAImageView {
        return SVGAImageView(context).also {
            // Registering the component here routes onStep, onFinished and onClick from the view
            // back to it.
            it.callback = this
            it.setOnAnimKeyClickListener(this)
        }
    }

    @UniComponentProp(name = "dynamicImages")
    fun setDynamicImages(images: String) {
        // Previous entries are dropped; each JSON value is stored as its string form, e.g.
        // {"avatar":"/static/a.png"} maps avatar to "/static/a.png".
        dynamicImages.clear()
        JSON.parseObject(images)?.also { json ->
            for (entry in json.entries) {
                dynamicImages[entry.key] = entry.value.toString()
            }
        }
    }

    @UniComponentProp(name = "dynamicTexts")
    fun setDynamicTexts(texts: String) {
        dynamicTexts.clear()
        JSON.parseObject(texts)?.also { json ->
            for (entry in json.entries) {
                // Each value is re-serialized and parsed into a Paint, so
                // {"name":{"text":"Tom","size":24}} gives size 24 while color and align keep their
                // defaults of white and centered.
                dynamicTexts[entry.key] = JSON.parseObject(entry.value.toString(), Paint::class.java)
            }
        }
    }

    @UniComponentProp(name = "hiddenKeys")
    fun setHiddenKeys(keys: String?) {
        hiddenKeys.clear()
        // A null or empty keys string yields no array here, which leaves no keys hidden.
        JSON.parseArray(keys)?.also { array ->
            for (key in array) {
                hiddenKeys.add(key.toString())
            }
        }
    }

    @UniComponentProp(name = "fillMode")
    fun setFillMode(fillMode: String?) {
        // The value must exactly match a FillMode constant name; anything else, or null, gives
        // the default Forward.
        hostView.fillMode =
            SVGAImageView.FillMode.values().find { it.name == fillMode } ?: SVGAImageView.FillMode.Forward
    }

    @UniComponentProp(name = "autoPlay")
    fun setAutoPlay(autoPlay: Boolean) {
        mAutoPlay = autoPlay
    }

    @UniComponentProp(name = "loopCount")
    fun setLoopCount(loopCount: Int) {
        hostView.loops = loopCount
    }

    @UniComponentProp(name = "clearsAfterStop")
    fun setClearsAfterStop(clearsAfterStop: Boolean) {
        // One flag controls clearing both after stop and after the view is detached.
        hostView.clearsAfterStop = clearsAfterStop
        hostView.clearsAfterDetached = clearsAfterStop
    }

    @Throws(Exception::class)
    @UniComponentProp(name = "source")
    fun setSource(source: String?) {
        // An empty or null source logs and returns without firing any load event.
        if (TextUtils.isEmpty(source)) {
            Log.e(TAG, "source is empty")
            return
        }
        val sourceUri =
            instance.rewriteUri(Uri.parse(source), "file").toString()
        // Decoding is sized to the component's current layout, truncated to whole pixels.
        SVGAParser.shareParser().setFrameSize(layoutWidth.toInt(), layoutHeight.toInt())
        if (sourceUri.startsWith("file://")) {
            fireEvent("load", newParams(mutableMapOf("loading" to true)))
            sourceUri.substring(7).also { path ->
                // A file that cannot be opened reports the load as failed.
                try {
                    SVGAParser.shareParser()
                        .decodeFromInputStream(FileInputStream(path), source!!, parseCompletion, false)
                } catch (e: FileNotFoundException) {
                    parseCompletion.onError()
                }
            }
        } else if (sourceUri.startsWith("http://") || sourceUri.startsWith("https://")) {
            fireEvent("load", newParams(mutableMapOf("loading" to true)))
            SVGAParser.shareParser().decodeFromURL(URL(sourceUri), parseCompletion)
        }
    }

    @UniJSMethod
    fun start() {
        isPause = false
        isPlaying = true
        hostView.stepToFrame(0, true)
    }

    @UniJSMethod
    fun stop() {
        isPause = false
        isPlaying = false
        hostView.stopAnimation()
    }

    /**
     * 停止到指定播放帧
     */
    @UniJSMethod
    fun stepToFrame(frame: Int) {
        isPause = false
        isPlaying = false
        // Both flags are cleared so that a later play call is not blocked by the isPlaying guard.
        hostView.stepToFrame(frame, false)
    }

    @UniJSMethod
    fun play() {
        if (isPlaying) return
        isPause = false
        isPlaying = true
        // At frame 0 playback starts from the beginning; otherwise it resumes at the stored frame,
        // e.g. paused at frame 40 continues from 40.
        if (mFrame == 0){
            hostView.startAnimation()
        }else{
            hostView.stepToFrame(mFrame, true)
        }
    }

    @UniJSMethod
    fun pause() {
        if (isPause) return
        isPause = true
        isPlaying = false
        // The view holds at the last stepped frame, and finish with success false lets the page
        // tell a pause from a natural end.
        hostView.stepToFrame(mFrame, false)
        fireEvent("finish", newParams(mutableMapOf("success" to false)))
    }

    @UniJSMethod
    fun clear() {
        hostView.clear()
    }

    override fun onPause() {
    }

    override fun onFinished() {
        // While paused the callback is ignored, so the held frame and pause state survive for
        // play; otherwise the frame resets so the next play starts over.
        if (isPause) return
        isPlaying = false
        if (!isPause) {
            mFrame = 0
        }
        fireEvent("finish", newParams(mutableMapOf("success" to true)))
    }

    override fun onRepeat() {
    }

    override fun destroy() {
        super.destroy()
        hostView.stopAnimation()
    }

    override fun onStep(frame: Int, percentage: Double) {
        mFrame = frame
    }

    override fun onClick(clickedKey: String) {
        fireEvent("clickKey", newParams(mutableMapOf("key" to clickedKey)))
    }

    /**
     * Wraps event data under a detail key, e.g. {"success":true} becomes
     * {"detail":{"success":true}}.
     */
    private fun newParams(detail: Map<String, Any>): Map<String, Any> {
        val params: MutableMap<String, Any> = HashMap()
        params["detail"] = detail
        return params
    }
}
