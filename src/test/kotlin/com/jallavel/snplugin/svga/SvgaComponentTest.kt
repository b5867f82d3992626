/*
 * Drives SvgaComponent through a UniSDKInstance host under Robolectric: props set with setProp and
 * calls made with callMethod must reach the SVGAImageView host view, and the events the component
 * fires are read back from host.events. Loading finishes on the main looper, so each source change
 * is followed by idling it before anything is asserted. SvgaProxy's onCreate is also checked to
 * give the shared parser the app context and to install a 128 MiB HTTP cache under cacheDir/http.
 */
package com.jallavel.snplugin.svga

import android.graphics.Bitmap
import android.graphics.Color
import android.net.http.HttpResponseCache
import android.os.Looper
import android.view.ViewGroup
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
class SvgaComponentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = UniSDKInstance(app)
    /**
     * The 300f by 200f size given here is what later shows up as the shared parser's frame width
     * and height.
     */
    private val component = SvgaComponent(host, AbsVContainer<ViewGroup>(), AbsComponentData<Any>(300f, 200f))
    /**
     * This is a getter, so each read fetches the component's current host view instead of one
     * captured at construction.
     */
    private val view get() = component.hostView
    /**
     * Shadow of the main looper, used to run queued load and animation work when a test asks for
     * it.
     */
    private val looper = shadowOf(Looper.getMainLooper())

    /**
     * Writes the bytes into the cache directory and returns the path, which is the form the source
     * prop takes.
     */
    private fun file(name: String, bytes: ByteArray) = File(app.cacheDir, name).apply { writeBytes(bytes) }.path

    /**
     * Keeps only the events with the given name and returns each one's detail map in the order
     * they were fired.
     */
    private fun events(name: String) = host.events.filter { it.first == name }.map { it.second["detail"] }

    @Test
    fun proxyStartInitialisesParserAndHttpCache() {
        SvgaProxy().onCreate(app)
        assertEquals(app, SVGAParser.shareParser().context)
        val cache = HttpResponseCache.getInstalled()
        assertEquals(128L * 1024 * 1024, cache.maxSize())
        val shadow = Shadow.extract<Any>(cache)
        // The cache directory is read by reflection from the shadow's directory field.
        assertEquals(File(app.cacheDir, "http"), shadow.javaClass.getDeclaredField("directory").apply { isAccessible = true }.get(shadow))
    }

    @Test
    fun loadFromFile() {
        host.setProp(component, "source", "")
        // An empty source is ignored completely, so not even a loading event is fired.
        assertTrue(host.events.isEmpty())
        host.setProp(component, "source", file("a.svga", byteArrayOf(1, 2, 3)))
        looper.idle()
        // A successful load fires two load events, first loading and then success.
        assertEquals(listOf(mapOf("loading" to true), mapOf("success" to true)), events("load"))
        assertEquals(300 to 200, SVGAParser.shareParser().frameWidth to SVGAParser.shareParser().frameHeight)
        assertTrue(view.isAnimating)

        host.setProp(component, "source", file("empty.svga", ByteArray(0)))
        looper.idle()
        // A zero-byte file fails, and the last load event reports success false.
        assertEquals(mapOf("success" to false), events("load").last())

        host.setProp(component, "source", File(app.cacheDir, "missing.svga").path)
        looper.idle()
        // A missing file still fires loading before the failure, so the last two events are
        // checked as a pair.
        assertEquals(listOf(mapOf("loading" to true), mapOf("success" to false)), events("load").takeLast(2))
    }

    @Test
    fun dynamicContentReachesTheView() {
        val png = File(app.cacheDir, "face.png")
        png.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // A local path and an http URL go to different maps: the path ends up decoded in
        // dynamicImage, while the URL stays a string in dynamicImageUrl.
        host.setProp(component, "dynamicImages", """{"face": "${png.path}", "logo": "https://example.com/logo.png"}""")
        // The name entry sets the text and its paint (size 24, #ff0000 read as Color.RED, LEFT
        // alignment), while title carries only text and is expected as a static layout reading VIP
        // without its markup.
        host.setProp(component, "dynamicTexts", """{"name": {"text": "Ann", "size": 24, "color": "#ff0000", "align": "LEFT"}, "title": {"text": "<b>VIP</b>"}}""")
        host.setProp(component, "hiddenKeys", """["badge"]""")
        // The dynamic props are set before the source, so the entity built on load carries them.
        host.setProp(component, "source", file("b.svga", byteArrayOf(1)))
        looper.idle()

        val entity = view.dynamicItem!!
        assertNotNull(entity.dynamicImage["face"])
        assertEquals("https://example.com/logo.png", entity.dynamicImageUrl["logo"])
        assertEquals("Ann", entity.dynamicText["name"])
        val paint = entity.dynamicTextPaint["name"]!!
        assertEquals(listOf(24f, Color.RED, android.graphics.Paint.Align.LEFT), listOf(paint.textSize, paint.color, paint.textAlign))
        assertEquals("VIP", entity.dynamicStaticLayoutText["title"]!!.text.toString())
        assertEquals(mapOf("badge" to true), entity.dynamicHidden)

        // Both an empty string and null must be accepted for hiddenKeys, and the later check shows
        // that neither leaves a hidden key behind.
        for (keys in listOf("", null)) {
            host.setProp(component, "hiddenKeys", keys)
        }
        host.setProp(component, "dynamicImages", "")
        host.setProp(component, "dynamicTexts", "")
        // Loading the same file again rebuilds the entity, whose hidden, image and text maps must
        // now all be empty.
        host.setProp(component, "source", file("b.svga", byteArrayOf(1)))
        looper.idle()
        val cleared = view.dynamicItem!!
        assertEquals(listOf(0, 0, 0), listOf(cleared.dynamicHidden.size, cleared.dynamicImage.size, cleared.dynamicText.size))
    }

    @Test
    fun propsReachTheView() {
        host.setProp(component, "fillMode", "Clear")
        host.setProp(component, "loopCount", 3)
        host.setProp(component, "clearsAfterStop", false)
        // Setting clearsAfterStop to false is expected to set clearsAfterDetached to false as
        // well.
        assertEquals(listOf(SVGAImageView.FillMode.Clear, 3, false, false), listOf(view.fillMode, view.loops, view.clearsAfterStop, view.clearsAfterDetached))
        host.setProp(component, "fillMode", "Sideways")
        // An unknown fill mode name falls back to Forward, and so does null after a valid value.
        assertEquals(SVGAImageView.FillMode.Forward, view.fillMode)
        host.setProp(component, "fillMode", "Clear")
        host.setProp(component, "fillMode", null)
        assertEquals(SVGAImageView.FillMode.Forward, view.fillMode)
    }

    @Test
    fun playback() {
        // With autoPlay false the view stays idle after loading until start is called.
        host.setProp(component, "autoPlay", false)
        host.setProp(component, "loopCount", 1)
        host.setProp(component, "source", file("c.svga", byteArrayOf(1)))
        looper.idle()
        assertFalse(view.isAnimating)

        host.callMethod(component, "start")
        looper.idleFor(Duration.ofMillis(150))
        val frame = view.currentFrame
        // After 150 ms of looper time the view is expected to be at frame 3.
        assertEquals(3, frame)
        host.callMethod(component, "pause")
        // Pausing fires exactly one finish event, with success false.
        assertEquals(mapOf("success" to false), events("finish").single())
        looper.idleFor(Duration.ofMillis(200))
        // While paused, 200 ms of looper time must not move the frame.
        assertEquals(frame to false, view.currentFrame to view.isAnimating)
        host.callMethod(component, "play")
        looper.idleFor(Duration.ofMillis(50))
        // play resumes from the paused frame, which is one frame further on after 50 ms.
        assertEquals(frame + 1, view.currentFrame)
        host.callMethod(component, "stop")
        assertFalse(view.isAnimating)
        host.callMethod(component, "stepToFrame", 6)
        // stepToFrame jumps to frame 6 without starting the animation.
        assertEquals(6 to false, view.currentFrame to view.isAnimating)
        host.callMethod(component, "clear")
        assertTrue(view.isCleared)

        host.callMethod(component, "play")
        // With loopCount 1, a second of looper time lets the single loop finish and fire finish
        // with success true.
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(mapOf("success" to true), events("finish").last())
        view.performKeyClick("gift")
        // A key click is passed on as a clickKey event, with the key in its detail.
        assertEquals(mapOf("key" to "gift"), events("clickKey").single())
    }
}
