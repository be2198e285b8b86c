/*
 * Looks up the required title view for PvrSeasonViewHolder on construction and clears it in
 * unbind. With no superclass binding to chain to, unbind only nulls the field, and a second call
 * throws IllegalStateException.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.adapters.viewholders;

import android.view.View;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.zennotix.android.common.views.TextView;

public class PvrSeasonViewHolder_ViewBinding implements Unbinder {

    private PvrSeasonViewHolder target;

    public PvrSeasonViewHolder_ViewBinding(PvrSeasonViewHolder target, View source) {
        this.target = target;

        // Fails with a message naming textViewTitle if the layout lacks that id.
        target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.textview_title, "field 'textViewTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        PvrSeasonViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing target first is what makes a repeated unbind throw.
        this.target = null;
        target.textViewTitle = null;
    }

}
