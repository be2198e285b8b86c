/*
 * Outer Gson message that asks the receiver to load a video, wrapping the video details and the
 * sending device's id.
 */
package mobi.zennotix.android.medialaan.stievie.cast.models.video;

import com.google.gson.annotations.SerializedName;

public class CastLoadVideoRequest {

    /**
     * A constant that is written to JSON as the "type" value in every request.
     */
    @SerializedName("type")
    private final String type = "load video";
    @SerializedName("video")
    private final CastVideoRequest castVideoRequest;
    @SerializedName("senderDeviceId")
    private final String deviceId;

    public CastLoadVideoRequest(CastVideoRequest castVideoRequest, String deviceId) {
        this.castVideoRequest = castVideoRequest;
        this.deviceId = deviceId;
    }

}
