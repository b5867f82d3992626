// Stand-in for the uni-app runtime (host): the hook that the host calls when the app starts.
package io.dcloud.feature.uniapp

import android.app.Application

interface UniAppHookProxy {
    fun onCreate(application: Application)
    fun onSubProcessCreate(application: Application)
}
