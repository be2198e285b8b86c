/*
 * Gson wrapper for a recommendations-by-lead reply, with helpers that return null or an empty
 * value instead of throwing when the response is missing.
 */
package mobi.zennotix.android.medialaan.stievie.api.recommendations.results;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Random;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.api.recommendations.models.RecommendationsByLead;

public class RecommendationsByLeadResult {

    @SerializedName(value = "response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    /**
     * Picks one lead uniformly with a fresh Random; for three leads, nextInt(3) yields 0, 1 or 2.
     * Returns null when there is no response or when CollectionUtils reports no leads.
     */
    public RecommendationsByLead getRandomLead() {

        if (response == null || CollectionUtils.isEmpty(response.getLeads())) {
            return null;
        }

        List<RecommendationsByLead> leads = response.getLeads();
        return leads.get(new Random().nextInt(leads.size()));
    }

    /**
     * Returns an empty string whenever the response or its userGroupId is missing or empty, so
     * callers never get null here.
     */
    public String getUserGroupId() {
        if (response == null || TextUtils.isEmpty(response.getUserGroupId())) {
            return "";
        }

        return response.getUserGroupId();
    }

    public static class Response {
        @SerializedName(value = "leads")
        private List<RecommendationsByLead> leads;
        @SerializedName(value = "userGroupId")
        private String userGroupId;

        public List<RecommendationsByLead> getLeads() {
            return leads;
        }

        public String getUserGroupId() {
            return userGroupId;
        }
    }
}
