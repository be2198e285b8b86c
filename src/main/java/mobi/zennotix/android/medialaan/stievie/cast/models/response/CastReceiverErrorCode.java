/*
 * Maps the receiver's error code strings, such as "login failed", to constants through
 * SerializedName.
 */
package mobi.zennotix.android.medialaan.stievie.cast.models.response;

import com.google.gson.annotations.SerializedName;

public enum CastReceiverErrorCode {
    @SerializedName("not logged in")
    NOT_LOGGED_IN,
    @SerializedName("login failed")
    LOGIN_FAILED,
    @SerializedName("video load failure")
    VIDEO_LOAD_FAILURE

}
