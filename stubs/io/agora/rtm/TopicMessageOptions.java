// Stand-in for the Agora RTM 2.x Android SDK (a native library for Android devices): a plain TopicMessageOptions.
package io.agora.rtm;

public class TopicMessageOptions {
}
