/*
 * Login request for the receiver: it serializes as an object with type "login" and the user
 * payload under "gigyaUser".
 */
package mobi.zennotix.android.medialaan.stievie.cast.models.login;

import com.google.gson.annotations.SerializedName;

public final class CastLogin {

    @SerializedName("type")
    private final String type;

    @SerializedName("gigyaUser")
    private final CastGigyaUser gigyaUser;

    public CastLogin(CastGigyaUser gigyaUser) {
        this.type = "login";
        this.gigyaUser = gigyaUser;
    }

}
