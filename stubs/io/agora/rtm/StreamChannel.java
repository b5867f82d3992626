// Stand-in for the Agora RTM 2.x Android SDK (a native library for Android devices): a stream
// channel's API.
package io.agora.rtm;

import java.util.ArrayList;

public abstract class StreamChannel {
    public abstract String getChannelName();

    public abstract void join(JoinChannelOptions options, ResultCallback<Void> callback);

    public abstract void leave(ResultCallback<Void> callback);

    public abstract RtmConstants.RtmErrorCode release();

    public abstract void renewToken(String token, ResultCallback<Void> callback);

    public abstract RtmConstants.RtmErrorCode setParameters(String parameters);

    public abstract void publishTopicMessage(String topicName, String message, TopicMessageOptions options,
                                             ResultCallback<Void> callback);

    public abstract void publishTopicMessage(String topicName, byte[] message, TopicMessageOptions options,
                                             ResultCallback<Void> callback);

    public abstract void joinTopic(String topicName, JoinTopicOptions options, ResultCallback<Void> callback);

    public abstract void leaveTopic(String topicName, ResultCallback<Void> callback);

    public abstract void subscribeTopic(String topicName, TopicOptions options,
                                        ResultCallback<SubscribeTopicResult> callback);

    public abstract void unsubscribeTopic(String topicName, TopicOptions options, ResultCallback<Void> callback);

    public abstract void getSubscribedUserList(String topicName, ResultCallback<ArrayList<String>> callback);
}
