/*
 * Wraps a native stream-channel handle and forwards each channel operation to native code, with
 * every public method holding this object's monitor. attach registers the channel with its client,
 * and release unregisters it, destroys the handle and sets it to zero. After that, each call
 * short-circuits with INSTANCE_ALREADY_RELEASED. Asynchronous calls hold the client's
 * mRtmCallbackLock while they create a RequestInfo, invoke native code and record the caller's
 * callback in the client's shared tables. Some tables are keyed by the requestId read after the
 * native call; others are queues appended to before the native call.
 */
package io.agora.rtm.internal;

import static io.agora.rtm.RtmConstants.RtmErrorCode.CHANNEL_INVALID_MESSAGE;
import static io.agora.rtm.RtmConstants.RtmErrorCode.CHANNEL_INVALID_TOPIC_NAME;
import static io.agora.rtm.RtmConstants.RtmErrorCode.INSTANCE_ALREADY_RELEASED;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.JoinChannelOptions;
import io.agora.rtm.JoinTopicOptions;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmConstants;
import io.agora.rtm.StreamChannel;
import io.agora.rtm.SubscribeTopicResult;
import io.agora.rtm.TopicMessageOptions;
import io.agora.rtm.TopicOptions;

import java.util.ArrayList;

class StreamChannelImpl extends StreamChannel {

    /**
     * Native handle for this channel; zero means released, and every operation tests it first
     * under the instance lock before touching native code.
     */
    private long mNativeChannel;
    /**
     * Owning client, which supplies the callback tables, the shared callback lock, error reasons
     * and failure reporting; it is kept after release so that later calls can still report
     * failures through it.
     */
    private RtmClientImpl mRtmClient;

    private static final String TAG = StreamChannelImpl.class.getSimpleName();

    public StreamChannelImpl(long nativeChannel) {
        mNativeChannel = nativeChannel;
    }

    /**
     * The cast means any RtmClient other than RtmClientImpl throws ClassCastException; a null
     * client is stored but the channel is not registered anywhere.
     */
    public synchronized void attach(RtmClient client) {
        mRtmClient = (RtmClientImpl) client;

        if (mRtmClient != null) {
            mRtmClient.addChannel(this);
        }
    }

    /**
     * Called only from release; it removes this channel from the client's registry but leaves
     * mRtmClient set.
     */
    private synchronized void detach() {
        if (mRtmClient != null) {
            mRtmClient.removeChannel(this);
        }
    }

    @Override
    public synchronized String getChannelName() {
        // A released channel answers with an empty name instead of passing a zero handle to native
        // code.
        if (mNativeChannel == 0) {
            return "";
        }

        return nativeGetChannelName(mNativeChannel);
    }

    @Override
    public synchronized void join(JoinChannelOptions options, ResultCallback<Void> callback) {
        if (mNativeChannel == 0) {
            mRtmClient.processFailureCallback(callback, INSTANCE_ALREADY_RELEASED, "join");
            return;
        }

        // Null options are replaced with defaults, so the native join always receives a non-null
        // options object.
        if (options == null) {
            options = new JoinChannelOptions();
        }

        // The client's callback lock is held across both the native call and the map insert, so
        // other holders of that lock see the request and its callback registered as one step.
        synchronized (mRtmClient.mRtmCallbackLock) {
            RequestInfo info = new RequestInfo();
            nativeJoin(mNativeChannel, options, info);
            mRtmClient.mJoinCallback.put(info.requestId, callback);
        }
    }

    @Override
    public synchronized void leave(ResultCallback<Void> callback) {
        if (mNativeChannel == 0) {
            mRtmClient.processFailureCallback(callback, INSTANCE_ALREADY_RELEASED, "leave");
            return;
        }

        synchronized (mRtmClient.mRtmCallbackLock) {
            // Leave callbacks go into a queue, appended before the native call, instead of a map
            // keyed by request id; because every append happens under the same lock, queue order
            // matches call order.
            mRtmClient.mLeaveCallback.offerLast(callback);
            RequestInfo info = new RequestInfo();
            nativeLeave(mNativeChannel, info);
        }
    }

    @Override
    public synchronized RtmConstants.RtmErrorCode release() {
        // A second release returns INSTANCE_ALREADY_RELEASED without touching native code.
        RtmConstants.RtmErrorCode error = INSTANCE_ALREADY_RELEASED;

        if (mNativeChannel == 0) {
            return error;
        }

        // Unregisters first, then destroys the native object and zeroes the handle, so every later
        // call on this instance fails fast instead of using a freed handle.
        detach();
        int code = nativeDestroy(mNativeChannel);
        mNativeChannel = 0;
        // The native destroy returns an int code, which is mapped to the matching RtmErrorCode
        // value.
        return RtmConstants.RtmErrorCode.getEnum(code);
    }

