// Stand-in for the uni-app runtime (host): colour names and #hex strings to colour ints.
package io.dcloud.feature.uniapp.utils

import android.graphics.Color

object UniResourceUtils {
    @JvmStatic
    fun getColor(color: String): Int = Color.parseColor(color)
}
