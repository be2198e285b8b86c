/*
 * Opens a platform MediaDrm for one DRM system UUID and exposes it two ways: through pass-through
 * session methods and through a nested ExoMediaDrm adapter. Both act on the same MediaDrm
 * instance. Closing sessions and releasing can be handed to one process-wide single-thread
 * executor, so those tasks run one at a time in the order they were queued, without blocking the
 * caller.
 */
package com.branovex.android.drm;

import android.media.DeniedByServerException;
import android.media.MediaCrypto;
import android.media.MediaCryptoException;
import android.media.MediaDrm;
import android.media.MediaDrmException;
import android.media.NotProvisionedException;
import android.media.ResourceBusyException;
import android.media.UnsupportedSchemeException;

import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The platform MediaDrm of one DRM system, as an ExoMediaDrm (exoMediaDrm) and with the session
 * calls the SDK's session manager makes. Sessions can be closed at once or on the release thread.
 */
public final class MediaDrmWrapper {

    /**
     * One background thread serves the whole process, so a session close queued before a
     * ReleaseTask of the same wrapper runs before that release.
     */
    private static final ExecutorService releaseExecutor = Executors.newSingleThreadExecutor();

    /** Releases a wrapper's MediaDrm; run on the release executor so the caller does not wait. */
    public static final class ReleaseTask implements Runnable {
        private final MediaDrmWrapper wrapper;

        public ReleaseTask(MediaDrmWrapper wrapper) {
            this.wrapper = wrapper;
        }

        @Override
        public void run() {
            // Calls release on the executor's thread, after any earlier queued closes have run.
            wrapper.release();
        }
    }

    public final UUID uuid;
    public final ExoMediaDrm<FrameworkMediaCrypto> exoMediaDrm;
    private final MediaDrm mediaDrm;

    private MediaDrmWrapper(UUID uuid, MediaDrm mediaDrm) {
        this.uuid = uuid;
        this.mediaDrm = mediaDrm;
        // The adapter gets the same MediaDrm, so releasing or closing through either path affects
        // the other.
        this.exoMediaDrm = new FrameworkDrm(uuid, mediaDrm);
    }

