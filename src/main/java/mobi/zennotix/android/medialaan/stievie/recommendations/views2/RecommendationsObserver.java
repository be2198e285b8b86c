/*
 * Handles the result of a RecommendationView request. The first recommended broadcast, if any, is
 * reported as a one-item impression and stored on the view. The view then gets the title, an image
 * load and a listener notification before show runs. An empty result is still reported, as a
 * zero-item impression, before the card hides. A failed request only hides the card.
 */
package mobi.zennotix.android.medialaan.stievie.recommendations.views2;

import android.content.Context;
import android.os.Bundle;


import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.analytics.FirebaseAnalyticsHelper;
import mobi.zennotix.android.medialaan.stievie.analytics.RecommendationTracker;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.api.recommendations.models.RecommendationBroadcasts;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.ui.ImageUrlUtils;

final class RecommendationsObserver extends RxLoggingObserver {
    final RecommendationView view;

    RecommendationsObserver(final RecommendationView view) {
        super();
        this.view = view;
    }

    @Override
    public final void onNext(final Object object) {
        final RecommendationBroadcasts recommendationBroadcasts = (RecommendationBroadcasts) object;
        super.onNext(recommendationBroadcasts);

        final List<EpgBroadcast> broadcasts = recommendationBroadcasts.getRecommendations();
        // Stored before branching, so both impression paths here and a later click use the same
        // user group id.
        view.userGroupId = recommendationBroadcasts.getUserGroupId();

        // Only the first broadcast is used; a null or empty list takes the hide branch.
        final EpgBroadcast broadcast = CollectionUtils.isEmpty(broadcasts)
            ? null
            : broadcasts.get(0);

        if (broadcast != null) {
            // Marks the result as usable, so a later load for the same id skips the request.
            view.hasItems = true;

            final Context context = view.container.getContext();
            final String currentUserGroupId = view.userGroupId;
            final int size = 1;
            final VideoObject currentVideo = view.video;

            final List<Bundle> items = new ArrayList<>();
            Bundle item = RecommendationTracker.buildItemBundle(broadcast, 1, "kijk ook naar");
            items.add(item);
            Bundle program = RecommendationTracker.buildItemListBundle(items, size, currentUserGroupId, "kijk ook naar");
            program = RecommendationTracker.fillProgramBundle(program, currentVideo);
            FirebaseAnalyticsHelper.trackProductImpression(context, program);

            view.broadcast = broadcast;
            view.title.setText(broadcast.getTitle());
            // The image subscription joins the view's composite, so the next loadRecommendations
            // also cancels a pending image load.
            view.subscriptions.add(ImageUrlUtils.getLargeImageUrl(broadcast).subscribe(new ImageObserver(this)));
            if (view.listener != null) {
                view.listener.onShown();
            }
            view.show();
        } else {
            final Context context = view.container.getContext();
            final String currentUserGroupId = view.userGroupId;
            final int size = 0;
            final VideoObject currentVideo = view.video;

            final List<Bundle> items = new ArrayList<>(0);
            Bundle program = RecommendationTracker.buildItemListBundle(items, size, currentUserGroupId, "kijk ook naar");
            program = RecommendationTracker.fillProgramBundle(program, currentVideo);
            FirebaseAnalyticsHelper.trackProductImpression(context, program);
            view.hide();
        }
    }

    @Override
    public final void onError(final Throwable throwable) {
        super.onError(throwable);
        // A failed request hides the card the same way an empty result does, but tracks no
        // impression.
        view.hide();
    }
}
