/*
 * Turns a channel's broadcast list into RecyclerView rows. Each row is an EpgTileView that gets
 * the shared tile listener when its holder is created and its EpgBroadcast in bindItem; list
 * handling comes from DiffListAdapter. The nested filters are IndexPredicate tests over (index,
 * size, item), each casting the item to EpgBroadcast. They test live status, whether the broadcast
 * has already started, late-night placement, and whether it contains a given instant.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.epg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Calendar;

import mobi.zennotix.android.medialaan.stievie.adapters.list.DiffListAdapter;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.Status;
import mobi.zennotix.android.medialaan.stievie.date.CalendarUtils;
import mobi.zennotix.android.medialaan.stievie.date.IsoDateParser;
import mobi.zennotix.android.medialaan.stievie.ui.search.IndexPredicate;
import mobi.zennotix.android.medialaan.stievie.views.epg.EpgTileView;

public final class ChannelAdapter extends DiffListAdapter {

    public static class ChannelViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.epgtileview)
        EpgTileView epgTileView;

        public ChannelViewHolder(EpgTileView.EpgTileListener listener, View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The listener is set once per holder, so a recycled tile keeps it across rebinds.
            epgTileView.setListener(listener);
        }

    }

    public static final class LiveFilter implements IndexPredicate {

        @Override
        public final boolean matches(int index, int size, Object item) {
            return ((EpgBroadcast) item).getStatus() == Status.LIVE;
        }

    }

    public static final class FutureBroadcastFilter implements IndexPredicate {

        @Override
        public final boolean matches(int index, int size, Object item) {
            final EpgBroadcast broadcast = (EpgBroadcast) item;
            // The last item always matches; any other broadcast matches when
            // CalendarUtils.isInFuture is false for its parsed start time.
            return index == size - 1 || !CalendarUtils.isInFuture(IsoDateParser.parseIso(broadcast.getStartTime()));
        }

    }

    public static final class LateNightFilter implements IndexPredicate {

        @Override
        public final boolean matches(int index, int size, Object item) {
            final EpgBroadcast broadcast = (EpgBroadcast) item;
            // As in FutureBroadcastFilter, the last item matches unconditionally.
            final boolean isLastItem = index == size - 1;
            boolean startsAtOrBefore21 = false;

            boolean endsAfter21 = false;
            final String startDateTime = broadcast.getStartTime();
            final String endDateTime = broadcast.getStopTime();
            // Without both a start and a stop time, the broadcast cannot count as spanning 21:00
            // and falls through to the later check.
            if (startDateTime != null && endDateTime != null) {
                // Hours, minutes and seconds are read in the device's default time zone from the
                // parsed instants.
                final Calendar start = Calendar.getInstance();
                start.setTimeInMillis(IsoDateParser.parseIso(startDateTime));
                final Calendar end = Calendar.getInstance();
                end.setTimeInMillis(IsoDateParser.parseIso(endDateTime));
                final int startHour = start.get(Calendar.HOUR_OF_DAY);
                final int startMinutes = start.get(Calendar.MINUTE);
                final int startSeconds = start.get(Calendar.SECOND);
                final int endHour = end.get(Calendar.HOUR_OF_DAY);
                final int endMinutes = end.get(Calendar.MINUTE);
                final int endSeconds = end.get(Calendar.SECOND);
                // The broadcast must start at or before 21:00:00 and end strictly after it.
                // Examples: 20:30 to 22:00 spans, and 21:00:00 to 21:45 spans. A start of 21:00:30
                // does not count, nor does an end of exactly 21:00:00.
                startsAtOrBefore21 = startHour <= 21 && (startHour != 21 || (startMinutes <= 0 && startSeconds <= 0));
                endsAfter21 = endHour >= 21 && (endHour != 21 || endMinutes > 0 || endSeconds > 0);
            }
            final boolean spanningLateNightReplay = startsAtOrBefore21 && endsAfter21;

            boolean lateNightFromPreviousDate = false;
            // Checked only when the last-item and spanning tests failed. A broadcast whose
            // stop-time text begins with its schedule-date text and whose start hour is 21 or
            // later also matches.
            if (!isLastItem && !spanningLateNightReplay) {
                final String endDate = broadcast.getStopTime();
                final String scheduleDate = broadcast.getScheduleDate();
                if (endDate != null && endDate.startsWith(scheduleDate)) {
                    final String startDate = broadcast.getStartTime();
                    if (startDate != null) {
                        final Calendar start = Calendar.getInstance();
                        start.setTimeInMillis(IsoDateParser.parseIso(startDate));
                        lateNightFromPreviousDate = start.get(Calendar.HOUR_OF_DAY) >= 21;
                    }
                }
            }

            return isLastItem || spanningLateNightReplay || lateNightFromPreviousDate;
        }

    }

    public static final class TimeWindowFilter implements IndexPredicate {

        private final long timeMillis;

        /**
         * Instant compared with each broadcast's getBroadcastDate and getBroadcastEndDate values.
         */
        public TimeWindowFilter(long timeMillis) {
            this.timeMillis = timeMillis;
        }

        @Override
        public final boolean matches(int index, int size, Object item) {
            final EpgBroadcast broadcast = (EpgBroadcast) item;
            final long startDate = broadcast.getBroadcastDate();
            final long endDate = broadcast.getBroadcastEndDate();
            // Both bounds are inclusive: with a start of 1000 and an end of 2000, times 1000 and
            // 2000 match but 2001 does not.
            return timeMillis >= startDate && timeMillis <= endDate;
        }

    }

    private final EpgTileView.EpgTileListener listener;
    private LayoutInflater inflater;

    public ChannelAdapter(EpgTileView.EpgTileListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public final void bindItem(RecyclerView.ViewHolder holder, Object item) {
        final ChannelViewHolder channelViewHolder = (ChannelViewHolder) holder;
        final EpgBroadcast broadcast = (EpgBroadcast) item;
        channelViewHolder.epgTileView.setBroadcast(broadcast);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        // Created once from the first parent's context and reused for every later row.
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        final View v = inflater.inflate(R.layout.listitem_epg, parent, false);
        return new ChannelViewHolder(listener, v);
    }
}
