/*
 * Prepares SVGA playback once when the app is created: sound support and the shared parser are
 * initialized, then an HTTP response cache is installed in the app's cache directory so
 * HttpURLConnection downloads can be served from disk.
 */
package com.jallavel.snplugin.svga

import android.app.Application
import android.net.http.HttpResponseCache
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGASoundManager
import io.dcloud.feature.uniapp.UniAppHookProxy
import java.io.File
import java.io.IOException

class SvgaProxy : UniAppHookProxy {
    override fun onCreate(application: Application) {
        SVGASoundManager.init()
        SVGAParser.shareParser().init(application)
        val cacheDir = File(application.applicationContext.cacheDir, "http")
        try {
            // 1024 * 1024 * 128 bytes is a 128 MiB limit; an install failure is only printed, and
            // startup continues without a cache.
            HttpResponseCache.install(cacheDir, 1024 * 1024 * 128.toLong())
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun onSubProcessCreate(application: Application) {
    }
}