    @Override
    public synchronized void renewToken(String token, ResultCallback<Void> callback) {
        if (mNativeChannel == 0) {
            mRtmClient.processFailureCallback(callback, INSTANCE_ALREADY_RELEASED, "renewToken");
            return;
        }

        synchronized (mRtmClient.mRtmCallbackLock) {
            RequestInfo info = new RequestInfo();
            nativeRenewToken(mNativeChannel, token, info);
            mRtmClient.mRenewTokenCallback.put(info.requestId, callback);
        }
    }

    @Override
    public synchronized RtmConstants.RtmErrorCode setParameters(String parameters) {
        // Unlike the callback-based methods, this call is synchronous and returns the mapped
        // native result directly.
        RtmConstants.RtmErrorCode error = INSTANCE_ALREADY_RELEASED;

        if (mNativeChannel == 0) {
            return error;
        }

        return RtmConstants.RtmErrorCode.getEnum(
                nativeSetParameters(mNativeChannel, parameters));
    }

    @Override
    public synchronized void publishTopicMessage(String topicName, String message, TopicMessageOptions options,
                                                 ResultCallback<Void> callback) {
        if (mNativeChannel == 0) {
            mRtmClient.processFailureCallback(callback, INSTANCE_ALREADY_RELEASED, "publishTopicMessage");
            return;
        }
        if (options == null) {
            options = new TopicMessageOptions();
        }

        synchronized (mRtmClient.mRtmCallbackLock) {
            RequestInfo info = new RequestInfo();
            nativePublishTopicStringMessage(mNativeChannel, topicName, message, options, info);
            // Both publish overloads share the mPubTopicMsgCallback map, keyed by the request id
            // read after the native call.
            mRtmClient.mPubTopicMsgCallback.put(info.requestId, callback);
        }
    }

    @Override
    public synchronized void publishTopicMessage(String topicName, byte[] message, TopicMessageOptions options,
                                                 ResultCallback<Void> callback) {
        if (mNativeChannel == 0) {
            mRtmClient.processFailureCallback(callback, INSTANCE_ALREADY_RELEASED, "publishTopicMessage");
            return;
        }
        // A null byte payload is rejected with CHANNEL_INVALID_MESSAGE before any native call is
        // made.
        if (message == null) {
            mRtmClient.processFailureCallback(callback, CHANNEL_INVALID_MESSAGE, "publishTopicMessage");
            return;
        }
        if (options == null) {
            options = new TopicMessageOptions();
        }

        synchronized (mRtmClient.mRtmCallbackLock) {
            RequestInfo info = new RequestInfo();
            nativePublishTopicBinaryMessage(mNativeChannel, topicName, message, options, info);
            mRtmClient.mPubTopicMsgCallback.put(info.requestId, callback);
        }
    }

    @Override
    public synchronized void joinTopic(String topicName, JoinTopicOptions options, ResultCallback<Void> callback) {
        if (mNativeChannel == 0) {
            mRtmClient.processFailureCallback(callback, INSTANCE_ALREADY_RELEASED, "joinTopic");
            return;
        }
        if (options == null) {
            options = new JoinTopicOptions();
        }

        synchronized (mRtmClient.mRtmCallbackLock) {
            // joinTopic, like leave, queues its callback before the native call, in the
            // mJoinTopicCallback queue.
            mRtmClient.mJoinTopicCallback.offerLast(callback);
            RequestInfo info = new RequestInfo();
            nativeJoinTopic(mNativeChannel, topicName, options, info);
        }
    }

    @Override
    public synchronized void leaveTopic(String topicName, ResultCallback<Void> callback) {
        if (mNativeChannel == 0) {
            mRtmClient.processFailureCallback(callback, INSTANCE_ALREADY_RELEASED, "leaveTopic");
            return;
        }

        synchronized (mRtmClient.mRtmCallbackLock) {
            // leaveTopic callbacks are queued in call order in mLeaveTopicCallback, before the
            // native call runs.
            mRtmClient.mLeaveTopicCallback.offerLast(callback);
            RequestInfo info = new RequestInfo();
            nativeLeaveTopic(mNativeChannel, topicName, info);
        }
    }

