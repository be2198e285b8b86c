/*
 * Gson model for every receiver message whose type is not "error". The status text is mapped to
 * CastReceiverStatus, and the JSON "video" field is exposed as videoId.
 */
package mobi.zennotix.android.medialaan.stievie.cast.models.response;

import com.google.gson.annotations.SerializedName;

public class CastReceiverMessage {
    @SerializedName("type")
    private String type;
    @SerializedName("status")
    private CastReceiverStatus status;
    @SerializedName("uid")
    private String uid;
    @SerializedName("videoType")
    private String videoType;
    @SerializedName("video")
    private String videoId;

    public String getType() {
        return type;
    }

    public CastReceiverStatus getStatus() {
        return status;
    }

    public String getUid() {
        return uid;
    }

    public String getVideoType() {
        return videoType;
    }

    /**
     * Returns the value of the "video" field
     */
    public String getVideoId() {
        return videoId;
    }
}
