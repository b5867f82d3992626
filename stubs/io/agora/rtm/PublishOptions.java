// Stand-in for the Agora RTM 2.x Android SDK (a native library for Android devices).
package io.agora.rtm;

public class PublishOptions {
    public RtmConstants.RtmChannelType channelType = RtmConstants.RtmChannelType.MESSAGE;
    public String customType = "";
    public boolean storeInHistory = false;
}
