/*
 * Holds one ad entry from the ads response as mapped by Gson, with nullable boxed flags and a list
 * of creatives. Only the first creative is read when deriving a playable URL and a duration, and
 * AdsResult uses both to build offline ad records.
 */
package mobi.zennotix.android.medialaan.stievie.api.ads.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;

public class Ad
{

    @SerializedName(value = "adId")
    private String adId;
    @SerializedName(value = "noPreload")
    private Boolean noPreload;
    @SerializedName(value = "noLoad")
    private Boolean noLoad;
    @SerializedName(value = "adUnit")
    private String adUnit;
    @SerializedName(value = "isWrapper")
    private Boolean isWrapper;
    @SerializedName(value = "required")
    private Boolean required;
    @SerializedName(value = "creatives")
    private List<Creative> creatives;


    public String getAdId()
    {
        return adId;
    }


    public Boolean getNoPreload()
    {
        return noPreload;
    }


    public Boolean getNoLoad()
    {
        return noLoad;
    }


    public String getAdUnit()
    {
        return adUnit;
    }


    public Boolean getIsWrapper()
    {
        return isWrapper;
    }


    public Boolean getRequired()
    {
        return required;
    }


    public List<Creative> getCreatives()
    {
        return creatives;
    }


    /**
     * Follows creatives[0], then its creativeRenditions[0], then that rendition's asset, and
     * returns the asset URL. A null or empty list, or a null at any step, yields null, so callers
     * must handle a missing URL.
     */
    public String getUrl()
    {
        if (!(null == creatives || CollectionUtils.isEmpty(creatives)))
        {
            Creative creative = creatives.get(0);

            if (creative != null && creative.getCreativeRenditions() != null && !CollectionUtils.isEmpty(creative.getCreativeRenditions()))
            {
                CreativeRendition creativeRendition = creative.getCreativeRenditions().get(0);

                if (creativeRendition != null && creativeRendition.getAsset() != null)
                {
                    return creativeRendition.getAsset().getUrl();
                }
            }
        }

        return null;
    }


    /**
     * Parses the first creative's duration string, so "15.5" gives 15.5. An empty list or a null
     * first creative gives 0, while a null or non-numeric duration throws from Double.parseDouble.
     */
    public double getDuration()
    {
        if (!CollectionUtils.isEmpty(creatives))
        {
            final Creative creative = creatives.get(0);

            if (creative != null)
            {
                return Double.parseDouble(creative.getDuration());
            }
        }

        return 0;
    }
}
