// Stand-in for the uni-app runtime (host): the container a component is placed in.
package io.dcloud.feature.uniapp.ui.component

import android.view.ViewGroup

open class AbsVContainer<T : ViewGroup>
