// Stand-in for the uni-app runtime (host): the base of a native view component. The host builds
// the view through initComponentHostView and hands fired events to the page instance.
package io.dcloud.feature.uniapp.ui.component

import android.content.Context
import android.view.View
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData

abstract class UniComponent<T : View>(
    val instance: UniSDKInstance,
    parent: AbsVContainer<*>,
    private val componentData: AbsComponentData<*>
) {
    @JvmField
    protected var mUniSDKInstance: UniSDKInstance = instance
    private var view: T? = null

    var isDestoryed = false
        private set

    val hostView: T
        get() = view ?: initComponentHostView(instance.context).also { view = it }

    val layoutWidth: Float get() = componentData.width
    val layoutHeight: Float get() = componentData.height

    protected abstract fun initComponentHostView(context: Context): T

    fun fireEvent(name: String, params: Map<String, Any>) = instance.fireEvent(name, params)

    open fun destroy() {
        isDestoryed = true
    }
}
