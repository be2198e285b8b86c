/*
 * Shows one live channel as a tile and plays its stream in a child player fragment, but only while
 * this fragment has the user-visible hint and no cast session is connected. Data flows in one
 * direction: onCreateView loads the channel's current broadcast into channel.epgBroadcast, and
 * startStream needs that broadcast before it can request the near-live URL and license and show
 * LivePlayerFragment. Player callbacks then update the tile, post tracking events and save
 * positions. When a broadcast ends, onBroadcastFinished looks up the next one, shows
 * LiveToLiveFragment while that lookup fails, and restarts playback from the beginning. Child
 * fragments share container_fragment and are found by tag, and each Rx subscription field doubles
 * as an in-progress flag that must be nulled before the same load can run again.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import be.stievie.R;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.branovex.android.player.PlayerView;
import com.branovex.android.player.error.PlayerException;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.functions.Action1;

import java.util.concurrent.TimeUnit;

import mobi.zennotix.android.common.rx.retry.RetryPolicy;
import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.errors.ErrorResponse;
import mobi.zennotix.android.medialaan.stievie.api.license.LicenseApiManager;
import mobi.zennotix.android.medialaan.stievie.api.live.LiveApiManager;
import mobi.zennotix.android.medialaan.stievie.api.live.builders.NearLiveParams;
import mobi.zennotix.android.medialaan.stievie.api.live.results.NearLiveResult;
import mobi.zennotix.android.medialaan.stievie.api.rxjava.GeoblockObservable;
import mobi.zennotix.android.medialaan.stievie.bus.BusProvider;
import mobi.zennotix.android.medialaan.stievie.cast.interfaces.CastHost;
import mobi.zennotix.android.medialaan.stievie.cast.models.video.CastContent;
import mobi.zennotix.android.medialaan.stievie.cast.ui.ExpandedControlsActivity;
import mobi.zennotix.android.medialaan.stievie.cast.ui2.CastUiPresenter;
import mobi.zennotix.android.medialaan.stievie.database.epg.EpgStore;
import mobi.zennotix.android.medialaan.stievie.database.channels.models.LiveChannel;
import mobi.zennotix.android.medialaan.stievie.fragments.BaseFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.live.model.ChannelKey;
import mobi.zennotix.android.medialaan.stievie.fragments.live.helpers.FullScreenController;
import mobi.zennotix.android.medialaan.stievie.fragments.live.helpers.PhoneFullScreenHelper;
import mobi.zennotix.android.medialaan.stievie.fragments.live.helpers.TabletFullScreenHelper;
import mobi.zennotix.android.medialaan.stievie.fragments.player.BranovexPlayerFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.player.ItemInfoPlayerFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.player.LivePlayerFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.player.VelnodexPlaybackFragment;
import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.InitErrorEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.InitializeEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.NextInListEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.PlayEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.StopEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.VideoUrlRetrievedEvent;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.tracking.MainTracker;
import mobi.zennotix.android.medialaan.stievie.analytics.FirebaseAnalyticsHelper;
import mobi.zennotix.android.medialaan.stievie.ui.playback.NearLiveEpgLoader;
import mobi.zennotix.android.medialaan.stievie.views.Spinner;
import mobi.zennotix.android.medialaan.stievie.views.live.LiveTileView;

/**
 * Receives callbacks from its child player and error fragments, the cast presenter and the tile,
 * so those parts report their state changes to this fragment.
 */
public class LiveChannelFragment extends BaseFragment implements PlayerErrorFragment.TryAgainListener, BranovexPlayerFragment.BranovexPlayerListener, ItemInfoPlayerFragment.PlayerCloseListener, LivePlayerFragment.PlayerCallbacks, VelnodexPlaybackFragment.PlayerCallback, CastUiPresenter.CastUiHost, LiveTileView.MetaDataVisibilityListener {
    /**
     * Keys into the arguments Bundle. CHANNEL_KEY is also reused as the channel key in the Bundles
     * built for the error and live-to-live fragments.
     */
    private final static String CHANNEL_KEY = "channel";
    private final static String UI_SOURCE_KEY = "ui_source";
    private final static String DISABLE_ANIMATIONS_KEY = "disable_animations";

    @BindView(R.id.livetileview)
    LiveTileView liveTileView;
    @BindView(R.id.spinner)
    Spinner spinner;
    @BindView(R.id.button_carousel_cast_play)
    View buttonCastPlay;
    @BindView(R.id.button_close)
    ImageButton buttonClose;

    /**
     * Created in onAttach and handed to the tile in onCreateView for its image loading.
     */
    private RequestManager requestManager;

