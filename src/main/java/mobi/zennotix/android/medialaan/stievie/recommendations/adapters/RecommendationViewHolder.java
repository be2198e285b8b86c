/*
 * Shows one recommended broadcast in a recycled list tile: its title, season and episode info, a
 * live marker, the program image and the channel logo, plus a watch caption that fades in and out.
 * The adapter creates each holder with a shared visibility subject and calls bind for every
 * position. bind first drops the subscriptions left from the previous item, then starts new ones
 * for the caption, the image and the logo, and registers each with the subscription manager. A tap
 * on the image reaches the listener only while the caption is visible.
 */
package mobi.zennotix.android.medialaan.stievie.recommendations.adapters;

import android.animation.Animator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import rx.Observable;
import rx.Subscription;

import java.util.List;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.common.views.TextView;
import mobi.zennotix.android.medialaan.stievie.animation.SimpleAnimatorListener;
import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.ImageObject;
import mobi.zennotix.android.medialaan.stievie.database.channels.ChannelRepository;
import mobi.zennotix.android.medialaan.stievie.glide.ImageLoader;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.subscriptions.SubscriptionManager;
import mobi.zennotix.android.medialaan.stievie.ui.ImageUrlUtils;
import mobi.zennotix.android.medialaan.stievie.date.TimeUtils;
import mobi.zennotix.android.medialaan.stievie.views.RatioImageView;

/**
 * ViewHolder for recommendations.
 */
public class RecommendationViewHolder extends RecyclerView.ViewHolder {

    /**
     * Shared by every holder of the adapter, and its latest value decides whether the watch
     * caption is shown; when null, bind sets up no caption at all.
     */
    private final rx.subjects.BehaviorSubject<Boolean> visibilitySubject;
    @BindView(R.id.textview_title_watch)
    TextView textViewTitleWatch;
    @BindView(R.id.textview_title)
    TextView textViewTitle;
    @BindView(R.id.textview_info)
    TextView textViewInfo;
    @BindView(R.id.textview_live)
    TextView textViewLive;
    @BindView(R.id.imageview_program)
    RatioImageView ratioImageViewProgram;
    @BindView(R.id.imageview_channel)
    ImageView imageViewChannel;

    @BindString(R.string.recommendation_watch_title)
    String watchTitleText;

    @BindString(R.string.recommendation_watch_next)
    String watchTitleNext;

    protected EpgBroadcast broadcast;
    protected final ImageLoader imageLoader;
    protected final SubscriptionManager subscriptionManager;

    private Subscription imageSubscription;

    private Subscription channelSubscription;

    private Subscription visibilitySubscription;

    private final RecommendationsAdapter.OnWatchClickListener listener;

    /**
     * Copied in bind and read later by the caption observer, so a caption shown after a rebind
     * uses the current item's flags.
     */
    boolean showTitle;
    boolean nextEpisode;
    /**
     * Set true when the caption is shown and false when its fade-out starts; the fade-out end
     * hides the view only if it is still false, so a show that arrives mid-fade is not undone.
     */
    boolean watchTitleShown;
    private final String source;

    public RecommendationViewHolder(View itemView, ImageLoader imageLoader, RecommendationsAdapter.OnWatchClickListener listener, SubscriptionManager subscriptionManager, rx.subjects.BehaviorSubject<Boolean> visibilitySubject, String source) {
        super(itemView);

        ButterKnife.bind(this, itemView);
        this.listener = listener;
        this.imageLoader = imageLoader;
        this.subscriptionManager = subscriptionManager;
        this.visibilitySubject = visibilitySubject;
        this.source = source;
    }

    @OnClick(R.id.imageview_program)
    public void onClick(View view) {
        // Taps are ignored while the caption is hidden, and the broadcast passed on is the one
        // from the latest bind.
        if (listener != null && textViewTitleWatch.getVisibility() == View.VISIBLE) {
            listener.onWatchClick(view, broadcast, source);
        }
    }


