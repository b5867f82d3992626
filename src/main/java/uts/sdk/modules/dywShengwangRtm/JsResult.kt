/*
 * Carries a code and an optional message as a UTSJSONObject for JS callers.
 */
package uts.sdk.modules.dywShengwangRtm

import io.dcloud.uts.UTSJSONObject

class JsResult(
   var code:Any,
   var message:Any?,
) : UTSJSONObject()
