/*
 * Base for detail screens that show a channel logo, a favorite button, a playback action and a
 * rating-request banner. onCreateView inflates the layout a subclass supplies and keeps the
 * optional favorite button hidden, disabled and unset. It stays that way until loadFavoriteStatus
 * reports the stored state. startPlayback launches either a VideoItem or an EpgBroadcast and marks
 * a rating check as pending, and the banner runs that check on the next onResume. toggleFavorite
 * sends the change for the logged-in user and, on error, restores the button and shows an error
 * dialog.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.detail;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import be.stievie.R;

import butterknife.BindView;

import com.google.android.material.appbar.AppBarLayout;

import rx.Subscription;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.Status;
import mobi.zennotix.android.medialaan.stievie.api.favorites.builders.ToggleFavoriteParams;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.models.VideoItem;
import mobi.zennotix.android.medialaan.stievie.cast.ui.BaseCastFragment;
import mobi.zennotix.android.medialaan.stievie.data.FavoritesRepository;
import mobi.zennotix.android.medialaan.stievie.database.channels.ChannelRepository;
import mobi.zennotix.android.medialaan.stievie.database.favorites.FavoritesDatabase;
import mobi.zennotix.android.medialaan.stievie.database.schema.FavoritesSchema.FavoriteGroup;
import mobi.zennotix.android.medialaan.stievie.errors.ErrorDialogBuilder;
import mobi.zennotix.android.medialaan.stievie.glide.ImageLoader;
import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.rating.view.RatingRequestBanner;
import mobi.zennotix.android.medialaan.stievie.analytics.FirebaseAnalyticsHelper;
import mobi.zennotix.android.medialaan.stievie.network.ConnectivityChecker;
import mobi.zennotix.android.medialaan.stievie.ui.playback.PlaybackLauncher;
import mobi.zennotix.android.medialaan.stievie.views.FavoriteButton;

public abstract class BaseDetailFragment extends BaseCastFragment implements FavoriteButton.FavoriteToggleListener {

    /**
     * Created in onAttach from the attaching context and used to draw the channel logo.
     */
    protected ImageLoader imageLoader;

    @BindView(R.id.imageview_channel)
    ImageView imageViewChannel;
    @BindView(R.id.imageview_header)
    ImageView imageViewHeader;
    @Nullable
    @BindView(R.id.appbar)
    AppBarLayout appBarLayout;

    @Nullable
    @BindView(R.id.button_favorite)
    protected FavoriteButton favoriteButton;

    @BindView(R.id.viewstub_rating_request)
    ViewStub viewStubRatingRequest;
    /**
     * Set on the first loadFavoriteStatus call and never cleared here, so favorite state loads at
     * most once per fragment instance.
     */
    private Subscription favoriteSubscription;
    /**
     * Same once-only guard for loadChannel.
     */
    private Subscription channelSubscription;
    /**
     * Created in onViewCreated; onResume and onDestroyView use it and depend on that having run
     * first.
     */
    private RatingRequestBanner ratingRequest;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        imageLoader = ImageLoader.from(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the subclass layout directly, and bindView fills the annotated fields from it.
        View view = inflater.inflate(layoutResource(), container, false);
        bindView(view);

        // The favorite button is optional in layouts; when present it starts hidden and unset so
        // no stale state shows before loading.
        if (this.favoriteButton != null) {
            this.favoriteButton.setVisibility(View.GONE);
            this.favoriteButton.setEnabled(false);
            this.favoriteButton.setFavorite(false);

            this.favoriteButton.setToggleFavoriteListener(this);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The banner wraps the stub. onResume starts its check and onDestroyView stops it.
        ratingRequest = new RatingRequestBanner(viewStubRatingRequest);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ratingRequest.presenter.stopRatingCheck();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On returning from playback the pending rating check runs once.
        ratingRequest.startRatingCheck();
    }

    public final void loadChannel(@NonNull final Context context, final String channelId) {
        // Only load the channel when it wasn't loaded before
        if (channelSubscription == null) {
            ChannelRepository.getInstance();
            channelSubscription = ChannelRepository.getChannel(context, channelId)
                    .compose(new LogoutAction())
                    .subscribe(new RxLoggingObserver<Channel>() {
                        @Override
                        public void onNext(Channel result) {
                            // A null channel leads to an empty URL being passed to loadSvg.
                            String url = result != null ? result.getLogoUrl() : "";
                            imageLoader.loadSvg(imageViewChannel, url);
                        }
                    });
            registerSubscription(channelSubscription);
        }
    }

    protected final void startPlayback(View clickedView, VideoObject videoObject) {
        final Context context = clickedView.getContext();

        if (context != null) {
            final Status status = videoObject.getStatus();
            final String pageName;

            // A LIVE status gives "detail_live" with no open tracked. Any other status, including
            // null, gives "detail_vod" and is tracked.
            if (status == Status.LIVE) {
                pageName = "detail_live";
            } else {
                pageName = "detail_vod";
            }

            //Track only VOD's
            if (status != Status.LIVE) {
                FirebaseAnalyticsHelper.trackVideoOpened(context, pageName, videoObject);
            }

            Subscription playbackSubscription = null;

            // Any other VideoObject type launches nothing, gets no subscription and sets no rating
            // check.
            if (videoObject instanceof VideoItem) {
                playbackSubscription = PlaybackLauncher.playVideo(context, (VideoItem) videoObject, getCastHelper(), pageName, null);
            } else if (videoObject instanceof EpgBroadcast) {
                playbackSubscription = PlaybackLauncher.playBroadcast(context, (EpgBroadcast) videoObject, getCastHelper(), pageName, null);
            }

            if (playbackSubscription != null) {
                registerSubscription(playbackSubscription);
                // Setting this flag makes the next onResume, typically after returning from the
                // player, run the rating check.
                ratingRequest.ratingCheckPending = true;
            }
        }
    }

    /**
     * The favorite is tracked in analytics whenever a name is given, even when the request below
     * is skipped.
     */
    protected final void toggleFavorite(FavoriteButton favoriteButton, String videoName, String uuid, FavoriteGroup favoriteGroup, boolean toFavorite) {
        if (!TextUtils.isEmpty(videoName)) {
            FirebaseAnalyticsHelper.trackFavorite(favoriteButton.getContext(), toFavorite, videoName, "detail");
        }

        GigyaUser gigyaUser = UserRepository.getInstance().getUser();

        // With no logged-in user or an empty uuid, no request is sent and the button is left as it
        // is.
        if (gigyaUser == null || TextUtils.isEmpty(uuid))
            return;

        String gigyaUid = gigyaUser.uid;
        String subProfileId = UserRepository.getInstance().getSubProfileId();

        ToggleFavoriteParams toggleFavoriteParams = new ToggleFavoriteParams.Builder()
                .setUid(gigyaUid)
                .setSubProfileId(subProfileId)
                .setType(favoriteGroup)
                .setAssetId(uuid)
                .setFavorite(toFavorite)
                .build();

        registerSubscription(FavoritesRepository.getInstance().toggleFavorite(favoriteButton.getContext(), toggleFavoriteParams)
                .compose(new LogoutAction())
                .subscribe(new RxLoggingObserver<Boolean>() {
                    @Override
                    public void onError(Throwable error) {
                        // The button is set to the opposite of toFavorite, which is the state
                        // before this toggle, and then the error dialog is shown.
                        favoriteButton.setFavorite(!toFavorite);
                        showFavoriteError(getContext(), error);
                    }
                }));
    }

    protected final void loadFavoriteStatus(@NonNull final Context context, final String uuid) {
        // The first emission reveals and enables the button and then applies the stored state;
        // later calls are ignored while the subscription is set.
        if (favoriteSubscription == null) {
            FavoritesDatabase.getInstance();
            favoriteSubscription = FavoritesDatabase.isSeriesFavorite(context, uuid)
                    .compose(new LogoutAction())
                    .subscribe(new RxLoggingObserver<Boolean>() {
                        @Override
                        public void onNext(Boolean isFavorite) {
                            showFavoriteButton();
                            setFavoriteState(isFavorite);
                        }
                    });
            registerSubscription(favoriteSubscription);
        }
    }

    protected final void showFavoriteButton() {
        if (favoriteButton != null) {
            favoriteButton.setVisibility(View.VISIBLE);
            favoriteButton.setEnabled(true);
        }
    }

    protected final void setFavoriteState(boolean isFavorite) {
        if (favoriteButton != null) {
            favoriteButton.setFavorite(isFavorite);
        }
    }

    /**
     * Layout resource inflated by onCreateView; the ids bound by this class must exist in it.
     */
    protected abstract int layoutResource();

    /**
     * The title is always the same. The body is the toggle error when connected and the
     * no-internet text otherwise.
     */
    protected static void showFavoriteError(Context context, Throwable error) {
        boolean isConnected = ConnectivityChecker.isConnected(context);
        ErrorDialogBuilder.create(context)
                .setTitle(R.string.favorites_error_toggle_title)
                .setMessage(isConnected ? R.string.favorites_error_toggle_body : R.string.favorites_error_no_internet)
                .setError(error)
                .build().show();
    }

}
