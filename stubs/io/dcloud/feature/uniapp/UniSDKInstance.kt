// Stand-in for the uni-app runtime (host): the page instance that owns native components.
// It creates a component as the host does, sets its @UniComponentProp props, calls its
// @UniJSMethod methods and receives the events that the component fires.
package io.dcloud.feature.uniapp

import android.content.Context
import android.net.Uri
import io.dcloud.feature.uniapp.annotation.UniJSMethod
import io.dcloud.feature.uniapp.ui.component.UniComponent
import io.dcloud.feature.uniapp.ui.component.UniComponentProp
import java.io.File

open class UniSDKInstance(val context: Context) {
    /** Events fired by components, in order: name and params. */
    val events = ArrayList<Pair<String, Map<String, Any>>>()

    /** A local path becomes a file URI; any other URI stays as it is. */
    fun rewriteUri(uri: Uri, type: String): Uri =
        if (uri.scheme == null && type == "file") Uri.fromFile(File(uri.path ?: "")) else uri

    fun fireEvent(name: String, params: Map<String, Any>) {
        println("event $name $params")
        events.add(name to params)
    }

    fun setProp(component: UniComponent<*>, name: String, value: Any?) {
        val setter = component.javaClass.methods.first { it.getAnnotation(UniComponentProp::class.java)?.name == name }
        try {
            setter.invoke(component, value)
        } catch (e: java.lang.reflect.InvocationTargetException) {
            throw e.cause!!
        }
    }

    fun callMethod(component: UniComponent<*>, name: String, vararg args: Any?) {
        val method = component.javaClass.methods.first { it.name == name && it.isAnnotationPresent(UniJSMethod::class.java) }
        method.invoke(component, *args)
    }
}
