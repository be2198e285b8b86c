/*
 * Extends the base binding with the two date labels: the super constructor binds recyclerView
 * first, then this class binds the labels, and unbind clears the labels before the base unbind
 * clears recyclerView.
 */
package mobi.zennotix.android.medialaan.stievie.views.epg;

import android.view.View;
import android.widget.TextView;

import be.stievie.R;

import butterknife.internal.Utils;

public class TabletSelectDateView_ViewBinding extends SelectDateView_ViewBinding {

    private TabletSelectDateView target;

    public TabletSelectDateView_ViewBinding(TabletSelectDateView target, View view) {
        super(target, view);
        this.target = target;

        target.textViewDateLeft = Utils.findRequiredViewAsType(view, R.id.textview_date_left, "field 'textViewDateLeft'", TextView.class);
        target.textViewDateRight = Utils.findRequiredViewAsType(view, R.id.textview_date_right, "field 'textViewDateRight'", TextView.class);
    }

    @Override
    public void unbind() {
        TabletSelectDateView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // This class keeps its own target reference, so a second unbind throws here before
        // reaching the base class.
        this.target = null;

        target.textViewDateLeft = null;
        target.textViewDateRight = null;

        super.unbind();
    }
}
