/*
 * Wraps the video player; AdsResult walks from here to the video asset's ad slots.
 */
package mobi.zennotix.android.medialaan.stievie.api.ads.models;

import com.google.gson.annotations.SerializedName;

public class SiteSection
{

    @SerializedName(value = "videoPlayer")
    private VideoPlayer videoPlayer;


    public VideoPlayer getVideoPlayer()
    {
        return videoPlayer;
    }
}
