/*
 * Request asking the receiver for its status: a new instance serializes with type set to "get
 * status".
 */
package mobi.zennotix.android.medialaan.stievie.cast.models;

import com.google.gson.annotations.SerializedName;

public class CastStatus {

    @SerializedName("type")
    public String type;

    public CastStatus() {
        type = "get status";
    }
}
