// Stand-in for the Agora RTM 2.x Android SDK (a native library for Android devices): a plain StorageEvent.
package io.agora.rtm;

public class StorageEvent {
}
