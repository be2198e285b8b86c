/*
 * Describes one ad slot in the site section: where in the content it plays and which ads were
 * selected for it. AdsResult reads its type and time position to tag the matching offline ads.
 */
package mobi.zennotix.android.medialaan.stievie.api.ads.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

import mobi.zennotix.android.medialaan.stievie.database.offline_ads.models.OfflineAd;
import mobi.zennotix.android.medialaan.stievie.log.Logger;

public class AdSlot
{

    private static final String TAG = "AdSlot";

    @SerializedName(value = "selectedAds")
    private List<SelectedAd> selectedAds;
    @SerializedName(value = "timePosition")
    private String           timePosition;
    @SerializedName(value = "timePositionClass")
    private String           timePositionClass;


    public List<SelectedAd> getSelectedAds()
    {
        return selectedAds;
    }


    /**
     * Parses the position string, so "30" gives 30; a null or non-numeric value is logged and
     * falls back to 0.
     */
    public long getTimePosition()
    {
        try
        {
            return Long.valueOf(timePosition);
        }
        catch (NumberFormatException e)
        {
            Logger.error(TAG, e.getMessage());
        }

        return 0;
    }


    public String getTimePositionClass()
    {
        return timePositionClass;
    }


    /**
     * Only the exact strings "preroll" and "postroll" map to their own types; anything else,
     * including null, counts as MIDROLL.
     */
    public OfflineAd.AdType getType()
    {
        if (Objects.equals(timePositionClass, "preroll"))
        {
            return OfflineAd.AdType.PREROLL;
        }
        else if (Objects.equals(timePositionClass, "postroll"))
        {
            return OfflineAd.AdType.POSTROLL;
        }
        else
        {
            return OfflineAd.AdType.MIDROLL;
        }
    }


}
