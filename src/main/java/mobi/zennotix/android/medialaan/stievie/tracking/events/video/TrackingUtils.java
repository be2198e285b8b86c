package mobi.zennotix.android.medialaan.stievie.tracking.events.video;

import android.content.Context;

import mobi.zennotix.android.medialaan.stievie.analytics.FirebaseAnalyticsHelper;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;

/**
 * Video tracking for screens outside the detail pages; the report is the one
 * FirebaseAnalyticsHelper sends.
 */
public final class TrackingUtils {

    private TrackingUtils() {
    }

    public static void trackVideoOpened(Context context, String source, VideoObject video) {
        FirebaseAnalyticsHelper.trackVideoOpened(context, source, video);
    }
}
