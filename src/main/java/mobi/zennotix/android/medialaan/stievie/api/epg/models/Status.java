/*
 * Lists three broadcast states and provides get, which classifies a VideoObject by passing its
 * start and end dates to CalendarUtils.isInPast.
 */
package mobi.zennotix.android.medialaan.stievie.api.epg.models;

import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.date.CalendarUtils;

public enum Status {
    LIVE,
    AIRED,
    NOT_YET_AIRED;

    public static Status get(VideoObject videoObject) {
        // The end date is checked first, so a past end gives AIRED; otherwise a start that is not
        // yet past gives NOT_YET_AIRED, and a past start with a future end gives LIVE.
        if (CalendarUtils.isInPast(videoObject.getBroadcastEndDate())) {
            return AIRED;
        } else if (!CalendarUtils.isInPast(videoObject.getBroadcastDate())) {
            return NOT_YET_AIRED;
        }

        return LIVE;
    }
}
