/*
 * Gson model for one recommended program, holding only its identifier from the JSON key programId.
 */
package mobi.zennotix.android.medialaan.stievie.api.recommendations.models;

import com.google.gson.annotations.SerializedName;

public class Recommendation {
    @SerializedName(value = "programId")
    String programId;

    public String getProgramId() {
        return programId;
    }
}
