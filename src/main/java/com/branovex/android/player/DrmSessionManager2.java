/*
 * Adapts a platform MediaDrm wrapper to ExoPlayer's DrmSessionManager contract for one DRM scheme
 * UUID, opening DRM sessions, fetching licenses and optionally storing or restoring offline keys.
 * Player calls to acquireSession and releaseSession arrive on the playback looper, which also runs
 * ResponseHandler and EventHandler. Key requests are built there and sent to RequestHandler2 on a
 * private HandlerThread, which runs the license callback. Its reply is posted back to
 * ResponseHandler, which gives the key response to MediaDrm and updates the session state. All
 * sessions share one MediaCrypto, one current key set ID and a primary/secondary session pair used
 * for key rotation. ManagedSession reports a single aggregate state for the whole manager.
 */
package com.branovex.android.player;

import android.media.DeniedByServerException;
import android.media.MediaCryptoException;
import android.media.NotProvisionedException;
import android.media.ResourceBusyException;
import android.media.UnsupportedSchemeException;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.branovex.logging.Logger;
import com.branovex.android.PlayerSDK;
import com.branovex.android.SdkConstants;
import com.branovex.android.drm.CustomMediaDrmCallback;
import com.branovex.android.drm.DrmConfiguration;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.drm.DrmUtils;
import com.branovex.android.drm.DrmLicenseException;
import com.branovex.android.drm.MediaDrmWrapper;
import com.branovex.android.drm.ProvisioningManager;
import com.branovex.android.network.NetworkConfiguration;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmInitData.SchemeData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSession.DrmSessionException;
import com.google.android.exoplayer2.drm.ExoMediaCrypto;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.KeysExpiredException;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.mp4.PsshAtomUtil;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manages a DRM session.
 */
final class DrmSessionManager2 implements DrmSessionManager<FrameworkMediaCrypto> {

    private static final String TAG = "DrmSessionManager";

    /**
     * The UUID of the DRM scheme.
     */
    final UUID uuid;
    /**
     * The DRM configuration data, may be null
     */
    private DrmConfiguration drmConfig;
    /**
     * The configuration as {@link DrmTodayConfiguration} if {@link #drmConfig} is one.
     */
    private DrmTodayConfiguration todayConfig;

    /**
     * Open sessions keyed by the DrmInitData they were acquired for; getSession also matches keys
     * by equal scheme data or by a supported key ID, and closeAll clears the map.
     */
    private final Map<DrmInitData, ManagedSession> sessions;

    /**
     * Runs on the playback looper and applies provisioning results and key responses; created on
     * the first acquire.
     */
    ResponseHandler messageHandler;
    /**
     * Runs on the playback looper and receives media DRM events forwarded by
     * MediaDrmEventListener.
     */
    EventHandler eventHandler;

    /**
     * Background thread for license network calls; created by the first acquire and quit in
     * closeAll.
     */
    private HandlerThread requestThread;
    /**
     * Handler on requestThread; dispatchKeyRequest posts MSG_KEYS messages to it, so it must exist
     * before any key request is sent.
     */
    private Handler requestHandler;
    /**
     * Playback looper, set once on the first acquire; acquireSession asserts that every later call
     * uses the same one.
     */
    private Looper looper;
    /**
     * Selects which init data loadLicense fetches and, for TrackType.Other, forces a single shared
     * session.
     */
    private final DrmPluginFactory.TrackType trackType;
    /**
     * License and provisioning transport chosen in the constructor from the configuration type;
     * null when there is no configuration, which makes license loading a no-op.
     */
    final MediaDrmCallback callback;


    /**
     * Last failure, written by setError and read by getError2; both lock on this, because
     * MediaDrmEventListener can set it off the playback thread.
     */
    private DrmSession.DrmSessionException error;
    /**
     * Created in the constructor and nulled by release; ResponseHandler skips key and close
     * messages once it is null.
     */
    private MediaDrmWrapper mediaDrm;

    /**
     * The current key set ID. Either points to the secondary or the primary session
     */
    private byte[] keySetId;

