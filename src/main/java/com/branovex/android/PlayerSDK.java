/*
 * Process-wide static entry point that initializes the SDK once and holds plugin registries and
 * global playback settings. initialize stores the application context, fills in default helpers,
 * takes the single permit of initLock and starts InitThread. InitThread loads native libraries,
 * checks the license and then, on the main thread, logs the version, applies device blacklists,
 * installs the cookie handler, marks completion, releases the lock and calls init on each
 * registered SdkPlugin. awaitInitialization waits on that lock for up to five seconds. Failures go
 * through handleInitError, which clears the started state so initialize can run again and keeps
 * the error for later waits to rethrow.
 */
package com.branovex.android;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.branovex.DefaultLicenseLoader;
import com.branovex.LicenseLoader;
import com.branovex.logging.Logger;
import com.branovex.analytics.LogDispatcher;
import com.branovex.android.download.TrackSource;
import com.branovex.android.drm.DrmScheme;
import com.branovex.android.drm.OfflineKeyStore;
import com.branovex.android.drm.SharedPrefsKeyStore;
import com.branovex.android.network.ConnectivityChecker;
import com.branovex.android.network.DefaultHttpDataSourceFactory;
import com.branovex.android.network.HttpDataSourceFactory;
import com.branovex.android.network.NetworkAvailabilityChecker;
import com.branovex.android.network.NetworkConfiguration;
import com.branovex.android.network.UserAgentBuilder;
import com.branovex.android.player.AdaptationSetMerger;
import com.branovex.android.player.BaseRendererCapabilities;
import com.branovex.android.player.DrmPluginFactory;
import com.branovex.android.player.NativeLibraryLoader;
import com.branovex.android.player.PlayerFactory;
import com.branovex.android.player.PlayerViewPlugin;
import com.branovex.android.player.PluginProvider;
import com.branovex.android.player.SubtitlesPlugin;
import com.branovex.android.player.VideoRendererCapabilities;
import com.branovex.android.player.error.PlayerException;
import com.branovex.android.subtitles.SubtitleMarker;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Entry point of the player SDK
 */
public final class PlayerSDK {

    /**
     * Runs the slow part of initialization off the caller's thread. The permit taken in initialize
     * is given back either inside the posted main-thread task or in the catch block below.
     */
    static final class InitThread extends Thread {
        @Override
        public final void run() {
            try {
                NativeLibraryLoader.loadLibraries();
                // The license is checked only when NativeLibraryLoader.enabled is true after
                // loading; a failed check throws, and the catch below stores it as the init error,
                // with the inner "Invalid license!" exception as its cause.
                if (NativeLibraryLoader.enabled && !validateLicense()) {
                    throw new PlayerException(2, 8, "Error while initializing the Player SDK", new PlayerException(2, 23, "Invalid license!", null));
                }
                // Everything from here runs later on the main looper, so completion and the lock
                // release wait until the main thread handles this message. A caller blocking the
                // main thread in awaitInitialization while this task is pending therefore times
                // out after five seconds. Exceptions thrown inside this task are outside the try
                // of run.
                PlayerSDK.mainHandler.post(new Runnable() {
                    public final void run() {
                        String userAgent = new UserAgentBuilder().toString();
                        LogDispatcher.logWarning("CL-SDK-Version", "4.2.12 [33]");
                        Logger.debug("PlayerSDK", "UserAgent: " + userAgent);
                        Logger.info("PlayerSDK", "Initialized Vireo SDK version 4.2.12");
                        // Blacklist entries are the receivers of equals, so each entry's prefix
                        // flag decides: ("Sony", "BRAVIA", true) matches a device reporting "Sony"
                        // and "BRAVIA 4K", while ("samsung", "Nexus 10") needs the exact model.
                        // Manufacturer comparison is case-sensitive.
                        final Device device = new Device(Build.MANUFACTURER, Build.MODEL);
                        for (final Device d : PlayerSDK.fastSwitchBlacklist) {
                            if (d.equals(device)) {
                                Logger.error("PlayerSDK", "Disabling Fast Bitrate Switching for known unsupported device: " + device);
                                // Overrides any value the app set. The dummy surface check below
                                // acts only while its mode is still 0, so an app-chosen dummy
                                // surface mode survives its blacklist.
                                PlayerSDK.fastBitrateSwitchMode = 2;
                                break;
                            }
                        }
                        if (PlayerSDK.dummySurfaceMode == 0) {
                            for (final Device d : PlayerSDK.dummySurfaceBlacklist) {
                                if (d.equals(device)) {
                                    Logger.error("PlayerSDK", "Disabling Dummy Surface usage for known unsupported device: " + device);
                                    PlayerSDK.dummySurfaceMode = 2;
                                    break;
                                }
                            }
                        }
                        // An app-installed default cookie handler is left in place; the shared
                        // cookieManager is installed only when none exists.
                        if (CookieHandler.getDefault() == null) {
                            CookieHandler.setDefault(cookieManager);
                        }
                        // The flag is set before the permit is released, and SdkPlugin.init runs
                        // after the release, so waiters may resume before plugins finish init.
                        // Plugins registered after this loop never get init from this class.
                        PlayerSDK.initCompleted = true;
                        initLock.release();
                        for (final SdkPlugin sdkPlugin : PlayerSDK.pluginsByClass.values()) {
                            sdkPlugin.init(getContext());
                        }
                    }
                });
            } catch (Throwable initError) {
                // Catches failures from native loading and the license check, records them and
                // returns the permit so blocked waiters wake up and rethrow the error.
                handleInitError(initError);
                initLock.release();
            }
        }
    }

