package mobi.zennotix.android.medialaan.stievie.api.ads.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one name and value parameter of a creative.
 */
public class Parameter
{

    @SerializedName(value = "name")
    private String name;
    @SerializedName(value = "value")
    private String value;
}