    public final void bind(EpgBroadcast broadcast, boolean showTitle, boolean nextEpisode) {
        this.broadcast = broadcast;
        this.showTitle = showTitle;
        this.nextEpisode = nextEpisode;

        // Holders are reused for other positions, so the previous item's subscription is
        // unregistered and stopped before a new one is made; otherwise two observers would drive
        // the same caption.
        if (visibilitySubscription != null && !visibilitySubscription.isUnsubscribed()) {
            subscriptionManager.unregisterSubscription(visibilitySubscription);
            visibilitySubscription.unsubscribe();
            visibilitySubscription = null;
        }

        if (visibilitySubject != null) {
            // A BehaviorSubject replays its latest value on subscribe, so a freshly bound tile
            // takes the current caption state at once, starting hidden from the adapter's initial
            // false.
            visibilitySubscription = visibilitySubject.subscribe(new RxLoggingObserver<Boolean>() {
                @Override
                public void onNext(Boolean visible) {
                    if (visible) {
                        watchTitleShown = true;
                        String watchTitle = RecommendationViewHolder.this.nextEpisode ? watchTitleNext : watchTitleText;
                        // Only tiles marked with showTitle get text; others still become VISIBLE
                        // with an empty caption, which also enables taps on them.
                        textViewTitleWatch.setText(RecommendationViewHolder.this.showTitle ? watchTitle : "");
                        textViewTitleWatch.setVisibility(View.VISIBLE);
                        textViewTitleWatch.animate().alpha(1).setDuration(500);
                    } else if (textViewTitleWatch.getVisibility() == View.VISIBLE) {
                        watchTitleShown = false;

                        textViewTitleWatch.animate().alpha(0).setDuration(500).setListener(new SimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (!watchTitleShown) {
                                    textViewTitleWatch.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }
            });
            subscriptionManager.registerSubscription(visibilitySubscription);
        }

        // Title
        textViewTitle.setText(broadcast != null ? broadcast.getTitle() : "");

        // Info
        final String season = broadcast != null ? broadcast.getSeason() : null;
        final String episode = broadcast != null ? broadcast.getEpisodeNumber() : null;

        // Info needs both values; for example season 2 with a missing episode hides the line
        // instead of showing half of it.
        if (!TextUtils.isEmpty(season) && !TextUtils.isEmpty(episode)) {
            textViewInfo.setVisibility(View.VISIBLE);
            textViewInfo.setText(itemView.getContext().getString(R.string.recommendation_extra_info, season, episode));
        } else {
            textViewInfo.setVisibility(View.GONE);
        }

        // The LIVE indicator is shown if the broadcast is taking place right now.
        final long now = TimeUtils.serverTimeMillis();
        // Both ends are inclusive against server time: with start 1000 and end 2000, now 2000
        // still shows LIVE and 2001 does not.
        boolean live = broadcast != null && now >= broadcast.getBroadcastDate() && now <= broadcast.getBroadcastEndDate();
        textViewLive.setVisibility(live ? View.VISIBLE : View.GONE);

        // Image
        imageLoader.clear(ratioImageViewProgram);
        // Clearing pending loads and showing the placeholder first keeps the previous item's image
        // from lingering on a recycled tile.
        ratioImageViewProgram.setImageResource(R.drawable.general_placeholder);

        // Old image and logo requests are stopped like the caption one, so a late result cannot
        // land on the new item.
        if (imageSubscription != null && !imageSubscription.isUnsubscribed()) {
            subscriptionManager.unregisterSubscription(imageSubscription);
            imageSubscription.unsubscribe();
            imageSubscription = null;
        }

        imageLoader.clear(imageViewChannel);

        if (channelSubscription != null && !channelSubscription.isUnsubscribed()) {
            subscriptionManager.unregisterSubscription(channelSubscription);
            channelSubscription.unsubscribe();
            channelSubscription = null;
        }

        // Without a channel neither image nor logo is requested, leaving the placeholder and a
        // cleared logo view.
        if (broadcast != null && broadcast.getChannel() != null) {
            // Falls back to the SIZE2 image when the LARGE one fails
            imageSubscription = ImageUrlUtils.getImageUrl(Observable.<List<? extends ImageObject>>just(broadcast.getImages()), ImageUrlUtils.ImageSize.LARGE)
                    .onErrorResumeNext(error -> ImageUrlUtils.getImageUrl(Observable.<List<? extends ImageObject>>just(broadcast.getImages()), ImageUrlUtils.ImageSize.SIZE2))
                    .compose(new LogoutAction())
                    .subscribe(new RxLoggingObserver<String>() {
                        @Override
                        public void onNext(String imageUrl) {
                            // An empty URL from either size keeps the placeholder.
                            if (!TextUtils.isEmpty(imageUrl)) {
                                imageLoader.loadWithPlaceholder(ratioImageViewProgram, imageUrl, R.drawable.general_placeholder);
                            }
                        }
                    });

            subscriptionManager.registerSubscription(imageSubscription);

            channelSubscription = ChannelRepository.getInstance().getChannel(itemView.getContext(), broadcast.getChannel())
                    .compose(new LogoutAction())
                    .subscribe(new RxLoggingObserver<Channel>() {
                        @Override
                        public void onNext(Channel channel) {
                            // The logo URL is used only when the channel has an icon; otherwise
                            // nothing is loaded.
                            final String logoUrl = channel.getIcon() != null ? channel.getLogoUrl() : "";
                            if (!TextUtils.isEmpty(logoUrl)) {
                                imageLoader.loadSvg(imageViewChannel, logoUrl);
                            }
                        }
                    });

            subscriptionManager.registerSubscription(channelSubscription);
        }
    }
}
