/*
 * Runs a DRM license fetch or removal on its own background thread and reports the outcome to a
 * LicenseListener. The constructor starts a HandlerThread and binds the public handler to a
 * LoaderCallback, which dispatches on the message code: 1 fetches, 2 removes, 0 quits the thread.
 * Fetch and removal both end by releasing the PlayerController and posting code 0, so the thread
 * stops after the first operation and later messages are not processed. A player error reported
 * through the controller's listener is also forwarded to onError and stops the thread.
 * findProvider picks a player plugin by feature.
 */
package com.branovex.android.player;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmLicense;
import com.branovex.android.player.error.PlayerException;
import com.google.android.exoplayer2.drm.DrmInitData;

import java.util.Iterator;

public final class LicenseLoader2 {

    public final DrmConfiguration drmConfiguration;
    public final String licenseUrl;
    final boolean persistent;
    public final PlayerFactory provider;
    public final PlayerController playerController;
    final LicenseListener listener;

    public final Handler handler;
    HandlerThread loaderThread;

    /**
     * Ignores the byte argument and delegates to the main constructor.
     */
    public LicenseLoader2(final PlayerFactory provider, final PlayerController playerController,
                          final String licenseUrl, final boolean persistent,
                          final DrmConfiguration drmConfiguration,
                          final LicenseListener licenseListener, byte unused) {
        this(provider, playerController, licenseUrl, persistent, drmConfiguration, licenseListener);
    }

    public LicenseLoader2(final PlayerFactory provider, final PlayerController playerController,
                           final String licenseUrl, final boolean persistent,
                           final DrmConfiguration drmConfiguration,
                           final LicenseListener licenseListener) {
        this.provider = provider;
        this.playerController = playerController;
        this.licenseUrl = licenseUrl;
        this.persistent = persistent;
        this.drmConfiguration = drmConfiguration;
        this.listener = licenseListener;

        // The thread must be started before getLooper is called, because HandlerThread.getLooper
        // returns null for a thread that has not started.
        loaderThread = new HandlerThread("license-loader");
        loaderThread.start();
        handler = new Handler(loaderThread.getLooper(), new LoaderCallback((byte) 0));
        final LicenseListener listener = licenseListener;
        // Player errors raised while an operation runs reach the listener through this adapter
        // rather than through the handler, and they also quit the loader thread.
        playerController.addPlayerListener(new PlayerEventAdapter() {
            @Override
            public final void onError2(PlayerException playerException) {
                listener.onError(playerException);
                LicenseLoader2.this.postQuit();
            }
        });
    }

    // Message codes: 0 stops the loader thread, 1 fetches a license, 2 removes it.
    final class LoaderCallback implements Handler.Callback {
        private LoaderCallback() {
        }

        LoaderCallback(byte unused) {
            this();
        }

        @Override
        public final boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    LicenseLoader2.this.loaderThread.quit();
                    return true;
                case 1:
                    try {
                        // A null fetcher is not an error: both init data and session data stay
                        // null, the controller receives (null, null) and onSuccess is still
                        // reported.
                        PlayerFactory.DrmLicenseFetcher drmLicenseFetcher = LicenseLoader2.this.provider.createDrmHandler();
                        DrmInitData initData = null;
                        DrmInitData sessionData;
                        if (drmLicenseFetcher != null) {
                            DrmLicense fetchLicense = drmLicenseFetcher.fetchLicense(LicenseLoader2.this.licenseUrl, LicenseLoader2.this.persistent, LicenseLoader2.this.playerController.getDrmParameters());
                            initData = fetchLicense.initData;
                            sessionData = fetchLicense.sessionData;
                        } else {
                            sessionData = null;
                        }
                        LicenseLoader2.this.playerController.setDrmInitData(initData, sessionData);
                        LicenseLoader2.this.listener.onSuccess();
                    } catch (Exception e) {
                        LicenseLoader2.this.listener.onError(new PlayerException(2, 16, "Error while fetching license", e));
                    } finally {
                        LicenseLoader2.this.playerController.release();
                        LicenseLoader2.this.postQuit();
                    }
                    return true;
                case 2:
                    try {
                        LicenseLoader2.this.playerController.removeLicense();
                        LicenseLoader2.this.listener.onRemoved();
                    } catch (Exception e) {
                        LicenseLoader2.this.listener.onError(new PlayerException(2, 16, "Error while removing license", e));
                    } finally {
                        LicenseLoader2.this.playerController.release();
                        LicenseLoader2.this.postQuit();
                    }
                    return true;
                // Returning false lets the Handler fall back to its own handleMessage for unknown
                // codes.
                default:
                    return false;
            }
        }
    }

    public interface LicenseListener {
        void onError(PlayerException playerException);

        void onRemoved();

        void onSuccess();
    }

    /**
     * Settings for a license load. lastError starts at -1, enabled copies
     * PlayerSDK.adaptiveEnabled once at construction so later changes to that flag are not seen,
     * and each config owns a new PlayerController.
     */
    public static final class LoaderConfig {
        public final PlayerController controller;
        public final String name;
        public final DrmConfiguration drmConfiguration;
        public final LicenseListener listener;
        public int lastError;

        public boolean enabled;

        /** The content type (player plugin feature); -1 derives it from the URL. */
        public int contentType = -1;
        public boolean resumable;

        public LoaderConfig(final Context context, final String name,
                            final DrmConfiguration drmConfiguration,
                            final LicenseListener licenseListener) {
            this.name = name;
            this.drmConfiguration = drmConfiguration;
            this.listener = licenseListener;
            this.lastError = -1;
            this.enabled = PlayerSDK.adaptiveEnabled;

            this.controller = new PlayerController(context);
        }
    }

    /**
     * Scans the registered player plugins in iteration order and returns the first one whose
     * supportsFeature accepts n, or null when none does.
     */
    public static PlayerFactory findProvider(int n) {
        Iterator it = PlayerSDK.getPlayerPlugins().iterator();
        while (it.hasNext()) {
            PlayerFactory playerFactory = (PlayerFactory) it.next();
            if (playerFactory.supportsFeature(n)) {
                return playerFactory;
            }
        }
        return null;
    }

    // Asks the loader thread to stop.
    final void postQuit() {
        // Looper.quit drops any messages still queued, so a fetch or removal posted after this
        // message but not yet handled is never run.
        this.handler.obtainMessage(0).sendToTarget();
    }
}
