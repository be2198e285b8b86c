/*
 * Turns epoch-millisecond timestamps into display and request strings, all in Brussels time with
 * Dutch (Belgium) names except the UTC ISO form. Each pattern lives in a per-thread
 * SimpleDateFormat, because one instance must not be shared between threads; each thread creates
 * its own on its first get. The broadcast-day bounds snap a date to 05:00 Brussels time and pass
 * it to the UTC formatter. The relative-day methods compare a calendar with server time through
 * CalendarUtils, shift it a day before 05:00, and fall back to a formatted date when it is not
 * today, yesterday or tomorrow.
 */
package mobi.zennotix.android.medialaan.stievie.date;

import android.content.Context;
import android.text.format.DateUtils;

import be.stievie.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import mobi.zennotix.android.common.utils.StringUtils;

public final class DateFormatter {

    /**
     * Weekday and month names in every display pattern come from this locale, so they are Dutch
     * and start lowercase.
     */
    private static final Locale LOCALE_NL_BE = new Locale("nl", "BE");

    /**
     * Every display format sets the Brussels zone, so the output follows Brussels wall time
     * whatever the device zone is; dd and MM pad single digits with a leading zero.
     */
    private static final ThreadLocal<SimpleDateFormat> dayFormatCache = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", LOCALE_NL_BE);
            format.setTimeZone(TimeUtils.BRUSSELS_ZONE);
            return format;
        }
    };

    private static final ThreadLocal<SimpleDateFormat> isoDateFormatCache = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", LOCALE_NL_BE);
            format.setTimeZone(TimeUtils.BRUSSELS_ZONE);
            return format;
        }
    };

    private static final ThreadLocal<SimpleDateFormat> shortDateFormatCache = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            // EE and MMM give abbreviated weekday and month names, while EEEE and MMMM in the
            // patterns below give the full names.
            SimpleDateFormat format = new SimpleDateFormat("EE dd MMM", LOCALE_NL_BE);
            format.setTimeZone(TimeUtils.BRUSSELS_ZONE);
            return format;
        }
    };

    private static final ThreadLocal<SimpleDateFormat> fullDateFormatCache = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            SimpleDateFormat format = new SimpleDateFormat("EEEE dd MMMM", LOCALE_NL_BE);
            format.setTimeZone(TimeUtils.BRUSSELS_ZONE);
            return format;
        }
    };

    private static final ThreadLocal<SimpleDateFormat> longDateFormatCache = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            // This differs from the full format only in d versus dd, so the day of month has no
            // leading zero here.
            SimpleDateFormat format = new SimpleDateFormat("EEEE d MMMM", LOCALE_NL_BE);
            format.setTimeZone(TimeUtils.BRUSSELS_ZONE);
            return format;
        }
    };

    private static final ThreadLocal<SimpleDateFormat> weekdayFormatCache = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            SimpleDateFormat format = new SimpleDateFormat("EEEE", LOCALE_NL_BE);
            format.setTimeZone(TimeUtils.BRUSSELS_ZONE);
            return format;
        }
    };

    private static final ThreadLocal<SimpleDateFormat> timeFormatCache = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            // H is the 24-hour clock without padding, so nine minutes past eight prints as 8:09
            // and twenty past three in the afternoon as 15:20.
            SimpleDateFormat format = new SimpleDateFormat("H:mm", LOCALE_NL_BE);
            format.setTimeZone(TimeUtils.BRUSSELS_ZONE);
            return format;
        }
    };

    private static final ThreadLocal<SimpleDateFormat> utcIsoFormatCache = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            // Locale.US keeps the digits ASCII; the Z is a quoted literal, not an offset, so the
            // string is right only because the next line sets the UTC zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format;
        }
    };

    public static String formatDayDate(long date) {
        return dayFormatCache.get().format(date);
    }

    public static String formatIsoDate(long date) {
        return isoDateFormatCache.get().format(date);
    }

    /**
     * A broadcast day runs from 05:00 to 05:00 Brussels time, as the guide counts its days, and is
     * sent as UTC: in winter, 05:00 becomes 04:00:00.000Z. A time before 05:00 maps to 05:00 of
     * the same date, which is later than the input.
     */
    public static String formatBroadcastDayStart(long date) {
        // The calendar is in the Brussels zone, so setting the hour to 5 means 05:00 Brussels
        // local time; set does not change the date, so an input at 02:00 stays on its own date.
        Calendar cal = Calendar.getInstance(TimeUtils.BRUSSELS_ZONE);
        cal.setTimeInMillis(date);
        cal.set(Calendar.HOUR_OF_DAY, 5);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return formatUtcIso(cal.getTimeInMillis());
    }

    /**
     * Gives the exclusive end of the broadcast day that formatBroadcastDayStart opens: 05:00
     * Brussels time on the following date, sent as UTC.
     */
    public static String formatBroadcastDayEnd(long date) {
        Calendar cal = Calendar.getInstance(TimeUtils.BRUSSELS_ZONE);
        cal.setTimeInMillis(date);
        cal.set(Calendar.HOUR_OF_DAY, 5);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // The day is added after the time is fixed, so the result stays at 05:00 local time even
        // when a clock change makes that day 23 or 25 hours long.
        cal.add(Calendar.DATE, 1);
        return formatUtcIso(cal.getTimeInMillis());
    }

    private static String formatUtcIso(long date) {
        return utcIsoFormatCache.get().format(date);
    }

    public static String formatShortDate(long date) {
        String dateString = "";
        // Zero or negative timestamps give an empty string, so a 0 from IsoDateParser.parseIso
        // after a failed parse shows nothing.
        if (date > 0) {
            try {
                dateString = shortDateFormatCache.get().format(date);
                if (dateString.length() > 0) {
                    // Only the first character is uppercased, with the default locale, so a Dutch
                    // abbreviation such as ma becomes Ma.
                    dateString = dateString.substring(0,1).toUpperCase() + dateString.substring(1);
                }
            } catch (IllegalArgumentException ignore) {
            }
        }
        return dateString;
    }

    public static String formatLongDate(long date) {
        String dateString = "";
        if (date > 0) {
            try {
                // Full-name variant of formatShortDate, with the same rule that non-positive input
                // gives an empty string and the same capitalising of the first character.
                dateString = fullDateFormatCache.get().format(date);
                if (dateString.length() > 0) {
                    dateString = dateString.substring(0,1).toUpperCase() + dateString.substring(1);
                }
            } catch (IllegalArgumentException ignore) {
            }
        }
        return dateString;
    }

    public static String formatWeekday(long date) {
        return timeFormatCache.get().format(date);
    }

    /**
     * Returns the today, yesterday or tomorrow string resource when the shifted calendar matches
     * one of those broadcast days, and otherwise the capitalised short date; a null context or
     * calendar is caught and gives an empty string.
     */
    public static String formatRelativeDay(Context context, Calendar calendar) {
        String formattedDay = "";
        try {
            long adjustedToday;
            // The check uses the current time, not the calendar. At 02:00, a calendar on the
            // previous date plus one day lands on today and is labelled today.
            if (CalendarUtils.isEarlyMorning()) {
                // before 5AM we can still be 'yesterday' according to the 5AM cutoff
                adjustedToday = calendar.getTimeInMillis() + DateUtils.DAY_IN_MILLIS;
            } else {
                adjustedToday = calendar.getTimeInMillis();
            }
            // Each check compares the Brussels year, month and day of the shifted time with server
            // now plus the offset; today is tested first, so a match there wins.
            if (CalendarUtils.isOnDayOffset(adjustedToday, 0)) {
                formattedDay = context.getString(R.string.today);
            } else if (CalendarUtils.isOnDayOffset(adjustedToday, -1)) {
                formattedDay = context.getString(R.string.yesterday);
            } else if (CalendarUtils.isOnDayOffset(adjustedToday, 1)) {
                formattedDay = context.getString(R.string.tomorrow);
            } else {
                // The fallback formats the calendar's own time, not the shifted value, so the date
                // shown is the calendar's actual date.
                formattedDay = shortDateFormatCache.get().format(calendar.getTimeInMillis());
                if (formattedDay.length() > 0) {
                    formattedDay = formattedDay.substring(0,1).toUpperCase() + formattedDay.substring(1);
                }
            }
        } catch (NullPointerException e) {
            // A null context or calendar throws inside the try and ends up here, so callers get an
            // empty label instead of a crash.
            formattedDay = "";
        }
        return formattedDay;
    }

    public static String formatRelativeDayLocalized(Context context, Calendar calendar) {
        String formattedDay = "";
        try {
            // The resource is read first, so a null context fails before any other work and the
            // method returns an empty string.
            final boolean isTablet = context.getResources().getBoolean(R.bool.tablet_layout);
            long adjustedToday;
            if (CalendarUtils.isEarlyMorning()) {
                // before 5AM we can still be 'yesterday' according to the 5AM cutoff
                adjustedToday = calendar.getTimeInMillis() + DateUtils.DAY_IN_MILLIS;
            } else {
                adjustedToday = calendar.getTimeInMillis();
            }

            if (CalendarUtils.isOnDayOffset(adjustedToday, 0)) {
                formattedDay = context.getString(R.string.today);
            } else if (CalendarUtils.isOnDayOffset(adjustedToday, -1)) {
                formattedDay = context.getString(R.string.yesterday);
            } else if (CalendarUtils.isOnDayOffset(adjustedToday, 1)) {
                formattedDay = context.getString(R.string.tomorrow);
            } else {
                // Outside the three named days, tablets show only the weekday name and phones show
                // the weekday, unpadded day and full month.
                formattedDay = isTablet ? weekdayFormatCache.get().format(calendar.getTime()) :
                        longDateFormatCache.get().format(calendar.getTime());
            }
            if (isTablet) {
                // On tablets the whole label is uppercased, the today, yesterday and tomorrow
                // strings included; phones pass it to StringUtils.capitalize with the device's
                // default locale.
                formattedDay = formattedDay.toUpperCase();
            } else {
                formattedDay = StringUtils.capitalize(formattedDay, Locale.getDefault());
            }
        } catch (NullPointerException e) {
            formattedDay = "";
        }
        return formattedDay;
    }

}
