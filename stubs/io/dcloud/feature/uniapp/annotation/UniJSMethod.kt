// Stand-in for the uni-app runtime (host): marks a component method that JS may call.
package io.dcloud.feature.uniapp.annotation

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class UniJSMethod(val uiThread: Boolean = true)
