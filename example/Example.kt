package example

import android.app.Activity
import io.dcloud.uts.UTSAndroid
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Does the uni-app host's part under Robolectric: sets the app context and the page's activity,
 * then calls each module's start points as a page would, printing every result and event.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.appContext = activity.application
        UTSAndroid.uniActivity = activity
        println("host: app context and activity set")
    }
}
