/*
 * A single-method callback for implementers that handle a recommendations refresh.
 */
package mobi.zennotix.android.medialaan.stievie.recommendations.listeners;

public interface RecommendationsListener {
    void refreshRecommendations();
}
