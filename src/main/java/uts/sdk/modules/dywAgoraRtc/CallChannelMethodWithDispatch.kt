/*
 * Maps each method name string to the RtcChannelManager method of the same name. The full
 * parameter map and the callback are passed through unchanged, so each manager method reads and
 * checks its own keys. No parameter validation happens here. An unknown name and an exception
 * thrown while the manager method runs both reach the callback's failure with code
 * RTC_CHANNEL_METHOD_ERR.
 */
package uts.sdk.modules.dywAgoraRtc

import io.dcloud.uts.console

/** 根据方法名分发到对应的 RtcChannelManager 方法 */
fun callChannelMethodWithDispatch(
        manager: RtcChannelManager,
        methodName: String,
        paramMap: Map<String, Any?>,
        agoraCallback: Callback
) {
    // Only exceptions thrown before the manager method returns are caught here. Anything the
    // manager reports later has to go through the callback itself.
    try {
        // Matching is an exact, case-sensitive string comparison, so "joinChannel" dispatches but
        // "joinchannel" falls to else. Every branch name is distinct, so the order of branches
        // does not change the result. A new script method needs its own branch here, with exactly
        // the name the script sends.
        when (methodName) {
            "create" -> manager.create(paramMap, agoraCallback)
            "destroy" -> manager.destroy(paramMap, agoraCallback)
            "joinChannel" -> manager.joinChannel(paramMap, agoraCallback)
            "leaveChannel" -> manager.leaveChannel(paramMap, agoraCallback)
            "publish" -> manager.publish(paramMap, agoraCallback)
            "unpublish" -> manager.unpublish(paramMap, agoraCallback)
            "sendMetadata" -> manager.sendMetadata(paramMap, agoraCallback)
            "setMaxMetadataSize" -> manager.setMaxMetadataSize(paramMap, agoraCallback)
            "createDataStream" -> manager.createDataStream(paramMap, agoraCallback)
            "sendStreamMessage" -> manager.sendStreamMessage(paramMap, agoraCallback)
            "setClientRole" -> manager.setClientRole(paramMap, agoraCallback)
            "setRemoteVideoStreamType" -> manager.setRemoteVideoStreamType(paramMap, agoraCallback)
            "setRemoteDefaultVideoStreamType" ->
                    manager.setRemoteDefaultVideoStreamType(paramMap, agoraCallback)
            "setRemoteVoicePosition" -> manager.setRemoteVoicePosition(paramMap, agoraCallback)
            "setRemoteUserPriority" -> manager.setRemoteUserPriority(paramMap, agoraCallback)
            "setEncryptionMode" -> manager.setEncryptionMode(paramMap, agoraCallback)
            "setEncryptionSecret" -> manager.setEncryptionSecret(paramMap, agoraCallback)
            "getCallId" -> manager.getCallId(paramMap, agoraCallback)
            "renewToken" -> manager.renewToken(paramMap, agoraCallback)
            "enableEncryption" -> manager.enableEncryption(paramMap, agoraCallback)
            "muteAllRemoteVideoStreams" -> manager.muteAllRemoteVideoStreams(paramMap, agoraCallback)
            "setDefaultMuteAllRemoteVideoStreams" ->
                    manager.setDefaultMuteAllRemoteVideoStreams(paramMap, agoraCallback)
            "muteRemoteVideoStream" -> manager.muteRemoteVideoStream(paramMap, agoraCallback)
            "muteAllRemoteAudioStreams" -> manager.muteAllRemoteAudioStreams(paramMap, agoraCallback)
            "setDefaultMuteAllRemoteAudioStreams" ->
                    manager.setDefaultMuteAllRemoteAudioStreams(paramMap, agoraCallback)
            "muteRemoteAudioStream" -> manager.muteRemoteAudioStream(paramMap, agoraCallback)
            "setAVSyncSource" -> manager.setAVSyncSource(paramMap, agoraCallback)
            "startChannelMediaRelay" -> manager.startChannelMediaRelay(paramMap, agoraCallback)
            "updateChannelMediaRelay" -> manager.updateChannelMediaRelay(paramMap, agoraCallback)
            "stopChannelMediaRelay" -> manager.stopChannelMediaRelay(paramMap, agoraCallback)
            "pauseAllChannelMediaRelay" -> manager.pauseAllChannelMediaRelay(paramMap, agoraCallback)
            "resumeAllChannelMediaRelay" -> manager.resumeAllChannelMediaRelay(paramMap, agoraCallback)
            "startRtmpStreamWithoutTranscoding" ->
                    manager.startRtmpStreamWithoutTranscoding(paramMap, agoraCallback)
            "startRtmpStreamWithTranscoding" ->
                    manager.startRtmpStreamWithTranscoding(paramMap, agoraCallback)
            "updateRtmpTranscoding" -> manager.updateRtmpTranscoding(paramMap, agoraCallback)
            "stopRtmpStream" -> manager.stopRtmpStream(paramMap, agoraCallback)
            "addPublishStreamUrl" -> manager.addPublishStreamUrl(paramMap, agoraCallback)
            "removePublishStreamUrl" -> manager.removePublishStreamUrl(paramMap, agoraCallback)
            "enableRemoteSuperResolution" ->
                    manager.enableRemoteSuperResolution(paramMap, agoraCallback)
            "adjustUserPlaybackSignalVolume" ->
                    manager.adjustUserPlaybackSignalVolume(paramMap, agoraCallback)
            "getConnectionState" -> manager.getConnectionState(paramMap, agoraCallback)
            "muteLocalVideoStream" -> manager.muteLocalVideoStream(paramMap, agoraCallback)
            "muteLocalAudioStream" -> manager.muteLocalAudioStream(paramMap, agoraCallback)
            "addInjectStreamUrl" -> manager.addInjectStreamUrl(paramMap, agoraCallback)
            "removeInjectStreamUrl" -> manager.removeInjectStreamUrl(paramMap, agoraCallback)
            "setLiveTranscoding" -> manager.setLiveTranscoding(paramMap, agoraCallback)
            "joinChannelWithUserAccount" ->
                    manager.joinChannelWithUserAccount(paramMap, agoraCallback)
            "registerMediaMetadataObserver" ->
                    manager.registerMediaMetadataObserver(paramMap, agoraCallback)
            "unregisterMediaMetadataObserver" ->
                    manager.unregisterMediaMetadataObserver(paramMap, agoraCallback)

            else -> {
                // An unrecognised name such as "foo" never touches the manager and reports
                // failure("RTC_CHANNEL_METHOD_ERR", "方法 foo 不存在").
                console.error("未找到方法: $methodName")
                agoraCallback.failure("RTC_CHANNEL_METHOD_ERR", "方法 $methodName 不存在")
            }
        }
    } catch (e: Exception) {
        // Only Exception is caught. Throwables that are not Exceptions, such as Errors, propagate
        // to the bridge caller.
        console.error("调用${methodName}方法失败", e)
        // The failure goes to the callback first and the stack trace is logged afterwards. A null
        // exception message appears as "null" in the text.
        agoraCallback.failure("RTC_CHANNEL_METHOD_ERR", "调用${methodName}方法失败: ${e.message}")
        // 记录完整堆栈
        console.error("完整堆栈信息:", e.stackTraceToString())
    }
}
