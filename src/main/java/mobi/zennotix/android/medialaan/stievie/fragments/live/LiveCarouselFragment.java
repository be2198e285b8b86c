/*
 * Shows live channels in a carousel that switches between a browse layout and a fullscreen player
 * layout. When the view is created, the channel list and the watch history load in parallel
 * through subscriptions registered with the base fragment. They reload on resume only if they had
 * not finished before the user left through the guide or My Stievie button. enterFullscreen and
 * exitFullscreen are the only paths that change the adapter's visible state, the carousel
 * orientation and transformer, the button visibility and the glow, and callers post a
 * FullscreenEvent only when they return true. On phones, an OrientationDetector locks and later
 * releases screen orientation around each switch, and cast connect and disconnect events adjust
 * orientation and controls.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.live;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

import butterknife.BindView;
import butterknife.OnClick;

import rx.Observable;
import rx.Subscription;

import java.util.List;

import mobi.zennotix.android.common.rx.subscribers.SimpleSubscriber;
import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.common.utils.ResourceUtils;
import mobi.zennotix.android.medialaan.stievie.activities.EpgActivity;
import mobi.zennotix.android.medialaan.stievie.activities.MyStievieActivity;
import mobi.zennotix.android.medialaan.stievie.adapters.live.LiveChannelAdapter;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.api.vod.videourl.builders.enums.Field;
import mobi.zennotix.android.medialaan.stievie.api.watch_history.builders.ListWatchHistoryParams;
import mobi.zennotix.android.medialaan.stievie.api.watch_history.results.ListWatchHistoryResult;
import mobi.zennotix.android.medialaan.stievie.bus.BusProvider;
import mobi.zennotix.android.medialaan.stievie.cast.CastHelper;
import mobi.zennotix.android.medialaan.stievie.cast.interfaces.CastHost;
import mobi.zennotix.android.medialaan.stievie.cast.models.events.CastEvent;
import mobi.zennotix.android.medialaan.stievie.cast.models.video.CastContent;
import mobi.zennotix.android.medialaan.stievie.cast.ui.BaseCastFragment;
import mobi.zennotix.android.medialaan.stievie.data.EpgRepository;
import mobi.zennotix.android.medialaan.stievie.data.WatchHistoryUseCase;
import mobi.zennotix.android.medialaan.stievie.database.channels.models.LiveChannel;
import mobi.zennotix.android.medialaan.stievie.fragments.player.ItemInfoPlayerFragment;
import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;
import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.subscriptions.BackHandler;
import mobi.zennotix.android.medialaan.stievie.analytics.FirebaseAnalyticsHelper;
import mobi.zennotix.android.medialaan.stievie.tracking.gemius.GemiusPageView;
import mobi.zennotix.android.medialaan.stievie.tracking.events.fullscreen.FullscreenEvent;
import mobi.zennotix.android.medialaan.stievie.ui.DimensionUtils;
import mobi.zennotix.android.medialaan.stievie.ui.DisplayUtils;
import mobi.zennotix.android.medialaan.stievie.ui.OrientationDetector;
import mobi.zennotix.android.medialaan.stievie.ui.ThrottleTimer;
import mobi.zennotix.android.medialaan.stievie.date.TimeUtils;
import mobi.zennotix.android.medialaan.stievie.views.Spinner;
import mobi.zennotix.android.medialaan.stievie.views.carousel.CarouselRecyclerView;
import mobi.zennotix.android.medialaan.stievie.views.live.CarouselZapListener;

/**
 * Fragment showing the live channels in a carousel.
 */
public class LiveCarouselFragment extends BaseCastFragment implements CastHost, ItemInfoPlayerFragment.PlayerCloseListener, BackHandler {

