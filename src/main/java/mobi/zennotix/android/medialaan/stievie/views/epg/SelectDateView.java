/*
 * Base view for picking an EPG date: it inflates a layout holding a RecyclerView, asks the
 * subclass for a layout manager and an adapter, and registers itself as the adapter's selection
 * listener. Selections from the adapter flow through onDateSelected, which hands the outside
 * listener a copy of the chosen calendar. A one-shot layout listener centres the selected date
 * once the list first gets a nonzero width, and the tablet_layout resource picks between spacing
 * and divider decorations.
 */
package mobi.zennotix.android.medialaan.stievie.views.epg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Calendar;

import mobi.zennotix.android.medialaan.stievie.adapters.date_selector.SelectDateAdapter;
import mobi.zennotix.android.medialaan.stievie.date.TimeUtils;
import mobi.zennotix.android.medialaan.stievie.views.recyclerview.decoration.DividerBuilder;
import mobi.zennotix.android.medialaan.stievie.views.recyclerview.decoration.SpacingItemDecoration;

/**
 * Selector for the EPG date.
 */

public abstract class SelectDateView extends RelativeLayout implements SelectDateAdapter.OnDateSelectedListener {

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            LinearLayoutManager layoutManager = SelectDateView.this.layoutManager;
            SelectDateAdapter adapter = SelectDateView.this.adapter;

            // Only a change of the right edge counts, and right > 0 waits until the list has a
            // real width.
            if (oldRight != right) {
                // We want to have the current day in the middle of the screen
                if (right > 0) {
                    int position = adapter.findSelectedPosition();
                    View selectedView = layoutManager.findViewByPosition(position);
                    // The offset puts the selected item's centre at the list's centre: a
                    // 1000-pixel-wide list with a 200-pixel item gives 500 - 100 = 400. If that
                    // item has no view yet, x is the full half width, 500.
                    int x = (right - left) / 2 - (selectedView != null ? selectedView.getWidth() / 2 : 0);
                    // Delegate to the view after it was laid out.
                    SelectDateView.this.post(() -> scrollToOffset(layoutManager, position, x));
                    // Removing the listener makes the centring happen once, so later resizes no
                    // longer move the list.
                    view.removeOnLayoutChangeListener(this);
                }
            }
        }

        private static void scrollToOffset(LinearLayoutManager manager, int position, int offset) {
            manager.scrollToPositionWithOffset(position, offset);
        }
    };

    protected final LinearLayoutManager layoutManager;

    protected final SelectDateAdapter adapter;

    private OnDateSelectedListener dateSelectedListener;

    public SelectDateView(Context context) {
        this(context, null);
    }

    public SelectDateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectDateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_epg_select_date, this, true);
        // ButterKnife.bind looks up the binding for the runtime class, so a subclass's own bound
        // fields are filled here too, before the subclass constructor body runs.
        ButterKnife.bind(this);

        // createLayoutManager and createAdapter run inside this constructor, so subclass overrides
        // must not rely on the subclass's own field initialisers, which have not run yet.
        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnLayoutChangeListener(layoutChangeListener);

        adapter = createAdapter(context);
        adapter.listener = this;
        recyclerView.setAdapter(adapter);

        if (getContext().getResources().getBoolean(R.bool.tablet_layout)) {
            recyclerView.addItemDecoration(new SpacingItemDecoration(getContext()));
        } else {
            recyclerView.addItemDecoration(new DividerBuilder(getContext())
                    .marginRes(R.dimen.epg_date_selector_divider_margin)
                    .paddingRes(R.dimen.padding_xxlarge)
                    .build());
        }

        // Initial event
        onDateSelected(6, adapter.getSelectedDate());
    }

    protected abstract LinearLayoutManager createLayoutManager();

    protected abstract SelectDateAdapter createAdapter(Context context);

    public void setSelectedDate(Calendar calendar) {
        adapter.setSelectedDate(calendar);
    }

    /**
     * One listener is held at a time; a later call replaces it and null detaches it.
     */
    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.dateSelectedListener = listener;
    }

    // Section: SelectDateAdapter.OnDateSelectedListener

    @Override
    public void onDateSelected(int position, Calendar calendar) {
        // During construction dateSelectedListener is still null, so the constructor's initial
        // event does nothing here and only has effect through a subclass override.
        if (dateSelectedListener != null) {
            // Copy the calendar because Calendar objects are not immutable.
            Calendar brusselsCalendar = TimeUtils.brusselsCalendar();
            // Only the instant is taken from the adapter's calendar; the zone and other settings
            // of the new calendar stay as TimeUtils.brusselsCalendar returned them.
            brusselsCalendar.setTimeInMillis(calendar.getTimeInMillis());
            dateSelectedListener.onDateSelected(this, brusselsCalendar);
        }
    }

    public interface OnDateSelectedListener {
        void onDateSelected(SelectDateView view, Calendar calendar);
    }
}
