/*
 * Handles the related, lead-based recommendation stream. It mirrors the general recommendations
 * observer, but stores its section under key 1, marks tracking and impressions with the flag true,
 * and uses the lead title as the section header. A null result is ignored, an empty list is only
 * tracked, and errors are only logged.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.my_stievie;

import android.content.Context;
import android.util.SparseArray;

import be.stievie.R;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.MyStievieAdapter;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgProduction;
import mobi.zennotix.android.medialaan.stievie.api.recommendations.models.RecommendationProductions;
import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.recommendations.adapters.sections.RecommendationsAdapter;
import mobi.zennotix.android.medialaan.stievie.analytics.RecommendationTracker;

final class RelatedRecommendationsObserver extends RxLoggingObserver {
    final MyStievieFragment fragment;

    RelatedRecommendationsObserver(MyStievieFragment instance) {
        fragment = instance;
    }

    @Override
    public final void onNext(final Object result) {
        final RecommendationProductions recommendationProductions =
                (RecommendationProductions) result;
        if (recommendationProductions != null) {
            final List<EpgProduction> productions = recommendationProductions.getRecommendations();
            // An empty related result is still reported, with an empty list and the flag true that
            // sets it apart from the general set.
            if (CollectionUtils.isEmpty(productions)) {
                RecommendationTracker.trackRecommendations(fragment.getContext(), new ArrayList<EpgProduction>(0), true, recommendationProductions.getUserGroupId());
            } else {
                final MyStievieAdapter adapter = fragment.adapter;
                final Context context = fragment.getContext();

                // The fragment's onItemClick reads this list when a click comes from the section
                // whose title matches the related-recommendations title.
                adapter.recommendationsSecond = recommendationProductions;
                // Either observer may run first, so each creates the shared array when it is
                // missing.
                if (adapter.recommendationSections == null) {
                    adapter.recommendationSections = new SparseArray<>(2);
                }
                // The flag true sets this sender apart from the general one. onResume resets its
                // sent flag separately.
                adapter.secondRecommendationSender = new MyStievieAdapter.RecommendationImpressionSender(context,
                        adapter.recommendationsSecond, true, adapter.showMoreLimit);
                final RecommendationsAdapter section = new RecommendationsAdapter(context,
                        adapter.showMoreLimit, adapter.secondRecommendationSender, R.string.my_stievie_related_recommendations,
                        recommendationProductions.getUserGroupId());
                // The header comes from the lead title in the response. It is set before the
                // productions so the section is complete before it is added.
                section.header = recommendationProductions.getLeadTitle();
                section.setProductions(recommendationProductions.getRecommendations());
                // Key 1 places the related section after the general one at key 0, and a later
                // emission replaces it.
                adapter.recommendationSections.put(1, section);
                adapter.updateItems();
            }
        }
    }

    @Override
    public final void onError(final Throwable throwable) {
        super.onError(throwable);
        // The throwable's message is embedded in the log text, and only its cause is attached as
        // the throwable.
        Logger.errorWithThrowable("Recommendations",
                "Error during the fetching of recommendations by lead: " +
                        throwable.getMessage(), throwable.getCause());
    }
}
