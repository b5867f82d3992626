// Stand-in for the Agora RTM 2.x Android SDK (a native library for Android devices): the client.
// There is no service: logged-in clients of this process form the network. A message published to
// a channel reaches every client subscribed to it, the publisher included; a USER message reaches
// the clients logged in as that user. Connection-state callbacks fire as the SDK fires them. A token
// that renewToken replaced has expired: login with it fails.
package io.agora.rtm.internal;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.MessageEvent;
import io.agora.rtm.PublishOptions;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmConfig;
import io.agora.rtm.RtmConstants.RtmChannelType;
import io.agora.rtm.RtmConstants.RtmConnectionChangeReason;
import io.agora.rtm.RtmConstants.RtmConnectionState;
import io.agora.rtm.RtmConstants.RtmErrorCode;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.StreamChannel;
import io.agora.rtm.SubscribeOptions;
import io.agora.rtm.SubscribeTopicResult;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each call here finishes on the caller's thread before returning, listener callbacks included;
 * the SDK reports results and events later from its own threads.
 */
public class RtmClientImpl extends RtmClient {
    private static final List<RtmClientImpl> ONLINE = new CopyOnWriteArrayList<>();

    /**
     * Nothing in this stub fills these callback tables; each call answers at once instead of
     * holding its callback for a later reply.
     */
    final Object mRtmCallbackLock = new Object();
    final HashMap<Long, ResultCallback<Void>> mJoinCallback = new HashMap<>();
    final ArrayDeque<ResultCallback<Void>> mLeaveCallback = new ArrayDeque<>();
    final HashMap<Long, ResultCallback<Void>> mRenewTokenCallback = new HashMap<>();
    final HashMap<Long, ResultCallback<Void>> mPubTopicMsgCallback = new HashMap<>();
    final ArrayDeque<ResultCallback<Void>> mJoinTopicCallback = new ArrayDeque<>();
    final ArrayDeque<ResultCallback<Void>> mLeaveTopicCallback = new ArrayDeque<>();
    final ArrayDeque<ResultCallback<SubscribeTopicResult>> mSubTopicCallback = new ArrayDeque<>();
    final HashMap<Long, ResultCallback<Void>> mUnsubTopicCallback = new HashMap<>();
    final HashMap<Long, ResultCallback<ArrayList<String>>> mGetSubUsersCallback = new HashMap<>();

    private final RtmConfig config;
    private final Set<StreamChannel> channels = new HashSet<>();
    private final Set<String> subscribed = new HashSet<>();
    private final Set<String> renewedTokens = new HashSet<>();
    private String token;
    private boolean loggedIn;

    public RtmClientImpl(RtmConfig config) {
        this.config = config;
    }

    synchronized void addChannel(StreamChannel channel) {
        channels.add(channel);
    }

    synchronized void removeChannel(StreamChannel channel) {
        channels.remove(channel);
    }

    /**
     * Reason text comes from the code's name: NOT_LOGIN gives "not login". The SDK supplies its
     * own reason text.
     */
    String getErrorReason(RtmErrorCode code) {
        return code.name().toLowerCase().replace('_', ' ');
    }

    <T> void processFailureCallback(ResultCallback<T> callback, RtmErrorCode code, String operation) {
        if (callback != null) {
            callback.onFailure(new ErrorInfo(code, getErrorReason(code), operation));
        }
    }

    private void state(String channel, RtmConnectionState state, RtmConnectionChangeReason reason) {
        if (config.getEventListener() != null) {
            config.getEventListener().onConnectionStateChanged(channel, state, reason);
        }
    }

    private boolean requireLogin(ResultCallback<Void> callback, String operation) {
        if (!loggedIn) {
            processFailureCallback(callback, RtmErrorCode.NOT_LOGIN, operation);
        }
        return loggedIn;
    }

    @Override
    public void login(String token, ResultCallback<Void> callback) {
        state("", RtmConnectionState.CONNECTING, RtmConnectionChangeReason.CONNECTING);
        if (renewedTokens.contains(token)) {
            state("", RtmConnectionState.FAILED, RtmConnectionChangeReason.TOKEN_EXPIRED);
            processFailureCallback(callback, RtmErrorCode.INVALID_TOKEN, "login");
            return;
        }
        this.token = token;
        loggedIn = true;
        ONLINE.add(this);
        state("", RtmConnectionState.CONNECTED, RtmConnectionChangeReason.LOGIN_SUCCESS);
        callback.onSuccess(null);
    }

    @Override
    public void logout(ResultCallback<Void> callback) {
        end();
        state("", RtmConnectionState.DISCONNECTED, RtmConnectionChangeReason.LOGOUT);
        callback.onSuccess(null);
    }

    @Override
    public void subscribe(String channelName, SubscribeOptions options, ResultCallback<Void> callback) {
        if (requireLogin(callback, "subscribe")) {
            if (options.withMessage) {
                subscribed.add(channelName);
            }
            state(channelName, RtmConnectionState.CONNECTED, RtmConnectionChangeReason.JOIN_SUCCESS);
            callback.onSuccess(null);
        }
    }

    @Override
    public void unsubscribe(String channelName, ResultCallback<Void> callback) {
        if (requireLogin(callback, "unsubscribe")) {
            subscribed.remove(channelName);
            state(channelName, RtmConnectionState.DISCONNECTED, RtmConnectionChangeReason.LEAVE_CHANNEL);
            callback.onSuccess(null);
        }
    }

    /**
     * storeInHistory is ignored and no history is kept, whereas the SDK can store the message for
     * later history queries.
     */
    @Override
    public void publish(String channelName, String message, PublishOptions options, ResultCallback<Void> callback) {
        if (!requireLogin(callback, "publish")) {
            return;
        }
        callback.onSuccess(null);
        MessageEvent event = new MessageEvent(channelName, new RtmMessage(message), config.getUserId(),
                options.customType, System.currentTimeMillis());
        for (RtmClientImpl client : ONLINE) {
            boolean reaches = options.channelType == RtmChannelType.USER
                    ? client.config.getUserId().equals(channelName)
                    : client.subscribed.contains(channelName);
            if (reaches && client.config.getEventListener() != null) {
                client.config.getEventListener().onMessageEvent(event);
            }
        }
    }

    @Override
    public void renewToken(String token, ResultCallback<Void> callback) {
        if (requireLogin(callback, "renewToken")) {
            renewedTokens.add(this.token);
            this.token = token;
            state("", RtmConnectionState.CONNECTED, RtmConnectionChangeReason.RENEW_TOKEN);
            callback.onSuccess(null);
        }
    }

    public void end() {
        loggedIn = false;
        ONLINE.remove(this);
        subscribed.clear();
    }
}