    @BindView(R.id.layout_navigation)
    ViewGroup layoutNavigation;
    @BindView(R.id.layout_mini_controller_wrapper)
    View layoutMiniControllerWrapper;
    @BindView(R.id.media_route_button_wrapper)
    View castButtonWrapper;
    @BindView(R.id.button_tv_guide)
    View buttonEPG;
    @BindView(R.id.button_my_stievie)
    View buttonMyStievie;
    @BindView(R.id.imageview_glow)
    ImageView imageViewGlow;
    @BindView(R.id.carouselrecyclerview)
    CarouselRecyclerView carouselRecyclerView;
    @BindView(R.id.spinner)
    Spinner spinner;

    private int screenWidth;
    /**
     * Filled in onCreateView and read by the tablet margin check and updateMiniControllerPadding,
     * so neither may run before the view is created.
     */
    private Point screenSize;
    private ItemInfoPlayerFragment.PlayerCloseListener playerCloseListener;
    /**
     * Shared zap state: its currentPosition is read when switching layouts and on resume, and its
     * fullscreen flag is written by enterFullscreen and exitFullscreen.
     */
    private CarouselZapListener carouselState;

    private boolean isTablet;

    private int orientation;
    private OrientationDetector orientationDetector;
    private FullscreenListener fullscreenListener;
    private Subscription castEventsSubscription;

    private LiveChannelAdapter adapter;

    /**
     * These two flags become true on the first emission of their load and decide in onResume which
     * loads are retried after navigating away.
     */
    private boolean watchHistoryLoaded;
    private boolean channelsLoaded;
    /**
     * Set by the navigation buttons; onResume retries unfinished loads only once this is true.
     */
    private boolean navigatedAway;

    /**
     * One throttle is shared by channel clicks and both navigation buttons, so all three are
     * checked against the same timer.
     */
    private final ThrottleTimer clickThrottle = new ThrottleTimer(1000);

    /**
     * Resolves the clicked channel's index asynchronously and enters fullscreen only when that
     * index equals the carousel's centred position. This listener triggers no fullscreen switch
     * for a click on an off-centre channel.
     */
    private final LiveChannelFragment.ChannelClickListener channelClickListener =
            (context, channel) -> {
                if (!clickThrottle.isThrottled()) {
                    Subscription subscription = adapter.observeChannelIndex(channel)
                            .compose(new LogoutAction())
                            .subscribe(new RxLoggingObserver<Integer>() {

                                // The view reference is copied when the click subscribes, so the
                                // null check covers a click made while no carousel was bound.
                                private final CarouselRecyclerView carouselView = carouselRecyclerView;

                                @Override
                                public void onNext(Integer channelIndex) {
                                    if (carouselView != null) {
                                        int currentPosition = carouselView.getCurrentPosition();
                                        if (channelIndex == currentPosition) {
                                            if (enterFullscreen()) {
                                                postFullscreenChanged(true);
                                            }
                                        }
                                    }
                                }
                            });

                    registerSubscription(subscription);

                }
            };

    /**
     * channel_id is stored as null, so the channel jump in loadChannels is skipped, and
     * force_fullscreen is false, so phones get an OrientationDetector.
     */
    public static LiveCarouselFragment newInstance(String sourceId) {
        LiveCarouselFragment liveCarouselFragment = new LiveCarouselFragment();
        Bundle args = new Bundle();
        args.putString("channel_id", null);
        args.putString("ui_source", sourceId);
        args.putBoolean("force_fullscreen", false);
        liveCarouselFragment.setArguments(args);
        return liveCarouselFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Emptying the bundle before passing it on means super.onCreate has nothing to restore, so
        // every creation starts from the arguments alone.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Cached so that onConfigurationChanged reacts only to a real change of orientation, not
        // to every configuration change.
        orientation = context.getResources().getConfiguration().orientation;
        isTablet = getResources().getBoolean(R.bool.tablet_layout);

        String sourceId = getArguments() != null ? getArguments().getString("ui_source") : null;
        // The adapter is created here rather than in onCreateView, so it and its visible state
        // survive a destroyed and recreated view while the fragment stays attached.
        adapter = new LiveChannelAdapter(getChildFragmentManager());
        adapter.sourceId = sourceId;

        // Both listeners are optional; they stay null when the host activity does not implement
        // the interface, and every use checks for null.
        if (getActivity() instanceof FullscreenListener) {
            fullscreenListener = (FullscreenListener) getActivity();
        }

        if (getActivity() instanceof ItemInfoPlayerFragment.PlayerCloseListener) {
            playerCloseListener = (ItemInfoPlayerFragment.PlayerCloseListener) getActivity();
        }
    }

