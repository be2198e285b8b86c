/*
 * Links the site section to the video asset, one step on AdsResult's path to the ad slots.
 */
package mobi.zennotix.android.medialaan.stievie.api.ads.models;

import com.google.gson.annotations.SerializedName;

public class VideoPlayer
{

    @SerializedName(value = "videoAsset")
    private VideoAsset videoAsset;


    public VideoAsset getVideoAsset()
    {
        return videoAsset;
    }
}
