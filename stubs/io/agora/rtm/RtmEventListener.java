// Stand-in for the Agora RTM 2.x Android SDK (a native library for Android devices).
package io.agora.rtm;

public interface RtmEventListener {
    default void onLinkStateEvent(LinkStateEvent event) {}

    default void onMessageEvent(MessageEvent event) {}

    default void onPresenceEvent(PresenceEvent event) {}

    default void onTopicEvent(TopicEvent event) {}

    default void onLockEvent(LockEvent event) {}

    default void onStorageEvent(StorageEvent event) {}

    default void onConnectionStateChanged(String channelName, RtmConstants.RtmConnectionState state,
                                          RtmConstants.RtmConnectionChangeReason reason) {}

    default void onTokenPrivilegeWillExpire(String channelName) {}
}