    @Override
    public CastHelper getParentCastHelper() {
        return getCastHelper();
    }

    /**
     * Without a cast helper this returns an empty observable, so subscribers complete at once
     * instead of receiving null.
     */
    @Override
    public Observable<CastEvent> getCastEventsObservable() {
        CastHelper castHelper = getCastHelper();
        if (castHelper != null) {
            return castHelper.getCastEventsObservable();
        }
        return Observable.empty();
    }

    /**
     * Builds cast content for the centred channel from its current EPG broadcast, with position -1
     * as passed to the builder. It returns null when the adapter has no item there or the item has
     * no broadcast.
     */
    @Override
    public CastContent getAutoCastContent() {
        int channelIndex = carouselRecyclerView.getCurrentPosition();
        LiveChannel liveChannel = adapter.getItem(channelIndex);
        if (liveChannel != null && liveChannel.epgBroadcast != null) {
            final EpgBroadcast epgBroadcast = liveChannel.epgBroadcast;
            return CastContent.newLiveBuilder(epgBroadcast.getChannel(), epgBroadcast.getProgramName()).setPosition(-1).build();
        } else {
            return null;
        }
    }

    /**
     * Landscape always tries to enter fullscreen. Portrait enters fullscreen on tablets or when
     * fullscreen is forced, and otherwise leaves it. A bus event is posted only when the switch
     * actually happened.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final int newOrientation = newConfig.orientation;
        if (newOrientation != orientation) {
            orientation = newOrientation;

            switch (orientation) {
                case Configuration.ORIENTATION_LANDSCAPE: {
                    if (enterFullscreen()) {
                        postFullscreenChanged(true);

                        // Following stuff is only meant for phones
                        if (!isTablet) {
                            updateControls();
                        }
                    }
                    break;
                }
                case Configuration.ORIENTATION_PORTRAIT: {
                    if (isTablet || isForceFullscreen()) {
                        if (enterFullscreen()) {
                            postFullscreenChanged(true);
                        }
                    } else {
                        if (exitFullscreen()) {
                            postFullscreenChanged(false);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter and both carousel listeners are attached before updateControls, which reads
        // the adapter's visible state to size the controls.
        View rootView = inflater.inflate(R.layout.fragment_live_carousel, container, false);
        bindView(rootView);

        if (layoutNavigation.getLayoutTransition() != null) {
            // Stops the navigation layout's change animations from also animating its parent
            // views.
            layoutNavigation.getLayoutTransition().setAnimateParentHierarchy(false);
        }

        carouselRecyclerView.setAdapter(adapter);

        carouselState = new CarouselZapListener();
        carouselRecyclerView.addListener(carouselState);
        adapter.listener = channelClickListener;
        carouselRecyclerView.addListener(new CarouselRecyclerView.NoOpCarouselListener() {

            @Override
            public void onScrollStateChanged(CarouselRecyclerView carouselRecyclerView, int newState) {
                // Only show the glow while the carousel is idle
                final boolean idle = newState == RecyclerView.SCROLL_STATE_IDLE;
                animateGlow(idle, 0);
            }
        });

        screenWidth = DimensionUtils.getScreenWidth(getContext());
        screenSize = DisplayUtils.getScreenSize(getContext());

        // Needs screenSize, set just above, for the mini controller padding.
        updateControls();

        // This runs only on tablets when the reported screen size is 0 by 0, and then it sets the
        // My Stievie bottom margin and the guide top margin from dimension resources.
        if (isTablet && screenSize.x == 0 && screenSize.y == 0) {
            // Aligning buttons with channels in Tablet design
            ViewGroup.MarginLayoutParams buttonMyStievieLayoutParams = (ViewGroup.MarginLayoutParams) buttonMyStievie.getLayoutParams();
            buttonMyStievieLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.padding_xlarge);
            buttonMyStievie.setLayoutParams(buttonMyStievieLayoutParams);

            ViewGroup.MarginLayoutParams buttonEPGLayoutParams = (ViewGroup.MarginLayoutParams) buttonEPG.getLayoutParams();
            buttonEPGLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.padding_large);
            buttonEPG.setLayoutParams(buttonEPGLayoutParams);
        }

        // Forced fullscreen enters without posting a FullscreenEvent and then pushes TRUE into the
        // adapter's visibleSubject, whereas a phone started in landscape enters and posts the
        // event.
        if (isForceFullscreen()) {
            enterFullscreen();
            adapter.visibleSubject.onNext(Boolean.TRUE);
        } else if (!isTablet && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (enterFullscreen()) {
                postFullscreenChanged(true);
            }
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The detector exists only on phones without forced fullscreen, so the orientation locking
        // in enterFullscreen and exitFullscreen happens only there.
        if (!isTablet && !isForceFullscreen()) {
            orientationDetector = new OrientationDetector(getActivity(), orientation -> onOrientationChanged(orientation));
        }
    }

    /**
     * Releases the orientation lock once the device physically matches the current mode: player
     * visible while held in landscape, or player hidden while held in portrait. For example,
     * enterFullscreen locks to sensor landscape; when the user turns the phone to landscape, the
     * sensor orientation is restored 650 ms later.
     */
    private void onOrientationChanged(OrientationDetector.Orientation orientation) {
        if ((adapter.isVisible() && (orientation == OrientationDetector.Orientation.LANDSCAPE || orientation == OrientationDetector.Orientation.REVERSED_LANDSCAPE))
                || (!adapter.isVisible() && (orientation == OrientationDetector.Orientation.PORTRAIT || orientation == OrientationDetector.Orientation.REVERSED_PORTRAIT))) {
            if (carouselRecyclerView != null) {
                carouselRecyclerView.postDelayed(() -> unlockOrientation(), 650);
            }
            // Disabling here means one detected match posts only one unlock; the next switch
            // enables the detector again.
            orientationDetector.disable();
        }
    }

