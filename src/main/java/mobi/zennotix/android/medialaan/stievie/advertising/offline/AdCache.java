/*
 * Holds offline ads per break position, together with a price per position.
 */
package mobi.zennotix.android.medialaan.stievie.advertising.offline;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.database.offline_ads.models.OfflineAd;

public final class AdCache {

    public final Map<Double, List<OfflineAd>> adsByPosition = new HashMap<>();

    public final Map<Double, Double> priceByPosition = new HashMap<>();

    /**
     * Takes the first ad queued at exactly this position out of its list, so each ad is handed out
     * once; returns null when none remain.
     */
    public OfflineAd popAd(double position) {
        List<OfflineAd> ads = adsByPosition.get(position);
        if (!CollectionUtils.isEmpty(ads)) {
            return ads.remove(0);
        } else {
            return null;
        }
    }

}
