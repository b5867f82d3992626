/*
 * Checks under Robolectric that each overload of `g$$ExternalSyntheticApiModelOutline0`.m gives
 * back, or passes on, the object it was given: a locale list, a notification builder, a channel
 * group, a receiver registration and a permission request. The single test sets up one activity,
 * and the later steps reuse it.
 */
package com.igexin.compat.api

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.hjq.permissions.PermissionFragment
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CompatApiTest {
    @Test
    fun wrappersHandBackWhatTheyWrap() {
        val locales = `g$$ExternalSyntheticApiModelOutline0`.m(arrayOf(Locale.FRENCH, Locale.US))
        // The list is read back by index, so the check covers the order and the count of the
        // locales, not just which ones are present.
        assertEquals(listOf(Locale.FRENCH, Locale.US), (0 until locales.size()).map { locales[it] })
        val app = RuntimeEnvironment.getApplication()
        assertEquals("calls", `g$$ExternalSyntheticApiModelOutline0`.m(app, "calls").build().channelId)
        assertEquals("g1", `g$$ExternalSyntheticApiModelOutline0`.m("g1", "Group").id)

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val received = ArrayList<String?>()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                received.add(intent.action)
            }
        }
        // The receiver is checked end to end, and the broadcast is addressed to the activity's own
        // package to match the not-exported flag.
        `g$$ExternalSyntheticApiModelOutline0`.m(activity, receiver, IntentFilter("compat.PING"), Context.RECEIVER_NOT_EXPORTED)
        activity.sendBroadcast(Intent("compat.PING").setPackage(activity.packageName))
        // Delivery is queued on the main looper, so the looper must be idled before the list is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("compat.PING"), received)

        val fragment = PermissionFragment()
        @Suppress("DEPRECATION")
        activity.fragmentManager.beginTransaction().add(fragment, "permissions").commitNow()
        `g$$ExternalSyntheticApiModelOutline0`.m(fragment, arrayOf("android.permission.RECORD_AUDIO"), 7)
        // The permission request shows up as an activity started for result, and request code 7
        // must come through unchanged.
        assertEquals(7, shadowOf(activity).nextStartedActivityForResult.requestCode)
    }
}
