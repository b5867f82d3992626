// Stand-in for the uni-app runtime (host): marks the setter of a component prop.
package io.dcloud.feature.uniapp.ui.component

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class UniComponentProp(val name: String)
