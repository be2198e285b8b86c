/*
 * Gson model for one lead program: its id, its title and the programs recommended alongside it;
 * any key missing from the JSON leaves its field null.
 */
package mobi.zennotix.android.medialaan.stievie.api.recommendations.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecommendationsByLead {

    @SerializedName(value = "programId")
    private String programId;
    @SerializedName(value = "title")
    private String title;
    @SerializedName(value = "recommendations")
    private List<Recommendation> recommendations;

    public String getProgramId() {
        return programId;
    }

    public String getTitle() {
        return title;
    }

    public List<Recommendation> getRecommendations() {
        return recommendations;
    }
}
