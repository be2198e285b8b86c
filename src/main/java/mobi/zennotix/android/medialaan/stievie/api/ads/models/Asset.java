package mobi.zennotix.android.medialaan.stievie.api.ads.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the media file of a creative rendition. Ad.getUrl reads its url.
 */
public class Asset
{

    @SerializedName(value = "url")
    private String url;


    public String getUrl()
    {
        return url;
    }
}
