package mobi.zennotix.android.medialaan.stievie.date;

import java.util.Calendar;
import java.util.TimeZone;

import mobi.zennotix.android.medialaan.stievie.ui.time.NetworkTime;

public final class TimeUtils {

    public static final TimeZone BRUSSELS_ZONE = TimeZone.getTimeZone("Europe/Brussels");

    public static int progressPercent(long startDate, long endDate) {
        long now = TimeUtils.serverTimeMillis();
        long totalDuration = endDate - startDate;
        long trackDuration = now - startDate;

        // Before the start, after the end, or over a zero-length span, the result is 0%. Example:
        // start 0, end 200, now 50 gives 25; now equal to end gives 100.
        if (trackDuration <= 0 || trackDuration > totalDuration) {
            // defensive - don't divide by zero, don't divide by negative
            // outside the range, report 0%
            trackDuration = 0;
            totalDuration = 1;
        }

        return (int) (((double) trackDuration / totalDuration)*100);
    }

    /**
     * Get the current server time in UTC milliseconds
     */
    public static long serverTimeMillis() {
        // The device clock is shifted by the offset held in NetworkTime.
        return System.currentTimeMillis() + NetworkTime.getInstance().offset;
    }

    /**
     * Get the current server time in UTC seconds
     */
    public static long serverTimeSeconds() {
        return (System.currentTimeMillis() + NetworkTime.getInstance().offset) / 1000;
    }

    /**
     * The broadcast day runs from 05:00 to 05:00 Brussels time (DateFormatter), so before 05:00
     * the day that holds now began yesterday. Set at its noon, as the guide asks for its days.
     */
    public static Calendar broadcastDayCalendar() {
        Calendar cal = brusselsCalendar();
        if (cal.get(Calendar.HOUR_OF_DAY) < 5) {
            cal.add(Calendar.DATE, -1);
        }
        cal.set(Calendar.HOUR_OF_DAY, 12);
        return cal;
    }

    public static Calendar brusselsCalendar() {
        // A Brussels-zone calendar set to server time, not to the raw device clock.
        Calendar cal = Calendar.getInstance(BRUSSELS_ZONE);
        cal.setTimeInMillis(serverTimeMillis());
        return cal;
    }

}
