/*
 * Pairs a user group identifier with the EPG broadcasts recommended for it, keeping the given list
 * as passed rather than copying it.
 */
package mobi.zennotix.android.medialaan.stievie.api.recommendations.models;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;

public class RecommendationBroadcasts {
    private final String userGroupId;
    private final List<EpgBroadcast> recommendations;

    /**
     * Starts with an empty zero-capacity list, so getRecommendations returns a list, not null, for
     * objects built this way.
     */
    public RecommendationBroadcasts(String userGroupId) {
        this(userGroupId, new ArrayList<EpgBroadcast>(0));
    }

    public RecommendationBroadcasts(String userGroupId, List<EpgBroadcast> recommendations) {
        this.userGroupId = userGroupId;
        this.recommendations = recommendations;
    }

    public String getUserGroupId() {
        return userGroupId;
    }

    public List<EpgBroadcast> getRecommendations() {
        return recommendations;
    }
}
