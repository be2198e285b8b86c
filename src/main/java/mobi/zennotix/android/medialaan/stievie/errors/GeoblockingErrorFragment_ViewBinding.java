/*
 * Binds the geoblocking fragment's checkbox field and OK-button click handler to views found in a
 * source view, and clears them again in unbind.
 */
package mobi.zennotix.android.medialaan.stievie.errors;

import android.view.View;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mobi.zennotix.android.medialaan.stievie.pvr.views.Checkbox;

public class GeoblockingErrorFragment_ViewBinding implements Unbinder {
    private GeoblockingErrorFragment target;

    private View buttonOkView;

    public GeoblockingErrorFragment_ViewBinding(final GeoblockingErrorFragment target, View source) {
        this.target = target;

        View view;
        // Required lookups throw if the id is missing or the checkbox has another type.
        target.checkboxDoNotShow = Utils.findRequiredViewAsType(source, R.id.checkbox_do_not_show, "field 'checkboxDoNotShow'", Checkbox.class);
        view = Utils.findRequiredView(source, R.id.button_ok, "method 'onOkButtonClicked'");
        buttonOkView = view;
        // The debouncing listener drops rapid repeat clicks before calling onOkButtonClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View clicked) {
                target.onOkButtonClicked(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        GeoblockingErrorFragment target = this.target;
        // A second unbind throws because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.checkboxDoNotShow = null;

        buttonOkView.setOnClickListener(null);
        buttonOkView = null;
    }
}
