/*
 * Gson wrapper for a plain recommendations reply, exposing the recommendation list and the user
 * group id with fallbacks for missing values.
 */
package mobi.zennotix.android.medialaan.stievie.api.recommendations.results;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.api.recommendations.models.Recommendation;

public class RecommendationsResult {

    @SerializedName(value = "response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    /**
     * A missing response or list yields a new empty ArrayList on each call, so anything written to
     * it is not kept; otherwise the parsed list itself is returned.
     */
    public List<Recommendation> getRecommendations() {
        if (response == null || response.getRecommendations() == null) {
            return new ArrayList<>();
        }

        return response.getRecommendations();
    }

    /**
     * Returns an empty string when the response is absent or its userGroupId is null or empty, and
     * never returns null.
     */
    public String getUserGroupId() {
        if (response == null || TextUtils.isEmpty(response.getUserGroupId())) {
            return "";
        }

        return response.getUserGroupId();
    }

    public static class Response {
        @SerializedName(value = "recommendations")
        private List<Recommendation> recommendations;
        @SerializedName(value = "userGroupId")
        private String userGroupId;

        public List<Recommendation> getRecommendations() {
            return recommendations;
        }

        public String getUserGroupId() {
            return userGroupId;
        }
    }
}
