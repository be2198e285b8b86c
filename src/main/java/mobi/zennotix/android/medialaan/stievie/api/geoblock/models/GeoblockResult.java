/*
 * Gson-mapped body of a geoblock probe response, holding only its message field.
 */
package mobi.zennotix.android.medialaan.stievie.api.geoblock.models;

import com.google.gson.annotations.SerializedName;

public class GeoblockResult {


    @SerializedName(value = "message")
    String message;


    public String getMessage() {
        return message;
    }

}
