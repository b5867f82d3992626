/*
 * Checks that StreamChannelImpl turns bad calls into error codes: a channel constructed with 0
 * acts as released, and a channel constructed with 42 refuses a null topic or null message bytes.
 * Every asynchronous call gets a shared callback, whose onFailure records the error code in call
 * order in failures, while synchronous members are checked by their return values.
 */
package io.agora.rtm.internal

import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmConfig
import io.agora.rtm.RtmConstants.RtmErrorCode
import org.junit.Assert.assertEquals
import org.junit.Test

class StreamChannelImplTest {
    /**
     * JUnit makes a fresh instance for each test, so this list never carries codes from one test
     * into another.
     */
    private val failures = ArrayList<RtmErrorCode>()

    /**
     * Generic so that one helper fits every call's result type, and success is ignored because
     * only failures are asserted.
     */
    private fun <T> callback() = object : ResultCallback<T> {
        override fun onSuccess(responseInfo: T) {}
        override fun onFailure(errorInfo: ErrorInfo) {
            failures.add(errorInfo.errorCode)
        }
    }

    private val client = RtmClient.create(RtmConfig.Builder("app", "u1").build())

    @Test
    fun releasedChannelRefusesEveryCall() {
        val channel = StreamChannelImpl(0)
        // attach gives the channel a client before any call is made.
        channel.attach(client)
        channel.join(null, callback())
        channel.leave(callback())
        channel.renewToken("t", callback())
        channel.publishTopicMessage("topic", "m", null, callback())
        channel.joinTopic("topic", null, callback())
        channel.leaveTopic("topic", callback())
        channel.subscribeTopic("topic", null, callback())
        channel.unsubscribeTopic("topic", null, callback())
        // Eight calls give eight failures, and every one reports INSTANCE_ALREADY_RELEASED through
        // its callback.
        assertEquals(List(8) { RtmErrorCode.INSTANCE_ALREADY_RELEASED }, failures)
        // Synchronous members return a value instead: an empty name, and the error code straight
        // from release and setParameters.
        assertEquals("", channel.channelName)
        assertEquals(RtmErrorCode.INSTANCE_ALREADY_RELEASED, channel.release())
        assertEquals(RtmErrorCode.INSTANCE_ALREADY_RELEASED, channel.setParameters("{}"))
    }

    @Test
    fun invalidTopicAndMessageFailBeforeTheNativeCall() {
        val channel = StreamChannelImpl(42)
        channel.attach(client)
        // A null topic name is refused with CHANNEL_INVALID_TOPIC_NAME, both here and in the
        // subscribed-user lookup that follows.
        channel.unsubscribeTopic(null, null, callback())
        channel.getSubscribedUserList(null, callback())
        // Null message bytes give CHANNEL_INVALID_MESSAGE, the third code in the expected list.
        channel.publishTopicMessage("topic", null as ByteArray?, null, callback())
        assertEquals(
            listOf(RtmErrorCode.CHANNEL_INVALID_TOPIC_NAME, RtmErrorCode.CHANNEL_INVALID_TOPIC_NAME, RtmErrorCode.CHANNEL_INVALID_MESSAGE),
            failures)
    }
}
