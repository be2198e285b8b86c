/*
 * Maps a time to a slot: any time in hour 21, e.g. 21:30, gives PRIME_TIME, while other hours such
 * as 20:59 or 22:00 give LIVE.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.slot;

import java.util.Calendar;

public enum BroadcastSlot {
    LIVE,
    PRIME_TIME;

    /**
     * Match a broadcast slot by the date
     */
    public static BroadcastSlot findByDate(Calendar calendar) {
        if (calendar.get(Calendar.HOUR_OF_DAY) == 21) {
            return PRIME_TIME;
        }

        return LIVE;
    }
}
