// Stand-in for the uni-app runtime (host): the data a component is created from (its layout size).
package io.dcloud.feature.uniapp.ui.action

open class AbsComponentData<T>(val width: Float = 0f, val height: Float = 0f)
