/*
 * Gson-mapped wrapper whose "response" field is read directly as an Episode, left null when the
 * field is absent.
 */
package mobi.zennotix.android.medialaan.stievie.api.epg.results;

import com.google.gson.annotations.SerializedName;

import mobi.zennotix.android.medialaan.stievie.api.epg.models.Episode;

public class GetEpisodeResult {
    @SerializedName(value = "response")
    private Episode episode;

    public Episode getEpisode() {
        return episode;
    }
}