    /**
     * Read from the arguments in onCreateView. Its epgBroadcast field is overwritten by every
     * broadcast load, and every player tag and child-fragment lookup is derived from it.
     */
    private LiveChannel channel;
    /**
     * Emits true to enter full screen and false to leave it. Only newInstance sets it, so it is
     * null in an instance the framework recreates.
     */
    private Observable<Boolean> visibilityObservable;
    /**
     * Non-null from the start of a current-broadcast load until cancelBroadcastLoad or onDestroy
     * clears it; loadCurrentBroadcast does nothing while it is set.
     */
    private Subscription broadcastSubscription;
    /**
     * Holds the live-to-live chain started by onBroadcastFinished; resetPlayers and onDestroy end
     * it.
     */
    private Subscription epgSubscription;
    /**
     * Non-null while a near-live load is running or its player is showing; startStream refuses to
     * start again until resetPlayers nulls it.
     */
    private Subscription loadSubscription;
    /**
     * Stays null when the parent fragment is not a CastHost, and every casting check then treats
     * the session as not connected.
     */
    private CastUiPresenter castController;
    /**
     * Filled with the channel name and broadcast id in mergeBroadcast, then used by the
     * live-to-live chain to load the following broadcast.
     */
    private NearLiveEpgLoader analyticsData;

    private ChannelClickListener listener;
    private ItemInfoPlayerFragment.PlayerCloseListener playerListener;
    private CastHost castHost;
    private FullScreenController fullScreenHelper;
    /**
     * Set by visibilitySubscriber. It decides whether the close button is shown when a stream
     * starts, when a broadcast ends and on errors.
     */
    private boolean fullScreen;
    /**
     * Latest player position from onPositionChanged. showLivePlayer resets it to -1; StopEvent and
     * the cast seek read it.
     */
    private long position;
    /**
     * Last position reported for a broadcast id. It is applied only once, to the next player for
     * that same id, and is then cleared.
     */
    private ChannelKey resumePosition;

    /**
     * Only the channel, the animation flag and the UI source go into the arguments Bundle. The
     * listener and the observable are plain fields, so a recreated instance has them null, which
     * onCreateView and onTileClicked check for.
     */
    public static LiveChannelFragment newInstance(LiveChannel channel, ChannelClickListener listener, Observable<Boolean> visibilityObservable, boolean disableAnimations, String uiSource) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(CHANNEL_KEY, channel);
        arguments.putBoolean(DISABLE_ANIMATIONS_KEY, disableAnimations);
        arguments.putString(UI_SOURCE_KEY, uiSource);

