package com.branovex.android.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Surface;
import android.view.View;

import com.branovex.android.PlayerSDK;
import com.branovex.android.ads.ExtendedAdsLoader;
import com.branovex.android.network.HeaderedDataSourceFactory;
import com.branovex.android.network.NetworkConfiguration;
import com.branovex.android.network.RequestInterceptor;
import com.branovex.android.network.RequestPropertiesFactory;
import com.branovex.android.network.ResponseProvider;
import com.branovex.android.player.error.PlayerException;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs one playback: opens a PlayerConfig through the player plugin that serves its content
 * type, drives the player through its states and reports them, positions and errors to the
 * registered listeners. Holds what the plugins, renderers and data sources of the playback share:
 * configurations, data source factories, DRM session managers, component views.
 */
public final class PlayerController {

    /** The playback states reported to PlayerEventListener.onStateChanged. */
    public enum State {
        Idle, Preparing, Buffering, Playing, Pausing, Finished, Error
    }

    /** Takes the errors of the playback: they end it and are reported to the listeners. */
    public interface ErrorHandler {
        void handleError(PlayerException error);
    }

    /** Whether the video quality is left to the adaptive selection or fixed by the app. */
    public static final class QualitySelector {
        private volatile VideoTrackQuality fixedQuality;

        public boolean isFixed() {
            return fixedQuality != null;
        }

        public VideoTrackQuality getFixedQuality() {
            return fixedQuality;
        }

        public void setFixedQuality(VideoTrackQuality quality) {
            this.fixedQuality = quality;
        }
    }

    /** SDK-wide settings of a playback. */
    public static final class SdkConfig {
        /** Minimum manifest update period for live DASH, 0 to keep the manifest's. */
        public long updatePeriodMs;
    }

    /** Tells the listeners about DRM changes and track selections. */
    public final class EventDispatcher {
        /** The DRM state changed (keys loaded or released): the track groups are reported again. */
        public void dispatchChange() {
            playerListeners.notifyTrackChanged(PlayerController.this);
        }

        public void onTrackSelected(PlayerController player, int index, int reason, String reasonText,
                                    long bufferedDurationUs, long bitrateEstimate) {
            Format format = currentVideoFormat;
            playerListeners.notifyQualityChanged(player, index, C.TRACK_TYPE_VIDEO,
                    format != null ? format.sampleMimeType : null, format != null ? format.bitrate : Format.NO_VALUE,
                    getPositionUs() / 1000);
        }
    }

    /** How often the position is reported to the listeners while playing. */
    private static final long PROGRESS_INTERVAL_MS = 1000;

    public final Context context;
    /** Handler of the thread the playback's events are delivered on. */
    public final Handler eventHandler;
    public final Handler mainHandler;
    public final SdkConfig sdkConfig = new SdkConfig();
    public final QualitySelector qualitySelector = new QualitySelector();
    public final BandwidthMeterWrapper bandwidthMeter;
    public final AtomicReference<ExtendedAdsLoader> adsLoaderRef = new AtomicReference<>();
    public final List<RequestInterceptor> requestInterceptors = new CopyOnWriteArrayList<>();
    public final List<ResponseProvider> responseInterceptors = new CopyOnWriteArrayList<>();
    public final List<PluginProvider.Plugin> plugins = new CopyOnWriteArrayList<>();
    public final SparseArray<View> componentViews = new SparseArray<>();
    /** The factory of the playback's requests; made on first use when none is set. */
    public final AtomicReference<RequestPropertiesFactory> dataSourceFactory = new AtomicReference<>();

    public volatile State state = State.Idle;
    public volatile boolean seeking;
    public volatile boolean released;
    public volatile float playbackSpeed = 1f;
    public boolean audioDisabled;
    public PlayerStateSource stateSource;
    public LiveConfiguration liveConfiguration;
    public BufferConfiguration bufferConfiguration;
    public SubtitlesStyle subtitlesStyle;

