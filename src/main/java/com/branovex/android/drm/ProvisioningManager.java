/*
 * Runs DRM provisioning on one background HandlerThread so only one request executes at a time.
 * The first caller's request is posted to the handler; callers arriving meanwhile are queued, and
 * when it ends each queued callback gets onSuccess(null) or onError(null) after the first caller's
 * own callback. The thread and handler are torn down after each completion, under the lock that
 * guards the flag and queue.
 */
package com.branovex.android.drm;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class ProvisioningManager {

    private static final Object lock = new Object();
    private static HandlerThread provisioningThread;
    private static ProvisionHandler provisioningHandler;
    /**
     * Set when a request is accepted and cleared only after queued callers have been notified.
     */
    private static boolean provisioningInProgress;
    private static final List<ProvisionCallback> pendingCallbacks = new ArrayList<>();

    /**
     * Returns true when this call started provisioning and false when its callback was queued. The
     * provision request is taken from mediaDrm on the caller's thread before posting.
     */
    public static boolean requestProvisioning(UUID uuid, MediaDrmWrapper mediaDrm, MediaDrmCallback drmCallback, ProvisionCallback callback) {
        synchronized (lock) {
            if (provisioningInProgress) {
                pendingCallbacks.add(callback);
                return false;
            } else {
                provisioningInProgress = true;
            }
        }
        // The thread and handler are created per request and torn down in handleMessage.
        if (provisioningHandler == null) {
            provisioningThread = new HandlerThread("DrmProvisioningHandler");
            provisioningThread.start();
            provisioningHandler = new ProvisionHandler(provisioningThread.getLooper());
        }
        provisioningHandler.obtainMessage(0, new ProvisionMessage(uuid, mediaDrm.exoMediaDrm.getProvisionRequest(), callback, drmCallback)).sendToTarget();
        return true;
    }

    public interface ProvisionCallback {

        void onSuccess(Object payload);

        void onError(Exception e);
    }

    static final class ProvisionMessage {

        private ProvisionMessage(final UUID uuid, final ExoMediaDrm.ProvisionRequest request, final ProvisionCallback callback, final MediaDrmCallback drmCallback) {
            this.uuid = uuid;
            this.request = request;
            this.callback = callback;
            this.drmCallback = drmCallback;
        }

        final UUID uuid;
        final ExoMediaDrm.ProvisionRequest request;
        final ProvisionCallback callback;
        final MediaDrmCallback drmCallback;
    }

    static final class ProvisionHandler extends Handler {

        ProvisionHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(final Message msg) {
            final ProvisionMessage pm = (ProvisionMessage) msg.obj;
            try {
                // Runs on the provisioning thread, so every callback is invoked there; only the
                // first caller receives the response bytes.
                byte[] provisionResponse = pm.drmCallback.executeProvisionRequest(pm.uuid, pm.request);
                pm.callback.onSuccess(provisionResponse);
                synchronized (lock) {
                    for (ProvisionCallback provisionCallback : pendingCallbacks) {
                        provisionCallback.onSuccess(null);
                    }
                    pendingCallbacks.clear();
                    // Releasing the thread and clearing the flag inside the lock makes the next
                    // request find a null handler and build a new thread.
                    releaseThread();
                    provisioningInProgress = false;
                }
            } catch (final Exception e) {
                pm.callback.onError(e);
                synchronized (lock) {
                    for (ProvisionCallback provisionCallback : pendingCallbacks) {
                        provisionCallback.onError(null);
                    }
                    pendingCallbacks.clear();
                    releaseThread();
                    provisioningInProgress = false;
                }
            }
        }

        private static void releaseThread() {
            // quitSafely needs API 18; it lets already posted messages run, while quit drops them.
            if (Build.VERSION.SDK_INT < 18) {
                provisioningThread.quit();
            } else {
                provisioningThread.quitSafely();
            }
            provisioningThread = null;
            provisioningHandler = null;
        }
    }
}
