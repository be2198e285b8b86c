// Stand-in for Google's Cast SDK (play-services-cast), which no registry here serves: only the
// custom-channel callback the app implements.
package com.google.android.gms.cast;

public final class Cast {

    private Cast() {
    }

    /** Receives the messages a receiver sends on a custom namespace. */
    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }
}
