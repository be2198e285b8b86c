/*
 * Wires the toggle holder's button. The constructor finds the required view, casts it into the
 * holder's buttonShow field and installs a debouncing click listener that calls
 * onShowMoreLessButtonClicked. unbind reverses this once.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.holders;

import android.view.View;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mobi.zennotix.android.common.views.Button;

public class ShowAllOrLessViewHolder_ViewBinding implements Unbinder {
    private ShowAllOrLessViewHolder target;

    private View buttonShowView;

    public ShowAllOrLessViewHolder_ViewBinding(final ShowAllOrLessViewHolder target, View source) {
        this.target = target;

        View view;
        // Throws if the layout has no view with this id, and uses the description text in the
        // error message.
        view = Utils.findRequiredView(source, R.id.button_show, "field 'buttonShow' and method 'onShowMoreLessButtonClicked'");
        target.buttonShow = Utils.castView(view, R.id.button_show, "field 'buttonShow'", Button.class);
        buttonShowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onShowMoreLessButtonClicked();
            }
        });
    }

    @Override
    public void unbind() {
        ShowAllOrLessViewHolder target = this.target;
        // Since the first unbind clears target, a second call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.buttonShow = null;

        // Removing the listener stops later clicks from reaching the released holder.
        buttonShowView.setOnClickListener(null);
        buttonShowView = null;

    }
}