    private PlayerSDK() {
    }

    /**
     * Only the first call does anything; later calls return at once until handleInitError clears
     * appContext and initStarted after a failure. Defaults are created only for fields still null,
     * so an app can set drmProvider, connectivityChecker or mediaSourceFactory before calling to
     * use its own.
     */
    public static void initialize(Context context) {
        DefaultLicenseLoader licenseLoader = new DefaultLicenseLoader(context);
        if (appContext == null && !initStarted) {
            appContext = context.getApplicationContext();
            PlayerSDK.licenseLoader = licenseLoader;
            initStarted = true;
            initError = null;
            if (drmProvider == null) {
                drmProvider = new SharedPrefsKeyStore(appContext);
            }
            if (connectivityChecker == null) {
                connectivityChecker = new ConnectivityChecker(context, "google.com");
            }
            if (mediaSourceFactory == null) {
                mediaSourceFactory = new VideoRendererCapabilities();
            }
            try {
                // The init thread releases the lock once initialization has finished or failed
                initLock.acquire();
                new InitThread().start();
            } catch (Throwable initError) {
                // A failure to take the permit or start the thread is recorded the same way as one
                // inside InitThread.
                handleInitError(initError);
                initLock.release();
            }
        }
    }

    /**
     * Checks a stored failure first, so after a failed init the original error is rethrown rather
     * than the "not initialized" one. Once completed it returns at once; otherwise it waits up to
     * 5000 ms for the permit and hands it straight back, so the fair semaphore acts as a gate that
     * every waiter passes in arrival order once InitThread releases it.
     */
    public static void awaitInitialization() throws Throwable {
        throwIfInitFailed();
        if (!initStarted) {
            throw new PlayerException(2, 8, "PlayerSDK is not initialized! Make sure you call PlayerSDK.init!", null);
        } else if (!initCompleted) {
            if (initLock.tryAcquire(5000, TimeUnit.MILLISECONDS)) {
                initLock.release();
                throwIfInitFailed();
                return;
            } else {
                Logger.warn("PlayerSDK", "Unable to initialize in time!");
                throw new PlayerException(2, 8, "Unable to initialize the player in time!", null);
            }
        }
    }

    /**
     * Before initialize, or after a failed one, this throws with the stored init error (null if
     * none) as cause.
     */
    public static Context getContext() {
        if (appContext != null) {
            return appContext;
        }
        throw new RuntimeException("Vireo SDK not initialized!", initError);
    }