    @Override
    public synchronized void subscribeTopic(String topicName, TopicOptions options,
                                            ResultCallback<SubscribeTopicResult> callback) {
        if (mNativeChannel == 0) {
            // The callback here is typed for SubscribeTopicResult, so the ErrorInfo is built in
            // place with the client's reason text and delivered through onFailure; a null callback
            // is skipped silently.
            if (callback != null) {
                ErrorInfo errorInfo = new ErrorInfo(INSTANCE_ALREADY_RELEASED,
                        mRtmClient.getErrorReason(INSTANCE_ALREADY_RELEASED), "subscribeTopic");
                callback.onFailure(errorInfo);
            }
            return;
        }
        if (options == null) {
            options = new TopicOptions();
        }

        synchronized (mRtmClient.mRtmCallbackLock) {
            // Subscribe callbacks are queued in mSubTopicCallback before the native call, matching
            // the order used by the other topic queues.
            mRtmClient.mSubTopicCallback.offerLast(callback);
            RequestInfo info = new RequestInfo();
            nativeSubscribeTopic(mNativeChannel, topicName, options, info);
        }
    }

    @Override
    public synchronized void unsubscribeTopic(String topicName, TopicOptions options,
                                              ResultCallback<Void> callback) {
        if (mNativeChannel == 0) {
            mRtmClient.processFailureCallback(callback, INSTANCE_ALREADY_RELEASED, "unsubscribeTopic");
            return;
        }
        // A null topic name fails with CHANNEL_INVALID_TOPIC_NAME before defaults are applied or
        // native code is reached.
        if (topicName == null) {
            mRtmClient.processFailureCallback(callback, CHANNEL_INVALID_TOPIC_NAME, "unsubscribeTopic");
            return;
        }
        if (options == null) {
            options = new TopicOptions();
        }

        synchronized (mRtmClient.mRtmCallbackLock) {
            RequestInfo info = new RequestInfo();
            nativeUnsubscribeTopic(mNativeChannel, topicName, options, info);
            mRtmClient.mUnsubTopicCallback.put(info.requestId, callback);
        }
    }

    @Override
    public synchronized void getSubscribedUserList(String topicName, ResultCallback<ArrayList<String>> callback) {
        // With no callback there is nowhere to deliver the user list, so the method returns
        // without checking the handle or calling native code.
        if (callback == null) {
            return;
        }
        if (mNativeChannel == 0) {
            callback.onFailure(new ErrorInfo(INSTANCE_ALREADY_RELEASED,
                    mRtmClient.getErrorReason(INSTANCE_ALREADY_RELEASED), "getSubscribedUserList"));
            return;
        }
        // Failures here are reported straight to the callback, which is already known to be
        // non-null.
        if (topicName == null) {
            callback.onFailure(new ErrorInfo(CHANNEL_INVALID_TOPIC_NAME,
                    mRtmClient.getErrorReason(CHANNEL_INVALID_TOPIC_NAME), "getSubscribedUserList"));
            return;
        }

        synchronized (mRtmClient.mRtmCallbackLock) {
            RequestInfo info = new RequestInfo();
            nativeGetSubscribedUserList(mNativeChannel, topicName, info);
            // The result callback is stored in mGetSubUsersCallback under the request id returned
            // through RequestInfo.
            mRtmClient.mGetSubUsersCallback.put(info.requestId, callback);
        }
    }

    /**
     * nativeDestroy is static and returns an int status code; the other native methods are
     * instance methods that take the handle explicitly, and the asynchronous ones also take a
     * RequestInfo.
     */
    private static native int nativeDestroy(long channel);
    private native String nativeGetChannelName(long channel);
    private native void nativeJoin(long handle, JoinChannelOptions options, RequestInfo info);
    private native void nativeLeave(long handle, RequestInfo info);
    private native void nativeRenewToken(long handle, String token, RequestInfo info);
    private native int nativeSetParameters(long handle, String parameters);
    private native void nativePublishTopicStringMessage(long handle, String topicName, String message, TopicMessageOptions options, RequestInfo info);
    private native void nativePublishTopicBinaryMessage(long handle, String topicName, byte[] message, TopicMessageOptions options, RequestInfo info);
    private native void nativeJoinTopic(long handle, String topicName, JoinTopicOptions options, RequestInfo info);
    private native void nativeLeaveTopic(long handle, String topicName, RequestInfo info);
    private native void nativeSubscribeTopic(long handle, String topicName, TopicOptions options, RequestInfo info);
    private native void nativeUnsubscribeTopic(long handle, String topicName, TopicOptions options, RequestInfo info);
    private native void nativeGetSubscribedUserList(long handle, String topicName, RequestInfo info);
}
