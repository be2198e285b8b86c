/*
 * Drives a single recommendation card that slides in and out of its container. loadRecommendations
 * decides from the given broadcasts whether to hide or fetch, then subscribes a
 * RecommendationsObserver that fills broadcast, userGroupId, title and image here and calls show
 * or hide. The subscriptions composite holds both that request and the image load, so a new load
 * cancels them. A click tracks an analytics event and opens the detail screen for the stored
 * broadcast, while Callback listeners hear about showing and hiding.
 */
package mobi.zennotix.android.medialaan.stievie.recommendations.views2;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

import java.util.List;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.common.views.TextView;
import mobi.zennotix.android.medialaan.stievie.activities.DetailActivity;
import mobi.zennotix.android.medialaan.stievie.analytics.FirebaseAnalyticsHelper;
import mobi.zennotix.android.medialaan.stievie.analytics.RecommendationTracker;
import mobi.zennotix.android.medialaan.stievie.animation.SimpleAnimatorListener;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.Status;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.data.RecommendationsRepository;
import mobi.zennotix.android.medialaan.stievie.views.ForegroundImageView;

public final class RecommendationView implements View.OnClickListener {
    /**
     * Id of the last requested recommendation; together with hasItems it lets a repeated load for
     * the same id skip the request.
     */
    private String currentId = "";
    private final RecommendationsRepository repository;

    public final CompositeSubscription subscriptions = new CompositeSubscription();
    final View container;
    final ForegroundImageView image;
    final TextView title;
    public Callback listener;
    final VideoObject video;

    String userGroupId;
    EpgBroadcast broadcast;
    /**
     * Set true by RecommendationsObserver when a result held a broadcast, and reset to false
     * before each new request.
     */
    public boolean hasItems;

    public RecommendationView(final RecommendationsRepository repository,
        final View container,
        final ForegroundImageView image,
        final TextView title,
        final Callback listener,
        final VideoObject video) {
        super();
        this.repository = repository;
        this.container = container;
        // The whole container is the click target, handled by onClick below.
        this.container.setOnClickListener(this);
        this.image = image;
        this.title = title;
        this.listener = listener;
        this.video = video;
    }

    public void loadRecommendations(final String nextId, final List<EpgBroadcast> broadcasts) {
        // Unsubscribes any pending request and image load from an earlier call first, so a late
        // earlier response cannot update the card.
        subscriptions.clear();

        if (TextUtils.isEmpty(nextId) || CollectionUtils.isEmpty(broadcasts)) {
            hide();
            return;
        }

        int count = 0;

        // Counts the aired, unwatched episodes that are available on demand; three or more hide the recommendation.
        for (final EpgBroadcast broadcast : broadcasts) {
            // count++ sits last in the && chain, so it advances only for qualifying broadcasts; it
            // reads 0, 1, 2 for the first three, and a fourth qualifier makes it 4 and breaks, so
            // count ends above 2 exactly when at least three qualify.
            if (!TextUtils.isEmpty(broadcast.getEpisode().getVodId())
                && broadcast.getStatus() != Status.NOT_YET_AIRED
                && broadcast.getWatchHistoryProgress() == -1 && count++ > 2) {
                break;
            }
        }

        if (count > 2) {
            hide();
            return;
        }

        if (!TextUtils.isEmpty(nextId)) {
            // A request goes out only when the id changed or the previous result had no broadcast;
            // otherwise the card keeps what it already shows.
            if (TextUtils.isEmpty(nextId) || !nextId.equals(currentId) || !hasItems) {
                currentId = nextId;
                hasItems = false;
                final Context context = container.getContext();

                // Asks for one recommended broadcast, which matches the observer reading only the
                // first entry of the result.
                final Subscription subscription = RecommendationsRepository.getRecommendedBroadcasts(context, nextId, 1)
                    .compose(new LogoutAction())
                    .subscribe(new RecommendationsObserver(this));

                subscriptions.add(subscription);
            }
        }
    }

    /**
     * The slide distance is measured now but the slide starts 200 ms later; the listener is told
     * at once, before the animation runs.
     */
    protected void hide() {
        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        final float endY = container.getHeight() + lp.bottomMargin;
        container.postDelayed(() -> slideOut(endY), 200);
        if (listener != null) {
            listener.onHidden();
        }
    }

    /**
     * Slides down by height plus bottom margin over 400 ms, then sets INVISIBLE, the state that
     * show checks for.
     */
    private void slideOut(final float endY) {
        container.animate()
            .setDuration(400)
            .translationY(endY)
            .setInterpolator(new DecelerateInterpolator(1))
            .setListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    super.onAnimationEnd(animation);
                    container.setVisibility(View.INVISIBLE);
                }
            }).start();
    }

    /**
     * Only an INVISIBLE card is animated in, so calling show on a visible card does nothing, and a
     * GONE card is left alone too.
     */
    protected void show() {
        if (container.getVisibility() == View.INVISIBLE) {
            container.post(() -> prepareSlideIn());
        }
    }

    /**
     * Places the card below its resting spot before making it visible, so it appears offscreen and
     * slides up to 0 after 200 ms.
     */
    private void prepareSlideIn() {
        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        final float startY = container.getHeight() + lp.bottomMargin;
        container.setTranslationY(startY);
        container.setVisibility(View.VISIBLE);
        container.postDelayed(() -> slideIn(), 200);
    }

    private void slideIn() {
        container.animate()
                .setDuration(400)
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator(1))
                .setListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                container.setVisibility(View.VISIBLE);
            }
        }).start();
    }

    @Override
    public void onClick(final View v) {
        // Uses the broadcast and userGroupId last stored by RecommendationsObserver, together with
        // the video given at construction, both for the click event and for the detail screen.
        final Context context = v.getContext();
        if (context != null) {
            final EpgBroadcast currentBroadcast = broadcast;
            final VideoObject currentVideo = video;
            final String currentUserGroupId = userGroupId;

            Bundle bundle = RecommendationTracker.buildItemBundle(currentBroadcast, 1, "kijk ook naar");
            bundle = RecommendationTracker.wrapRecommendationBundle(bundle, 1, currentUserGroupId);

            bundle = RecommendationTracker.fillItemBundle(bundle, currentBroadcast, 1, "whats next");

            bundle = RecommendationTracker.fillVideoBundle(bundle, currentVideo);

            FirebaseAnalyticsHelper.trackProductClick(context, bundle);

            context.startActivity(DetailActivity.createIntentWithRecommendations(context, false, broadcast));
        }
    }


    /**
     * onShown is called by RecommendationsObserver when a broadcast arrives, and onHidden by hide.
     */
    public interface Callback {
        void onShown();

        void onHidden();
    }
}
