package mobi.zennotix.android.medialaan.stievie.subscription;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;
import mobi.zennotix.android.medialaan.stievie.date.TimeUtils;

public final class SubscriptionDates {

    /**
     * True only strictly after 1 September 2020, 00:00:00 in the device's default time zone. At
     * the exact cutoff it returns false.
     */
    public static boolean isAfterSeptember2020() {
        return getCurrentTime().after(getSeptember2020());
    }

    public static boolean isAfterJanuary2020() {
        return getCurrentTime().after(getJanuary2020());
    }

    public static boolean isAfterSeptember2020Check() {
        return getCurrentTime().after(getSeptember2020());
    }

    /**
     * A null user counts as not premium.
     */
    public static boolean isPremiumUser(GigyaUser user) {
        return user != null && user.hasPremiumSubscription();
    }

    /**
     * Truncates toward zero: 36 hours gives 1 day. If date2 is before date1, the result is
     * negative.
     */
    public static long daysBetween(long date1, long date2) {
        return TimeUnit.MILLISECONDS.toDays(date2 - date1);
    }

    /**
     * Uses TimeUtils.serverTimeMillis rather than System.currentTimeMillis, so every date check
     * above compares against that value.
     */
    public static Calendar getCurrentTime() {
        long serverNow = TimeUtils.serverTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(serverNow);
        return calendar;
    }

    /**
     * The cutoff is midnight in the device's default time zone, so the instant shifts with the
     * zone.
     */
    public static Calendar getJanuary2020() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2020, Calendar.JANUARY, 1, 0, 0, 0); // Year 2020, January (January = 0 because January is the first month in the year), the first of January at midnight
        return calendar;
    }

    public static Calendar getSeptember2020() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2020, Calendar.SEPTEMBER, 1, 0, 0, 0); // Year 2020, September (September = 8 because January is the first month in the year), the first of September at midnight
        return calendar;
    }
}
