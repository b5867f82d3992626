/*
 * Turns the RTM SDK's listener callbacks into named events: each override builds a UTSJSONObject
 * payload and passes it to the emit function given at construction, with the callback's name as
 * the event string. Only the message, connection-state and token-expiry callbacks copy fields from
 * the event; the link, presence, topic, lock and storage callbacks send an empty object.
 */
package uts.sdk.modules.dywShengwangRtm

import io.agora.rtm.LinkStateEvent
import io.agora.rtm.LockEvent
import io.agora.rtm.MessageEvent
import io.agora.rtm.PresenceEvent
import io.agora.rtm.RtmConstants
import io.agora.rtm.RtmEventListener
import io.agora.rtm.StorageEvent
import io.agora.rtm.TopicEvent
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.toString

/**
 * Every event goes to the emit callback; the listener holds no other state.
 */
class UtsRtmEventListener(
    private val emit: (String, UTSJSONObject) -> Unit
) : RtmEventListener {
    override fun onLinkStateEvent(event: LinkStateEvent) {
        emit("onLinkStateEvent", object : UTSJSONObject() {})
    }

    override fun onMessageEvent(event: MessageEvent) {
        emit("onMessageEvent", object : UTSJSONObject() {
            var channelName : String? = event.channelName
            var topicName : String? = event.topicName
            // If reading or converting the message data throws, messageContent becomes null so
            // that the other fields are still emitted.
            var messageContent : String? = try {
                event.message.data.toString(10)
            } catch (e: Exception) {
                null
            }
            var publisher : String? = event.publisherId
            var customType : String? = event.customType
            var timestamp : Long = event.timestamp
        })
    }

    override fun onPresenceEvent(event: PresenceEvent) {
        emit("onPresenceEvent", object : UTSJSONObject() {})
    }

    override fun onTopicEvent(event: TopicEvent) {
        emit("onTopicEvent", object : UTSJSONObject() {})
    }

    override fun onLockEvent(event: LockEvent) {
        emit("onLockEvent", object : UTSJSONObject() {})
    }

    override fun onStorageEvent(event: StorageEvent) {
        emit("onStorageEvent", object : UTSJSONObject() {})
    }

    override fun onConnectionStateChanged(
        channelName: String,
        state: RtmConstants.RtmConnectionState,
        reason: RtmConstants.RtmConnectionChangeReason
    ) {
        emit("onConnectionStateChanged", object : UTSJSONObject() {
            // Both enum values are turned into strings by getDescriptionFromEnum; the channelName
            // argument is left out of this payload.
            var ConnectionState : String = getDescriptionFromEnum(state)
            var reason : String = getDescriptionFromEnum(reason)
        })
    }

    override fun onTokenPrivilegeWillExpire(channelName: String) {
        emit("onTokenPrivilegeWillExpire", object : UTSJSONObject() {
            var channelName = channelName
        })
    }

}
