// Stand-in for the Agora RTM 2.x Android SDK (a native library for Android devices): its constants.
package io.agora.rtm;

public class RtmConstants {
    public enum RtmConnectionState { DISCONNECTED, CONNECTING, CONNECTED, RECONNECTING, FAILED }

    public enum RtmConnectionChangeReason {
        CONNECTING, JOIN_SUCCESS, INTERRUPTED, BANNED_BY_SERVER, JOIN_FAILED, LEAVE_CHANNEL, INVALID_APP_ID,
        INVALID_CHANNEL_NAME, INVALID_TOKEN, TOKEN_EXPIRED, REJECTED_BY_SERVER, SETTING_PROXY_SERVER, RENEW_TOKEN,
        CLIENT_IP_ADDRESS_CHANGED, KEEP_ALIVE_TIMEOUT, REJOIN_SUCCESS, LOST, ECHO_TEST, CLIENT_IP_ADDRESS_CHANGED_BY_USER,
        SAME_UID_LOGIN, TOO_MANY_BROADCASTERS, LICENSE_VALIDATION_FAILURE, CERTIFICATION_VERIFY_FAILURE,
        STREAM_CHANNEL_NOT_AVAILABLE, INCONSISTENT_APPID, LOGIN_SUCCESS, LOGOUT, PRESENCE_NOT_READY
    }

    public enum RtmChannelType { NONE, MESSAGE, STREAM, USER }

    /**
     * Only nine of the SDK's error codes exist here, so getEnum turns any other value, such as
     * -10006, into OK.
     */
    public enum RtmErrorCode {
        OK(0), NOT_INITIALIZED(-10001), NOT_LOGIN(-10002), INVALID_APP_ID(-10003), INVALID_TOKEN(-10004),
        INVALID_USER_ID(-10005), INSTANCE_ALREADY_RELEASED(-10009),
        CHANNEL_INVALID_TOPIC_NAME(-11005), CHANNEL_INVALID_MESSAGE(-11011);

        private final int value;

        RtmErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static RtmErrorCode getEnum(int value) {
            for (RtmErrorCode code : values()) {
                if (code.value == value) {
                    return code;
                }
            }
            return OK;
        }
    }
}
