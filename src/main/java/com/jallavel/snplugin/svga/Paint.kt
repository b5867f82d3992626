/*
 * Style and content of one dynamic text item, filled from JSON by field name.
 */
package com.jallavel.snplugin.svga

class Paint {
    var size: Float = 0F
    var text: String = ""
    var color: String = "white"
    var align = android.graphics.Paint.Align.CENTER
}
