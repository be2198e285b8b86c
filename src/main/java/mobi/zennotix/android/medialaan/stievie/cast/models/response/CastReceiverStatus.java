/*
 * Maps each receiver status string, such as "playing video", to a constant through SerializedName;
 * any unlisted string deserializes to null.
 */
package mobi.zennotix.android.medialaan.stievie.cast.models.response;

import com.google.gson.annotations.SerializedName;

public enum  CastReceiverStatus {
    @SerializedName("loading")
    LOADING,
    @SerializedName("ready for login")
    READY_FOR_LOGIN,
    @SerializedName("logging in")
    LOGGING_IN,
    @SerializedName("ready to cast")
    READY_TO_CAST,
    @SerializedName("loading video")
    LOADING_VIDEO,
    @SerializedName("playing video")
    PLAYING_VIDEO
}
