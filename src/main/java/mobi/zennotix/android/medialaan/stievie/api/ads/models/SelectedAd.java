/*
 * Names, by id, an ad that a slot selected; AdsResult matches it to offline ads.
 */
package mobi.zennotix.android.medialaan.stievie.api.ads.models;

import com.google.gson.annotations.SerializedName;

public class SelectedAd
{

    @SerializedName(value = "adId")
    private String adId;


    public String getAdId()
    {
        return adId;
    }

}
