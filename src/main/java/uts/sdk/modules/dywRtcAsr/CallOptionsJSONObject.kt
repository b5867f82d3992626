/*
 * JSON input for CallOptions; reading method before it is set throws.
 */
package uts.sdk.modules.dywRtcAsr

import io.dcloud.uts.UTSJSONObject

@Suppress("invalid type")
open class CallOptionsJSONObject: UTSJSONObject() {
	open lateinit  var method:String
	open var args:UTSJSONObject ?= null
	
}
