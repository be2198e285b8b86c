/*
 * Video request for on-demand content that adds an "id" field to the shared type and start
 * position.
 */
package mobi.zennotix.android.medialaan.stievie.cast.models.video;

import com.google.gson.annotations.SerializedName;

public class VodCastVideoRequest extends CastVideoRequest {
    @SerializedName("id")
    private final String id;

    public VodCastVideoRequest(String type, String id, int startPosition) {
        super(type, startPosition);
        this.id = id;
    }
}
