// Stand-in for the Agora RTC 3.x Android SDK (a native library for Android devices): the engine's
// event callbacks that the stand-in fires, and their data.
package io.agora.rtc

abstract class IRtcEngineEventHandler {
    /**
     * Holds only two of the library's statistics fields.
     */
    class RtcStats {
        var totalDuration = 0
        var users = 0
    }

    open fun onWarning(warn: Int) {}
    open fun onError(err: Int) {}
    open fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {}
    open fun onRejoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {}
    open fun onLeaveChannel(stats: RtcStats) {}
    open fun onLocalUserRegistered(uid: Int, userAccount: String) {}
    open fun onClientRoleChanged(oldRole: Int, newRole: Int) {}
    open fun onConnectionStateChanged(state: Int, reason: Int) {}
    open fun onUserJoined(uid: Int, elapsed: Int) {}
    open fun onUserOffline(uid: Int, reason: Int) {}
    open fun onTokenPrivilegeWillExpire(token: String) {}
    open fun onRequestToken() {}
    open fun onStreamMessage(uid: Int, streamId: Int, data: ByteArray) {}
    open fun onSnapshotTaken(channel: String, uid: Int, filePath: String, width: Int, height: Int, errCode: Int) {}
    open fun onChannelMediaRelayStateChanged(state: Int, code: Int) {}
    open fun onRtmpStreamingStateChanged(url: String, state: Int, errCode: Int) {}
}
