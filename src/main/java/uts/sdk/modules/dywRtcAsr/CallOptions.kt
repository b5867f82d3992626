/*
 * Method name and nullable args that callMethod passes on to a bridge.
 */
package uts.sdk.modules.dywRtcAsr

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

@Suppress("invalid type")
open class CallOptions(
	@JsonNotNull
	open var method: String,
	 open var args:UTSJSONObject ?= null
):UTSObject() {
}
