/*
 * Holds a user group identifier, the EPG productions recommended for it and a lead title. Every
 * shorter constructor chains to the four-argument one and fills the gaps with an empty list or an
 * empty title.
 */
package mobi.zennotix.android.medialaan.stievie.api.recommendations.models;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgProduction;

public class RecommendationProductions {
    private final String userGroupId;
    private final List<EpgProduction> recommendations;
    private final String leadTitle;

    /**
     * Neither the list nor the title is null through this path, so callers can test for emptiness
     * without a null check.
     */
    public RecommendationProductions(String userGroupId) {
        this(userGroupId, "");
    }

    public RecommendationProductions(String userGroupId, String leadTitle) {
        this(userGroupId, new ArrayList<EpgProduction>(0), leadTitle);
    }

    public RecommendationProductions(String userGroupId, List<EpgProduction> recommendations) {
        this(userGroupId, recommendations, "");
    }

    /**
     * The list is stored without copying, so it stays shared with the caller.
     */
    public RecommendationProductions(String userGroupId, List<EpgProduction> recommendations, String leadTitle) {
        this.userGroupId = userGroupId;
        this.recommendations = recommendations;
        this.leadTitle = leadTitle;
    }

    public String getUserGroupId() {
        return userGroupId;
    }

    public List<EpgProduction> getRecommendations() {
        return recommendations;
    }

    public String getLeadTitle() {
        return leadTitle;
    }
}