    /**
     * A second plugin of the same concrete class is refused with an error log even if it is a
     * different instance. Accepted plugins go to index 0, so getRenderers lists the latest
     * registration first; the two register methods below use the same class check and front
     * insertion.
     */
    public static void registerRenderer(DrmPluginFactory plugin) {
        for (final DrmPluginFactory r : renderers) {
            if (r.getClass().equals(plugin.getClass())) {
                Logger.error("PlayerSDK", "Renderer plugin of type " + plugin.getClass() + " is already registered");
                return;
            }
        }
        if (!renderers.contains(plugin)) {
            renderers.add(0, plugin);
        }
    }

    public static void registerPlayerPlugin(PlayerFactory plugin) {
        for (final PlayerFactory p : playerPlugins) {
            if (p.getClass().equals(plugin.getClass())) {
                Logger.error("PlayerSDK", "Player plugin of type " + plugin.getClass() + " is already registered");
                return;
            }
        }
        if (!playerPlugins.contains(plugin)) {
            playerPlugins.add(0, plugin);
        }
    }

    /**
     * Keyed by concrete class, so one plugin per class. register() runs before the plugin is
     * stored; if it throws, nothing is stored.
     */
    public static void registerPlugin(final SdkPlugin plugin) {
        if (pluginsByClass.containsKey(plugin.getClass())) {
            Logger.error("PlayerSDK", "Plugin " + plugin.getClass().getName() + " already registered");
            return;
        }
        plugin.register();
        pluginsByClass.put(plugin.getClass(), plugin);
    }

    public static void registerPlayerViewPlugin(PlayerViewPlugin plugin) {
        for (final PlayerViewPlugin p : playerViewPlugins) {
            if (p.getClass().equals(plugin.getClass())) {
                Logger.error("PlayerSDK", "PlayerView-plugin of type " + plugin.getClass() + " is already registered");
                return;
            }
        }
        playerViewPlugins.add(0, plugin);
    }

    public static void registerControllerPlugin(PluginProvider pluginProvider) {
        for (final PluginProvider p : controllerPlugins) {
            if (p.getClass().equals(pluginProvider.getClass())) {
                Logger.error("PlayerSDK", "PlayerController-plugin of type " + pluginProvider.getClass() + " is already registered");
                return;
            }
        }
        controllerPlugins.add(0, pluginProvider);
    }

    /**
     * These getters return read-only views of the live collections: later registrations show up in
     * a list already returned, but callers cannot add or remove entries through it.
     */
    public static List<DrmPluginFactory> getRenderers() {
        return Collections.unmodifiableList(renderers);
    }

    public static List<PlayerFactory> getPlayerPlugins() {
        return Collections.unmodifiableList(playerPlugins);
    }

    public static Collection<SdkPlugin> getPlugins() {
        return Collections.unmodifiableCollection(pluginsByClass.values());
    }

    public static Collection<Object> getObjects() {
        return Collections.unmodifiableCollection(objects.values());
    }

    public static List<TrackSource> getEventSinks() {
        return Collections.unmodifiableList(eventSinks);
    }

    public static List<PlayerViewPlugin> getPlayerViewPlugins() {
        return Collections.unmodifiableList(playerViewPlugins);
    }

    public static List<PluginProvider> getControllerPlugins() {
        return Collections.unmodifiableList(controllerPlugins);
    }

    public static boolean containsDrmSession(DrmScheme drmScheme) {
        return drmSessions.contains(drmScheme);
    }

    /**
     * Rethrows the very Throwable stored by handleInitError, after logging it; it stays stored
     * until the next initialize clears it.
     */
    private static void throwIfInitFailed() throws Throwable {
        if (initError != null) {
            Logger.debug("PlayerSDK", "Initialization failed: " + initError.getMessage(), initError);
            throw initError;
        }
    }

    /**
     * Native method, callable only after NativeLibraryLoader has loaded the libraries, which
     * InitThread does first.
     */
    private static native boolean validateLicense();

