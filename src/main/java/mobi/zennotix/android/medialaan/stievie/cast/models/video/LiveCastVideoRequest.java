/*
 * Video request for live content that adds channel and broadcast fields to the shared ones.
 */
package mobi.zennotix.android.medialaan.stievie.cast.models.video;

import com.google.gson.annotations.SerializedName;

public class LiveCastVideoRequest extends CastVideoRequest {
    @SerializedName("broadcast")
    private final String broadcastId;

    @SerializedName("channel")
    private final String channel;

    /**
     * Parameter order is channel, then broadcastId. This differs from the field order, so
     * arguments must be passed by position with care.
     */
    public LiveCastVideoRequest(String type, String channel, String broadcastId, int startPosition) {
        super(type, startPosition);
        this.channel = channel;
        this.broadcastId = broadcastId;
    }
}
