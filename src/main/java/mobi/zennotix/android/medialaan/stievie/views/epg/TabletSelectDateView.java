/*
 * Horizontal date selector that shows the selected date in two side labels when the selected item
 * is scrolled out of full view. Selection events store the position and refresh the label text,
 * and every scroll recomputes which label to show from the first and last completely visible items
 * and the labels' own edges.
 */
package mobi.zennotix.android.medialaan.stievie.views.epg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

import butterknife.BindView;

import java.util.Calendar;

import mobi.zennotix.android.medialaan.stievie.adapters.date_selector.SelectDateAdapter;
import mobi.zennotix.android.medialaan.stievie.date.DateFormatter;

/**
 * Date selector for the EPG, optimized for tablets.
 */

public class TabletSelectDateView extends SelectDateView {

    @BindView(R.id.textview_date_left)
    TextView textViewDateLeft;
    @BindView(R.id.textview_date_right)
    TextView textViewDateRight;

    protected final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Runs on every scroll step, so the labels follow the list while it moves.
            updateArrowVisibility();
        }
    };

    /**
     * Set by onDateSelected, including the event the base constructor sends, and read by
     * updateArrowVisibility.
     */
    private int selectedPosition;

    public TabletSelectDateView(Context context) {
        this(context, null);
    }

    public TabletSelectDateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabletSelectDateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // scrollListener is assigned by this class's field initialiser, which runs only after the
        // super constructor returns, so it can only be registered here.
        recyclerView.addOnScrollListener(scrollListener);

        // Both labels start hidden until a scroll or a selection shows one.
        textViewDateLeft.setVisibility(View.GONE);
        textViewDateRight.setVisibility(View.GONE);

        // mutate keeps the alpha change from reaching other users of the same drawable's shared
        // state; 179 of 255 is about 70 percent opacity.
        getBackground().mutate().setAlpha(179);
    }

    @Override
    protected final LinearLayoutManager createLayoutManager() {
        getContext();
        return new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    }

    @Override
    protected final SelectDateAdapter createAdapter(Context context) {
        return new SelectDateAdapter(context);
    }

    // Section: SelectDateAdapter.OnDateSelectedListener

    @Override
    public final void onDateSelected(int position, Calendar calendar) {
        // The base call passes a copy to the outside listener before this view updates its own
        // state.
        super.onDateSelected(position, calendar);

        selectedPosition = position;

        String date = DateFormatter.formatRelativeDayLocalized(getContext(), calendar);
        textViewDateLeft.setText(date);
        textViewDateRight.setText(date);

        // Label visibility depends on selectedPosition, so it is recomputed after that changes.
        updateArrowVisibility();
    }

    private void updateArrowVisibility() {
        // Left arrow
        int left = selectedPosition + 1;
        // When no view is found for this position, firstView is null and the left label keeps its
        // current visibility.
        int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        View firstView = layoutManager.findViewByPosition(firstVisiblePosition);
        if (firstView != null) {
            int viewRight = firstView.getRight();
            int labelRight = textViewDateLeft.getRight();
            // Say selectedPosition is 5. If firstVisiblePosition is 4, the label is GONE. If it is
            // 7, the label is VISIBLE. If it is 5, the label is GONE only when viewRight >
            // labelRight (say 500 > 400).
            int visibility = firstVisiblePosition < left && (firstVisiblePosition != selectedPosition || viewRight > labelRight)
                    ? View.GONE : View.VISIBLE;
            // setVisibility is only called when the value differs, so a scroll that changes
            // nothing leaves the label untouched.
            if (textViewDateLeft.getVisibility() != visibility) {
                textViewDateLeft.setVisibility(visibility);
            }
        }

        // Right arrow
        int right = selectedPosition - 1;
        // The right label mirrors the left: it shows when the last fully visible item comes before
        // the selection, or is the selection itself and its left edge is at or right of the
        // label's left edge.
        int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
        View lastView = layoutManager.findViewByPosition(lastVisiblePosition);
        if (lastView != null) {
            int viewLeft = lastView.getLeft();
            int labelLeft = textViewDateRight.getLeft();
            // Say selectedPosition is 5. If lastVisiblePosition is 3, the label is VISIBLE. If it
            // is 6, the label is GONE. If it is 5, the label is VISIBLE only when viewLeft >=
            // labelLeft (say 120 >= 100).
            int visibility = lastVisiblePosition <= right || lastVisiblePosition == selectedPosition && viewLeft >= labelLeft
                    ? View.VISIBLE : View.GONE;
            if (textViewDateRight.getVisibility() != visibility) {
                textViewDateRight.setVisibility(visibility);
            }
        }
    }
}
