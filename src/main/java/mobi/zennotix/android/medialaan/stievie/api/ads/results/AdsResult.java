/*
 * Turns a parsed ads response into OfflineAd records for one piece of content. Ads from the ads
 * list are converted first. The ad slots under the site section are then walked to copy each
 * slot's type and cue point onto the records whose id that slot selected. The version field is
 * mapped but never read in this class.
 */
package mobi.zennotix.android.medialaan.stievie.api.ads.results;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.api.ads.models.Ad;
import mobi.zennotix.android.medialaan.stievie.api.ads.models.AdSlot;
import mobi.zennotix.android.medialaan.stievie.api.ads.models.AdsList;
import mobi.zennotix.android.medialaan.stievie.api.ads.models.SelectedAd;
import mobi.zennotix.android.medialaan.stievie.api.ads.models.SiteSection;
import mobi.zennotix.android.medialaan.stievie.database.offline_ads.models.OfflineAd;

public class AdsResult
{

    @SerializedName(value = "ads")
    private AdsList adsList;
    @SerializedName(value = "siteSection")
    private SiteSection siteSection;
    @SerializedName(value = "version")
    private String version;


    /**
     * Returns an empty list, never null, when the ads list is missing or empty.
     */
    public List<OfflineAd> getOfflineAds(String contentId)
    {
        final List<OfflineAd> offlineAds = new ArrayList<>();

        if (null == adsList || CollectionUtils.isEmpty(adsList.getAds()))
        {
            return offlineAds;
        }

        for (Ad ad : adsList.getAds())
        {
            // Ads without creatives, or whose first rendition yields no URL, are dropped, so they
            // can never receive a cue point below.
            if (ad == null || ad.getCreatives() == null || TextUtils.isEmpty(ad.getUrl()))
            {
                continue;
            }

            String url = ad.getUrl();

            offlineAds.add(new OfflineAd(ad.getAdId(), contentId, url, ad.getDuration()));
        }

        // Match cue points with ads
        if (siteSection != null
                && siteSection.getVideoPlayer() != null
                && siteSection.getVideoPlayer().getVideoAsset() != null
                && siteSection.getVideoPlayer().getVideoAsset().getAdSlots() != null
                && !CollectionUtils.isEmpty(siteSection.getVideoPlayer().getVideoAsset().getAdSlots()))
        {
            for (AdSlot adSlot :this.siteSection.getVideoPlayer().getVideoAsset().getAdSlots())
            {
                // A slot with timePositionClass "midroll" and timePosition "30" sets MIDROLL and
                // cue point 30 on each selected ad that is found. Ads that no slot selects keep
                // whatever the OfflineAd constructor set.
                for (SelectedAd selectedAd : adSlot.getSelectedAds())
                {
                    OfflineAd offlineAd = getOfflineAdByAdId(offlineAds, selectedAd.getAdId());
                    if (offlineAd != null)
                    {
                        offlineAd.type = adSlot.getType();
                        offlineAd.cuePoint = adSlot.getTimePosition();
                    }
                }
            }
        }

        return offlineAds;
    }

    /**
     * Linear search returning the first record with an equal id, so with duplicate ids only the
     * first record gets slot data; returns null when none matches.
     */
    private static OfflineAd getOfflineAdByAdId(List<OfflineAd> list, String adId)
    {
        for (final OfflineAd ad : list)
        {
            if (ad.adId.equals(adId))
            {
                return ad;
            }
        }

        return null;
    }

}
