// Stand-in for the Agora RTM 2.x Android SDK (a native library for Android devices).
package io.agora.rtm;

public class SubscribeOptions {
    public boolean withMessage = true;
}
