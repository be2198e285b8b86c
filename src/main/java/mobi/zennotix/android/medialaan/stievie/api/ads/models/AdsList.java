package mobi.zennotix.android.medialaan.stievie.api.ads.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the "ads" object of the ad server response, which holds the list of ads.
 */
public class AdsList
{

    @SerializedName(value = "ads")
    private List<Ad> ads;


    public List<Ad> getAds()
    {
        return ads;
    }
}
