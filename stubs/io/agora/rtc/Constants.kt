// Stand-in for the Agora RTC 3.x Android SDK (a native library for Android devices): the constants
// that the project's code and the stand-in use.
package io.agora.rtc

object Constants {
    const val ERR_OK = 0
    const val ERR_FAILED = 1
    const val ERR_INVALID_ARGUMENT = 2
    const val ERR_NOT_READY = 3
    const val ERR_NOT_SUPPORTED = 4
    const val ERR_REFUSED = 5
    const val ERR_NOT_INITIALIZED = 7

    const val CLIENT_ROLE_BROADCASTER = 1
    const val CLIENT_ROLE_AUDIENCE = 2

    const val CONNECTION_STATE_DISCONNECTED = 1
    const val CONNECTION_STATE_CONNECTING = 2
    const val CONNECTION_STATE_CONNECTED = 3
    const val CONNECTION_STATE_RECONNECTING = 4
    const val CONNECTION_CHANGED_CONNECTING = 0
    const val CONNECTION_CHANGED_JOIN_SUCCESS = 1
    const val CONNECTION_CHANGED_INTERRUPTED = 2
    const val CONNECTION_CHANGED_LEAVE_CHANNEL = 5
    const val CONNECTION_CHANGED_REJOIN_SUCCESS = 17

    const val VIDEO_METADATA = 0
    const val AREA_CODE_GLOB = -0x1
}
