// Stand-in for the Agora RTM 2.x Android SDK (a native library for Android devices): the id the
// native layer gives a request.
package io.agora.rtm.internal;

public class RequestInfo {
    private static long nextId = 1;

    public long requestId;

    public RequestInfo() {
        synchronized (RequestInfo.class) {
            requestId = nextId++;
        }
    }
}