    /** A MediaDrm for the DRM system. */
    public static MediaDrmWrapper create(UUID uuid) throws UnsupportedDrmException {
        // A scheme the device lacks maps to REASON_UNSUPPORTED_SCHEME, and any other failure maps
        // to REASON_INSTANTIATION_ERROR. The specific catch has to stay before the general one.
        try {
            return new MediaDrmWrapper(uuid, new MediaDrm(uuid));
        } catch (UnsupportedSchemeException e) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME, e);
        } catch (Exception e) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR, e);
        }
    }

    public static Executor getReleaseExecutor() {
        return releaseExecutor;
    }

    public void setPropertyString(String name, String value) {
        mediaDrm.setPropertyString(name, value);
    }

    /**
     * Throws NotProvisionedException when the device must first be provisioned, which
     * provideProvisionResponse completes.
     */
    public byte[] openSession() throws NotProvisionedException, ResourceBusyException {
        return mediaDrm.openSession();
    }

    public void closeSessionSync(byte[] sessionId) {
        mediaDrm.closeSession(sessionId);
    }

    /**
     * Returns at once, and the close runs later on the release executor. The captured array is
     * read only when the task runs, so its contents must stay unchanged until then.
     */
    public void closeSessionAsync(final byte[] sessionId) {
        releaseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mediaDrm.closeSession(sessionId);
            }
        });
    }

    /**
     * Goes through the adapter, which turns the scheme data into the platform request's init data
     * and MIME type.
     */
    public ExoMediaDrm.KeyRequest getKeyRequest(byte[] scope, List<DrmInitData.SchemeData> schemeDatas, int keyType,
                                                HashMap<String, String> optionalParameters)
            throws NotProvisionedException {
        return exoMediaDrm.getKeyRequest(scope, schemeDatas, keyType, optionalParameters);
    }

    /**
     * For offline key requests, the returned key set id is what restoreKeys needs later.
     */
    public byte[] provideKeyResponse(byte[] scope, byte[] response)
            throws NotProvisionedException, DeniedByServerException {
        return mediaDrm.provideKeyResponse(scope, response);
    }

    public void provideProvisionResponse(byte[] response) throws DeniedByServerException {
        mediaDrm.provideProvisionResponse(response);
    }

    public Map<String, String> queryKeyStatus(byte[] sessionId) {
        return mediaDrm.queryKeyStatus(sessionId);
    }

    public FrameworkMediaCrypto createMediaCrypto(byte[] sessionId) throws MediaCryptoException {
        return exoMediaDrm.createMediaCrypto(sessionId);
    }

    public void release() {
        mediaDrm.release();
    }

    /** ExoMediaDrm over the platform MediaDrm. */
    private static final class FrameworkDrm implements ExoMediaDrm<FrameworkMediaCrypto> {
        private final UUID uuid;
        private final MediaDrm mediaDrm;

        FrameworkDrm(UUID uuid, MediaDrm mediaDrm) {
            this.uuid = uuid;
            this.mediaDrm = mediaDrm;
        }

        @Override
        public void setOnEventListener(final OnEventListener<? super FrameworkMediaCrypto> listener) {
            // A null listener clears the platform listener. Otherwise each platform event is
            // forwarded with this adapter, not the platform MediaDrm, as its source.
            mediaDrm.setOnEventListener(listener == null ? null : new MediaDrm.OnEventListener() {
                @Override
                public void onEvent(MediaDrm md, byte[] sessionId, int event, int extra, byte[] data) {
                    listener.onEvent(FrameworkDrm.this, sessionId, event, extra, data);
                }
            });
        }

        @Override
        public byte[] openSession() throws MediaDrmException {
            return mediaDrm.openSession();
        }

        @Override
        public void closeSession(byte[] sessionId) {
            mediaDrm.closeSession(sessionId);
        }

        /** The first scheme data's init data and MIME type go into the platform request. */
        @Override
        public KeyRequest getKeyRequest(byte[] scope, List<DrmInitData.SchemeData> schemeDatas, int keyType,
                                        HashMap<String, String> optionalParameters) throws NotProvisionedException {
            // Only the first scheme data is used. With a null or empty list, both the init data
            // and the MIME type go to the platform as null.
            byte[] initData = null;
            String mimeType = null;
            if (schemeDatas != null && !schemeDatas.isEmpty()) {
                initData = schemeDatas.get(0).data;
                mimeType = schemeDatas.get(0).mimeType;
            }
            MediaDrm.KeyRequest request = mediaDrm.getKeyRequest(scope, initData, mimeType, keyType, optionalParameters);
            // Copies the platform request's payload and default server URL into ExoPlayer's
            // KeyRequest.
            return new KeyRequest(request.getData(), request.getDefaultUrl());
        }

        @Override
        public byte[] provideKeyResponse(byte[] scope, byte[] response)
                throws NotProvisionedException, DeniedByServerException {
            return mediaDrm.provideKeyResponse(scope, response);
        }

        @Override
        public ProvisionRequest getProvisionRequest() {
            MediaDrm.ProvisionRequest request = mediaDrm.getProvisionRequest();
            // Carries the device's provisioning payload and the server URL it should be posted to;
            // the response goes to provideProvisionResponse.
            return new ProvisionRequest(request.getData(), request.getDefaultUrl());
        }

        @Override
        public void provideProvisionResponse(byte[] response) throws DeniedByServerException {
            mediaDrm.provideProvisionResponse(response);
        }

        @Override
        public Map<String, String> queryKeyStatus(byte[] sessionId) {
            return mediaDrm.queryKeyStatus(sessionId);
        }

        @Override
        public void restoreKeys(byte[] sessionId, byte[] keySetId) {
            mediaDrm.restoreKeys(sessionId, keySetId);
        }

        @Override
        public String getPropertyString(String propertyName) {
            return mediaDrm.getPropertyString(propertyName);
        }

        @Override
        public void setPropertyString(String propertyName, String value) {
            mediaDrm.setPropertyString(propertyName, value);
        }

        @Override
        public FrameworkMediaCrypto createMediaCrypto(byte[] sessionId) throws MediaCryptoException {
            // Makes a new MediaCrypto for the session on every call, bound to this adapter's DRM
            // system UUID.
            return new FrameworkMediaCrypto(new MediaCrypto(uuid, sessionId));
        }

        @Override
        public void release() {
            // Releases the same MediaDrm as MediaDrmWrapper.release.
            mediaDrm.release();
        }
    }
}
