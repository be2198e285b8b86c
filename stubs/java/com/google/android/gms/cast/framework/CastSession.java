// Stand-in for Google's Cast framework (play-services-cast-framework): a session with one Cast
// device. Messages on a custom namespace go to the stand-in receiver on that device; its replies
// come back on the main thread to the callback registered for the namespace.
package com.google.android.gms.cast.framework;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CastSession {

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Cast.MessageReceivedCallback> callbacks = new HashMap<>();
    private final String sessionId;
    private final StandInReceiver receiver;
    private RemoteMediaClient remoteMediaClient;
    private volatile int state = CONNECTING;

    CastSession(String sessionId, StandInReceiver receiver) {
        this.sessionId = sessionId;
        this.receiver = receiver;
    }

    String getSessionId() {
        return sessionId;
    }

    StandInReceiver getReceiver() {
        return receiver;
    }

    public CastDevice getCastDevice() {
        return receiver.getDevice();
    }

    public boolean isConnected() {
        return state == CONNECTED;
    }

    public boolean isConnecting() {
        return state == CONNECTING;
    }

    void onConnected() {
        remoteMediaClient = new RemoteMediaClient();
        state = CONNECTED;
    }

    void onDisconnected() {
        state = DISCONNECTED;
        remoteMediaClient = null;
        synchronized (callbacks) {
            callbacks.clear();
        }
    }

    /** Null until the session is connected, and again after it ends. */
    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }

    public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback) throws IOException {
        if (!isConnected()) {
            throw new IOException("Session " + sessionId + " is not connected");
        }
        synchronized (callbacks) {
            callbacks.put(namespace, callback);
        }
    }

    /** Sends a message to the receiver; the result completes once the receiver has taken it. */
    public PendingResult<Status> sendMessage(final String namespace, final String message) {
        final MessageResult result = new MessageResult();
        if (!isConnected()) {
            result.complete(new Status(CommonStatusCodes.ERROR, "Session " + sessionId + " is not connected"));
            return result;
        }
        mainHandler.post(() -> {
            if (isConnected()) {
                receiver.onMessage(this, namespace, message);
                result.complete(new Status(CommonStatusCodes.SUCCESS));
            } else {
                result.complete(new Status(CommonStatusCodes.ERROR, "Session " + sessionId + " ended"));
            }
        });
        return result;
    }

    /**
     * A message from the receiver, handed on the main thread to the callback of its namespace, or
     * to every registered callback when namespace is null.
     */
    void deliver(final String namespace, final String message) {
        mainHandler.post(() -> {
            List<Map.Entry<String, Cast.MessageReceivedCallback>> targets = new ArrayList<>();
            synchronized (callbacks) {
                for (Map.Entry<String, Cast.MessageReceivedCallback> entry : callbacks.entrySet()) {
                    if (namespace == null || namespace.equals(entry.getKey())) {
                        targets.add(entry);
                    }
                }
            }
            for (Map.Entry<String, Cast.MessageReceivedCallback> target : targets) {
                if (isConnected()) {
                    target.getValue().onMessageReceived(receiver.getDevice(), target.getKey(), message);
                }
            }
        });
    }

    @Override
    public String toString() {
        return "CastSession[" + sessionId + " with " + receiver.getDevice() + "]";
    }
}
