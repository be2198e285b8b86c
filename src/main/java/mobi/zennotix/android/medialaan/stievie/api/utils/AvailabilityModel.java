/*
 * Decides whether a video item can be played and builds the label shown for it. getAvailability
 * picks the rule. A VideoItem is judged by its publication end. Any other item uses
 * calculateBlackoutEndDate, which adds the blackout duration to the broadcast end or, with no
 * enabled blackout, adds seven days. The item's status then picks both the availability check and
 * either formatNotYetAired or formatEndData for the label. Without a Context the flag is still
 * computed, but the labels come back empty.
 */
package mobi.zennotix.android.medialaan.stievie.api.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import androidx.core.util.Pair;

import be.stievie.R;

import java.util.Calendar;

import mobi.zennotix.android.medialaan.stievie.api.epg.models.Blackout;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.Status;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.BlackoutObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.models.VideoItem;
import mobi.zennotix.android.medialaan.stievie.date.CalendarUtils;
import mobi.zennotix.android.medialaan.stievie.date.DateFormatter;
import mobi.zennotix.android.medialaan.stievie.date.TimeUtils;

public final class AvailabilityModel {
    /**
     * Caps the day count in formatNotYetAired, so a span of ten days is shown as six.
     */
    private static final int MAX_BLACKOUT_DAYS = 6;

    private static final long MILLISECONDS_PER_SECONDS = 1000L;
    private static final long SECONDS_PER_MINUTE = 60L;
    private static final long MINUTES_PER_HOUR = 60L;
    private static final long HOURS_PER_DAY = 24L;

    private AvailabilityModel() {
    }

    /**
     * Passes a null Context, so no resources are read and only the flag is kept.
     */
    public static <T extends VideoObject> boolean getAvailability(T item) {
        return getAvailability(null, item).first;
    }

    /**
     * On the non-VideoItem path the status must not be null, because isAvailable switches on it.
     */
    public static <T extends VideoObject> Pair<Boolean, CharSequence> getAvailability(Context context, T item) {
        if (item instanceof VideoItem) {
            // A VideoItem passes a null broadcast end, so formatEndData skips its end-of-episode
            // branch.
            long lBlackoutEndDate = ((VideoItem) item).getPublicationEnd();
            return new Pair<>(isAvailable(lBlackoutEndDate), formatEndData(context, null, lBlackoutEndDate));
        }

        long lBlackoutEndDate = calculateBlackoutEndDate(item);
        // An end of -1L counts as no known end, and the item is reported as not available.
        if (lBlackoutEndDate != -1L) {
            long broadcastEndDate = item.getBroadcastEndDate();
            Status status = item.getStatus();
            if (status == Status.NOT_YET_AIRED) {
                return new Pair<>(isAvailable(status, lBlackoutEndDate), formatNotYetAired(context, broadcastEndDate, lBlackoutEndDate));
            } else {
                return new Pair<>(isAvailable(status, lBlackoutEndDate), formatEndData(context, broadcastEndDate, lBlackoutEndDate));
            }
        } else {
            String label = "";
            if (context != null) {
                label = context.getString(R.string.availability_not_available);
            }
            return new Pair<>(false, label);
        }
    }

    /**
     * When the blackout end equals the broadcast end and is not in the future, this returns the
     * end-of-episode text with an icon. Otherwise it tests, in order, an end in the future, an end
     * today, an end tomorrow, and any other day. Today and tomorrow fill {time} with the weekday
     * form, and the last case fills {date}.
     */
    public static CharSequence formatEndData(Context context, Long pBroadcastEndDate, long pBlackoutEndDate) {
        if (pBroadcastEndDate != null && pBlackoutEndDate == pBroadcastEndDate && !CalendarUtils.isInFuture(pBlackoutEndDate)) {
            if (context != null) {
                return stringWithExclamationMark(context, R.string.availability_available_until_end_episode);
            } else {
                return "";
            }
        }

        String result = "";
        if (CalendarUtils.isInFuture(pBlackoutEndDate)) {
            //not available
            if (context != null) {
                result = context.getString(R.string.availability_not_available);
            }
        } else if (CalendarUtils.isOnDayOffset(pBlackoutEndDate, 0)) {
            //until today
            if (context != null) {
                String time = DateFormatter.formatWeekday(pBlackoutEndDate);
                result = context.getString(R.string.availability_available_until_today).replace("{time}", time);
            }
        } else if (CalendarUtils.isOnDayOffset(pBlackoutEndDate, 1)) {
            //until tomorrow
            if (context != null) {
                String time = DateFormatter.formatWeekday(pBlackoutEndDate);
                result = context.getString(R.string.availability_available_until_tomorrow).replace("{time}", time);
            }
        } else {
            //until some date
            if (context != null) {
                String date = DateFormatter.formatDayDate(pBlackoutEndDate);
                String format = context.getString(R.string.availability_available_until_date);
                result = format.replace("{date}", date);
            }
        }
        return result;
    }

