/*
 * Gson model for an error reported by the receiver. CastReceiverDeserializer fills it when the
 * type is "error", and it is read only through getters.
 */
package mobi.zennotix.android.medialaan.stievie.cast.models.response;

import com.google.gson.annotations.SerializedName;

public class CastReceiverError {

    @SerializedName("type")
    private String type;
    @SerializedName("code")
    private CastReceiverErrorCode code;
    @SerializedName("message")
    private String message;
    @SerializedName("cause")
    private String cause;
    @SerializedName("fatal")
    private boolean fatal;

    public String getType() {
        return type;
    }

    public CastReceiverErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getCause() {
        return cause;
    }

    public boolean isFatal() {
        return fatal;
    }
}
