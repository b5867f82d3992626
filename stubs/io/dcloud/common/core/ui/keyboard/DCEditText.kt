// Stand-in for the uni-app runtime (host): its text input view.
package io.dcloud.common.core.ui.keyboard

import android.content.Context
import android.widget.EditText

open class DCEditText(context: Context) : EditText(context)