    /**
     * Shows the gap between broadcast end and blackout end in the largest whole unit. For example,
     * 5,400,000 ms is 90 minutes, which is not under 60, so it is shown as 1 hour. 50 hours gives
     * 2 days, and 200 hours gives 8 days, capped to 6.
     */
    public static CharSequence formatNotYetAired(Context context, long pBroadcastEndDate, long pBlackoutEndDate) {
        if (pBlackoutEndDate == pBroadcastEndDate) {
            if (context != null) {
                return stringWithExclamationMark(context, R.string.availability_available_until_end_episode);
            } else {
                return "";
            }
        }

        if (context == null) {
            return "";
        }

        long totalMinutes = (pBlackoutEndDate - pBroadcastEndDate) / MILLISECONDS_PER_SECONDS / SECONDS_PER_MINUTE;
        if ((int) totalMinutes < MINUTES_PER_HOUR) {
            return context.getResources().getQuantityString(R.plurals.availability_available_for_minutes, (int) totalMinutes, (int) totalMinutes);
        } else {
            long hours = totalMinutes / MINUTES_PER_HOUR;
            if ((int) hours < HOURS_PER_DAY) {
                return context.getResources().getQuantityString(R.plurals.availability_available_for_hours, (int) hours, (int) hours);
            } else {
                int days = Math.min((int) (hours / HOURS_PER_DAY), MAX_BLACKOUT_DAYS);
                return context.getResources().getQuantityString(R.plurals.availability_available_for_days, days, days);
            }
        }
    }

    public static boolean isAvailable(long pBlackoutEndDate) {
        return !CalendarUtils.isInFuture(pBlackoutEndDate);
    }

    /**
     * Aired items follow the time check and live items are always available. Every other status,
     * including NOT_YET_AIRED, is not.
     */
    public static boolean isAvailable(Status pStatus, long pBlackoutEndDate) {
        switch (pStatus) {
            case AIRED:
                return isAvailable(pBlackoutEndDate);

            case LIVE:
                return true;

            default:
                return false;
        }
    }

    /**
     * Uses the server clock, not the device clock, to compare against the end.
     */
    public static <T extends VideoObject & BlackoutObject> boolean isBlackoutExpired(T item) {
        long lBlackoutEndDate = calculateBlackoutEndDate(item);
        long now = TimeUtils.serverTimeMillis();
        return lBlackoutEndDate == -1L || now > lBlackoutEndDate;
    }

    /**
     * The blackout duration is read as seconds. For example, a duration of 3600 gives the
     * broadcast end plus 3,600,000 ms.
     */
    public static <T extends VideoObject> long calculateBlackoutEndDate(T item) {
        long broadcastEndDate = item.getBroadcastEndDate();
        Blackout blackout = (item instanceof BlackoutObject) ? ((BlackoutObject) item).getBlackout() : null;
        // an item has a valid Blackout if the blackout is not null and enabled
        if (blackout != null && blackout.isEnabled()) {
            if (blackout.getDuration() <= 1) {
                // a duration of 1 (or less) ends the blackout at the broadcast end
                return broadcastEndDate;
            }
            // add (duration seconds * milliseconds) to the end date to get end of blackout in millis
            return broadcastEndDate + blackout.getDuration() * MILLISECONDS_PER_SECONDS;
        } else {
            // Adding days on a Brussels calendar keeps the local clock time, so across a
            // daylight-saving change the result differs from adding 7 x 24 hours.
            Calendar calendar = TimeUtils.brusselsCalendar();
            calendar.setTimeInMillis(broadcastEndDate);
            calendar.add(Calendar.DATE, 7);  // end date is 7 days after broadcastEndDate
            return calendar.getTimeInMillis();
        }
    }

    /**
     * Appends four spaces and puts a baseline-aligned image span over the last one, so the icon
     * sits after the text with a three-space gap.
     */
    static CharSequence stringWithExclamationMark(final Context context, int stringId) {
        CharSequence result;
        if (context != null) {
            String stringWithImage = context.getString(stringId) + "    ";
            result = new SpannableString(stringWithImage);
            int position = result.length() - 1;
            ((SpannableString) result).setSpan(new ImageSpan(context, R.drawable.detail_exclamationmark), position, position + 1, ImageSpan.ALIGN_BASELINE);
        } else {
            result = "";
        }
        return result;

    }
}
