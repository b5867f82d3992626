// Stand-in for the Agora RTM 2.x Android SDK (a native library for Android devices).
package io.agora.rtm;

public class RtmMessage {
    private final Object data;

    public RtmMessage(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