    /**
     * Session bound to the current MediaCrypto; openSession replaces it, and below API 23
     * getSession can promote another session into this role.
     */
    private byte[] primarySessionId;
    /**
     * Most recent extra (stale) session that received keys through key rotation; ResponseHandler
     * closes the previous one when a newer one arrives, unless the newer one is a prefetch.
     */
    private byte[] secondarySessionId;
    /**
     * Number of outstanding acquires; acquireSession raises it, releaseSession lowers it, and
     * EventHandler ignores events while it is 0.
     */
    private int acquireCount;
    /**
     * Running count of MediaDrm sessions opened minus closed, used only in log output.
     */
    private int openSessionCount = 0;
    /**
     * Set when the acquire count falls to 0 so the sessions stay open; the next first acquire can
     * reuse them, and release() closes them.
     */
    private boolean pendingRelease;
    /**
     * Allows a second MediaDrm session next to the primary one; it stays true from API 23 up and
     * follows the configuration below that.
     */
    private boolean keyRotationEnabled = true;
    /**
     * Assigned null in the constructor and passed as the optional parameters of every key request.
     */
    private final HashMap<String, String> requestHeaders;
    /**
     * Shared crypto object returned by every ManagedSession; it is rebuilt when a new primary
     * session opens and, from API 23 up, re-pointed at another session ID.
     */
    private FrameworkMediaCrypto mediaCrypto;
    /**
     * Source of network settings and interceptors, and the target for change events after licenses
     * load.
     */
    private final PlayerController player;
    /**
     * Offline ID whose keys were restored into this manager; lets restoreOfflineKeys skip a second
     * restore, and closeAll resets it.
     */
    private String activeOfflineId;
    /**
     * Creates an instance for the given DRM scheme.
     *
     * @param uuid The UUID of the drm scheme.
     * @throws UnsupportedDrmException If the specified DRM scheme is not supported.
     */
    private DrmSessionManager2(UUID uuid, PlayerController player, DrmConfiguration drmConfig, DrmPluginFactory.TrackType trackType)
            throws UnsupportedDrmException {
        this.uuid = uuid;
        this.player = player;
        this.drmConfig = drmConfig;
        this.trackType = trackType;
        this.sessions = new HashMap<>();
        // Registers this manager with the player before any DRM setup, so registration happens
        // even if creating MediaDrm fails below.
        if (player != null) {
            player.registerDrmSessionManager(this);
        }
        if (drmConfig != null) {
            // Configurations of type DrmTodayConfiguration get DrmTodayCallback2 for drmSystemUuid
            // and DrmTodayCallback for other schemes; any other configuration gets
            // CustomMediaDrmCallback.
            if (drmConfig instanceof DrmTodayConfiguration) {
                todayConfig = (DrmTodayConfiguration) drmConfig;

                if (SdkConstants.drmSystemUuid.equals(uuid)) {
                    if (player != null) {
                        NetworkConfiguration nc = player.getNetworkConfiguration();
                        // With a player, the callback gets read-only views of the player's
                        // interceptor lists and the DRM connect and read timeouts from its network
                        // configuration; without one it uses its own defaults.
                        callback = new DrmTodayCallback2(todayConfig, Collections.unmodifiableList(player.requestInterceptors),
                                Collections.unmodifiableList(player.responseInterceptors), nc.drmConnectionTimeoutMs, nc.drmReadTimeoutMs);
                    } else {
                        callback = new DrmTodayCallback2(todayConfig);
                    }
                } else {
                    if (player != null) {
                        NetworkConfiguration nc = player.getNetworkConfiguration();
                        callback = new DrmTodayCallback(todayConfig, Collections.unmodifiableList(player.requestInterceptors),
                                Collections.unmodifiableList(player.responseInterceptors), nc.drmConnectionTimeoutMs, nc.drmReadTimeoutMs);
                    } else {
                        callback = new DrmTodayCallback(todayConfig);
                    }
                }
            } else {
                if (player != null) {
                    NetworkConfiguration nc = player.getNetworkConfiguration();
                    callback = new CustomMediaDrmCallback(drmConfig, Collections.unmodifiableList(player.requestInterceptors),
                            Collections.unmodifiableList(player.responseInterceptors), nc.drmConnectionTimeoutMs, nc.drmReadTimeoutMs);
                } else {
                    callback = new CustomMediaDrmCallback(drmConfig);
                }
            }
        } else {
            callback = null;
        }


        requestHeaders = null;

        try {
            // The configuration's forceL3 flag is passed on to MediaDrm creation; a null
            // configuration means false.
            mediaDrm = DrmUtils.createMediaDrm(uuid, drmConfig != null && drmConfig.forceL3);
            // Below API 23 key-rotation requires session sharing
            if (Build.VERSION.SDK_INT < 23) {
                // Below API 23 the configuration decides key rotation; from API 19 the
                // sessionSharing property is enabled so an extra session can share keys, and below
                // API 19 only an error is logged.
                keyRotationEnabled = this.drmConfig.keyRotation;
                if (keyRotationEnabled) {
                    if (Build.VERSION.SDK_INT >= 19) {
                        mediaDrm.setPropertyString("sessionSharing", "enable");
                        Logger.info(TAG, "Enabled Key-Rotation via session sharing");
                    } else {
                        Logger.error(TAG, "Unable to enable session sharing on API < 19! Key-Rotation is not supported on this device!");
                    }
                } else {
                    Logger.info(TAG, "Key-Rotation support not enabled");
                }

            }
        } catch (UnsupportedDrmException e) {
            // An UnsupportedDrmException passes through unchanged; any other failure is wrapped
            // with REASON_INSTANTIATION_ERROR, so callers see a single exception type.
            throw e;
        } catch (Exception e) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR, e);
        }

        // Media DRM events are routed through MediaDrmEventListener, which forwards most of them
        // to the playback looper.
        this.mediaDrm.exoMediaDrm.setOnEventListener(new MediaDrmEventListener());
        for (Object object : PlayerSDK.getObjects()) {
        }
    }

    /**
     * Aggregate state of all sessions, used by every ManagedSession.getState. The state constants
     * are ordered CLOSED 0, ERROR 1, OPENING 2, OPENED 3, OPENED_WITH_KEYS 4, so the lowest wins:
     * sessions in states 4 and 2 report OPENING, and a single CLOSED session makes the whole
     * manager report CLOSED.
     */
    private int computeState() {
        // Without any session the state is reported as opening
        if (sessions.size() == 0) {
            return OPENING;
        }
        int minState = OPENED_WITH_KEYS;
        for (ManagedSession session : sessions.values()) {
            if (session.state.state < minState) {
                minState = session.state.state;
            }
        }
        return minState;
    }

    /**
     * Locks on this so that a value written by setError on another thread is seen here.
     */
    public DrmSession.DrmSessionException getError2() {
        synchronized (this) {
            return error;
        }
    }

    @Override
    public boolean canAcquireSession(DrmInitData drmInitData) {
        // Missing direct scheme data may be derived from the other supported scheme by
        // buildSchemeData; only when that also fails is the content rejected.
        SchemeData schemeData = drmInitData.get(uuid);
        if (schemeData == null) {
            // No data for this manager's scheme.
            schemeData = buildSchemeData(drmInitData);
            if (schemeData == null) {
                return false;
            }
        }
        String schemeType = drmInitData.schemeType;
        // Example: schemeType "cbcs" on API 23 returns false, while on API 24 it returns true.
        if (schemeType == null || C.CENC_TYPE_cenc.equals(schemeType)) {
            // If there is no scheme information, assume patternless AES-CTR.
            return true;
        } else if (C.CENC_TYPE_cbc1.equals(schemeType) || C.CENC_TYPE_cbcs.equals(schemeType) || C.CENC_TYPE_cens
                .equals(schemeType)) {
            // These schemes require API level 24 or higher.
            return Util.SDK_INT >= 24;
        }
        // Unknown schemes are accepted
        return true;
    }

    @Override
    public void releaseSession(DrmSession<FrameworkMediaCrypto> drmSession) {
        // Extra releases at a count of 0 are ignored, so the count never goes negative.
        if (acquireCount > 0) {
            acquireCount--;
            Logger.debug(TAG, "Release session, open count is " + acquireCount);
            // The sessions are not closed here; they are closed by release() or by the next first
            // acquire if that acquire cannot reuse them.
            if (acquireCount == 0) {
                // Keep the session alive as pending release so it can be reused
                pendingRelease = true;
                Logger.debug(TAG, "Set session to pending release");
            }
        }
        pumpSdkRequests();
    }

    /**
     * Must be called once as soon as the drm session manager is no longer required in order to release resources.
     */
    @Override
    public void release() {
        // Closes sessions only if any were acquired or are pending release; the MediaDrm itself is
        // released on MediaDrmWrapper's release executor, not on the calling thread.
        if (acquireCount > 0 || pendingRelease) {
            acquireCount = 0;
            pendingRelease = false;
            closeAll();
        }
        if (mediaDrm != null) {
            MediaDrmWrapper.getReleaseExecutor().execute(new MediaDrmWrapper.ReleaseTask(mediaDrm));
            mediaDrm = null;
        }
        for (Object object : PlayerSDK.getObjects()) {
        }
    }

    private static void pumpSdkEvents() {
        for (Object object : PlayerSDK.getObjects()) {
        }
    }

    private static void pumpSdkRequests() {
        for (Object object : PlayerSDK.getObjects()) {
        }
    }

    @Override
    public DrmSession<FrameworkMediaCrypto> acquireSession(Looper playbackLooper, DrmInitData drmInitData) {
        // Only the looper of the first acquire is accepted; a call from a different looper fails
        // the check.
        Assertions.checkState(this.looper == null || this.looper == playbackLooper);
        // A reused session returns before the count is raised, so only acquires that go past this
        // lookup are matched by decrements; a reused prefetch session loses its prefetch flag so
        // its key response is handled as a regular rotation.
        ManagedSession existing = getSession(drmInitData);
        if (existing != null) {
            Logger.debug(TAG, "Reuse session");
            // Reset force prefetch if needed
            if (existing.state.prefetch.compareAndSet(true, false)) {
                Logger.debug(TAG, "Setting prefetch to false for already ongoing request.");
            }
            return existing;
        }

        // Increase open count
        Logger.debug(TAG, "Acquire session, open count is " + (acquireCount + 1));
        // The count is raised before the branches; every failing branch below lowers it again, so
        // ErrorSession results do not count as acquired.
        acquireCount++;
        if (acquireCount != 1) {
            // Force a single DRM session if the SDK flag is set or the track type is unknown
            if (PlayerSDK.sslPinning || trackType == DrmPluginFactory.TrackType.Other) {
                // With a single forced session, the first map entry is returned to every later
                // caller, whatever its init data.
                if (sessions.size() != 0) {
                    return sessions.entrySet().iterator().next().getValue();
                } else {
                    // No session available => Return error session
                    Logger.warning(TAG, "Error acquiring session, open count is " + (--acquireCount));
                    return new ErrorSession(new IllegalStateException("Forced single drm session which is null"));
                }
            }


            // Reuse an open DRM session or create a new one
            DrmSession session = getSession(drmInitData);
            // No reusable session for this init data: a new ManagedSession is opened beside the
            // existing ones. With handleExceptions false, a NotProvisionedException marks it ERROR
            // instead of starting provisioning.
            if (session == null) {
                DrmInitData.SchemeData schemeData = buildSchemeData(drmInitData);
                if (schemeData == null) {
                    IllegalStateException ex = new IllegalStateException("Media does not support uuid: " + uuid);
                    setError(ex);
                    session = new ErrorSession(ex);
                } else {
                    session = new ManagedSession(new SessionState(schemeData));
                    sessions.put(drmInitData, (ManagedSession) session);

                    openSession(false, ((ManagedSession) session).state);
                }
            }
            // Covers both the forced-single and the missing-scheme ErrorSession paths, undoing the
            // raise above.
            if (session instanceof ErrorSession) {
                acquireCount--;
                Logger.warning(TAG, "Error acquiring session, open count is " + (acquireCount));
            }
            return session;
        } else if (pendingRelease) { // Are we in a pending release state? => If yes, cancel the release since we need it again!
            // A count of 1 while release is pending means the sessions were kept open; a match is
            // returned, otherwise every old session is closed before a fresh start.
            pendingRelease = false;
            ManagedSession session = getSession(drmInitData);
            if (session != null) {
                Logger.debug(TAG, "Reuse session with pending release");
                return session;
            }
            Logger.debug(TAG, "Release pending session");
            closeAll();
        }

        // Looks like this is the first acquire => Initialize Drm Session
        if (this.looper == null) {
            // Handlers bound to the playback looper are created once; later first acquires keep
            // them because closeAll only clears their queues.
            this.looper = playbackLooper;
            eventHandler = new EventHandler(playbackLooper);
            messageHandler = new ResponseHandler(playbackLooper);
        }
        // closeAll nulls requestHandler and quits its thread, so a new thread and handler are
        // created for each fresh start.
        if (requestHandler == null) {
            requestThread = new HandlerThread("DrmRequestHandler");
            requestThread.start();
            requestHandler = new RequestHandler2(requestThread.getLooper());
        }

        // Example: a manager for drmSystemUuid whose media only carries drmSystemUuidAlt data gets
        // scheme data derived by buildSchemeData; if nothing can be derived, the acquire fails
        // with an ErrorSession and the manager's error is set.
        DrmInitData.SchemeData schemeData = buildSchemeData(drmInitData);
        if (schemeData == null) {
            IllegalStateException ex = new IllegalStateException("Media does not support uuid: " + uuid);
            setError(ex);
            Logger.warning(TAG, "Error acquiring session, open count is " + (--acquireCount));
            return new ErrorSession(ex);
        }

        ManagedSession session = new ManagedSession(new SessionState(schemeData));
        sessions.put(drmInitData, session);

        Logger.info(TAG, "Acquiring DRM session for initial init data");
        // handleExceptions true lets a NotProvisionedException on this first session start
        // asynchronous provisioning, after which renewLicenses reopens it.
        openSession(true, session.state);
        pumpSdkEvents();
        return session;
    }

    /**
     * Finds a live session for the init data: first by map key, then by equal scheme data, then by
     * a session whose loaded licence lists the content's key ID. It returns null when none exist,
     * and on reuse it points the crypto at the chosen session.
     */
    private ManagedSession getSession(DrmInitData drmInitData) {
        ManagedSession session = sessions.get(drmInitData);

        // Is there already a session for the requested id?
        if (session == null) {
            // Lookup by content equality
            for (Map.Entry<DrmInitData, ManagedSession> entry : sessions.entrySet()) {
                // Different DrmInitData instances carrying the same scheme data share one session.
                if (entry.getKey().hasEqualSchemeDatas(drmInitData)) {
                    session = entry.getValue();
                    break;
                }
            }
        }
        // CLOSED and ERROR sessions are never reused; a caller then gets a new session.
        if (session != null && session.state.state != ERROR && session.state.state != CLOSED) {
            // Switch the session of the MediaCrypto instance on API 23+
            if (session.state.state == OPENED_WITH_KEYS && session.state.sessionId != null) {
                // From API 23 the shared MediaCrypto switches to the reused session's ID; a
                // failure is handled like other session errors, which may start provisioning.
                if (Build.VERSION.SDK_INT >= 23) {
                    try {
                        mediaCrypto.getWrappedMediaCrypto().setMediaDrmSession(session.state.sessionId);
                    } catch (MediaCryptoException e) {
                        handleSessionError(e, session.state);
                    }
                } else {
                    // Below API 23: if there is a primary session distinct from the current session,
                    // close it and make the current session the primary one
                    if (primarySessionId != null && !Arrays.equals(session.state.sessionId, primarySessionId)) {
                        // Below API 23 a crypto cannot change its session, so the old primary is
                        // closed synchronously, this session becomes primary and current key set,
                        // and a new MediaCrypto is created for it.
                        for (ManagedSession release : sessions.values()) {
                            if (Arrays.equals(release.state.sessionId, primarySessionId)) {
                                release.state.state = CLOSED;
                                closeSession(primarySessionId, true);
                                break;
                            }
                        }
                        primarySessionId = session.state.sessionId;
                        keySetId = primarySessionId;
                        // If the promoted session was the secondary, the secondary slot is cleared
                        // so closeAll does not close the same ID twice.
                        if (Arrays.equals(session.state.sessionId, secondarySessionId)) {
                            secondarySessionId = null;
                        }
                        session.state.stale = false;
                        try {
                            // If creating the crypto fails, the session is marked ERROR but is
                            // still returned to the caller below.
                            mediaCrypto = mediaDrm.createMediaCrypto(primarySessionId);
                        } catch (Exception e) {
                            session.state.state = ERROR;
                            setError(e);
                        }
                    }
                }
            }
            Logger.debug(TAG, "Reuse existing session");
            return session;
        }

        // Check if we already have a session which supports keys for this key ID
        for (Map.Entry<DrmInitData, ManagedSession> entry : sessions.entrySet()) {
            // Key ID match: matchesInitData succeeds only for sessions whose license lists the key
            // ID parsed from this scheme's data.
            if (entry.getValue().state.state != ERROR && entry.getValue().state.state != CLOSED) {
                if (entry.getValue().state.matchesInitData(drmInitData.get(uuid))) {
                    Logger.debug(TAG, "Reuse supported session");
                    return entry.getValue();
                }
            }
        }

        Logger.debug(TAG, "No session to reuse");
        return null;
    }

    /**
     * Downloads and stores the offline license for the provided fragment
     *
     * @param drmInitData      the drm init data for this fragment set, either video or audio
     * @param drmInitDataAudio optional link to the init data of the paired audio data set
     */
    @Override
    public void loadLicense(DrmInitData drmInitData, DrmInitData drmInitDataAudio)
            throws Exception {
        // Loads licenses on the calling thread without the request thread, for storing offline
        // keys ahead of playback.
        if (callback == null) {
            Logger.warning(TAG, "Unable to store offline key: no loader callback specified!");
            return;
        }
        // Opens a session to receive keys if none is current. Raising the count from 0 to 1 keeps
        // EventHandler from ignoring media DRM events while the session is in use.
        if (keySetId == null) {
            try {
                if (acquireCount == 0) {
                    acquireCount++;
                }
                keySetId = openSessionId();
                mediaCrypto = mediaDrm.createMediaCrypto(keySetId);
            } catch (NotProvisionedException e) {
                // Provision the device and try again
                ExoMediaDrm.ProvisionRequest request = mediaDrm.exoMediaDrm.getProvisionRequest();
                // When the device is not provisioned, provisioning runs synchronously through the
                // callback and the session is opened once more; a second failure propagates to the
                // caller.
                byte[] data = callback.executeProvisionRequest(uuid, request);
                mediaDrm.provideProvisionResponse(data);

                keySetId = openSessionId();
                mediaCrypto = mediaDrm.createMediaCrypto(keySetId);
            }
        }
        boolean downloadedLicense = false;

        // Offline keys are requested only when usesOfflineKeys holds; otherwise a streaming
        // license is fetched.
        int licenseType = usesOfflineKeys() ? ExoMediaDrm.KEY_TYPE_OFFLINE : ExoMediaDrm.KEY_TYPE_STREAMING;
        Logger.debug(TAG, "License request key type: " + (licenseType == ExoMediaDrm.KEY_TYPE_OFFLINE ? "offline" : "streaming"));

        // Try to fetch the video license first
        if (drmInitData != null && (trackType == null || trackType != DrmPluginFactory.TrackType.Audio)) {
            // Runs when trackType is null or anything except Audio, and only with non-null video
            // init data.
            Logger.info(TAG, "Load license with video init data");
            downloadedLicense |= fetchLicense(drmInitData, licenseType);
        }
        if (drmInitDataAudio != null && (trackType == null || trackType == DrmPluginFactory.TrackType.Audio)) {
            // Runs when trackType is null or Audio, and only with non-null audio init data.
            Logger.info(TAG, "Load license with audio init data");
            downloadedLicense |= fetchLicense(drmInitDataAudio, licenseType);
        }

        // Fallback for audio-only content: with trackType Video, null video data and non-null
        // audio data, both branches above are skipped and this one fetches the audio license.
        if (!downloadedLicense && drmInitData == null && drmInitDataAudio != null) {
            Logger.info(TAG, "Load license with audio-only init data");
            downloadedLicense |= fetchLicense(drmInitDataAudio, licenseType);
        }

        if (downloadedLicense) {
            Logger.info(TAG, "License data loaded");
        }
    }

    /**
     * Removes the license for the current offline id
     */
    @Override
    public void removeLicense() throws Exception {
        // Removal needs an offline ID; the stored key set ID is read from the SDK's drmProvider.
        if (drmConfig == null || drmConfig.offlineId == null) {
            throw new IllegalStateException("DrmConfiguration must be set and contain a non-null offline id in order to remove a license.");
        }
        DrmKeyStorage license = PlayerSDK.drmProvider.loadLicense(drmConfig.offlineId);
        if (license == null || license.keySetId == null) {
            throw new IllegalStateException("Cannot find the key for offlineId " + drmConfig.offlineId + " in the KeyStore");
        }
        // A KEY_TYPE_RELEASE request is built on the stored key set ID rather than on a session
        // ID, and its response goes back to MediaDrm.
        ExoMediaDrm.KeyRequest keyRequest = mediaDrm.getKeyRequest(license.keySetId, null, ExoMediaDrm.KEY_TYPE_RELEASE, requestHeaders);
        byte[] response = callback.executeKeyRequest(uuid, keyRequest);
        byte[] keySetId = mediaDrm.provideKeyResponse(license.keySetId, response);
        // The stored record is deleted only when MediaDrm returns an empty key set ID for the
        // release response; any other result keeps it.
        if (keySetId.length == 0) {
            PlayerSDK.drmProvider.removeLicense(drmConfig.offlineId);
        }
    }

    /**
     * Returns false only for a missing callback or missing scheme data; once a key response has
     * been provided it returns true even if storing the keys fails.
     */
    private boolean fetchLicense(DrmInitData drmInitData, int licenseType) throws Exception {
        if (callback == null) {
            Logger.warning(TAG, "Unable to store offline key: no loader callback specified!");
            return false;
        }
        DrmInitData.SchemeData schemeData = buildSchemeData(drmInitData);
        if (schemeData == null) {
            Logger.warning(TAG, "Unable to store offline key: no init data found!");
            return false;
        }
        List<SchemeData> schemeDatas = new ArrayList<>();
        schemeDatas.add(schemeData);
        // The key request is tied to the current keySetId session, so loadLicense must have opened
        // one first.
        ExoMediaDrm.KeyRequest keyRequest = mediaDrm.getKeyRequest(keySetId, schemeDatas, licenseType, requestHeaders);
        byte[] response = callback.executeKeyRequest(uuid, keyRequest);
        // The response is applied to the same session; the returned key set ID is what
        // storeOfflineKeys saves.
        byte[] keySetId = mediaDrm.provideKeyResponse(this.keySetId, response);
        player.getEventDispatcher().dispatchChange();
        if (!storeOfflineKeys(keySetId)) {
            Logger.warning(TAG, "Failed to store license");
        }
        return true;
    }

    /**
     * Returns scheme data for this manager's UUID, deriving it from the other scheme's PSSH when
     * the content lacks it, then adjusting its format for older API levels and some devices;
     * returns null if nothing can be built.
     */
    private DrmInitData.SchemeData buildSchemeData(DrmInitData drmInitData) {
        DrmInitData.SchemeData schemeData = drmInitData.get(uuid);

        if (schemeData == null && uuid.equals(SdkConstants.drmSystemUuid)) {
            // The requested drm scheme (Widevine) is not directly available =>
            // Check for WRM-Header which means we should request a Widevine Key
            SchemeData playreadySingleSchemeData = drmInitData.get(SdkConstants.drmSystemUuidAlt);
            // Key ID path: the drmSystemUuidAlt PSSH payload, or the whole data if it is not a
            // parsable PSSH box, is read as a header for its key ID.
            if (playreadySingleSchemeData != null) {
                // Determine UUID of the WRM-Header
                byte[] schemeData2 = playreadySingleSchemeData.data;
                byte[] header = PsshAtomUtil.parseSchemeSpecificData(schemeData2, SdkConstants.drmSystemUuidAlt);
                UUID keyId = DrmUtils.uuidFromPlayReadyHeader(header != null ? header : schemeData2);
                Logger.info(TAG, "Generating Widevine Header for KID: " + keyId);
                // A new drmSystemUuid PSSH box is built from that key ID plus the configured
                // content ID, or a fixed default string when there is no DrmTodayConfiguration.
                byte[] wrmHeader = DrmUtils.buildPsshData(keyId, todayConfig == null ? "branovex" : todayConfig.contentId);
                byte[] psshAtom2 = PsshAtomUtil.buildPsshAtom(SdkConstants.drmSystemUuid, wrmHeader);
                schemeData = new DrmInitData.SchemeData(uuid, playreadySingleSchemeData.mimeType, psshAtom2);
            }
        } else if (schemeData == null && uuid.equals(SdkConstants.drmSystemUuidAlt)) {
            // The requested drm scheme (PlayReady) is not directly available => build it from the Widevine data
            SchemeData singleSchemeData = drmInitData.get(SdkConstants.drmSystemUuid);
            if (singleSchemeData != null) {
                Logger.info(TAG, "Generating Playready header");
                byte[] pssh = singleSchemeData.data;

                // The drmSystemUuid payload is unwrapped from its PSSH box when possible, then
                // converted with the configuration's custom data; if the conversion returns null,
                // the method ends with null.
                byte[] inputData = PsshAtomUtil.parseSchemeSpecificData(pssh, SdkConstants.drmSystemUuid);
                if (inputData == null) {
                    inputData = pssh;
                }
                byte[] playReadyHeader = DrmUtils.convertToPlayReadyHeader(inputData, drmConfig.customData);
                if (playReadyHeader == null) {
                    Logger.error(TAG, "Unable to create Playready header from Widevine data!");
                } else {
                    byte[] psshAtom = PsshAtomUtil.buildPsshAtom(SdkConstants.drmSystemUuidAlt, playReadyHeader);
                    schemeData = new DrmInitData.SchemeData(uuid, singleSchemeData.mimeType, psshAtom);
                }
            }
        }
        if (schemeData == null) {
            // Cannot build request
            return null;
        }

        // Below API 21 the drmSystemUuid data is passed as the raw PSSH payload instead of a full
        // box, when the box can be parsed.
        if (Util.SDK_INT < 21 && SdkConstants.drmSystemUuid.equals(uuid)) {
            byte[] psshData = PsshAtomUtil.parseSchemeSpecificData(schemeData.data, uuid);
            if (psshData != null) {
                schemeData = new DrmInitData.SchemeData(uuid, schemeData.mimeType, psshData);
            }
        }
        // The same unwrapping is applied to drmSystemUuidAlt data on devices matching a specific
        // manufacturer and model prefix.
        if (SdkConstants.drmSystemUuidAlt.equals(uuid) && Build.MANUFACTURER.equals("Amazon") && Build.MODEL.startsWith("AFT")) {
            byte[] psshData = PsshAtomUtil.parseSchemeSpecificData(schemeData.data, uuid);
            if (psshData != null) {
                schemeData = new DrmInitData.SchemeData(uuid, schemeData.mimeType, psshData);
            }
        }
        if (SdkConstants.drmSystemUuid.equals(uuid)) {
            byte[] pssh = PsshAtomUtil.parseSchemeSpecificData(schemeData.data, uuid);
            if (pssh == null) {
                pssh = schemeData.data;
            }
            // Key ID parsing here only feeds the log; its exceptions are caught so they never stop
            // the scheme data from being returned.
            try {
                // Parse and log KID from request if possible
                UUID keyId = DrmUtils.parseWidevineKeyId(pssh);
                if (keyId == null) {
                    Logger.error(TAG, "Unable to extract KID from Widevine header!");
                } else {
                    Logger.info(TAG, "Widevine KID: " + keyId.toString());
                }
            } catch (Exception e) {
                Logger.error(TAG, "Unable to read Widevine KID: " + e.getMessage());
            }
        }
        return schemeData;
    }


    /**
     * Opens a MediaDrm session for the state and sends its key request. handleExceptions decides
     * whether a NotProvisionedException starts provisioning (true) or marks the state ERROR
     * (false).
     */
    private void openSession(boolean handleExceptions, SessionState state) {
        Logger.debug(TAG, "Open session");
        try {
            byte[] id2;
            // With a primary open and either key rotation or prefetch, an extra session is opened
            // and marked stale, and the primary with its crypto stays in place.
            if (primarySessionId != null && (keyRotationEnabled || state.prefetch.get())) {
                // Use a secondary id if we already have one
                id2 = openSessionId();
                state.stale = true;
            } else {
                // Otherwise the old primary is closed synchronously before the new one opens, and
                // the crypto and current key set move to the new primary.
                if (primarySessionId != null) {
                    closeSession(primarySessionId, true);
                }
                primarySessionId = openSessionId();
                mediaCrypto = mediaDrm.createMediaCrypto(primarySessionId);
                id2 = primarySessionId;
                keySetId = id2;
            }
            // The state becomes OPENED before the request goes out; the key response or restored
            // offline keys raise it to OPENED_WITH_KEYS.
            state.sessionId = id2;
            state.state = OPENED;
            dispatchKeyRequest(state, requestHeaders);
        } catch (NotProvisionedException e) {
            // Provisioning leaves the state at OPENING; once it succeeds, ResponseHandler calls
            // renewLicenses, which reopens states that have no session ID.
            if (handleExceptions) {
                state.state = OPENING;
                // We need to provision before we can make a key request.
                requestProvisioning();
            } else {
                state.state = ERROR;
                setError(e);
            }
        } catch (Exception e) {
            state.state = ERROR;
            setError(e);
        }
    }

    /**
     * Each successful open raises openSessionCount; closeSession lowers it.
     */
    private byte[] openSessionId() throws NotProvisionedException, ResourceBusyException {
        openSessionCount++;
        byte[] id = mediaDrm.openSession();
        Logger.debug(TAG, "Opened DRM session " + toHex(id) + " Open sessions: " + openSessionCount + "");
        return id;
    }

    private static String toHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            // Each byte becomes two uppercase hex digits, negative bytes as unsigned: {0x0A, -1}
            // gives "0AFF".
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /**
     * sync selects between closing on the calling thread and MediaDrmWrapper's asynchronous close;
     * the counter drops either way.
     */
    private void closeSession(byte[] sessionId, boolean sync) {
        openSessionCount--;
        if (sync) {
            mediaDrm.closeSessionSync(sessionId);
            Logger.debug(TAG, "Closed (sync) DRM session " + toHex(sessionId) + " Open sessions: " + openSessionCount);
        } else {
            mediaDrm.closeSessionAsync(sessionId);
            Logger.debug(TAG, "Closing (Async) DRM session " + toHex(sessionId) + " Open sessions: " + openSessionCount);
        }
    }

    /**
     * Stops every queued message and the request thread, then closes all MediaDrm sessions and
     * resets the shared crypto, error and offline state, leaving the manager ready for a fresh
     * first acquire.
     */
    private void closeAll() {
        Logger.debug(TAG, "Close DRM session manager");
        // Clearing the queues drops pending key responses and events, so nothing acts on the
        // sessions closed below.
        if (eventHandler != null) {
            eventHandler.removeCallbacksAndMessages(null);
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (requestHandler != null) {
            requestHandler.removeCallbacksAndMessages(null);
            requestHandler = null;
        }
        if (requestThread != null) {
            requestThread.quit();
            requestThread = null;
        }

        // Handle additional sessions
        for (Map.Entry<DrmInitData, ManagedSession> entry : sessions.entrySet()) {
            SessionState s = entry.getValue().state;
            if (s.sessionId != null) {
                // The skip uses reference identity, so only the exact array instance held as
                // primary or secondary is left for the steps below.
                if (s.sessionId == secondarySessionId || s.sessionId == primarySessionId) {
                    // Skip primary and secondary since they are handled below
                    continue;
                }
                // Sessions already CLOSED or ERROR are skipped.
                if (s.state != CLOSED && s.state != ERROR) {
                    Logger.debug(TAG, "Closing additional session " + toHex(s.sessionId));
                    closeSession(s.sessionId, false);
                }
            }
        }
        // The map is cleared before the primary and secondary are closed; those two are closed
        // whatever their recorded state.
        sessions.clear();
        mediaCrypto = null;
        error = null;
        if (secondarySessionId != null) {
            Logger.debug(TAG, "Closing secondary session " + toHex(secondarySessionId));
            closeSession(secondarySessionId, false);
            secondarySessionId = null;
        }
        if (primarySessionId != null) {
            Logger.debug(TAG, "Closing Primary session " + toHex(primarySessionId));
            closeSession(primarySessionId, false);
            primarySessionId = null;
        }

        // Reset the session of the license source
        if (callback != null && callback instanceof DrmLicenseSource) {
            ((DrmLicenseSource) callback).resetSession();
        }
        // Clearing the restored offline ID makes the next session restore offline keys again
        // instead of assuming they are loaded.
        activeOfflineId = null;
    }

    private void requestProvisioning() {
        // The outcome is posted as message 0, which is MSG_PROVISION, so ResponseHandler applies
        // it on the playback looper.
        ProvisioningManager.requestProvisioning(uuid, mediaDrm, callback, new ProvisioningManager.ProvisionCallback() {
            @Override
            public void onSuccess(Object provisioned) {
                // Results that arrive after the playback thread has died are dropped.
                if (looper.getThread().isAlive()) {
                    messageHandler.obtainMessage(0, provisioned).sendToTarget();
                }
            }

            @Override
            public void onError(Exception e) {
                if (looper.getThread().isAlive()) {
                    messageHandler.obtainMessage(0, e).sendToTarget();
                }
            }
        });
    }


    /**
     * Restored offline keys end the work here; otherwise the key request is built on the current
     * thread and its network call is left to the request thread.
     */
    private void dispatchKeyRequest(SessionState state, HashMap<String, String> headers) {
        PendingKeyRequest request;
        try {
            if (restoreOfflineKeys(state)) {
                return;
            }
            // Requests offline keys when usesOfflineKeys holds, streaming keys otherwise.
            request = PendingKeyRequest.createRequest(mediaDrm, state, usesOfflineKeys() ? ExoMediaDrm.KEY_TYPE_OFFLINE : ExoMediaDrm.KEY_TYPE_STREAMING, headers);
            requestHandler.obtainMessage(MSG_KEYS, request).sendToTarget();
        } catch (NotProvisionedException e) {
            handleSessionError(e, state);
        }

    }


    private Map<String, String> queryKeyStatus2() {
        // Throws while no key set is current, for example before the first session opens.
        if (keySetId == null) {
            throw new IllegalStateException();
        }
        return mediaDrm.queryKeyStatus(keySetId);
    }

    /**
     * Re-requests licenses after provisioning or a key-required event: OPENING states with an ID
     * get a new key request, those without one are reopened, and CLOSED, ERROR and OPENED states
     * are left alone.
     */
    private void renewLicenses() {
        for (ManagedSession session : sessions.values()) {
            if (session.state.state == OPENING) {
                if (session.state.sessionId != null) {
                    dispatchKeyRequest(session.state, requestHeaders);
                } else {
                    // handleExceptions is false here, so a second NotProvisionedException marks
                    // the state ERROR instead of starting provisioning again.
                    openSession(false, session.state);
                }
            } else if (session.state.state == OPENED_WITH_KEYS) {
                Logger.info(TAG, "Requesting license after license renewal");
                // The old key IDs are emptied so matchesInitData stops matching this session until
                // the new response brings a fresh list.
                if (session.state.keyIds != null) {
                    Logger.debug(TAG, "Clear supported KIDs for existing session");
                    session.state.keyIds.clear();
                }
                if (session.state.sessionId != null) {
                    // Trigger a new license load right away
                    dispatchKeyRequest(session.state, requestHeaders);
                } else {
                    openSession(false, session.state);
                }
            }
        }
    }

    /**
     * Tries to load existing offline keys and returns true if successfully loaded or false if new keys should be requested.
     *
     * @return true if new keys should not be requested from the loader, false otherwise.
     */
    private boolean restoreOfflineKeys(SessionState state) {
        // The keys of this offline id were already restored
        if (usesOfflineKeys() && activeOfflineId != null && activeOfflineId.equals(drmConfig.offlineId)) {
            // Keys of this offline ID are already loaded in the current session, so an extra stale
            // session is not needed and is closed asynchronously.
            state.state = OPENED_WITH_KEYS;
            if (state.stale) {
                closeSession(state.sessionId, false);
            }
            return true;
        }
        if (usesOfflineKeys()) {
            // Restores into the current keySetId session, not the state's own session ID, then
            // logs key status and notifies the player.
            DrmKeyStorage offlineKeys = PlayerSDK.drmProvider.loadLicense(drmConfig.offlineId);
            if (offlineKeys != null) {
                try {
                    mediaDrm.exoMediaDrm.restoreKeys(keySetId, offlineKeys.keySetId);
                    state.state = OPENED_WITH_KEYS;
                    activeOfflineId = drmConfig.offlineId;
                    Logger.debug(TAG, "Restored keys for " + todayConfig.offlineId);
                    Map<String, String> status = queryKeyStatus2();
                    for (Map.Entry<String, String> entry : status.entrySet()) {
                        Logger.info(TAG, "License Key Status for restored Offline License: " + entry.getKey() + " -> " + entry.getValue());
                    }
                    player.getEventDispatcher().dispatchChange();
                    return true;
                } catch (Exception e) {
                    // Any restore failure is only logged; returning false sends a normal key
                    // request instead.
                    Logger.debug(TAG, "Error while restoring Keys. Trying to send a new key request!", e);
                }
            }
        }

        return false;
    }

    /**
     * True only with a configuration, a non-empty offline ID and an SDK drmProvider.
     */
    private boolean usesOfflineKeys() {
        return drmConfig != null && drmConfig.offlineId != null && !drmConfig.offlineId.isEmpty() && PlayerSDK.drmProvider != null;
    }

    /**
     * Persists the key set ID for the configured offline ID; returns false for a null ID, when
     * offline storage is unavailable, or when a drmSystemUuid license reports PersistAllowed other
     * than "True".
     */
    private boolean storeOfflineKeys(byte[] keySetId) {
        if (keySetId == null) {
            Logger.warning(TAG, "Unable to store offline key: no keySetID");
            return false;
        }
        if (usesOfflineKeys()) {

            // A Widevine license may not permit storage
            if (SdkConstants.drmSystemUuid.equals(uuid)) {
                Map<String, String> status = mediaDrm.queryKeyStatus(this.keySetId);
                // A license without a PersistAllowed entry is treated as allowing storage.
                if (status.containsKey("PersistAllowed")) {
                    if (!status.get("PersistAllowed").equalsIgnoreCase("True")) {
                        Logger.warning(TAG, "Unable to store offline key: Widevine license does not permit storage!");
                        return false;
                    }
                }
            }

            // A record is saved only when the callback is a DrmLicenseSource with a positive
            // duration limit and the key status contains LicenseDurationRemaining.
            if (callback instanceof DrmLicenseSource) {
                long licenseDuration = ((DrmLicenseSource) callback).getDurationLimit();
                if (licenseDuration > 0) {
                    long currTime = System.currentTimeMillis();
                    long playbackSetTime = SystemClock.elapsedRealtime();
                    // Example: a current time of 1,000,000 and a duration limit of 5,000 give an
                    // offset of 995,000.
                    long serverToLocalOffset = currTime - licenseDuration;
                    Logger.info(TAG, "serverToLocalOffset: " + serverToLocalOffset);

                    Map<String, String> dataFields = queryKeyStatus2();
                    String licenseSeconds = dataFields.get("LicenseDurationRemaining");
                    if (licenseSeconds != null) {
                        try {
                            long remaining = Long.parseLong(licenseSeconds);
                            // An offline license with no remaining duration that allows playback never expires
                            if (remaining == 0 && "Offline".equals(dataFields.get("LicenseType"))) {
                                // A remaining value of 0 on an Offline license counts as unlimited
                                // only if PlayAllowed parses as true; otherwise 0 is kept.
                                String playAllowed = dataFields.get("PlayAllowed");
                                if (playAllowed != null && Boolean.parseBoolean(playAllowed)) {
                                    Logger.error(TAG, "Updated license duration remaining to " + Long.MAX_VALUE);
                                    remaining = Long.MAX_VALUE;
                                }
                            }
                            long licenseDurationRemainingMs;
                            // Example: a limit of 5,000 and 3,600 remaining give 5,000 + 3,600,000
                            // = 3,605,000; a remaining value of Long.MAX_VALUE fails the test and
                            // stores Long.MAX_VALUE.
                            if (remaining < (Long.MAX_VALUE / 1000) + licenseDuration) {
                                licenseDurationRemainingMs = licenseDuration + 1000 * remaining;
                            } else {
                                // INDEFINITE KEY
                                licenseDurationRemainingMs = Long.MAX_VALUE;
                            }
                            DrmKeyStorage newOfflineKeyStore = new DrmKeyStorage(keySetId,
                                    serverToLocalOffset, licenseDurationRemainingMs, currTime, playbackSetTime);
                            Logger.debug(TAG, "Storing key set ID for " + todayConfig.offlineId);
                            PlayerSDK.drmProvider.saveLicense(drmConfig.offlineId, newOfflineKeyStore);
                        } catch (NumberFormatException nfe) {
                            Logger.error(TAG, "Could not parse LicenseDurationRemaining, " + nfe);
                        }
                    }
                }
            }
            Map<String, String> status = queryKeyStatus2();
            for (Map.Entry<String, String> entry : status.entrySet()) {
                Logger.info(TAG, "License Key Status for stored License: " + entry.getKey() + " -> " + entry.getValue());
            }
        } else {
            Logger.warning(TAG, "Unable to store offline key: no offline storage supported! Offline ID: " + (drmConfig != null && drmConfig.offlineId != null ? drmConfig.offlineId : "<not-specified>") + " KeyStore: " + (PlayerSDK.drmProvider != null ? "yes" : "no"));
            return false;
        }
        return true;

    }

    /**
     * NotProvisionedException puts the state back to OPENING and starts provisioning; every other
     * exception marks it ERROR and records the manager error.
     */
    private void handleSessionError(Exception error, SessionState state) {
        if (error instanceof NotProvisionedException) {
            // We need to provision before we can make a key request.
            state.state = OPENING;
            requestProvisioning();
        } else {
            state.state = ERROR;
            setError(error);
        }
    }

    /**
     * Wraps the cause in a DrmSessionException under the same lock that getError2 uses.
     */
    private void setError(final Exception e) {
        synchronized (this) {
            error = new DrmSessionException(e);
        }
    }

    /**
     * Carries one key request from the playback thread to the request thread and back. response is
     * filled on the request thread with the license bytes or an Exception.
     */
    static final class PendingKeyRequest {
        final ExoMediaDrm.KeyRequest keyRequest;
        final SessionState sessionState;
        Object response;
        final HashMap<String, String> headers;
        final int requestType;

        private PendingKeyRequest(ExoMediaDrm.KeyRequest keyRequest, SessionState sessionState, HashMap<String, String> headers, int requestType) {
            this.keyRequest = keyRequest;
            this.sessionState = sessionState;
            this.headers = headers;
            this.requestType = requestType;
        }

        /**
         * The request uses the state's own session ID and init data, unlike fetchLicense, which
         * uses the current key set.
         */
        static PendingKeyRequest createRequest(MediaDrmWrapper mediaDrm, SessionState state, int requestType, HashMap<String, String> headers) throws NotProvisionedException {
            List<SchemeData> data = new ArrayList<>();
            data.add(state.initData);
            ExoMediaDrm.KeyRequest keyRequest = mediaDrm.getKeyRequest(state.sessionId, data, requestType, headers);
            return new PendingKeyRequest(keyRequest, state, headers, requestType);
        }
    }


    /**
     * Factory for the drmSystemUuid scheme; buildSchemeData can derive its data from
     * drmSystemUuidAlt content.
     */
    public static DrmSessionManager2 createWidevine(PlayerController player, DrmConfiguration drmConfig, DrmPluginFactory.TrackType trackType) throws UnsupportedDrmException {
        return new DrmSessionManager2(SdkConstants.drmSystemUuid, player, drmConfig, trackType);
    }

    /**
     * Factory for the drmSystemUuidAlt scheme, deriving its data from drmSystemUuid content when
     * needed.
     */
    public static DrmSessionManager2 createPlayReady(PlayerController player, DrmConfiguration drmConfig, DrmPluginFactory.TrackType trackType) throws UnsupportedDrmException {
        return new DrmSessionManager2(SdkConstants.drmSystemUuidAlt, player, drmConfig, trackType);
    }

    /**
     * Mutable per-session record shared by the manager, its handlers and PendingKeyRequest.
     */
    final class SessionState {
        DrmInitData.SchemeData initData;
        /**
         * MediaDrm session ID; null until openSession succeeds.
         */
        byte[] sessionId;
        /**
         * One of the CLOSED to OPENED_WITH_KEYS constants; starts at OPENING.
         */
        int state;
        /**
         * Marks an extra session opened beside the primary; its key response rotates it into the
         * secondary slot.
         */
        boolean stale;

        /**
         * Flag to indicate that this session was requested for prefetching.
         */
        final AtomicBoolean prefetch;
        /**
         * Key IDs supported after a license has been loaded.
         */
        List<UUID> keyIds;

        SessionState(SchemeData initData) {
            this.initData = initData;
            state = OPENING;
            prefetch = new AtomicBoolean(false);
        }


        /**
         * Linear scan; a null key ID or no loaded key list gives false.
         */
        public boolean containsKeyId(UUID keyId) {
            if (keyId != null && keyIds != null) {
                for (UUID id : keyIds) {
                    if (keyId.equals(id)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Parses the key ID from the scheme data with the parser for this manager's UUID; any
         * other UUID, unparsable data or a session without a loaded license gives false.
         */
        public boolean matchesInitData(SchemeData schemeData) {
            if (schemeData == null || keyIds == null) {
                return false;
            }
            UUID keyId = null;
            if (uuid.equals(SdkConstants.drmSystemUuid)) {
                byte[] data = DrmUtils.extractSchemeData(SdkConstants.drmSystemUuid, schemeData.data);
                if (data != null) {
                    keyId = DrmUtils.parseWidevineKeyId(data);
                }
            } else if (uuid.equals(SdkConstants.drmSystemUuidAlt)) {
                byte[] data = DrmUtils.extractSchemeData(SdkConstants.drmSystemUuidAlt, schemeData.data);
                if (data != null) {
                    keyId = DrmUtils.uuidFromPlayReadyHeader(data);
                }
            }
            return containsKeyId(keyId);
        }
    }

    final class ResponseHandler extends Handler {

        public ResponseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            // Runs on the playback looper and applies provisioning results and license responses
            // posted by the other threads.
            switch (msg.what) {
                case MSG_PROVISION:
                    Object object = msg.obj;
                    // A null result means the device was already provisioned, so the waiting
                    // sessions are restarted at once.
                    if (object == null) {
                        // Provisioning already succeeded => restore the sessions
                        DrmSessionManager2.this.renewLicenses();
                    } else if (object instanceof Exception) {
                        // Convert the error to a session exception and return.
                        DrmSessionManager2.this.setError((Exception) object);
                    } else {
                        // The provisioning request is complete meaning that this device is now provisioned.
                        try {
                            byte[] response = (byte[]) object;
                            // A server denial is recorded as the manager error; the sessions then
                            // stay in OPENING.
                            mediaDrm.provideProvisionResponse(response);
                            // We have successfully provisioned, so we should now be able to open the session.
                            DrmSessionManager2.this.renewLicenses();
                        } catch (DeniedByServerException e) {
                            // Convert the error to a session exception and return.
                            DrmSessionManager2.this.setError(e);
                        }
                    }
                    break;
                case MSG_KEYS:
                    PendingKeyRequest request = (PendingKeyRequest) msg.obj;
                    // Responses arriving after release() are ignored.
                    if (DrmSessionManager2.this.mediaDrm != null) {
                        if (request.response instanceof Exception) {
                            handleSessionError((Exception) request.response, request.sessionState);
                        } else {
                            try {
                                Logger.debug(TAG, "Received Key-Response for session " + toHex(request.sessionState.sessionId));
                                // Key response handling: the license is applied to the request's
                                // own session; a failure here or a network exception goes to
                                // handleSessionError.
                                byte[] keySetID = mediaDrm.provideKeyResponse(request.sessionState.sessionId, (byte[]) request.response);
                                if (usesOfflineKeys()) {
                                    Logger.info(TAG, "Offline storage requested. Trying to store license.");
                                    if (!storeOfflineKeys(keySetID)) {
                                        Logger.warning(TAG, "Failed to store license");
                                    }
                                }
                                request.sessionState.state = OPENED_WITH_KEYS;
                                // Key rotation: a stale session that received keys replaces the
                                // previous secondary, which is closed and marked CLOSED; for a
                                // prefetch the old secondary stays open.
                                if (request.sessionState.stale) {
                                    // Renew the secondary session unless this is a prefetch
                                    boolean prefetch = request.sessionState.prefetch.getAndSet(false);
                                    if (!prefetch && secondarySessionId != null) {
                                        // Close secondary session if it is known
                                        for (ManagedSession session : sessions.values()) {
                                            if (Arrays.equals(session.state.sessionId, secondarySessionId)) {
                                                session.state.state = CLOSED;
                                                break;
                                            }
                                        }
                                        closeSession(secondarySessionId, false);
                                    }
                                    // Always use the most current session
                                    secondarySessionId = request.sessionState.sessionId;
                                    // Only a non-prefetch response makes the new session the
                                    // current key set and, from API 23, moves the shared crypto to
                                    // it.
                                    if (!prefetch) {
                                        keySetId = secondarySessionId;
                                        // Switch the media crypto if API is new enough.
                                        if (Build.VERSION.SDK_INT >= 23) {
                                            mediaCrypto.getWrappedMediaCrypto().setMediaDrmSession(secondarySessionId);
                                        }
                                    }
                                }

                                // Key status is read from the current key set, which may differ
                                // from the session that just received keys.
                                Map<String, String> status = queryKeyStatus2();
                                for (Map.Entry<String, String> entry : status.entrySet()) {
                                    Logger.info(TAG, "License Key Status: " + entry.getKey() + " -> " + entry.getValue());
                                }
                                player.getEventDispatcher().dispatchChange();
                            } catch (Exception e) {
                                handleSessionError(e, request.sessionState);
                            }
                        }

                    }
                    break;
                // Closes the given session synchronously only if it has an ID and is stale.
                case MSG_CLOSE_SESSION:
                    SessionState state = (SessionState) msg.obj;
                    if (DrmSessionManager2.this.mediaDrm != null) {
                        if (state.sessionId != null) {
                            if (state.stale) {
                                // Remove existing session
                                Logger.debug(TAG, "Closing stale DRM session");
                                closeSession(state.sessionId, true);
                            }
                        }
                    }
                    break;
            }

        }
    }

    /**
     * Message codes for the response and request handlers; provisioning results use 0 through
     * requestProvisioning.
     */
    static final int MSG_PROVISION = 0;
    static final int MSG_KEYS = 1;
    static final int MSG_CLOSE_SESSION = 2;

    /**
     * Equal to the platform MediaDrm event codes for provisioning required, key required and key
     * expired, because the listener forwards the raw event code as the message code.
     */
    private static final int MEDIA_DRM_EVENT_PROVISION = 1;
    private static final int MEDIA_DRM_EVENT_KEY_REQUEST = 2;
    private static final int MEDIA_DRM_EVENT_KEYS_EXPIRED = 3;

    /**
     * Ordered so computeState can take the minimum as the worst state.
     */
    private static final int CLOSED = 0;
    private static final int ERROR = 1;
    private static final int OPENING = 2;
    private static final int OPENED = 3;
    private static final int OPENED_WITH_KEYS = 4;


    /**
     * Runs on the playback looper; ignores events while the acquire count is 0.
     */
    final class EventHandler extends Handler {

        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Check if the async call comes in too late
            if (DrmSessionManager2.this.acquireCount == 0) {
                return;
            }
            // Provisioning-required starts provisioning, key-required renews all licenses, and
            // key-expired records a KeysExpiredException.
            switch (msg.what) {
                case MEDIA_DRM_EVENT_PROVISION:
                    DrmSessionManager2.this.requestProvisioning();
                    break;
                case MEDIA_DRM_EVENT_KEY_REQUEST:
                    DrmSessionManager2.this.renewLicenses();
                    break;
                case MEDIA_DRM_EVENT_KEYS_EXPIRED:
                    DrmSessionManager2.this.setError(new KeysExpiredException());
                    break;
            }

        }
    }

    /**
     * Runs on the request thread and performs the license network call for each MSG_KEYS message.
     */
    final class RequestHandler2 extends Handler {

        public RequestHandler2(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Without a callback, requests are dropped and their sessions never receive keys.
            if (callback == null) {
                return;
            }
            PendingKeyRequest request = (PendingKeyRequest) msg.obj;
            DrmInitData.SchemeData initData = request.sessionState.initData;
            // If a live session's loaded license already covers the key ID, no network call is
            // made; that session's state is posted for closing if it is stale.
            for (ManagedSession session : DrmSessionManager2.this.sessions.values()) {
                // Check if any existing session can already handle this key request
                if (session.state.state != ERROR && session.state.state != CLOSED) {
                    if (session.state.matchesInitData(initData)) {
                        messageHandler.obtainMessage(MSG_CLOSE_SESSION, session.state).sendToTarget();
                        return;
                    }
                }
            }
            Object response;
            try {
                switch (msg.what) {
                    case MSG_KEYS:
                        response = callback.executeKeyRequest(uuid, request.keyRequest);
                        break;
                    default:
                        throw new RuntimeException();
                }
            } catch (Exception e) {
                // Failures are passed back as the response so ResponseHandler handles them on the
                // playback thread.
                response = e;
            }
            // Responses are dropped once the playback thread has died.
            if (looper.getThread().isAlive()) {
                request.response = response;
                if (callback instanceof DrmLicenseSource) {
                    // The callback's list of supported key IDs is attached to the session before
                    // the response is posted.
                    request.sessionState.keyIds = ((DrmLicenseSource) callback).getSupportedUuids();
                }
                messageHandler.obtainMessage(msg.what, request).sendToTarget();
            }
        }
    }

    /**
     * Receives MediaDrm events and moves all but key expiry onto the playback looper.
     */
    final class MediaDrmEventListener implements ExoMediaDrm.OnEventListener<FrameworkMediaCrypto> {

        @Override
        public void onEvent(ExoMediaDrm exoMediaDrm, byte[] sessionId, int event, int extra, byte[] data) {
            // Key expiry is recorded immediately on the listener's thread, even before any
            // acquire.
            if (event == MEDIA_DRM_EVENT_KEYS_EXPIRED) {
                DrmSessionManager2.this.setError(new KeysExpiredException());
                return;
            }
            // Without a live playback looper and event handler the event is only logged.
            if (DrmSessionManager2.this.looper == null || DrmSessionManager2.this.eventHandler == null || !DrmSessionManager2.this.looper.getThread().isAlive()) {
                if (event == MEDIA_DRM_EVENT_PROVISION) {
                    Logger.info(TAG, "Ignoring EVENT_PROVISION_REQUIRED event in MediaDrmEventListener");
                } else {
                    Logger.error(TAG, "Unexpected event in MediaDrmEventListener: " + event);
                }
                return;
            }
            eventHandler.sendEmptyMessage(event);
        }
    }

    /**
     * Placeholder session returned when an acquire fails; it reports ERROR with the cause and
     * offers no crypto, key set or key status.
     */
    final static class ErrorSession implements DrmSession {

        final DrmSessionException error;

        ErrorSession(Exception error) {
            this.error = new DrmSessionException(error);
        }

        @Override
        public int getState() {
            return ERROR;
        }

        @Override
        public int getState(byte[] sessionId) {
            return getState();
        }

        @Override
        public DrmSessionException getError() {
            return error;
        }

        @Override
        public ExoMediaCrypto getMediaCrypto() {
            return null;
        }

        @Override
        public byte[] getOfflineLicenseKeySetId() {
            return null;
        }

        @Override
        public Map<String, String> queryKeyStatus() {
            return null;
        }

    }

    /**
     * Session handed to the player; it holds its own SessionState but reports the manager-wide
     * state, error, key status and shared crypto.
     */
    final class ManagedSession implements DrmSession {
        final SessionState state;

        ManagedSession(SessionState state) {
            this.state = state;
        }

        @Override
        public int getState() {
            // Every ManagedSession returns the same aggregate from computeState.
            return computeState();
        }

        @Override
        public int getState(byte[] sessionId) {
            if (sessionId != null) {
                // Find the session for this id
                UUID keyId = DrmUtils.uuidFromBytes(sessionId);
                // The session ID bytes are read as a key ID UUID; if any keyed session lists it,
                // OPENED_WITH_KEYS is reported regardless of the aggregate.
                for (ManagedSession session : sessions.values()) {
                    if (session.state.state == OPENED_WITH_KEYS && session.state.containsKeyId(keyId)) {
                        return OPENED_WITH_KEYS;
                    }
                }
            }
            return computeState();
        }

        @Override
        public DrmSessionException getError() {
            return getError2();
        }

        @Override
        public Map<String, String> queryKeyStatus() {
            // Throws IllegalStateException while the manager has no current key set.
            return queryKeyStatus2();
        }

        @Override
        public byte[] getOfflineLicenseKeySetId() {
            // Reads the stored record for the configured offline ID each time; null when nothing
            // is stored or no drmProvider exists.
            if (PlayerSDK.drmProvider != null && drmConfig.offlineId != null) {
                DrmKeyStorage store = PlayerSDK.drmProvider.loadLicense(drmConfig.offlineId);
                if (store != null) {
                    return store.keySetId;
                }
            }
            return null;
        }

        @Override
        public ExoMediaCrypto getMediaCrypto() {
            // Shared by all sessions of this manager and replaced or re-pointed when the primary
            // or secondary session changes.
            return mediaCrypto;
        }
    }
}
