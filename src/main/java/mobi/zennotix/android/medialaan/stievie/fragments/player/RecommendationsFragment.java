/*
 * Adds a recommendations bar to a player that the user can swipe up or down while playback is
 * paused, and it shows the bar as an end screen when playback finishes. For items with a parent
 * series, onViewCreated requests the next episode into the adapter's featured slot and a capped
 * list of recommended broadcasts. Touches on the player layout and the bar go through onTouch into
 * one GestureDetector, which turns swipes into onKeyPressed and taps into bar or player clicks.
 * When playback finishes, the fragment shows the thumbnail and the bar if the adapter has
 * broadcasts; otherwise it closes the activity. A tap on a recommendation is tracked and starts
 * its playback.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.player;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import be.stievie.R;

import butterknife.BindView;

import com.branovex.android.player.PlayerController;

import rx.Observable;
import rx.Subscription;

import java.util.ArrayList;
import java.util.List;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.ImageObject;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.analytics.FirebaseAnalyticsHelper;
import mobi.zennotix.android.medialaan.stievie.analytics.RecommendationTracker;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.Status;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.FavoriteObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.FreeWheelVideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.PlayableVideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.TrackableVideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.WatchHistoryObject;
import mobi.zennotix.android.medialaan.stievie.api.recommendations.models.RecommendationBroadcasts;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.data.RecommendationsRepository;
import mobi.zennotix.android.medialaan.stievie.glide.ImageLoader;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.recommendations.adapters.RecommendationsAdapter;
import mobi.zennotix.android.medialaan.stievie.recommendations.listeners.RecommendationsListener;
import mobi.zennotix.android.medialaan.stievie.recommendations.views.RecommendationsBar;
import mobi.zennotix.android.medialaan.stievie.ui.ImageUrlUtils;
import mobi.zennotix.android.medialaan.stievie.ui.playback.PlaybackLauncher;
import mobi.zennotix.android.medialaan.stievie.views.videoview.SwipeDirectionListener;


public abstract class RecommendationsFragment<T extends VideoObject & PlayableVideoObject & FavoriteObject & TrackableVideoObject & WatchHistoryObject & FreeWheelVideoObject>
        extends FreewheelPlayerFragment<T> implements View.OnTouchListener, RecommendationsListener {

    @BindView(R.id.recommendations_bar)
    RecommendationsBar recommendationsBar;

    @BindView(R.id.swipeable_layout_player)
    RelativeLayout layoutPlayerControls;

    @BindView(R.id.imageview_thumbnail_video)
    ImageView imageViewThumbnail;

    /**
     * Created in onCreateView; showRecommendations sets its broadcasts and source, and the
     * next-episode request sets featuredBroadcast.
     */
    RecommendationsAdapter recommendationsAdapter;
    /**
     * Set in onTouch before the detector runs, so onSingleTapUp knows whether the tap landed on
     * the bar.
     */
    private View touchedView;
    private GestureDetector gestureDetector;
    /**
     * Makes the "what's next" tracking happen at most once per fragment instance, whether from a
     * swipe or from the end screen.
     */
    private boolean recommendationsShown;
    private Subscription recommendationsSubscription;
    private Subscription episodeSubscription;
    private Subscription thumbnailSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        final ImageLoader imageLoader = ImageLoader.from(this);

        recommendationsAdapter = new RecommendationsAdapter(getContext(), imageLoader, this, this);
        getControlViews().add(recommendationsBar);

        gestureDetector = new GestureDetector(getContext(), new SwipeDirectionListener() {
            @Override
            public boolean onDirection(int direction) {
                // The swipe direction goes to onKeyPressed, and its result tells the detector
                // whether the swipe was handled.
                return onKeyPressed(direction);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                // Taps on the bar are forwarded to the bar's own touch handling; any other tap
                // counts as a click on the player layout.
                if (touchedView instanceof RecommendationsBar) {
                    recommendationsBar.onTouchEvent(event);
                } else {
                    onPlayerLayoutClicked(root);
                }
                return false;
            }
        });

        // Both views share this fragment as touch listener; see onTouch for which one consumes
        // events.
        playerLayout.setOnTouchListener(this);
        recommendationsBar.setOnTouchListener(this);

        return root;
    }

    public final boolean onKeyPressed(final int swipeDirection) {
        // Swipes act only while the controls are visible, playback is not active, the adapter has
        // broadcasts and no ad is playing.
        if (controlsVisible && !isPlaybackActive() && recommendationsAdapter.hasBroadcasts() && !isAdPlaying()) {

            // Swiping up tracks the first showing, cancels pending handler message 0, hides the
            // bottom layout, shows the bar and moves the controls up by 200 pixels.
            if (swipeDirection == SwipeDirectionListener.Direction.UP) {
                trackRecommendationsShown();
                handler.removeMessages(0);
                setViewVisible(false, bottomLayout);
                recommendationsBar.show();
                layoutPlayerControls.animate().translationY(-200);
                return true;
            } else if (swipeDirection == SwipeDirectionListener.Direction.DOWN) {
                // Swiping down schedules message 0 again after 7000 ms and restores the bottom
                // layout.
                handler.sendEmptyMessageDelayed(0, 7000L);
                setViewVisible(true, bottomLayout);
                recommendationsBar.hide();
                // Show player controls
                layoutPlayerControls.animate().translationY(0);
                return true;
            }
        }
        // Any other direction, or a failed precondition, leaves the swipe unhandled.
        return false;
    }

    private void trackRecommendationsShown() {
        if (!recommendationsShown && recommendationsAdapter.hasBroadcasts()) {
            recommendationsShown = true;
            // The first adapter position decides the featured flag that is sent with the tracking
            // event.
            RecommendationTracker.trackWhatsNext(getContext(), recommendationsAdapter.broadcasts,
                                                 this.videoObject, recommendationsAdapter.isFeatured(0),
                                                 recommendationsAdapter.source);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Items without a parent series id make neither request, so this fragment gives the
        // adapter no broadcasts.
        if (!TextUtils.isEmpty(videoObject.getParentSeriesOID())) {
            // featured
            if (!TextUtils.isEmpty(videoObject.getEpisodeNumber())
                    && (episodeSubscription == null || episodeSubscription.isUnsubscribed())
                    && parseEpisodeNumber() != -1) {
                episodeSubscription = RecommendationsRepository.getInstance().getNextEpisodeBroadcast(getContext(),
                                                                                                      videoObject.getParentSeriesOID(), videoObject.getSeason(),
                                                                                                      Integer.parseInt(videoObject.getEpisodeNumber()))
                                                               .compose(new LogoutAction())
                                                               .subscribe(new RxLoggingObserver<EpgBroadcast>() {
                                                                   @Override
                                                                   public void onNext(EpgBroadcast epgBroadcast) {
                                                                       // A null result leaves any existing
                                                                       // featuredBroadcast in place.
                                                                       if (epgBroadcast != null) {
                                                                           recommendationsAdapter.featuredBroadcast = epgBroadcast;
                                                                       }
                                                                   }
                                                               });
                registerSubscription(episodeSubscription);
            }

            if (recommendationsSubscription == null || recommendationsSubscription.isUnsubscribed()) {
                // The user's limit on recommendations shown at playback stop caps the size of the
                // requested list.
                int maximumRecommendationsAtVodPlaybackStop = UserRepository.getInstance()
                        .getMaximumRecommendationsAtVodPlaybackStop();
                RecommendationsRepository.getInstance();
                recommendationsSubscription = RecommendationsRepository.getRecommendedBroadcasts(getContext(),
                                                                                                 videoObject.getParentSeriesOID(), maximumRecommendationsAtVodPlaybackStop)
                                                                       .compose(new LogoutAction())
                                                                       .subscribe(new RxLoggingObserver<RecommendationBroadcasts>() {
                                                                           @Override
                                                                           public void onNext(RecommendationBroadcasts recommendationBroadcasts) {
                                                                               if (recommendationBroadcasts != null) {
                                                                                   // An empty list is still tracked, with an empty list
                                                                                   // and featured set to false, but the bar is not
                                                                                   // filled; a null response is ignored.
                                                                                   if (CollectionUtils.isEmpty(recommendationBroadcasts.getRecommendations())) {
                                                                                       // this is used to track when there are no recommendations
                                                                                       RecommendationTracker.trackWhatsNext(getContext(), new ArrayList<>(0),
                                                                                                                            videoObject, false, recommendationBroadcasts.getUserGroupId());
                                                                                   } else {
                                                                                       showRecommendations(recommendationBroadcasts);
                                                                                   }
                                                                               }
                                                                           }

                                                                           @Override
                                                                           public void onError(Throwable e) {
                                                                               // On failure the bar is removed from the layout.
                                                                               showRecommendations(null);
                                                                           }
                                                                       });

                registerSubscription(recommendationsSubscription);
            }
        }
    }

    @Override
    public void onPlayerLayoutClicked(View view) {
        // Check if we're showing recommendations first, if so, reset view
        if (!isPlaybackActive() && controlsVisible && recommendationsBar.getTranslationY() == 0) {
            recommendationsBar.hide();
            layoutPlayerControls.animate().translationY(0);
        }
        super.onPlayerLayoutClicked(view);
    }

    private int parseEpisodeNumber() {
        int episodeNumber;
        try {
            episodeNumber = Integer.parseInt(videoObject.getEpisodeNumber());
        } catch (NumberFormatException ex) {
            // -1 marks a non-numeric episode such as "3b"; onViewCreated skips the next-episode
            // request for it.
            episodeNumber = -1;
        }
        return episodeNumber;
    }

    @Override
    public final void onStateChanged(final PlayerController.State state) {
        super.onStateChanged(state);
        if (state == PlayerController.State.Finished) {

            // With recommendations available, finishing turns the player into an end screen;
            // without them the host activity is closed.
            if (recommendationsAdapter != null && recommendationsAdapter.hasBroadcasts()) {
                trackRecommendationsShown();
                // Only the player layout loses its touch listener, so swipes over it stop while
                // the bar keeps its own touch handling.
                playerLayout.setOnTouchListener(null);

                showControls(false);

                setViewsVisible(false, this.buttonPlayPause, this.buttonRewind, this.buttonForward, bottomLayout);
                // Any earlier thumbnail request is cancelled so that two loads cannot race for the
                // same ImageView.
                if (thumbnailSubscription != null) {
                    thumbnailSubscription.unsubscribe();
                    thumbnailSubscription = null;
                }
                // The local copy is what the fallback lambda captures.
                VideoObject videoObject = this.videoObject;
                Observable<List<? extends ImageObject>> images = Observable.just(videoObject.getImages());
                // Tries the VTM_LARGE size first and retries with SIZE2 from the same images on
                // error; success shows and loads the thumbnail, and a second failure makes it
                // invisible.
                thumbnailSubscription = ImageUrlUtils.getImageUrl(images, ImageUrlUtils.ImageSize.VTM_LARGE)
                                                     .onErrorResumeNext(error -> ImageUrlUtils.getImageUrl(Observable.just(videoObject.getImages()), ImageUrlUtils.ImageSize.SIZE2))
                                                     .compose(new LogoutAction())
                                                     .subscribe(new RxLoggingObserver<String>() {
                                                         @Override
                                                         public void onNext(String imageUrl) {
                                                             imageViewThumbnail.setVisibility(View.VISIBLE);
                                                             ImageLoader.from(RecommendationsFragment.this).loadImage(imageViewThumbnail, imageUrl);
                                                         }

                                                         @Override
                                                         public void onError(Throwable e) {
                                                             super.onError(e);
                                                             imageViewThumbnail.setVisibility(View.INVISIBLE);
                                                         }
                                                     });

                setViewVisible(true, topLayout);
                recommendationsBar.show();
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    public final void onWatchClick(View view, EpgBroadcast broadcast, String label) {
        // wrap tracking information
        int position = recommendationsAdapter.broadcasts.indexOf(broadcast);
        // Each step takes the bundle from the step before and returns it filled further, so the
        // order of these calls is kept.
        Bundle bundle = RecommendationTracker.buildItemBundle(broadcast, position, "whats next");
        bundle = RecommendationTracker.wrapRecommendationBundle(bundle, recommendationsAdapter.getItemCount(), label);
        bundle = RecommendationTracker.fillItemBundle(bundle, broadcast, position, "whats next");
        bundle = RecommendationTracker.fillVideoBundle(bundle, this.videoObject);

        // Track clicked event
        FirebaseAnalyticsHelper.trackProductClick(getContext(), bundle);
        Context context = view.getContext();
        if (context != null) {
            Status status = broadcast.getStatus();
            // Live broadcasts open the live detail page and skip the video-opened event; all other
            // statuses are tracked as vod.
            String pageName = status == Status.LIVE ? "detail_live" : "detail_vod";
            if (status != Status.LIVE) {
                FirebaseAnalyticsHelper.trackVideoOpened(context, pageName, broadcast);
            }
            // The launch subscription is handed to registerSubscription, like the repository
            // requests.
            registerSubscription(PlaybackLauncher.playBroadcastWithListener(context, broadcast, getCastHelper(), pageName, null, this));
        }
    }

    private void showRecommendations(RecommendationBroadcasts recommendationBroadcasts) {
        // A null result, which comes from a failed request, hides the bar; otherwise the adapter
        // gets its source and list before it is attached to the bar.
        if (recommendationBroadcasts == null) {
            recommendationsBar.setVisibility(View.GONE);
        } else {
            recommendationsAdapter.source = recommendationBroadcasts.getUserGroupId();
            recommendationsAdapter.broadcasts = recommendationBroadcasts.getRecommendations();
            recommendationsBar.setAdapter(recommendationsAdapter);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        touchedView = v;
        gestureDetector.onTouchEvent(event);
        // Returns true for the player layout so that it consumes the event; for the bar it returns
        // false so that the bar's own touch handling still runs.
        return !(v instanceof RecommendationsBar);
    }

    @Override
    public final void refreshRecommendations() {
        // Instead of reloading, a refresh request closes the host activity.
        getActivity().finish();
    }
}
