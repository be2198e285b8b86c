/*
 * Holds the ad slots that AdsResult uses to give offline ads their type and cue point.
 */
package mobi.zennotix.android.medialaan.stievie.api.ads.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoAsset
{

    @SerializedName(value = "adSlots")
    private List<AdSlot> adSlots;


    public List<AdSlot> getAdSlots()
    {
        return adSlots;
    }

}