    private void unlockOrientation() {
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FirebaseAnalyticsHelper.trackScreenView(getActivity(), "home");
        GemiusPageView.sendPageView(view.getContext(), "home");

        // The two loads run in parallel and set their own flags, and either may finish first.
        loadChannels(view.getContext());
        loadWatchHistory(view.getContext());

        CastHelper castHelper = getCastHelper();
        if (castHelper != null) {
            // This subscription is kept in its own field rather than registered with the base
            // fragment and is unsubscribed in onDestroyView.
            castEventsSubscription = castHelper.getCastEventsObservable()
                    .compose(new LogoutAction<>())
                    .subscribe(
                            this::onCastEvent,
                            LiveCarouselFragment::logCastError
                    );
        }
    }

    /**
     * When fullscreen is not forced, a cast connection makes tablets leave a visible player and
     * locks phones to sensor portrait. A disconnection releases the phone lock. Controls are
     * refreshed for every event.
     */
    private void onCastEvent(CastEvent castEvent) {
        updateControls();

        if (!isForceFullscreen()) {
            if (castEvent == CastEvent.APPLICATION_CONNECTED) {
                if (isTablet) {
                    if (adapter.isVisible()) {
                        if (exitFullscreen()) {
                            postFullscreenChanged(false);
                        }
                    }
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }
            if (castEvent == CastEvent.APPLICATION_DISCONNECTED) {
                if (!isTablet) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }
        }
    }

    private static void logCastError(Throwable error) {
        Logger.errorWithThrowable(LiveCarouselFragment.class.getSimpleName(), "onViewCreated: CastEvents error: ", error);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only loads that never emitted are retried, and only after one of the navigation buttons
        // stopped them.
        if (navigatedAway) {
            if (!channelsLoaded) {
                loadChannels(getContext());
            }
            if (!watchHistoryLoaded) {
                loadWatchHistory(getContext());
            }
        }

        // Notifies the host again while the player is visible, so the host's fullscreen state
        // matches after returning.
        if (adapter.isVisible()) {
            if (fullscreenListener != null) {
                fullscreenListener.onEnterFullscreen();
            }
        }

        // Restore the carousel to the last known position
        if (!isTablet) {
            if (carouselRecyclerView != null) {
                final int currentPosition = carouselState.currentPosition;
                carouselRecyclerView.goToPosition(currentPosition, true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The adapter and listeners are detached before super.onDestroyView, while the bound views
        // are still set.
        carouselRecyclerView.setAdapter(null);
        adapter.listener = null;
        carouselRecyclerView.clearListeners();

        if (castEventsSubscription != null) {
            castEventsSubscription.unsubscribe();
            castEventsSubscription = null;
        }
        if (orientationDetector != null) {
            orientationDetector.disable();
            orientationDetector = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity references so that no callback reaches a detached activity.
        fullscreenListener = null;
        playerCloseListener = null;
    }

    /**
     * Leaves fullscreen on back press when the player is shown
     *
     * @return {@code true} if the back event was handled, {@code false} otherwise
     */
    @Override
    public final boolean handleBackPressed() {
        if (adapter.isVisible()) {
            if (exitFullscreen()) {
                postFullscreenChanged(false);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Posts the change on the bus and then refreshes the cast button and padding for the new
     * state.
     */
    private void postFullscreenChanged(boolean fullscreen) {
        FullscreenEvent fullscreenEvent = new FullscreenEvent(fullscreen);
        BusProvider.getBus().post(fullscreenEvent);
        updateControls();
    }

    private void updateControls() {
        updateCastButton();
        updateMiniControllerPadding();
    }

    private void updateCastButton() {
        // The cast button shows only while the player is hidden.
        final boolean show = !adapter.isVisible();
        castButtonWrapper.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    /**
     * No padding is used in fullscreen. Otherwise the bottom padding is the shorter screen side,
     * so a 1080 by 1920 screen gets 1080 px.
     */
    private void updateMiniControllerPadding() {
        if (adapter.isVisible()) {
            layoutMiniControllerWrapper.setPadding(0, 0, 0, 0);
        } else {
            layoutMiniControllerWrapper.setPadding(0, 0, 0, Math.min(screenSize.x, screenSize.y));
        }
    }

    /**
     * Returns false when the fragment has no arguments.
     */
    private boolean isForceFullscreen() {
        return getArguments() != null && getArguments().getBoolean("force_fullscreen");
    }

    /**
     * Note: this watchHistory load method runs parallel to {@link #loadChannels(Context)}
     */
    private void loadWatchHistory(Context context) {
        GigyaUser gigyaUser = UserRepository.getInstance().getUser();
        if (gigyaUser != null) {
            String subProfileId = UserRepository.getInstance().getSubProfileId();

            ListWatchHistoryParams params = new ListWatchHistoryParams.Builder()
                    .setUid(gigyaUser.uid)
                    .setSubProfileId(subProfileId)
                    .setFields(Field.programIds)
                    .build();

            Observable<ListWatchHistoryResult> rxResult = WatchHistoryUseCase.getInstance().listWatchHistory(context, params).compose(new LogoutAction());
            registerSubscription(rxResult.subscribe(new SimpleSubscriber<ListWatchHistoryResult>() {

                @Override
                public void onNext(ListWatchHistoryResult listWatchHistoryResult) {
                    super.onNext(listWatchHistoryResult);
                    watchHistoryLoaded = true;
                }

            }));
        }
    }

    /**
     * The spinner is shown up front and hidden only when a non-empty list arrives. An empty list
     * still marks the channels as loaded.
     */
    private void loadChannels(Context context) {
        if (spinner != null) {
            spinner.setVisibility(View.VISIBLE);
        }
        Observable<List<LiveChannel>> channels = EpgRepository.getInstance().getLiveChannels(context, TimeUtils.broadcastDayCalendar()).compose(new LogoutAction());
        registerSubscription(channels.subscribe(new RxLoggingObserver<List<LiveChannel>>() {

            @Override
            public void onNext(List<LiveChannel> liveChannels) {

                channelsLoaded = true;

                if (!CollectionUtils.isEmpty(liveChannels)) {
                    if (spinner != null) {
                        spinner.setVisibility(View.GONE);
                    }
                    adapter.markItemsChanged(liveChannels);
                    animateGlow(true, 2000L);
                    // Only jump to the requested channel once; the argument is removed afterwards
                    final String requestedChannelId = getArguments() != null ? getArguments().getString("channel_id") : null;
                    if (!TextUtils.isEmpty(requestedChannelId)) {
                        getArguments().remove("channel_id");
                        int scrollToPosition = -1;
                        // Matches ids case-insensitively and stops at the first hit: a requested
                        // "abc" against ids "x", "ABC" gives position 1. The position stays -1
                        // when no id matches, and that value is still posted.
                        for (int i = 0; i < liveChannels.size(); i++) {
                            final String channelId = liveChannels.get(i).getId();
                            if (requestedChannelId.equalsIgnoreCase(channelId)) {
                                scrollToPosition = i;
                                break;
                            }
                        }

                        final int channelPositionFinal = scrollToPosition;
                        // Posting lets the scroll run after the adapter update has reached the
                        // view.
                        carouselRecyclerView.post(() -> scrollToPosition(channelPositionFinal));
                    }
                }
            }
        }));
    }

    private void scrollToPosition(int position) {
        if (null != carouselRecyclerView) {
            carouselRecyclerView.goToPosition(position, false);
        }
    }

    /**
     * The fullscreen flag is written before the visible check, so it is set even when the call
     * returns false because the player is already shown.
     */
    private boolean enterFullscreen() {
        carouselState.fullscreen = true;
        if (adapter.isVisible()) {
            return false;
        }

        // When the detector exists, the screen is locked to sensor landscape and the detector
        // waits for the device to match before the lock is released.
        if (orientationDetector != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            orientationDetector.enable();
        }

        animateGlow(false, 0);
        buttonEPG.setVisibility(View.GONE);
        buttonMyStievie.setVisibility(View.GONE);

        adapter.markVisible();

        if (!isTablet) {
            // The position is read before the orientation flips, and the carousel re-centres on it
            // 100 ms later, once the horizontal layout applies.
            final int channelPosition = carouselState.currentPosition;
            carouselRecyclerView.setOrientation(LinearLayout.HORIZONTAL);
            carouselRecyclerView.postDelayed(() -> centerOnPosition(channelPosition), 100);
        }

        // Switch to the fullscreen transformer once the layout change has been applied
        carouselRecyclerView.postDelayed(() -> snapToChannel(), isTablet ? 250 : 0);

        if (fullscreenListener != null) {
            fullscreenListener.onEnterFullscreen();
        }
        return true;
    }

    private void centerOnPosition(int channelPosition) {
        if (carouselRecyclerView != null) {
            carouselRecyclerView.goToPosition(channelPosition, false);
        }
    }

    private void snapToChannel() {
        if (carouselRecyclerView != null) {
            carouselRecyclerView.useAlternateTransformer();
        }
    }

    /**
     * Mirrors enterFullscreen: the flag is cleared first, and false is returned when the player is
     * already hidden.
     */
    private boolean exitFullscreen() {
        carouselState.fullscreen = false;

        if (!adapter.isVisible()) {
            return false;
        }

        if (orientationDetector != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            orientationDetector.enable();
        }

        animateGlow(true, 0);
        buttonEPG.setVisibility(View.VISIBLE);
        buttonMyStievie.setVisibility(View.VISIBLE);

        adapter.markHidden();

        // On phones the queued steps run in this order: the scale transformer at 0 ms, the
        // position restore at 100 ms, and the relayout at 300 ms. Each step checks that the view
        // still exists.
        if (!isTablet) {
            carouselRecyclerView.setOrientation(LinearLayout.VERTICAL);

            // Restore the scroll position and relayout once the orientation change is applied
            final int currentPosition = carouselState.currentPosition;
            carouselRecyclerView.postDelayed(() -> restoreScrollPosition(currentPosition), 100);
            carouselRecyclerView.postDelayed(() -> requestCarouselLayout(), 300);
        }

        // Tablets reset the transformer after 100 ms, with no orientation change or position
        // restore.
        carouselRecyclerView.postDelayed(() -> resetCarousel(), isTablet ? 100 : 0);

        if (fullscreenListener != null) {
            fullscreenListener.onExitFullscreen();
        }

        return true;
    }

    private void restoreScrollPosition(int itemPosition) {
        if (carouselRecyclerView != null) {
            carouselRecyclerView.goToPosition(itemPosition, false);
        }
    }

    private void requestCarouselLayout() {
        if (carouselRecyclerView != null) {
            carouselRecyclerView.requestLayout();
        }
    }

    private void resetCarousel() {
        if (carouselRecyclerView != null) {
            carouselRecyclerView.useScaleTransformer();
        }
    }

    /**
     * The glow view is bound as optional, hence the null check. The alpha comes from a resource
     * when visible and is 0 otherwise, and the fade takes 150 ms after the given delay.
     */
    private void animateGlow(boolean visible, long startDelay) {
        if (imageViewGlow != null) {
            final float alpha = visible ? ResourceUtils.getFloat(getContext(), R.dimen.image_glow_alpha) : 0;
            imageViewGlow.animate().alpha(alpha).setDuration(150).setStartDelay(startDelay).start();
        }
    }

    @Override
    public void onClosePlayerButtonClicked(View view) {
        // A forced fullscreen player never leaves fullscreen here, but the click is always
        // forwarded to the host activity when it listens.
        if (!isForceFullscreen()) {
            if (adapter.isVisible()) {
                if (exitFullscreen()) {
                    postFullscreenChanged(false);
                }
            }
        }

        if (playerCloseListener != null) {
            playerCloseListener.onClosePlayerButtonClicked(view);
        }
    }

    @OnClick(R.id.button_tv_guide)
    public void onTvGuideButtonClicked(final View view) {

        // Subscriptions are cleared when leaving so that loads stop, and navigatedAway lets
        // onResume retry the ones that did not finish.
        if (!clickThrottle.isThrottled()) {
            Intent intent = EpgActivity.createIntent(view.getContext());
            startActivity(intent);
            clearSubscriptions();
            navigatedAway = true;
        }
    }

    @OnClick(R.id.button_my_stievie)
    public void onMyStievieButtonClicked(final View view) {
        // Same flow as the guide button, but started through the activity instead of the fragment.
        if (!clickThrottle.isThrottled()) {
            Intent intent = MyStievieActivity.createIntent(view.getContext());
            getActivity().startActivity(intent);
            clearSubscriptions();
            navigatedAway = true;
        }
    }

    /**
     * Implemented by the host activity, which is told of each real fullscreen switch and again on
     * resume while the player is visible.
     */
    public interface FullscreenListener {

        void onEnterFullscreen();

        void onExitFullscreen();
    }

}
