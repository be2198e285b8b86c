package mobi.zennotix.android.medialaan.stievie.date;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Provides utility methods on dates e.g. for checking if a date is in the future, or a date is today
 */
public final class CalendarUtils {

    public static boolean isInFuture(long timestampMillis) {
        return timestampMillis < TimeUtils.serverTimeMillis();
    }

    public static boolean isInPast(long timestampMillis) {
        return timestampMillis < TimeUtils.serverTimeMillis();
    }

    public static boolean isEarlyMorning() {
        // True from 00:00 to 04:59 Brussels time, measured on server time.
        return TimeUtils.brusselsCalendar().get(Calendar.HOUR_OF_DAY) < 5;
    }

    /**
     * Both ends are moved to noon, so the time of day is ignored. For example, 23:00 Monday to
     * 01:00 Tuesday gives 1 day. The result is negative when the end comes before the start.
     */
    public static long daysBetween(Calendar startDate, Calendar endDate, TimeUnit unit) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(startDate.getTimeInMillis());
        date.set(Calendar.HOUR_OF_DAY, 12);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);

        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(endDate.getTimeInMillis());
        end.set(Calendar.HOUR_OF_DAY, 12);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);

        long diffMillis = end.getTimeInMillis() - date.getTimeInMillis();
        return unit.convert(diffMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Check if the given timestamp's date is on next, current, or previous day corresponding to given offset
     *
     * @param date            Timestamp of date
     * @param dayOffset       Input day offset
     * @return                True if given timestamp date matches given offset date
     */
    public static boolean isOnDayOffset(long date, int dayOffset) {
        final Calendar dateCal = TimeUtils.brusselsCalendar();
        dateCal.setTimeInMillis(date);

        // The fields are read before dateCal is reused for the current time.
        final int month = dateCal.get(Calendar.MONTH);
        final int year = dateCal.get(Calendar.YEAR);
        final int day = dateCal.get(Calendar.DAY_OF_MONTH);

        dateCal.setTimeInMillis(TimeUtils.serverTimeMillis());
        dateCal.add(Calendar.DATE, dayOffset);

        // The match is on the Brussels calendar date. An offset of -1 matches any time on
        // yesterday's date.
        return (year == dateCal.get(Calendar.YEAR) &&
                month == dateCal.get(Calendar.MONTH) &&
                day == dateCal.get(Calendar.DAY_OF_MONTH));
    }

}