    private final PlayerListeners playerListeners;
    private final EventDispatcher eventDispatcher = new EventDispatcher();
    private final ErrorHandler errorHandler;
    private final List<DrmSessionManager2> drmSessionManagers = new CopyOnWriteArrayList<>();
    private final MediaCodecSelector mediaCodecSelector = new PreferredDecoderSelector();
    private SimpleExoPlayer player;
    private final SimpleExoPlayer.EventListener exoPlayerListener;
    private PlayerConfig playerConfig;
    private BufferLoadControl loadControl;
    private PlayerView2 playerView;
    private Surface surface;
    private DrmInitData drmInitData;
    private DrmInitData sessionDrmInitData;
    private List<VideoTrackQuality> qualities = Collections.emptyList();
    private Format currentVideoFormat;
    private Format currentAudioFormat;
    /** Reports the position to the listeners (in µs as progress, in ms as the playback position), then again after PROGRESS_INTERVAL_MS. */
    private final Runnable progressReport = new Runnable() {
        @Override
        public void run() {
            playerListeners.notifyProgress(getPositionUs());
            playerListeners.notifyPlaybackPosition(getPosition());
            eventHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public PlayerController(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.eventHandler = mainHandler;
        this.playerListeners = new PlayerListeners(eventHandler);
        this.bandwidthMeter = new BandwidthMeterWrapper(eventHandler);
        this.errorHandler = new ErrorHandler() {
            @Override
            public void handleError(PlayerException error) {
                setState(State.Error);
                playerListeners.notifyError(error);
            }
        };
        // The controller plugins registered with the SDK (the subtitle component its text renderer writes to).
        for (PluginProvider provider : PlayerSDK.getControllerPlugins()) {
            PluginProvider.Plugin plugin = provider.getPlugin();
            if (plugin instanceof PluginProvider.FullPlugin) {
                ((PluginProvider.FullPlugin) plugin).setAttacher(this);
            }
            plugins.add(plugin);
        }
        this.player = new SimpleExoPlayer(Looper.getMainLooper());
        this.exoPlayerListener = new SimpleExoPlayer.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case SimpleExoPlayer.STATE_BUFFERING:
                        setState(State.Buffering);
                        break;
                    case SimpleExoPlayer.STATE_READY:
                        setState(playWhenReady ? State.Playing : State.Pausing);
                        break;
                    case SimpleExoPlayer.STATE_ENDED:
                        setState(State.Finished);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {
                playerListeners.notifyTrackChanged(PlayerController.this);
                // A live stream's window goes to the listeners: its range in ms, its live position (the window's end) in µs.
                Timeline.Window window = timeline.getWindow(0, new Timeline.Window());
                if (timeline.isDynamic() && window.durationUs != C.TIME_UNSET) {
                    for (PlayerEventListener listener : playerListeners.listeners) {
                        listener.onRangeChanged(0, window.durationUs / 1000);
                    }
                    eventHandler.post(new LivePositionRunnable(playerListeners, window.durationUs));
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // A renderer fails on its DRM session: the licence could not be had.
                if (error.type == ExoPlaybackException.TYPE_RENDERER && error.getCause() instanceof DrmSession.DrmSessionException) {
                    errorHandler.handleError(new PlayerException(PlayerException.SEVERITY_ERROR,
                            PlayerException.DRMTODAY_ERROR, "Unable to get a DRM licence", error.getCause()));
                    return;
                }
                errorHandler.handleError(new PlayerException(PlayerException.SEVERITY_ERROR,
                        PlayerException.MANIFEST_LOADING_FAILED, "Unable to load the media", error));
            }
        };
        this.player.addListener(exoPlayerListener);
    }

    /**
     * Opens the content once the SDK is initialised: the first registered player plugin that supports the config's content
     * type creates the media source, which the player prepares (from positionToPlay, in µs).
     * Playback starts when the config says so.
     */
    public void open(PlayerConfig config) {
        if (released) {
            throw new IllegalStateException("PlayerController released");
        }
        this.playerConfig = config;
        this.liveConfiguration = config.liveConfiguration;
        this.bufferConfiguration = config.bufferConfiguration;
        this.loadControl = config.bufferConfiguration != null ? new BufferLoadControl(config.bufferConfiguration) : null;
        // Content opens only once the SDK's initialisation, with its licence check, has succeeded.
        try {
            PlayerSDK.awaitInitialization();
        } catch (Throwable initError) {
            errorHandler.handleError(initError instanceof PlayerException ? (PlayerException) initError
                    : new PlayerException(PlayerException.SEVERITY_ERROR, PlayerException.INIT_ERROR, "Error while initializing the Player SDK", initError));
            return;
        }
        PlayerFactory plugin = null;
        for (PlayerFactory candidate : PlayerSDK.getPlayerPlugins()) {
            if (candidate.supportsFeature(config.contentType)) {
                plugin = candidate;
                break;
            }
        }
        if (plugin == null) {
            errorHandler.handleError(new PlayerException(PlayerException.SEVERITY_ERROR, PlayerException.NO_RENDERER,
                    "No player plugin for content type " + config.contentType, null));
            return;
        }
        // The plugin's renderers for the config's DRM configuration (with their DRM session
        // managers) make the playback's player.
        List<Renderer> renderers = new ArrayList<>();
        try {
            for (DrmPluginFactory.RendererHolder holder : plugin.createTracks(this, config.drmConfiguration)) {
                if (holder != null && holder.renderer != null) {
                    renderers.add(holder.renderer);
                }
            }
        } catch (PlayerException e) {
            errorHandler.handleError(e);
            return;
        }
        player.release();
        player = new SimpleExoPlayer(Looper.getMainLooper(), renderers.toArray(new Renderer[0]));
        player.addListener(exoPlayerListener);
        setState(State.Preparing);
        MediaSource source = plugin.createMediaSource(config, this);
        player.prepare(source);
        if (config.positionToPlay > 0) {
            player.seekTo(config.positionToPlay / 1000);
        }
        player.setPlayWhenReady(config.startPlaying);
    }

    public void play() {
        player.setPlayWhenReady(true);
    }

    public void pause() {
        player.setPlayWhenReady(false);
    }

    public void seekTo(long positionMs) {
        seeking = true;
        player.seekTo(positionMs);
        seeking = false;
        playerListeners.notifySeek(positionMs);
        // While playing, the new position is reported at once and then periodically again.
        if (state == State.Playing) {
            eventHandler.removeCallbacks(progressReport);
            eventHandler.post(progressReport);
        }
    }

    public void setPlaybackSpeed(float speed) {
        this.playbackSpeed = speed;
        player.setPlaybackSpeed(speed);
    }

    /** The duration in ms, or C.TIME_UNSET while unknown. */
    public long getDuration() {
        return player.getDuration();
    }

    public long getPosition() {
        return player.getCurrentPosition();
    }

    public long getPositionUs() {
        return player.getCurrentPosition() * 1000;
    }

    public long getPlayheadUs() {
        return getPositionUs();
    }

    /** How far ahead of the playhead media is buffered, in µs. */
    public long getBufferedUs() {
        return Math.max(0, player.getBufferedPosition() - player.getCurrentPosition()) * 1000;
    }

    public SimpleExoPlayer getPlayer() {
        return released || state == State.Idle ? null : player;
    }

    private void setState(State newState) {
        if (state != newState) {
            state = newState;
            // The position is reported while playing only: pause, end, release and errors stop it.
            eventHandler.removeCallbacks(progressReport);
            if (newState == State.Playing) {
                eventHandler.post(progressReport);
            }
            playerListeners.notifyPlayerStateChanged(newState);
        }
    }

    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    public EventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    public PlayerListeners getPlayerListeners() {
        return playerListeners;
    }

    public PlayerConfig getPlayerConfig() {
        return playerConfig;
    }

    public NetworkConfiguration getNetworkConfiguration() {
        return playerConfig != null && playerConfig.networkConfiguration != null
                ? playerConfig.networkConfiguration : PlayerSDK.networkConfiguration;
    }

    public AbrConfiguration getAbrConfiguration() {
        return playerConfig != null ? playerConfig.abrConfiguration : null;
    }

    public BufferLoadControl getLoadControl() {
        return loadControl;
    }

    public MediaCodecSelector getMediaCodecSelector() {
        return mediaCodecSelector;
    }

    /** The playback's request factory, making data sources of one data type (0 manifest, 1 segments, 2 other). */
    public RequestPropertiesFactory getDataSourceFactory(final int type) {
        final RequestPropertiesFactory factory = getDrmParameters();
        return new RequestPropertiesFactory() {
            @Override
            public DataSource createDataSource() {
                return factory.createSourceForType(type);
            }

            @Override
            public DataSource createSourceForType(int otherType) {
                return factory.createSourceForType(otherType);
            }

            @Override
            public java.util.Map<String, String> getRequestProperties() {
                return factory.getRequestProperties();
            }

            @Override
            public java.util.Map<String, String> getDefaultProperties() {
                return factory.getDefaultProperties();
            }

            @Override
            public void setRequestProperty(String name, String value) {
                factory.setRequestProperty(name, value);
            }

            @Override
            public void setDefaultProperty(String name, String value) {
                factory.setDefaultProperty(name, value);
            }
        };
    }

    /** The factory of the playback's requests, with its headers and interceptors. */
    public RequestPropertiesFactory getDrmParameters() {
        dataSourceFactory.compareAndSet(null, new HeaderedDataSourceFactory(context, bandwidthMeter, this));
        return dataSourceFactory.get();
    }

    public boolean isLive() {
        return playerConfig != null && playerConfig.live || player.isCurrentWindowDynamic();
    }

    public boolean isLiveEdgeLatencyEnabled() {
        return liveConfiguration != null && liveConfiguration.liveEdgeLatencyMs >= 0;
    }

    /** The configured live presentation delay, or C.LENGTH_UNSET for the manifest's own. */
    public int getLivePresentationDelayMs() {
        return liveConfiguration != null && liveConfiguration.liveEdgeLatencyMs >= 0
                ? liveConfiguration.liveEdgeLatencyMs : C.LENGTH_UNSET;
    }

    public List<VideoTrackQuality> getQualities() {
        return qualities;
    }

    public void setQualities(List<VideoTrackQuality> qualities) {
        this.qualities = qualities == null ? Collections.<VideoTrackQuality>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(qualities));
    }

    public void onVideoFormatChanged(Format format, int reason, long mediaTimeMs) {
        currentVideoFormat = format;
    }

    public void onAudioFormatChanged(Format format, int reason, long mediaTimeMs) {
        currentAudioFormat = format;
    }

    public void addPlayerListener(PlayerEventListener listener) {
        playerListeners.listeners.add(listener);
    }

    public void removePlayerListener(PlayerEventListener listener) {
        playerListeners.listeners.remove(listener);
    }

    /** Track listeners get the controller at once and again whenever the tracks change. */
    public void addPlayerListener(PlayerListener listener) {
        playerListeners.trackListeners.add(listener);
        listener.onPlayer(this);
    }

    public void removePlayerListener(PlayerListener listener) {
        playerListeners.trackListeners.remove(listener);
    }

    public void addDataTransferListener(DataTransferListener listener) {
        playerListeners.loadListeners.add(listener);
    }

    public void removeDataTransferListener(DataTransferListener listener) {
        playerListeners.loadListeners.remove(listener);
    }

    /** A change of route or display goes to the listeners with the current play state. */
    public void onRouteStateChanged(PlaybackRouteState routeState) {
        playerListeners.notifyPlayWhenReady(routeState, player.getPlayWhenReady());
    }

    public void setPlayerView(PlayerView2 playerView) {
        this.playerView = playerView;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void addComponentView(int id, View view) {
        componentViews.put(id, view);
    }

    /** Same as addComponentView, for view plugins. */
    public void addView(Integer id, View view) {
        addComponentView(id, view);
    }

    public View getComponentView(int id) {
        return componentViews.get(id);
    }

    /** Connects the view plugins again to the current component views. */
    public void resetComponentViews() {
        for (PluginProvider.Plugin plugin : plugins) {
            plugin.attach(this);
        }
    }

    public void setSubtitlesStyle(SubtitlesStyle style) {
        this.subtitlesStyle = style;
    }

    public ExtendedAdsLoader getAdsLoader() {
        return adsLoaderRef.get();
    }

    public void registerDrmSessionManager(DrmSessionManager2 manager) {
        drmSessionManagers.add(manager);
    }

    public void setDrmInitData(DrmInitData initData, DrmInitData sessionData) {
        this.drmInitData = initData;
        this.sessionDrmInitData = sessionData;
    }

    /** Removes the offline licences of the playback's DRM sessions. */
    public void removeLicense() throws Exception {
        for (DrmSessionManager2 manager : drmSessionManagers) {
            manager.removeLicense();
        }
    }

    /** Keeps the position and the play state, for restoreState after a restart. */
    public boolean saveState(Bundle bundle) {
        if (released || playerConfig == null) {
            return false;
        }
        bundle.putParcelable("config", playerConfig);
        bundle.putLong("position", player.getCurrentPosition());
        bundle.putBoolean("playWhenReady", player.getPlayWhenReady());
        return true;
    }

    public void restoreState(Bundle bundle) {
        PlayerConfig config = bundle.getParcelable("config");
        if (config != null) {
            open(config);
            player.seekTo(bundle.getLong("position"));
            player.setPlayWhenReady(bundle.getBoolean("playWhenReady"));
        }
    }

    /** Stops the player but keeps the controller for another open. */
    public void releasePlayer() {
        player.stop();
        setState(State.Idle);
    }

    public void release() {
        if (released) {
            return;
        }
        released = true;
        player.release();
        for (DrmSessionManager2 manager : drmSessionManagers) {
            manager.release();
        }
        drmSessionManagers.clear();
        for (PluginProvider.Plugin plugin : plugins) {
            plugin.detach();
        }
        plugins.clear();
        componentViews.clear();
        setState(State.Idle);
    }

    /** Whether a platform decoder takes the codecs string's media type. */
    public static boolean isCodecSupported(String codecs) {
        String mimeType = com.google.android.exoplayer2.util.MimeTypes.getMediaMimeType(codecs);
        if (mimeType == null) {
            return false;
        }
        try {
            return MediaCodecUtil.getDecoderInfo(mimeType, false) != null;
        } catch (MediaCodecUtil.DecoderQueryException e) {
            return false;
        }
    }

    // Members the app calls
    /** The duration in µs (callers divide by 1000 for ms), or -1 while unknown. */
    public long getDurationUs() {
        long durationMs = getDuration();
        return durationMs < 0 ? -1 : durationMs * 1000;
    }

    /** Seeks to a position given in µs, the unit of getPositionUs. */
    public void seekToUs(long positionUs) {
        seekTo(positionUs / 1000);
    }

    /** Whether the player is set to play (the app toggles play and pause on it); a stopped player is not. */
    public boolean isPlaying() {
        return !released && state != State.Idle && player.getPlayWhenReady();
    }

    /** A time in seconds as mm:ss, or h:mm:ss from an hour on (the app's time labels). */
    public static String formatTime(int seconds) {
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        return hours > 0
                ? String.format(java.util.Locale.ROOT, "%d:%02d:%02d", hours, minutes, secs)
                : String.format(java.util.Locale.ROOT, "%02d:%02d", minutes, secs);
    }
}
