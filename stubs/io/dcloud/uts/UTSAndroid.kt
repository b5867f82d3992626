// Stand-in for the uni-app runtime (host): the app context and the current page's activity,
// which the host sets before any module runs.
package io.dcloud.uts

import android.app.Activity
import android.content.Context

object UTSAndroid {
    @JvmField
    var appContext: Context? = null

    @JvmField
    var uniActivity: Activity? = null

    fun getUniActivity(): Activity? = uniActivity
}