    /**
     * Clears appContext, drmProvider, mediaSourceFactory and initStarted so a later initialize
     * starts afresh and recreates those defaults; connectivityChecker is kept and reused. The
     * error is stored last, for throwIfInitFailed.
     */
    private static void handleInitError(Throwable initError) {
        Logger.debug("PlayerSDK", "Error while initializing the Player SDK: " + initError.getMessage(), initError);
        LogDispatcher.logDebug("PlayerSDK", "Error while initializing the Player SDK: " + initError.getMessage());
        LogDispatcher.logException(initError);
        appContext = null;
        drmProvider = null;
        mediaSourceFactory = null;
        initStarted = false;
        PlayerSDK.initError = initError;
    }

    /**
     * The same version text appears inline in InitThread's log messages, so both places change
     * together.
     */
    public static String getSdkVersion() {
        return "4.2.12";
    }

    public static LicenseLoader licenseLoader;
    public static NetworkAvailabilityChecker connectivityChecker;
    public static OfflineKeyStore drmProvider;
    public static BaseRendererCapabilities mediaSourceFactory;
    private static Context appContext;
    private static boolean initStarted;
    private static boolean initCompleted;
    private static Throwable initError;
    private static final List<DrmPluginFactory> renderers = new ArrayList();
    private static final List<PlayerFactory> playerPlugins = new ArrayList();
    private static final List<TrackSource> eventSinks = new ArrayList();
    private static final List<PlayerViewPlugin> playerViewPlugins = new ArrayList();
    private static final List<PluginProvider> controllerPlugins = new ArrayList();
    private static final Map<Class, SdkPlugin> pluginsByClass = new HashMap();
    private static final Map<Class, Object> objects = new HashMap();
    /**
     * One permit: initialize holds it while InitThread runs, and awaitInitialization takes it and
     * gives it back.
     */
    private static final Semaphore initLock = new Semaphore(1, true);
    public static boolean debugEnabled = false;

    public static boolean verboseLogging = false;

    public static SubtitleMarker logSink;

    public static boolean skipFallback = false;

    public static int maxBufferSegments = 6;

    public static int maxRetries = 6;

    /** The default HD-content filter mode for downloads; see HdContentFilter. */
    public static int hdContentFilter = 0;

    public static int bufferMode = 0;

    /**
     * Shares the SdkConstants.ZERO_POINT object. android.graphics.Point is mutable, so assign a
     * new Point rather than changing x or y in place, which would change ZERO_POINT too.
     */
    public static Point surfaceSize = SdkConstants.ZERO_POINT;

    public static boolean retryEnabled = true;

    public static boolean hdcpEnforced = false;

    public static boolean tunnelingEnabled = false;

    public static boolean secureSurfaceForced = false;

    public static NetworkConfiguration networkConfiguration = new NetworkConfiguration();

    public static float bufferLimitSeconds = 100.0F;

    public static float bufferTargetSeconds = 40.0F;

    public static float bufferMinSeconds = 20.0F;

    public static float switchThresholdSeconds = 10.0F;

    public static float speedMax = 1.0F;

    public static float speedHalf = 0.5F;

    public static float speedNormal = 1.0F;

    public static float speedLow = 0.3F;

    public static float speedMid = 0.5F;

    public static float speedSlow = 0.4F;

    public static float speedMin = 0.2F;

    public static int maxConcurrentDownloads = 2;

    public static int fastBitrateSwitchMode = 0;

    private static final Device[] dummySurfaceBlacklist = {new Device("Sony", "BRAVIA", true)};

    public static boolean dummySurfaceForced = false;

    public static boolean fastSwitchForced = false;

    private static final Device[] fastSwitchBlacklist = {new Device("samsung", "Nexus 10")};

    /**
     * InitThread applies dummySurfaceBlacklist only when this is still 0 at that time.
     */
    public static int dummySurfaceMode = 0;

    public static KeyStore keyStore;

    public static boolean offlineMode = false;

    public static HttpDataSourceFactory networkClient = new DefaultHttpDataSourceFactory();

    static final class Device {
        public final String manufacturer;
        public final String model;
        public final boolean modelPrefixMatch;

        public Device(String manufacturer, String model) {
            this(manufacturer, model, false);
        }

