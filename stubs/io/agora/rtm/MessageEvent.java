// Stand-in for the Agora RTM 2.x Android SDK (a native library for Android devices): a message
// delivered to a subscriber.
package io.agora.rtm;

public class MessageEvent {
    private final String channelName;
    private final RtmMessage message;
    private final String publisherId;
    private final String customType;
    private final long timestamp;

    public MessageEvent(String channelName, RtmMessage message, String publisherId, String customType, long timestamp) {
        this.channelName = channelName;
        this.message = message;
        this.publisherId = publisherId;
        this.customType = customType;
        this.timestamp = timestamp;
    }

    public String getChannelName() {
        return channelName;
    }

    /**
     * Always empty here, unlike the SDK, which names the topic of a stream-channel message.
     */
    public String getTopicName() {
        return "";
    }

    public RtmMessage getMessage() {
        return message;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public String getCustomType() {
        return customType;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
