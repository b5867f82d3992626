// Stand-in for the Agora RTM 2.x Android SDK (a native library for Android devices): the client's
// API. create refuses an empty app id or user id, as the SDK does; release ends the created client.
package io.agora.rtm;

import io.agora.rtm.internal.RtmClientImpl;

public abstract class RtmClient {
    private static RtmClientImpl instance;

    public static synchronized RtmClient create(RtmConfig config) throws Exception {
        if (config.getAppId() == null || config.getAppId().isEmpty()) {
            throw new Exception("create RTM client failed: " + RtmConstants.RtmErrorCode.INVALID_APP_ID);
        }
        if (config.getUserId() == null || config.getUserId().isEmpty()) {
            throw new Exception("create RTM client failed: " + RtmConstants.RtmErrorCode.INVALID_USER_ID);
        }
        instance = new RtmClientImpl(config);
        return instance;
    }

    public static synchronized RtmConstants.RtmErrorCode release() {
        if (instance == null) {
            return RtmConstants.RtmErrorCode.INSTANCE_ALREADY_RELEASED;
        }
        instance.end();
        instance = null;
        return RtmConstants.RtmErrorCode.OK;
    }

    public abstract void login(String token, ResultCallback<Void> callback);

    public abstract void logout(ResultCallback<Void> callback);

    public abstract void subscribe(String channelName, SubscribeOptions options, ResultCallback<Void> callback);

    public abstract void unsubscribe(String channelName, ResultCallback<Void> callback);

    public abstract void publish(String channelName, String message, PublishOptions options, ResultCallback<Void> callback);

    public abstract void renewToken(String token, ResultCallback<Void> callback);
}
