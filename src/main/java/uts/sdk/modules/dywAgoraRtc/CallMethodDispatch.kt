/*
 * Routes a call named by a string to the matching method of an RtcEngineManager, passing along the
 * parameter map and the shared Callback. The name is compared against a fixed chain of 172
 * if-branches in source order, and the first match forwards the call and returns at once. A branch
 * either passes paramMap plus the callback or only the callback; in the second case any parameters
 * sent are dropped. After a match, reporting success or failure is left to the manager method.
 * This function itself calls failure only when no name matches or when the forwarded call throws
 * an Exception synchronously.
 */
package uts.sdk.modules.dywAgoraRtc

import io.dcloud.uts.console

/**
 * 按方法名分发到 RtcEngineManager 的对应方法, 未匹配或调用异常时回调失败
 */
fun callMethodWithDispatch(manager: RtcEngineManager, methodName: String, paramMap: Map<String, Any?>, agoraCallback: Callback) {
    // All 172 branches and the not-found report sit inside this try. So an Exception thrown while
    // the manager method runs on this thread, or thrown by the failure call at the bottom, ends up
    // in the catch below. Anything the manager throws later, on another thread or inside a
    // deferred callback, is outside this block and is not caught here.
    try {
        // Kotlin == on String compares content case-sensitively and without trimming. So
        // "setvoiceconversionpreset", or the right name with a trailing space, matches no branch
        // and ends in the not-found failure.
        if (methodName == "setVoiceConversionPreset") {
            // paramMap is handed over as the same reference, and nothing in this function reads,
            // copies or checks its keys. Values may be null because the map is typed Map<String,
            // Any?>, so each manager method must handle absent or null entries itself.
            manager.setVoiceConversionPreset(paramMap, agoraCallback);
            // Each branch must return. Without the return, control would continue through the
            // remaining checks and reach the not-found failure, so a call that already ran would
            // also be reported as missing.
            return;
        }
        if (methodName == "setEffectPosition") {
            manager.setEffectPosition(paramMap, agoraCallback);
            return;
        }
        if (methodName == "setCameraFocusPositionInPreview") {
            manager.setCameraFocusPositionInPreview(paramMap, agoraCallback);
            return;
        }
        if (methodName == "setLocalAccessPoint") {
            manager.setLocalAccessPoint(paramMap, agoraCallback);
            return;
        }
        if (methodName == "setLiveTranscoding") {
            manager.setLiveTranscoding(paramMap, agoraCallback);
            return;
        }
        if (methodName == "isCameraAutoFocusFaceModeSupported") {
            // This is the first branch that passes only the callback; whatever the caller put in
            // paramMap for this name never reaches the manager.
            manager.isCameraAutoFocusFaceModeSupported(agoraCallback);
            return;
        }
        if (methodName == "addPublishStreamUrl") {
            manager.addPublishStreamUrl(paramMap, agoraCallback);
            return;
        }
        if (methodName == "setDefaultMuteAllRemoteAudioStreams") {
            manager.setDefaultMuteAllRemoteAudioStreams(paramMap, agoraCallback);
            return;
        }
        if (methodName == "resumeAudioMixing") {
            manager.resumeAudioMixing(agoraCallback);
            return;
        }
        if (methodName == "isSpeakerphoneEnabled") {
            manager.isSpeakerphoneEnabled(agoraCallback);
            return;
        }
        if (methodName == "setColorEnhanceOptions") {
            manager.setColorEnhanceOptions(paramMap, agoraCallback);
            return;
        }
        if (methodName == "adjustRecordingSignalVolume") {
            manager.adjustRecordingSignalVolume(paramMap, agoraCallback);
            return;
        }
        if (methodName == "addVideoWatermark") {
            manager.addVideoWatermark(paramMap, agoraCallback);
            return;
        }
        // Checks run top to bottom, so a name's position only sets how many string comparisons
        // come before it: joinChannel needs 14 and setVideoEncoderConfiguration needs 172.
        // Reordering branches changes no behavior as long as every name stays distinct.
        if (methodName == "joinChannel") {
            manager.joinChannel(paramMap, agoraCallback);
            return;
        }
        if (methodName == "switchChannel") {
            manager.switchChannel(paramMap, agoraCallback);
            return;
        }
        if (methodName == "takeSnapshot") {
            manager.takeSnapshot(paramMap, agoraCallback);
            return;
        }
        if (methodName == "sendStreamMessage") {
            manager.sendStreamMessage(paramMap, agoraCallback);
            return;
        }
        if (methodName == "stopEffect") {
            manager.stopEffect(paramMap, agoraCallback);
            return;
        }
        if (methodName == "pauseAudioMixing") {
            manager.pauseAudioMixing(agoraCallback);
            return;
        }
        if (methodName == "enableEncryption") {
            manager.enableEncryption(paramMap, agoraCallback);
            return;
        }
        if (methodName == "setRemoteSubscribeFallbackOption") {
            manager.setRemoteSubscribeFallbackOption(paramMap, agoraCallback);
            return;
        }
        if (methodName == "renewToken") {
            manager.renewToken(paramMap, agoraCallback);
            return;
        }
        if (methodName == "muteRemoteAudioStream") {
            manager.muteRemoteAudioStream(paramMap, agoraCallback);
            return;
        }
        if (methodName == "setBeautyEffectOptions") {
            manager.setBeautyEffectOptions(paramMap, agoraCallback);
            return;
        }
        if (methodName == "enableWirelessAccelerate") {
            manager.enableWirelessAccelerate(paramMap, agoraCallback);
            return;
        }
        if (methodName == "stopPreview") {
            manager.stopPreview(agoraCallback);
            return;
        }
        if (methodName == "muteAllRemoteVideoStreams") {
            manager.muteAllRemoteVideoStreams(paramMap, agoraCallback);
            return;
        }
        if (methodName == "isCameraTorchSupported") {
            manager.isCameraTorchSupported(agoraCallback);
            return;
        }
        if (methodName == "enableDualStreamMode") {
            manager.enableDualStreamMode(paramMap, agoraCallback);
            return;
        }
        if (methodName == "setAudioMixingPosition") {
            manager.setAudioMixingPosition(paramMap, agoraCallback);
            return;
        }
        if (methodName == "startChannelMediaRelay") {
            manager.startChannelMediaRelay(paramMap, agoraCallback);
            return;
        }
        if (methodName == "setVolumeOfEffect") {
            manager.setVolumeOfEffect(paramMap, agoraCallback);
            return;
        }
        // joinChannelWithUserAccount is matched as its own whole string, so the earlier
        // joinChannel branch does not catch it; == never does prefix matching.
        if (methodName == "joinChannelWithUserAccount") {
            manager.joinChannelWithUserAccount(paramMap, agoraCallback);
            return;
        }
        // enableAudio forwards no map, unlike enableLocalAudio further down, which takes paramMap.
        // Switching a name from one form to the other means changing the manager method's
        // signature too.
        if (methodName == "enableAudio") {
            manager.enableAudio(agoraCallback);
            return;
        }
        if (methodName == "enableFaceDetection") {
            manager.enableFaceDetection(paramMap, agoraCallback);
            return;
        }
        if (methodName == "enableVideo") {
            manager.enableVideo(agoraCallback);
            return;
        }
        if (methodName == "setLogFileSize") {
            manager.setLogFileSize(paramMap, agoraCallback);
            return;
        }
        if (methodName == "getEffectCurrentPosition") {
            manager.getEffectCurrentPosition(paramMap, agoraCallback);
            return;
        }
        if (methodName == "setAudioSessionOperationRestriction") {
            manager.setAudioSessionOperationRestriction(paramMap, agoraCallback);
            return;
        }
        // Nothing here records whether create has run, and every name is dispatched to the manager
        // regardless of earlier calls. Any required order between names must be enforced inside
        // RtcEngineManager or by the caller.
        if (methodName == "create") {
            manager.create(paramMap, agoraCallback);
            return;
        }
        if (methodName == "isCameraZoomSupported") {
            manager.isCameraZoomSupported(agoraCallback);
            return;
        }
        if (methodName == "setAudioMixingPlaybackSpeed") {
            manager.setAudioMixingPlaybackSpeed(paramMap, agoraCallback);
            return;
        }
        if (methodName == "enableVirtualBackground") {
            manager.enableVirtualBackground(paramMap, agoraCallback);
            return;
        }
        if (methodName == "setCameraAutoFocusFaceModeEnabled") {
            manager.setCameraAutoFocusFaceModeEnabled(paramMap, agoraCallback);
            return;
        }
        if (methodName == "getAudioMixingPublishVolume") {
            manager.getAudioMixingPublishVolume(agoraCallback);
            return;
        }
        // getAudioMixingDuration takes paramMap, while getAudioMixingCurrentPosition near the end
        // takes only the callback. Related names do not share a form, so check each branch on its
        // own.
        if (methodName == "getAudioMixingDuration") {
            manager.getAudioMixingDuration(paramMap, agoraCallback);
            return;
        }
        if (methodName == "enableAudioVolumeIndication") {
            manager.enableAudioVolumeIndication(paramMap, agoraCallback);
            return;
        }
        if (methodName == "createDataStream") {
            manager.createDataStream(paramMap, agoraCallback);
            return;
        }
        if (methodName == "setLogFilter") {
            manager.setLogFilter(paramMap, agoraCallback);
            return;
        }
        if (methodName == "setVoiceBeautifierParameters") {
            manager.setVoiceBeautifierParameters(paramMap, agoraCallback);
            return;
        }
        if (methodName == "muteRemoteVideoStream") {
            manager.muteRemoteVideoStream(paramMap, agoraCallback);
            return;
        }
        if (methodName == "sendCustomReportMessage") {
            manager.sendCustomReportMessage(paramMap, agoraCallback);
            return;
        }
        if (methodName == "adjustUserPlaybackSignalVolume") {
            manager.adjustUserPlaybackSignalVolume(paramMap, agoraCallback);
            return;
        }
        if (methodName == "disableLastmileTest") {
            manager.disableLastmileTest(agoraCallback);
            return;
        }
        if (methodName == "setAudioMixingPitch") {
            manager.setAudioMixingPitch(paramMap, agoraCallback);
            return;
        }
        if (methodName == "setCameraTorchOn") {
            manager.setCameraTorchOn(paramMap, agoraCallback);
            return;
        }
        if (methodName == "setLocalVoiceReverb") {
            manager.setLocalVoiceReverb(paramMap, agoraCallback);
            return;
        }
        if (methodName == "resumeAllEffects") {
            manager.resumeAllEffects(agoraCallback);
            return;
        }
        if (methodName == "adjustPlaybackSignalVolume") {
            manager.adjustPlaybackSignalVolume(paramMap, agoraCallback);
            return;
        }
        if (methodName == "enableLastmileTest") {
            manager.enableLastmileTest(agoraCallback);
            return;
        }
        // stopRecording forwards only the callback, while startRecording far below forwards
        // paramMap. Paired names are not grouped together, so look up each name individually when
        // changing one.
        if (methodName == "stopRecording") {
            manager.stopRecording(agoraCallback);
            return;
        }
        if (methodName == "disableAudio") {
            manager.disableAudio(agoraCallback);
            return;
        }
        if (methodName == "disableVideo") {
            manager.disableVideo(agoraCallback);
            return;
        }
        if (methodName == "setLogFile") {
            manager.setLogFile(paramMap, agoraCallback);
            return;
        }
        if (methodName == "startAudioMixing") {
            manager.startAudioMixing(paramMap, agoraCallback);
            return;
        }
        if (methodName == "enableInEarMonitoring") {
            manager.enableInEarMonitoring(paramMap, agoraCallback);
            return;
        }
        if (methodName == "enableWebSdkInteroperability") {
            manager.enableWebSdkInteroperability(paramMap, agoraCallback);
            return;
        }
        if (methodName == "isCameraExposurePositionSupported") {
            manager.isCameraExposurePositionSupported(agoraCallback);
            return;
        }
        // startLastmileProbeTest passes paramMap, whereas enableLastmileTest and
        // stopLastmileProbeTest pass only the callback.
        if (methodName == "startLastmileProbeTest") {
            manager.startLastmileProbeTest(paramMap, agoraCallback);
            return;
        }
        if (methodName == "enableSoundPositionIndication") {
            manager.enableSoundPositionIndication(paramMap, agoraCallback);
            return;
        }
        if (methodName == "isCameraFocusSupported") {
            manager.isCameraFocusSupported(agoraCallback);
            return;
        }
        if (methodName == "setLocalPublishFallbackOption") {
            manager.setLocalPublishFallbackOption(paramMap, agoraCallback);
            return;
        }
        if (methodName == "setLocalVoiceReverbPreset") {
            manager.setLocalVoiceReverbPreset(paramMap, agoraCallback);
            return;
        }
        if (methodName == "complain") {
            manager.complain(paramMap, agoraCallback);
            return;
        }
        if (methodName == "getNativeHandle") {
            manager.getNativeHandle(agoraCallback);
            return;
        }
        if (methodName == "stopScreenCapture") {
            manager.stopScreenCapture(agoraCallback);
            return;
        }
        if (methodName == "setDefaultMuteAllRemoteVideoStreams") {
            manager.setDefaultMuteAllRemoteVideoStreams(paramMap, agoraCallback);
            return;
        }
        if (methodName == "stopEchoTest") {
            manager.stopEchoTest(agoraCallback);
            return;
        }
        if (methodName == "stopChannelMediaRelay") {
            manager.stopChannelMediaRelay(agoraCallback);
            return;
        }
        if (methodName == "startPreview") {
            manager.startPreview(agoraCallback);
            return;
        }
        if (methodName == "muteLocalAudioStream") {
            manager.muteLocalAudioStream(paramMap, agoraCallback);
            return;
        }
        if (methodName == "setCameraZoomFactor") {
            manager.setCameraZoomFactor(paramMap, agoraCallback);
            return;
        }
        if (methodName == "setRemoteUserSpatialAudioParams") {
            manager.setRemoteUserSpatialAudioParams(paramMap, agoraCallback);
            return;
        }
        if (methodName == "setAudioEffectPreset") {
            manager.setAudioEffectPreset(paramMap, agoraCallback);
            return;
        }
        if (methodName == "setDefaultAudioRoutetoSpeakerphone") {
            manager.setDefaultAudioRoutetoSpeakerphone(paramMap, agoraCallback);
            return;
        }
        if (methodName == "unregisterMediaMetadataObserver") {
            manager.unregisterMediaMetadataObserver(agoraCallback);
            return;
        }
        if (methodName == "resumeAllChannelMediaRelay") {
            manager.resumeAllChannelMediaRelay(agoraCallback);
            return;
        }
        if (methodName == "stopAudioMixing") {
            manager.stopAudioMixing(agoraCallback);
            return;
        }
        if (methodName == "setEffectsVolume") {
            manager.setEffectsVolume(paramMap, agoraCallback);
            return;
        }
        if (methodName == "getCameraMaxZoomFactor") {
            manager.getCameraMaxZoomFactor(agoraCallback);
            return;
        }
        if (methodName == "setRemoteVideoStreamType") {
            manager.setRemoteVideoStreamType(paramMap, agoraCallback);
            return;
        }
        if (methodName == "sendMetadata") {
            manager.sendMetadata(paramMap, agoraCallback);
            return;
        }
        if (methodName == "rate") {
            manager.rate(paramMap, agoraCallback);
            return;
        }
        if (methodName == "stopAudioRecording") {
            manager.stopAudioRecording(agoraCallback);
            return;
        }
        if (methodName == "setLocalVoicePitch") {
            manager.setLocalVoicePitch(paramMap, agoraCallback);
            return;
        }
        if (methodName == "getAudioMixingPlayoutVolume") {
            manager.getAudioMixingPlayoutVolume(agoraCallback);
            return;
        }
        if (methodName == "stopLastmileProbeTest") {
            manager.stopLastmileProbeTest(agoraCallback);
            return;
        }
        if (methodName == "startRhythmPlayer") {
            manager.startRhythmPlayer(paramMap, agoraCallback);
            return;
        }
        if (methodName == "setCloudProxy") {
            manager.setCloudProxy(paramMap, agoraCallback);
            return;
        }
        if (methodName == "enableContentInspect") {
            manager.enableContentInspect(paramMap, agoraCallback);
            return;
        }
        if (methodName == "muteLocalVideoStream") {
            manager.muteLocalVideoStream(paramMap, agoraCallback);
            return;
        }
        if (methodName == "adjustAudioMixingPublishVolume") {
            manager.adjustAudioMixingPublishVolume(paramMap, agoraCallback);
            return;
        }
        if (methodName == "getConnectionState") {
            manager.getConnectionState(agoraCallback);
            return;
        }
        if (methodName == "setRemoteUserPriority") {
            manager.setRemoteUserPriority(paramMap, agoraCallback);
            return;
        }
        if (methodName == "getErrorDescription") {
            manager.getErrorDescription(paramMap, agoraCallback);
            return;
        }
        if (methodName == "getCallId") {
            manager.getCallId(agoraCallback);
            return;
        }
        if (methodName == "registerMediaMetadataObserver") {
            manager.registerMediaMetadataObserver(agoraCallback);
            return;
        }
        if (methodName == "getEffectDuration") {
            manager.getEffectDuration(paramMap, agoraCallback);
            return;
        }
        if (methodName == "setEncryptionSecret") {
            manager.setEncryptionSecret(paramMap, agoraCallback);
            return;
        }
        // If a name were listed twice, only its earlier branch would ever run, because that branch
        // returns before the later check is reached.
        if (methodName == "setMaxMetadataSize") {
            manager.setMaxMetadataSize(paramMap, agoraCallback);
            return;
        }
        if (methodName == "removeInjectStreamUrl") {
            manager.removeInjectStreamUrl(paramMap, agoraCallback);
            return;
        }
        if (methodName == "getAudioFileInfo") {
            manager.getAudioFileInfo(paramMap, agoraCallback);
            return;
        }
        if (methodName == "setAudioEffectParameters") {
            manager.setAudioEffectParameters(paramMap, agoraCallback);
            return;
        }
        if (methodName == "setAgoraLibPath") {
            manager.setAgoraLibPath(paramMap, agoraCallback);
            return;
        }
        if (methodName == "startRecording") {
            manager.startRecording(paramMap, agoraCallback);
            return;
        }
        if (methodName == "setAudioProfile") {
            manager.setAudioProfile(paramMap, agoraCallback);
            return;
        }
        if (methodName == "adjustAudioMixingVolume") {
            manager.adjustAudioMixingVolume(paramMap, agoraCallback);
            return;
        }
        if (methodName == "setVideoDenoiserOptions") {
            manager.setVideoDenoiserOptions(paramMap, agoraCallback);
            return;
        }
        if (methodName == "switchCamera") {
            manager.switchCamera(agoraCallback);
            return;
        }
        if (methodName == "startEchoTest") {
            manager.startEchoTest(paramMap, agoraCallback);
            return;
        }
        if (methodName == "setLocalVoiceChanger") {
            manager.setLocalVoiceChanger(paramMap, agoraCallback);
            return;
        }
        if (methodName == "configRhythmPlayer") {
            manager.configRhythmPlayer(paramMap, agoraCallback);
            return;
        }
        if (methodName == "stopRhythmPlayer") {
            manager.stopRhythmPlayer(agoraCallback);
            return;
        }
        if (methodName == "setParameters") {
            manager.setParameters(paramMap, agoraCallback);
            return;
        }
        if (methodName == "pauseAllChannelMediaRelay") {
            manager.pauseAllChannelMediaRelay(agoraCallback);
            return;
        }
        if (methodName == "enableSpatialAudio") {
            manager.enableSpatialAudio(paramMap, agoraCallback);
            return;
        }
        if (methodName == "setInEarMonitoringVolume") {
            manager.setInEarMonitoringVolume(paramMap, agoraCallback);
            return;
        }
        if (methodName == "setCameraCapturerConfiguration") {
            manager.setCameraCapturerConfiguration(paramMap, agoraCallback);
            return;
        }
        if (methodName == "addInjectStreamUrl") {
            manager.addInjectStreamUrl(paramMap, agoraCallback);
            return;
        }
        if (methodName == "startAudioRecording") {
            manager.startAudioRecording(paramMap, agoraCallback);
            return;
        }
        if (methodName == "enableLocalAudio") {
            manager.enableLocalAudio(paramMap, agoraCallback);
            return;
        }
        if (methodName == "enableLocalVideo") {
            manager.enableLocalVideo(paramMap, agoraCallback);
            return;
        }
        if (methodName == "enableRemoteSuperResolution") {
            manager.enableRemoteSuperResolution(paramMap, agoraCallback);
            return;
        }
        if (methodName == "resumeEffect") {
            manager.resumeEffect(paramMap, agoraCallback);
            return;
        }
        // The effect names (playEffect, preloadEffect, pauseEffect and others) are spread across
        // the chain. Their relative order does not matter, since each match is exact.
        if (methodName == "playEffect") {
            manager.playEffect(paramMap, agoraCallback);
            return;
        }
        if (methodName == "setLowLightEnhanceOptions") {
            manager.setLowLightEnhanceOptions(paramMap, agoraCallback);
            return;
        }
        if (methodName == "updateChannelMediaRelay") {
            manager.updateChannelMediaRelay(paramMap, agoraCallback);
            return;
        }
        if (methodName == "setVoiceBeautifierPreset") {
            manager.setVoiceBeautifierPreset(paramMap, agoraCallback);
            return;
        }
        if (methodName == "muteAllRemoteAudioStreams") {
            manager.muteAllRemoteAudioStreams(paramMap, agoraCallback);
            return;
        }
        if (methodName == "updateScreenCaptureParameters") {
            manager.updateScreenCaptureParameters(paramMap, agoraCallback);
            return;
        }
        if (methodName == "startScreenCapture") {
            manager.startScreenCapture(paramMap, agoraCallback);
            return;
        }
        if (methodName == "uploadLogFile") {
            manager.uploadLogFile(agoraCallback);
            return;
        }
        if (methodName == "unloadEffect") {
            manager.unloadEffect(paramMap, agoraCallback);
            return;
        }
        // destroy is dispatched like any other name. This function keeps no state, so a later call
        // with the same manager reaches it exactly as before, and what happens after destroy
        // depends entirely on RtcEngineManager.
        if (methodName == "destroy") {
            manager.destroy(agoraCallback);
            return;
        }
        if (methodName == "setClientRole") {
            manager.setClientRole(paramMap, agoraCallback);
            return;
        }
        if (methodName == "getUserInfoByUserAccount") {
            manager.getUserInfoByUserAccount(paramMap, agoraCallback);
            return;
        }
        if (methodName == "adjustAudioMixingPlayoutVolume") {
            manager.adjustAudioMixingPlayoutVolume(paramMap, agoraCallback);
            return;
        }
        if (methodName == "preloadEffect") {
            manager.preloadEffect(paramMap, agoraCallback);
            return;
        }
        if (methodName == "enableLocalVoicePitchCallback") {
            manager.enableLocalVoicePitchCallback(paramMap, agoraCallback);
            return;
        }
        if (methodName == "stopAllEffects") {
            manager.stopAllEffects(agoraCallback);
            return;
        }
        if (methodName == "getEffectsVolume") {
            manager.getEffectsVolume(agoraCallback);
            return;
        }
        if (methodName == "getAudioMixingCurrentPosition") {
            manager.getAudioMixingCurrentPosition(agoraCallback);
            return;
        }
        if (methodName == "setCameraExposurePosition") {
            manager.setCameraExposurePosition(paramMap, agoraCallback);
            return;
        }
        if (methodName == "stopRtmpStream") {
            manager.stopRtmpStream(paramMap, agoraCallback);
            return;
        }
        if (methodName == "setEnableSpeakerphone") {
            manager.setEnableSpeakerphone(paramMap, agoraCallback);
            return;
        }
        if (methodName == "updateRtmpTranscoding") {
            manager.updateRtmpTranscoding(paramMap, agoraCallback);
            return;
        }
        if (methodName == "clearVideoWatermarks") {
            manager.clearVideoWatermarks(agoraCallback);
            return;
        }
        if (methodName == "removePublishStreamUrl") {
            manager.removePublishStreamUrl(paramMap, agoraCallback);
            return;
        }
        if (methodName == "leaveChannel") {
            manager.leaveChannel(agoraCallback);
            return;
        }
        if (methodName == "setLocalVoiceEqualization") {
            manager.setLocalVoiceEqualization(paramMap, agoraCallback);
            return;
        }
        if (methodName == "registerLocalUserAccount") {
            manager.registerLocalUserAccount(paramMap, agoraCallback);
            return;
        }
        if (methodName == "setChannelProfile") {
            manager.setChannelProfile(paramMap, agoraCallback);
            return;
        }
        if (methodName == "setEncryptionMode") {
            manager.setEncryptionMode(paramMap, agoraCallback);
            return;
        }
        if (methodName == "setRemoteVoicePosition") {
            manager.setRemoteVoicePosition(paramMap, agoraCallback);
            return;
        }
        if (methodName == "enableDeepLearningDenoise") {
            manager.enableDeepLearningDenoise(paramMap, agoraCallback);
            return;
        }
        if (methodName == "pauseAllEffects") {
            manager.pauseAllEffects(agoraCallback);
            return;
        }
        if (methodName == "setRemoteDefaultVideoStreamType") {
            manager.setRemoteDefaultVideoStreamType(paramMap, agoraCallback);
            return;
        }
        if (methodName == "getSdkVersion") {
            manager.getSdkVersion(agoraCallback);
            return;
        }
        if (methodName == "getUserInfoByUid") {
            manager.getUserInfoByUid(paramMap, agoraCallback);
            return;
        }
        if (methodName == "setAVSyncSource") {
            manager.setAVSyncSource(paramMap, agoraCallback);
            return;
        }
        if (methodName == "pauseEffect") {
            manager.pauseEffect(paramMap, agoraCallback);
            return;
        }
        // This is the last branch; a name that gets past it matched none of the 172 and falls
        // through to the not-found report.
        if (methodName == "setVideoEncoderConfiguration") {
            manager.setVideoEncoderConfiguration(paramMap, agoraCallback);
            return;
        }
        // Reached only after all 172 comparisons fail, including when methodName is empty. The
        // name is logged before the callback is told.
        console.error("未找到方法: $methodName");
        // Example: methodName "foo" gives failure("RTC_METHOD_ERR", "方法 foo 不存在").
        agoraCallback.failure("RTC_METHOD_ERR", "方法 $methodName 不存在");
    } catch (e : Exception) {
        console.error("调用"+methodName+"方法失败", e);
        // Uses the same code as the not-found case, so callers can tell the two apart only by the
        // message text. e.message may be null, and string concatenation then appends "null", e.g.
        // "调用joinChannel方法失败: null".
        agoraCallback.failure("RTC_METHOD_ERR", "调用"+methodName+"方法失败" + ": " + e.message);
        // Runs after failure. If failure itself throws, this line is skipped and that exception
        // leaves the function, because a throw inside a catch block is not caught by the same try.
        console.error("完整堆栈信息:", e.stackTraceToString());
    }
};
