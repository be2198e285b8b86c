/*
 * Backs a 13-cell day picker in which each position maps to a day relative to
 * TimeUtils.brusselsCalendar(): six days before at positions 0 to 5, the base day at 6, and six
 * days after at 7 to 12. The chosen day is kept in selectedDate. getItemViewType compares each
 * cell's day with it, so onCreateViewHolder inflates the highlighted layout for the matching cell.
 * A click resolves the cell's day through dateAt, reports it to the listener, stores it as the
 * selection and rebinds every row so the highlight moves. findSelectedPosition maps the selection
 * back to a position.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.date_selector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Calendar;

import mobi.zennotix.android.medialaan.stievie.date.CalendarUtils;
import mobi.zennotix.android.medialaan.stievie.date.DateFormatter;
import mobi.zennotix.android.medialaan.stievie.date.TimeUtils;

public final class SelectDateAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private final LayoutInflater inflater;

    /**
     * Null until setSelectedDate or a click sets it; while it is null, no cell gets the
     * highlighted layout.
     */
    protected Calendar selectedDate;
    /**
     * Without a listener, onClick does nothing, so clicks neither report a day nor change the
     * selection.
     */
    public OnDateSelectedListener listener;

    public static interface OnDateSelectedListener {

        void onDateSelected(int position, Calendar cal);

    }

    public static class DateViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.textview_date)
        TextView textViewDate;

        public DateViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

    public SelectDateAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Null is ignored and the previous selection stays; any other value triggers a full rebind so
     * each cell's view type is recomputed.
     */
    public final void setSelectedDate(Calendar selectedDate) {
        if (selectedDate != null) {
            this.selectedDate = selectedDate;
            notifyDataSetChanged();
        }
    }

    public final Calendar getSelectedDate() {
        return selectedDate;
    }

    @Override
    public final int getItemViewType(int position) {
        final Calendar date = dateAt(position);
        // Compares year, month and day only, so the hour that dateAt sets does not matter here;
        // type 1 picks the highlighted layout.
        final boolean isSameDate = selectedDate != null && date != null &&
                selectedDate.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                selectedDate.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                selectedDate.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH);
        return isSameDate ? 1 : 0;
    }

    /**
     * Unlike getItemViewType, this also compares the hour, so the selection must carry the hour
     * dateAt gives that day (12 or 21) to match, as a day stored by onClick does. Without a match,
     * or with no selection, it returns 6, the base-day cell.
     */
    public final int findSelectedPosition() {
        for (int i = 0; i < getItemCount(); i++) {
            final Calendar date = dateAt(i);
            final boolean isSameDate = selectedDate != null && date != null &&
                    selectedDate.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                    selectedDate.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                    selectedDate.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH) &&
                    selectedDate.get(Calendar.HOUR_OF_DAY) == date.get(Calendar.HOUR_OF_DAY);
            if (isSameDate) {
                return i;
            }
        }
        return 6;
    }

    /**
     * Example: position 2 gives offset 4, so four days back; position 9 gives offset 3, so three
     * days ahead; position 6 leaves the day untouched.
     */
    private static Calendar dateAt(int position) {
        final Calendar cal = TimeUtils.brusselsCalendar();

        if (position >= 0 && position < 6) {
            //d-6..d-1
            final int offset = 6 - position;
            cal.add(Calendar.DAY_OF_MONTH, -offset);
        } else if (position > 6) {
            //d+1..d+6
            final int offset = position - 6;
            cal.add(Calendar.DAY_OF_MONTH, offset);
        }

        // The hour becomes 12 when CalendarUtils.isOnDayOffset reports offset 0, and 21 otherwise;
        // minutes and seconds keep whatever the base calendar held.
        if (CalendarUtils.isOnDayOffset(cal.getTimeInMillis(), 0)) {
            cal.set(Calendar.HOUR_OF_DAY, 12);
        } else {
            cal.set(Calendar.HOUR_OF_DAY, 21);
        }

        return cal;
    }

    @Override
    public final void onClick(View v) {
        if (listener != null) {
            // Assumes the clicked row's direct parent is the RecyclerView.
            final RecyclerView recyclerView = (RecyclerView) v.getParent();
            final int position = recyclerView.getChildLayoutPosition(v);
            if (position != RecyclerView.NO_POSITION) {
                final Calendar date = dateAt(position);
                // The listener gets a separate default-zone Calendar for the same instant, so it
                // cannot alter the stored selection; it is called before selectedDate changes.
                final Calendar time = Calendar.getInstance();
                time.setTimeInMillis(date.getTimeInMillis());
                listener.onDateSelected(position, time);
                selectedDate = date;
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.griditem_epg_select_date, parent, false);
                break;
            case 1:
                view = inflater.inflate(R.layout.griditem_epg_select_date_selected, parent, false);
                break;
            default:
                view = inflater.inflate(R.layout.griditem_epg_select_date, parent, false);
                break;
        }
        view.setOnClickListener(this);
        return new DateViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DateViewHolder dateViewHolder = (DateViewHolder) holder;
        final Calendar date = dateAt(position);
        final String text = DateFormatter.formatRelativeDayLocalized(dateViewHolder.itemView.getContext(), date);
        getItemViewType(position);
        dateViewHolder.textViewDate.setText(text);
    }

    @Override
    public final int getItemCount() {
        // Must stay 13 to match the position ranges in dateAt and the fallback position 6 in
        // findSelectedPosition.
        return 13;
    }
}
