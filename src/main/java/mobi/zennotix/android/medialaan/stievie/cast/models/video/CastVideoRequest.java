/*
 * Shared JSON fields for video requests: the content type string and start position, with autoplay
 * fixed to true.
 */
package mobi.zennotix.android.medialaan.stievie.cast.models.video;

import com.google.gson.annotations.SerializedName;

public abstract class CastVideoRequest {
    @SerializedName("autoplay")
    private final boolean autoplay = true;
    @SerializedName("type")
    private final String type;
    @SerializedName("startPosition")
    private final int startPosition;

    public CastVideoRequest(String type, int startPosition) {
        this.type = type;
        this.startPosition = startPosition;
    }
}
