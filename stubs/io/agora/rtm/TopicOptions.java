// Stand-in for the Agora RTM 2.x Android SDK (a native library for Android devices): a plain TopicOptions.
package io.agora.rtm;

public class TopicOptions {
}