        LiveChannelFragment result = new LiveChannelFragment();
        result.setArguments(arguments);
        result.listener = listener;
        result.visibilityObservable = visibilityObservable;
        return result;
    }

    /**
     * Picks up the close and cast callbacks from the parent fragment only when the parent
     * implements them; otherwise they stay null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof ItemInfoPlayerFragment.PlayerCloseListener) {
            playerListener = (ItemInfoPlayerFragment.PlayerCloseListener) getParentFragment();
        }
        if (getParentFragment() instanceof CastHost) {
            castHost = (CastHost) getParentFragment();
        }

        // Binds image requests to this fragment's lifecycle, so Glide pauses and clears them along
        // with the fragment.
        requestManager = Glide.with(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_channel, container, false);
        bindView(view);

        Bundle args = getArguments();
        // Without a channel argument the tile gets no channel and no broadcast load starts, so
        // startStream can never find a broadcast to play.
        if (args != null && args.containsKey(CHANNEL_KEY)) {
            //noinspection ConstantConditions
            this.channel = args.getParcelable(CHANNEL_KEY);
            this.liveTileView.setChannel(channel);
            // Starts the EPG lookup now so that channel.epgBroadcast is ready by the time
            // startStream runs.
            loadCurrentBroadcast();
        }

        this.liveTileView.setRequestManager(requestManager);
        this.liveTileView.setOnClickListener(clickListener);
        this.liveTileView.setMetaDataVisibilityChangedListener(this);
        if (this.visibilityObservable != null) {
            // Registered through registerSubscription, so the base class owns this subscription's
            // lifetime; LogoutAction wraps the stream as it does every other chain here.
            registerSubscription(this.visibilityObservable.compose(new LogoutAction()).subscribe(visibilitySubscriber));
        }

        // The tablet_layout resource flag selects the helper; only the tablet helper takes the
        // disable-animations argument.
        boolean tabletMode = getResources().getBoolean(R.bool.tablet_layout);
        boolean disableAnimations = getArguments() != null && getArguments().getBoolean(DISABLE_ANIMATIONS_KEY);
        fullScreenHelper = tabletMode ? new TabletFullScreenHelper(view, disableAnimations) : new PhoneFullScreenHelper(view);

        // Starts the helper in the state matching the current visibility hint, because
        // setUserVisibleHint may have run before the helper existed.
        fullScreenHelper.setFullScreen(getUserVisibleHint());
        analyticsData = new NearLiveEpgLoader();

        // The cast presenter exists only when the parent supplies cast events; onTileClicked and
        // onCastPlayClicked use it without a null check.
        if (this.castHost != null) {
            castController = new CastUiPresenter(this, castHost.getCastEventsObservable());
        }

        return view;
    }

    /**
     * Resumes playback only for the fragment that currently has the user-visible hint, matching
     * setUserVisibleHint.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            startPlaybackIfNotCasting();
        }
    }

    /**
     * Tears the player down and reloads the current broadcast, so the tile shows up-to-date
     * metadata after playback has cancelled the earlier load.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            resetPlayers();
            if (liveTileView != null) {
                liveTileView.setMetaDataVisibility(true);
            }
            loadCurrentBroadcast();
        }
    }

    /**
     * The broadcast load and the cast presenter touch views, so both stop here. The near-live and
     * live-to-live subscriptions stay alive until onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelBroadcastLoad();
        this.fullScreenHelper = null;
        if (this.castController != null) {
            this.castController.subscription.unsubscribe();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.playerListener = null;
    }

    /**
     * Ends whatever Rx work is still running and nulls each field, so a later check of any of them
     * sees no load in progress.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastSubscription != null) {
            broadcastSubscription.unsubscribe();
            broadcastSubscription = null;
        }
        if (epgSubscription != null) {
            epgSubscription.unsubscribe();
            epgSubscription = null;
        }
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }
    }

    /**
     * This can be called before onCreateView, when the helper is still null; startStream then
     * returns at once because there is no context or broadcast yet.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (this.fullScreenHelper != null) {
            this.fullScreenHelper.setFullScreen(isVisibleToUser);
        }

        if (isVisibleToUser) {
            startPlaybackIfNotCasting();
        } else {
            // Hiding the fragment stops the stream and refreshes the tile's broadcast, the same
            // steps as onPause.
            resetPlayers();
            loadCurrentBroadcast();
        }
    }

    private void onTileClicked(View view) {
        // While casting, a tile click opens the expanded controls instead of the channel
        if (castController.isCastConnected()) {
            if (castController.isCastingCurrentBroadcast) {
                castController.host.resetPlayer();
            }
            return;
        }
        // Forwards the click only when it comes from the tile and a listener survived; a recreated
        // instance has none.
        if (view == this.liveTileView && this.listener != null) {
            this.listener.onChannelClicked(view.getContext(), channel);
        }
    }

    /**
     * Returns null when there are no arguments, and showLivePlayer then skips UI-source tracking.
     */
    private String getUiSource() {
        if (getArguments() != null) {
            return getArguments().getString(UI_SOURCE_KEY);
        }
        return null;
    }

    /**
     * Keeps channel.epgBroadcast and the tile in sync with the EPG store's current broadcast.
     */
    private void loadCurrentBroadcast() {
        // The field stays set after the load finishes, so calling this again does nothing until
        // onPlaybackStarted, onDestroyView or onDestroy clears it.
        if (broadcastSubscription != null) {
            return;
        }

        Context context = getContext();
        String channelId = channel != null ? channel.getId() : null;
        // Returns without loading when the fragment is detached or the channel id is null or
        // empty.
        if (context == null || TextUtils.isEmpty(channelId)) {
            return;
        }

        broadcastSubscription = EpgStore.getInstance().getCurrentBroadcast(context, channelId)
                .compose(new LogoutAction())
                .subscribe(new RxLoggingObserver<EpgBroadcast>() {
                    @Override
                    public void onNext(EpgBroadcast epgBroadcast) {
                        // Writes into the shared channel object, which startStream and every tag
                        // lookup read afterwards.
                        if (channel != null) {
                            channel.epgBroadcast = epgBroadcast;
                        }
                        if (liveTileView != null) {
                            liveTileView.setBroadcast(epgBroadcast);
                        }
                    }
                });
    }

    private void cancelBroadcastLoad() {
        if (broadcastSubscription != null) {
            broadcastSubscription.unsubscribe();
            broadcastSubscription = null;
        }
    }

    /**
     * Playback starts when there is no presenter at all, or when one exists but has no connected
     * session.
     */
    private void startPlaybackIfNotCasting() {
        if (castController == null || !castController.isCastConnected()) {
            startStream();
        }
    }

    /**
     * Shows the spinner, posts InitializeEvent, then fetches the near-live URL and license and
     * opens the player. It needs a loaded broadcast and no load already in progress.
     */
    private void startStream() {
        Context context = getContext();
        // Returns silently when the broadcast has not arrived yet; the next onResume or visibility
        // change tries again.
        if (context != null && loadSubscription == null && channel != null && channel.epgBroadcast != null) {
            if (spinner != null) {
                spinner.setVisibility(View.VISIBLE);
            }
            if (buttonCastPlay != null) {
                buttonCastPlay.setVisibility(View.GONE);
            }
            if (fullScreen && buttonClose != null) {
                buttonClose.setVisibility(View.VISIBLE);
            }

            // The first of the tracking events; VideoUrlRetrievedEvent follows in mergeBroadcast,
            // PlayEvent in the ready callbacks, and StopEvent or InitErrorEvent at the end.
            InitializeEvent initializeEvent = new InitializeEvent(channel.epgBroadcast, MainTracker.StreamType.LIVE);
            BusProvider.getBus().post(initializeEvent);

            // Each result is held for 500 ms before showLivePlayer runs, and a startOver of false
            // asks the player to start at the live point.
            loadSubscription = Observable.just(channel)
                    .flatMap(channel -> loadNearLive(context, channel))
                    .delay(500L, TimeUnit.MILLISECONDS)
                    .compose(new LogoutAction())
                    .subscribe(new RxLoggingObserver<EpgBroadcast>() {
                        @Override
                        public void onNext(EpgBroadcast epgBroadcast) {
                            showLivePlayer(epgBroadcast, false);
                        }

                        // showPlayerError calls resetPlayers, which nulls loadSubscription, so
                        // onTryAgain can start a fresh load.
                        @Override
                        public void onError(Throwable throwable) {
                            super.onError(throwable);
                            InitErrorEvent initErrorEvent = new InitErrorEvent();
                            BusProvider.getBus().post(initErrorEvent);
                            showPlayerError(throwable);
                        }
                    });
        }
    }

    /**
     * Requests the near-live stream for the channel id, waits for its license, then merges the
     * response into the channel's broadcast. The merged broadcast is what is emitted.
     */
    private Observable loadNearLive(Context context, LiveChannel channel) {
        NearLiveParams params = new NearLiveParams.Builder()
                .setChannelName(channel.getId())
                .build();

        return LiveApiManager.getInstance()
                .nearLiveUrl(context, params)
                .flatMap(ni -> fetchLicense(ni))
                .map(nearLiveResult -> mergeBroadcast(channel, nearLiveResult));
    }

    /**
     * Asks for the license at the HLS AES license server URL from the near-live response. The
     * near-live result continues only after the license call emits.
     */
    private static Observable<NearLiveResult> fetchLicense(NearLiveResult nearLiveResult) {
        return LicenseApiManager
                .getInstance()
                .getLicense(nearLiveResult.getHlsAesLicenseServerUrl())
                .map(licenseLoaded -> passThroughResult(nearLiveResult, licenseLoaded));
    }

    /**
     * Changes channel.epgBroadcast in place and returns that same object. It relies on startStream
     * having checked that the broadcast is non-null. The analyticsData fields set here are what
     * NearLiveEpgLoader.loadBroadcast uses later in fetchMetadata and handleLoadError.
     */
    private EpgBroadcast mergeBroadcast(LiveChannel channel, NearLiveResult na) {
        // This runs only after both the URL and the license calls have emitted, because it follows
        // fetchLicense in the chain.
        VideoUrlRetrievedEvent videoUrlRetrievedEvent = new VideoUrlRetrievedEvent();
        BusProvider.getBus().post(videoUrlRetrievedEvent);

        EpgBroadcast epgItem = channel.epgBroadcast;
        epgItem.merge(na.getResponse());

        analyticsData.channelName = na.getChannel();
        analyticsData.broadcastId = na.getBroadcastId();
        return epgItem;
    }

    /**
     * Replaces whatever occupies container_fragment with a new LivePlayerFragment tagged from the
     * broadcast id. It does nothing if the activity is gone or finishing.
     */
    private void showLivePlayer(EpgBroadcast epgBroadcast, boolean startOver) {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        try {
            Bundle args = new Bundle();
            args.putParcelable("video_object", epgBroadcast);
            args.putBoolean("startover", startOver);
            args.putString("ui_source", getUiSource());

            // Example: if onBroadcastPositionChanged saved id "b1" at 120000 and the broadcast
            // being opened is "b1", the player gets position 120000. A different id or a value of
            // 0 or less adds no position.
            if (resumePosition != null && resumePosition.channelId.equals(epgBroadcast.getId()) && resumePosition.timestamp > 0) {
                args.putLong("position", resumePosition.timestamp);
            }

            // The tag must be built from the same broadcast id that findLivePlayerFragment later
            // reads from channel.epgBroadcast, or the player cannot be found and removed.
            String tag = livePlayerTag(epgBroadcast);
            Fragment fragment = new LivePlayerFragment();
            fragment.setArguments(args);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.container_fragment, fragment, tag)
                    .commit();

            String uiSource = getUiSource();
            if (!TextUtils.isEmpty(uiSource)) {
                FirebaseAnalyticsHelper.trackUiSource(getContext(), uiSource, epgBroadcast);
            }

        } catch (IllegalStateException e) {
        } finally {
            // Runs even when the commit throws, so a saved resume position is used at most once
            // and the old position does not leak into the next StopEvent.
            resumePosition = null;
            position = -1;
        }
    }

    /**
     * Brings the tile back to its idle look, stops both loads, and removes the player and error
     * fragments.
     */
    private void resetPlayers() {
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }
        if (liveTileView != null) {
            liveTileView.setThumbnailVisibility(true);
        }
        if (epgSubscription != null) {
            epgSubscription.unsubscribe();
            epgSubscription = null;
        }
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }

        // The lookup uses the current channel.epgBroadcast id, so this has to run before that
        // broadcast is replaced, as onBroadcastFinished does.
        LivePlayerFragment livePlayerFragment = findLivePlayerFragment();
        if (livePlayerFragment != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(livePlayerFragment);
            transaction.commit();

            // Posted only when a player fragment was actually removed, carrying the last reported
            // position, which is -1 if none came in after the player was shown.
            StopEvent stopEvent = new StopEvent(position);
            BusProvider.getBus().post(stopEvent);
        }

        // When an error fragment is removed, the tile is made visible again, because
        // showErrorFragment had hidden it.
        PlayerErrorFragment playerErrorFragment = findPlayerErrorFragment();
        if (playerErrorFragment != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(playerErrorFragment);
            transaction.commit();

            if (liveTileView != null) {
                liveTileView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns null when no broadcast is loaded. Lookup or cast failures are logged and also give
     * null.
     */
    private LivePlayerFragment findLivePlayerFragment() {
        EpgBroadcast epgBroadcast = null;
        if (channel != null) {
            epgBroadcast = channel.epgBroadcast;
        }

        if (epgBroadcast == null) {
            return null;
        }

        LivePlayerFragment livePlayerFragment = null;
        try {
            String tag = livePlayerTag(epgBroadcast);
            livePlayerFragment = (LivePlayerFragment) getChildFragmentManager().findFragmentByTag(tag);
        } catch (Exception e) {
            Logger.errorWithThrowable("LiveChannelFragment", e.getMessage(), e);
        }
        return livePlayerFragment;
    }

    /**
     * Forwards the close button to the parent fragment when the parent implements the close
     * callback.
     */
    @OnClick(R.id.button_close)
    @Override
    public void onClosePlayerButtonClicked(View v) {
        if (playerListener != null) {
            playerListener.onClosePlayerButtonClicked(v);
        }
    }

    @OnClick(R.id.button_carousel_cast_play)
    void onCastPlayClicked() {
        // Turns the position into whole units by integer division: 90500 gives 90, 0 gives -1, and
        // the -1 stored by showLivePlayer gives 0.
        int seek = (position != 0 ? (int) (position / 1000) : -1);
        // Acts only while a cast session is connected, and only when the host's current channel
        // has a broadcast to describe.
        if (castController.isCastConnected()) {
            EpgBroadcast epgBroadcast = castController.host.getCurrentChannel().epgBroadcast;
            if (epgBroadcast == null) {
                return;
            }
            castController.host.showCastPlayer();
            CastContent content = CastContent.newLiveBuilder(epgBroadcast.getChannel(), epgBroadcast.getProgramName())
                    .setPosition(seek)
                    .build();
            castController.castHost.getParentCastHelper().startCast(content);
        }
    }

    /**
     * Called by the player once frames play. It swaps the tile's overlay and spinner for the
     * video.
     */
    @Override
    public void onPlaybackStarted() {
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }
        if (buttonClose != null) {
            buttonClose.setVisibility(View.GONE);
        }

        // Clearing this lets the next onPause or hide start a fresh current-broadcast load.
        cancelBroadcastLoad();

        if (liveTileView != null) {
            this.liveTileView.setThumbnailVisibility(false);
            this.liveTileView.setNicamsVisibility(false);
            this.liveTileView.showMetaData(false, false);
            this.liveTileView.showLiveNow(false, true);
        }
    }

    /**
     * Called when the broadcast being played ends. The player is removed, the next broadcast is
     * looked up, and playback restarts with startOver set to true.
     */
    @Override
    public void onBroadcastFinished(EpgBroadcast broadcast) {
        resetPlayers();
        if (liveTileView != null) {
            liveTileView.setMetaDataVisibility(true);
        }
        if (fullScreen && buttonClose != null) {
            buttonClose.setVisibility(View.VISIBLE);
        }

        // Chain order: findBroadcast, then update the tile, then load the broadcast through
        // analyticsData. An error shows LiveToLiveFragment, and a max-concurrent-streams error
        // goes on to onError while any other error loads again. Errors that still reach retryWhen
        // are handed to RetryPolicy, whose arguments decide any resubscription.
        epgSubscription = EpgStore.getInstance().findBroadcast(getContext(), broadcast)
                .compose(new LogoutAction<>())
                .doOnNext(epgBroadcast -> onBroadcastLoaded(epgBroadcast))
                .flatMap(epgBroadcast -> fetchMetadata(epgBroadcast))
                .compose(new LogoutAction<>())
                .doOnError((Action1<Throwable>) throwable -> showLiveToLiveFragment(throwable))
                .onErrorResumeNext(throwable -> handleLoadError(throwable))
                .retryWhen(new RetryPolicy(Integer.MAX_VALUE, 10, false))
                .subscribe(new RxLoggingObserver<EpgBroadcast>() {
                    // Reached once a next broadcast is known. It removes the waiting fragment,
                    // posts the same tracking events as a normal start plus NextInListEvent, and
                    // opens the player.
                    @Override
                    public void onNext(EpgBroadcast epgBroadcast) {
                        FirebaseAnalyticsHelper.trackVideoEvent(getContext(), "video", "live2live", channel.getId());
                        removeLiveToLiveFragment();
                        if (liveTileView != null) {
                            liveTileView.setVisibility(View.VISIBLE);
                        }
                        if (spinner != null) {
                            spinner.setVisibility(View.VISIBLE);
                        }

                        // The broadcast set here can differ from the one set in onBroadcastLoaded,
                        // because this value comes from analyticsData.loadBroadcast.
                        channel.epgBroadcast = epgBroadcast;
                        if (liveTileView != null) {
                            liveTileView.setBroadcast(epgBroadcast);
                        }

                        InitializeEvent initializeEvent = new InitializeEvent(epgBroadcast, MainTracker.StreamType.LIVE);
                        BusProvider.getBus().post(initializeEvent);

                        NextInListEvent nextInListEvent = new NextInListEvent();
                        BusProvider.getBus().post(nextInListEvent);

                        VideoUrlRetrievedEvent videoUrlRetrievedEvent = new VideoUrlRetrievedEvent();
                        BusProvider.getBus().post(videoUrlRetrievedEvent);

                        showLivePlayer(epgBroadcast, true);
                    }

                    // Reached for a max-concurrent-streams error and for anything the retry policy
                    // does not retry; it swaps the waiting fragment for the error fragment.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        removeLiveToLiveFragment();
                        showPlayerError(e);
                    }
                });
    }

    /**
     * Shows the found broadcast on the tile right away, before the second load finishes.
     */
    private void onBroadcastLoaded(EpgBroadcast epgBroadcast) {
        channel.epgBroadcast = epgBroadcast;
        if (liveTileView != null) {
            liveTileView.setBroadcast(epgBroadcast);
            liveTileView.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches the chain to whatever analyticsData.loadBroadcast emits.
     */
    private Observable<EpgBroadcast> fetchMetadata(EpgBroadcast epgBroadcast) {
        return analyticsData.loadBroadcast(getContext());
    }

    /**
     * Hides the spinner and the tile and shows LiveToLiveFragment with the channel and its current
     * broadcast; the fragment's commit runs only while the activity is alive.
     */
    private void showLiveToLiveFragment(Throwable throwable) {
        EpgBroadcast epgBroadcast = channel.epgBroadcast;
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }

        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            try {
                Bundle args = new Bundle();
                args.putParcelable(CHANNEL_KEY, channel);
                args.putParcelable("epg_item", epgBroadcast);

                Fragment fragment = new LiveToLiveFragment();
                fragment.setArguments(args);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction()
                        .replace(R.id.container_fragment, fragment, "LiveToLiveFragment");
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();
            } catch (IllegalStateException e) {
            }
        }

        if (liveTileView != null) {
            liveTileView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A max-concurrent-streams error is passed on unchanged so that it reaches onError. Any other
     * error is replaced by a new analyticsData load.
     */
    private Observable handleLoadError(Throwable throwable) {
        if (isMaxConcurrentStreams(throwable)) {
            return Observable.error(throwable);
        }

        return analyticsData.loadBroadcast(getContext()).compose(new LogoutAction());
    }

    /**
     * Showing the tile's metadata hides the player controls, and onControlsVisibilityChanged does
     * the reverse, so the two overlays never show together.
     */
    @Override
    public void onMetaDataVisibilityChanged(boolean visible) {
        if (visible) {
            LivePlayerFragment livePlayerFragment = findLivePlayerFragment();
            if (livePlayerFragment != null) {
                livePlayerFragment.hideControls();
            }
        }
    }

    /**
     * Handles full-screen changes from visibilityObservable.
     */
    final Observer<Boolean> visibilitySubscriber = new RxLoggingObserver<Boolean>() {
        @Override
        public void onNext(Boolean visible) {
            // Entering full screen disables tile clicks. The close button is shown only while the
            // thumbnail is still visible, meaning playback has not yet started.
            if (visible) {
                fullScreen = true;
                if (liveTileView != null) {
                    liveTileView.setOnClickListener(null);
                    liveTileView.setClickable(false);
                }
                if (fullScreenHelper != null) {
                    fullScreenHelper.enterFullScreen();
                }
                if (liveTileView != null && buttonClose != null && liveTileView.isThumbnailVisible()) {
                    buttonClose.setVisibility(View.VISIBLE);
                }
            } else {
                fullScreen = false;
                LivePlayerFragment livePlayerFragment = findLivePlayerFragment();
                if (livePlayerFragment != null) {
                    // On phones, leaving full screen resumes a paused player; on tablets the play
                    // state is left as it is.
                    boolean tabletMode = getContext().getResources().getBoolean(R.bool.tablet_layout);
                    if (!tabletMode && !livePlayerFragment.playerView.getPlayerController().isPlaying()) {
                        livePlayerFragment.playerView.getPlayerController().play();
                    }
                    livePlayerFragment.hideControls();
                }
                if (liveTileView != null) {
                    liveTileView.setOnClickListener(clickListener);
                    liveTileView.setClickable(true);
                }
                if (fullScreenHelper != null) {
                    fullScreenHelper.exitFullScreen();
                }
                if (buttonClose != null) {
                    buttonClose.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * Kept in a field so visibilitySubscriber can put the same listener back after full screen.
     */
    private final View.OnClickListener clickListener = view -> onTileClicked(view);

    /**
     * Player controls becoming visible hide the tile metadata; their becoming hidden changes
     * nothing here.
     */
    @Override
    public void onControlsVisibilityChanged(BranovexPlayerFragment fragment, boolean visible) {
        if (visible) {
            if (liveTileView != null) {
                liveTileView.setMetaDataVisibility(false);
            }
        }
    }

    /**
     * Tears the player down and picks the error fragment content from the throwable.
     */
    private void showPlayerError(Throwable throwable) {
        resetPlayers();
        if (liveTileView != null) {
            liveTileView.setMetaDataVisibility(true);
        }
        if (fullScreen && buttonClose != null) {
            buttonClose.setVisibility(View.VISIBLE);
        }

        // A geoblock error gets the geoblock title and body, a max-concurrent-streams error gets
        // only a description from its error type, and any other error gets neither.
        if (throwable instanceof GeoblockObservable.GeoblockException) {
            showGeoblockError(channel, channel.epgBroadcast);
        } else if (isMaxConcurrentStreams(throwable)) {
            String description = getString(ErrorResponse.ErrorType.MAX_CONCURRENT_STREAMS_REACHED.getBody());
            showErrorFragment(channel, channel.epgBroadcast, null, description);
        } else {
            showErrorPlayer(channel, channel.epgBroadcast);
        }
    }

    /**
     * Saves the position together with the broadcast id, and showLivePlayer uses it only for a
     * player opened on that same id.
     */
    @Override
    public void onBroadcastPositionChanged(EpgBroadcast epgItem, long position) {
        resumePosition = new ChannelKey(epgItem.getId(), position);
    }

    /**
     * The latest position, read by StopEvent and the cast-play seek.
     */
    @Override
    public void onPositionChanged(long position) {
        this.position = position;
    }

    /**
     * Both player ready callbacks post the same PlayEvent with the reported position.
     */
    @Override
    public void onVelnodexReady(long position) {
        PlayEvent playEvent = new PlayEvent(position);
        BusProvider.getBus().post(playEvent);
    }

    @Override
    public void onFallbackReady(long position) {
        PlayEvent playEvent = new PlayEvent(position);
        BusProvider.getBus().post(playEvent);
    }

    /**
     * Looks up the fixed "PlayerErrorFragment" tag, but only when a broadcast is loaded; otherwise
     * it returns null without asking the fragment manager.
     */
    private PlayerErrorFragment findPlayerErrorFragment() {
        EpgBroadcast epgBroadcast = null;
        if (channel != null) {
            epgBroadcast = channel.epgBroadcast;
        }
        if (epgBroadcast == null) {
            return null;
        }

        PlayerErrorFragment playerErrorFragment = null;
        try {
            String tag = "PlayerErrorFragment";
            playerErrorFragment = (PlayerErrorFragment) getChildFragmentManager().findFragmentByTag(tag);
        } catch (Exception e) {
            Logger.errorWithThrowable("LiveChannelFragment", e.getMessage(), e);
        }
        return playerErrorFragment;
    }

    /**
     * Same rules as findPlayerErrorFragment, with the fixed "LiveToLiveFragment" tag used by
     * showLiveToLiveFragment.
     */
    private LiveToLiveFragment findLiveToLiveFragment() {
        EpgBroadcast epgBroadcast = null;
        if (channel != null) {
            epgBroadcast = channel.epgBroadcast;
        }
        if (epgBroadcast == null) {
            return null;
        }

        LiveToLiveFragment liveToLiveFragment = null;
        try {
            String tag = "LiveToLiveFragment";
            liveToLiveFragment = (LiveToLiveFragment) getChildFragmentManager().findFragmentByTag(tag);
        } catch (Exception e) {
            Logger.errorWithThrowable("LiveChannelFragment", e.getMessage(), e);
        }
        return liveToLiveFragment;
    }

    /**
     * Commits only when the fragment exists. An empty transaction is begun either way and never
     * committed.
     */
    private void removeLiveToLiveFragment() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment fragment = findLiveToLiveFragment();
        if (fragment != null) {
            ft.remove(fragment);
            ft.commit();
        }
    }

    /**
     * Geoblock variant of showErrorFragment, with its title and body read from string resources.
     */
    private void showGeoblockError(Channel channel, EpgBroadcast epgBroadcast) {
        showErrorFragment(channel, epgBroadcast, getString(R.string.player_error_geoblock_title), getString(R.string.player_error_geoblock_body));
    }

    private void showErrorPlayer(Channel channel, EpgBroadcast epgBroadcast) {
        showErrorFragment(channel, epgBroadcast, null, null);
    }

    /**
     * Replaces container_fragment with a fading PlayerErrorFragment and hides the tile behind it.
     * It does nothing once the activity is finishing, and an IllegalStateException from the commit
     * is swallowed.
     */
    private void showErrorFragment(Channel channel, EpgBroadcast epgBroadcast, String title, String description) {
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            try {
                Bundle args = new Bundle();
                args.putParcelable(CHANNEL_KEY, channel);
                args.putParcelable("epg_item", epgBroadcast);
                args.putString("title", title);
                args.putString("description", description);

                Fragment fragment = new PlayerErrorFragment();
                fragment.setArguments(args);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction()
                        .replace(R.id.container_fragment, fragment, "PlayerErrorFragment");
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();

                if (liveTileView != null) {
                    liveTileView.setVisibility(View.INVISIBLE);
                }
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * Removes the error fragment, shows the tile again and restarts the stream. This works because
     * showPlayerError had already nulled loadSubscription through resetPlayers.
     */
    @Override
    public void onTryAgain(PlayerErrorFragment fragment) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.remove(fragment);
        ft.commit();

        liveTileView.setVisibility(View.VISIBLE);
        startStream();
    }

    /**
     * Example: a broadcast id of "b1" gives the tag "live_player_b1".
     */
    private static String livePlayerTag(EpgBroadcast epgBroadcast) {
        return "live_player_" + epgBroadcast.getId();
    }

    /**
     * Returns false when the throwable cannot be parsed into an ErrorResponse.
     */
    private static boolean isMaxConcurrentStreams(Throwable throwable) {
        ErrorResponse errorResponse = ErrorResponse.parse(throwable);
        return errorResponse != null && errorResponse.areMaxConcurrentStreamsReached();
    }

    /**
     * Hands the near-live result on once the license call has emitted, so the license acts as a
     * gate before merging.
     */
    private static NearLiveResult passThroughResult(NearLiveResult nearLiveResult, Boolean licenseLoaded) {
        return nearLiveResult;
    }

    /**
     * Returns false, so the base fragment's offline monitoring stays off here.
     */
    @Override
    public boolean enableOfflineMonitoring() {
        return false;
    }

    /**
     * Cast presenter callback: in local mode the button for sending the stream to the cast device
     * is shown, and showCastPlayer hides it.
     */
    @Override
    public void showLocalPlayer() {
        buttonCastPlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCastPlayer() {
        buttonCastPlay.setVisibility(View.GONE);
    }

    @Override
    public LiveChannel getCurrentChannel() {
        return channel;
    }

    @Override
    public CastHost getCastHost() {
        return castHost;
    }

    /**
     * When the cast session stops, local playback is started again, subject to startStream's usual
     * conditions.
     */
    @Override
    public void stopCastSession() {
        startStream();
    }

    @Override
    public void refreshControls() {
        resetPlayers();
    }

    @Override
    public void showError() {
        Toast.makeText(getContext(), R.string.player_error_body, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reports the fragment's user-visible hint to the cast presenter.
     */
    @Override
    public boolean isCasting() {
        return this.getUserVisibleHint();
    }

    /**
     * Opens ExpandedControlsActivity; onTileClicked reaches this through the cast presenter's
     * host.
     */
    @Override
    public void resetPlayer() {
        Intent intent = new Intent(getContext(), ExpandedControlsActivity.class);
        startActivity(intent);
    }

    /**
     * Player failures take the same route as load failures: reset, then the error fragment.
     */
    @Override
    public void onPlayerError(BranovexPlayerFragment fragment, PlayerException error, PlayerView playerView) {
        showPlayerError(error);
    }

    /**
     * Implemented by the code that creates this fragment through newInstance; it receives tile
     * clicks made while no cast session is connected.
     */
    public interface ChannelClickListener {
        void onChannelClicked(Context context, LiveChannel channel);
    }
}
