/*
 * Date selector that lists dates vertically and, whenever a date is set from outside, scrolls so
 * the selected row sits near the top.
 */
package mobi.zennotix.android.medialaan.stievie.views.epg;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.Calendar;

import mobi.zennotix.android.medialaan.stievie.adapters.date_selector.SelectDateAdapter;

/**
 * Date selector for the EPG, optimized for phones.
 */

public class PhoneSelectDateView extends SelectDateView {

    public PhoneSelectDateView(Context context) {
        this(context, null);
    }

    public PhoneSelectDateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhoneSelectDateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called from the SelectDateView constructor, before this class's own constructor body runs;
     * the vertical, non-reversed manager lays out the date rows.
     */
    @Override
    protected final LinearLayoutManager createLayoutManager() {
        getContext();
        return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    }

    @Override
    protected final SelectDateAdapter createAdapter(Context context) {
        return new SelectDateAdapter(context);
    }

    @Override
    public void setSelectedDate(Calendar calendar) {
        super.setSelectedDate(calendar);
        if (layoutManager != null) {
            // The adapter has already updated its selection in the super call, so
            // findSelectedPosition returns the new row, which is placed 250 pixels below the
            // list's top edge.
            layoutManager.scrollToPositionWithOffset(adapter.findSelectedPosition(), 250);
        }
    }
}
