/*
 * Declares the media DRM calls a DRM session makes: opening and closing sessions, key and
 * provisioning requests with their responses, key status and restore, properties, and crypto
 * creation.
 */
package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2's ExoMediaDrm (a media DRM). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public interface ExoMediaDrm<T extends ExoMediaCrypto> {

    int KEY_TYPE_STREAMING = android.media.MediaDrm.KEY_TYPE_STREAMING;
    int KEY_TYPE_OFFLINE = android.media.MediaDrm.KEY_TYPE_OFFLINE;
    int KEY_TYPE_RELEASE = android.media.MediaDrm.KEY_TYPE_RELEASE;

    /** Hears the media DRM's events. */
    interface OnEventListener<T extends ExoMediaCrypto> {
        void onEvent(ExoMediaDrm<? extends T> mediaDrm, byte[] sessionId, int event, int extra, byte[] data);
    }

    /** A key request: the data to send and where. */
    final class KeyRequest {
        private final byte[] data;
        private final String licenseServerUrl;

        public KeyRequest(byte[] data, String licenseServerUrl) {
            this.data = data;
            this.licenseServerUrl = licenseServerUrl;
        }

        public byte[] getData() {
            return data;
        }

        public String getLicenseServerUrl() {
            return licenseServerUrl;
        }
    }

    /** A provisioning request: the data to send and where. */
    final class ProvisionRequest {
        private final byte[] data;
        private final String defaultUrl;

        public ProvisionRequest(byte[] data, String defaultUrl) {
            this.data = data;
            this.defaultUrl = defaultUrl;
        }

        public byte[] getData() {
            return data;
        }

        public String getDefaultUrl() {
            return defaultUrl;
        }
    }

    void setOnEventListener(OnEventListener<? super T> listener);

    byte[] openSession() throws android.media.MediaDrmException;

    void closeSession(byte[] sessionId);

    KeyRequest getKeyRequest(byte[] scope, java.util.List<DrmInitData.SchemeData> schemeDatas, int keyType,
                             java.util.HashMap<String, String> optionalParameters)
            throws android.media.NotProvisionedException;

    byte[] provideKeyResponse(byte[] scope, byte[] response)
            throws android.media.NotProvisionedException, android.media.DeniedByServerException;

    ProvisionRequest getProvisionRequest();

    void provideProvisionResponse(byte[] response) throws android.media.DeniedByServerException;

    java.util.Map<String, String> queryKeyStatus(byte[] sessionId);

    void restoreKeys(byte[] sessionId, byte[] keySetId);

    String getPropertyString(String propertyName);

    void setPropertyString(String propertyName, String value);

    T createMediaCrypto(byte[] sessionId) throws android.media.MediaCryptoException;

    void release();
}
