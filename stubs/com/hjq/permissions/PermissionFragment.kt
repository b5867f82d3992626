// Replacement for XXPermissions' PermissionFragment (not served by Maven Central): the fragment
// that asks for permissions; the wrappers call only what it inherits from Fragment.
package com.hjq.permissions

@Suppress("DEPRECATION")
open class PermissionFragment : android.app.Fragment()