        public Device(String manufacturer, String model, boolean modelPrefixMatch) {
            this.manufacturer = manufacturer;
            this.model = model;
            this.modelPrefixMatch = modelPrefixMatch;
        }

        /**
         * Manufacturers must be equal, with both null counting as equal. Models are compared by
         * prefix only when the receiver has modelPrefixMatch and both models are non-null,
         * otherwise exactly. The receiver's flag decides, so ("Sony", "BRAVIA", true) equals
         * ("Sony", "BRAVIA X") but not the reverse.
         */
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            Device device = (Device) o;
            if (this.manufacturer != null ? !this.manufacturer.equals(device.manufacturer) : device.manufacturer != null) {
                return false;
            }
            if (!(!this.modelPrefixMatch || device.model == null || this.model == null)) {
                return device.model.startsWith(this.model);
            }
            if (this.model != null) {
                return this.model.equals(device.model);
            }
            return device.model == null;
        }

        /**
         * Manufacturer hash times 31 plus model hash, with null counting as 0; modelPrefixMatch
         * takes no part. A null manufacturer and null model give 0.
         */
        public final int hashCode() {
            int i = 0;
            int hashCode = (this.manufacturer != null ? this.manufacturer.hashCode() : 0) * 31;
            if (this.model != null) {
                i = this.model.hashCode();
            }
            return hashCode + i;
        }

        public final String toString() {
            return "Device{manufacturer='" + this.manufacturer + '\'' + ", model='" + this.model + '\'' + '}';
        }
    }

    public static boolean sslPinning = false;

    public static boolean analyticsEnabled = false;

    /** Merge the video adaptation sets of one codec into one track group (DASH). */
    public static boolean adaptiveEnabled = true;

    public static final AdaptationSetMerger ADAPTATION_SET_MERGER = new AdaptationSetMerger();

    /** Whether the DASH event callback may be enabled by default. */
    public static boolean dummySurfaceAllowed = false;

    /** Whether local (downloaded) content needs a secure decoder. */
    public static boolean secureDecoderRequired = false;

    /** The track selector's format support mode: 0 allows formats that exceed capabilities, 1 does not. */
    public static final int BUFFER_MODE = 0;

    /**
     * Video track scoring: a format's score is the weighted sum of its support class, pixel count,
     * codec and play-rate scores. All weights are equal; H.264 and H.265 score above other codecs.
     */
    public static float SUPPORT_TYPE_WEIGHT = 1.0F;
    public static float PIXEL_COUNT_WEIGHT = 1.0F;
    public static float CODEC_WEIGHT = 1.0F;
    public static float PLAY_RATE_WEIGHT = 1.0F;
    public static float AVC_SCORE_TUNNELED = 1.0F;
    public static float AVC_SCORE_NOT_TUNNELED = 1.0F;
    public static float HEVC_SCORE_TUNNELED = 1.0F;
    public static float HEVC_SCORE_NOT_TUNNELED = 1.0F;
    public static float OTHER_CODEC_SCORE = 0.5F;
    public static float PLAY_RATE_SCORE_TUNNELED = 1.0F;
    public static float PLAY_RATE_SCORE_NOT_TUNNELED = 1.0F;

    /**
     * Bound to the main looper at class load; InitThread posts the second half of initialization
     * through it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static List<DrmScheme> drmSessions = new ArrayList();

    /**
     * Given the ACCEPT_ORIGINAL_SERVER policy in the static block; InitThread installs it only if
     * no default cookie handler is set.
     */
    private static final CookieManager cookieManager = new CookieManager();

    static {
        // Static initializers run in textual order, so this block sees the registries above
        // already created; placed above pluginsByClass, registerPlugin would find a null map. The
        // libraries are only registered here and are loaded later by InitThread, and
        // SubtitlesPlugin is registered before any initialize call.
        NativeLibraryLoader.registerLibrary("gnustl_shared");
        NativeLibraryLoader.registerLibrary("abr");
        NativeLibraryLoader.registerLibrary("sdk");
        registerPlugin(new SubtitlesPlugin());
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }
}
