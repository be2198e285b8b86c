/*
 * Looks up the delete checkbox by its resource id in the item view and assigns it to the holder's
 * field, and clears that field again on unbind.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.adapters.viewholders;

import android.view.View;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.zennotix.android.medialaan.stievie.pvr.views.Checkbox;

public class TrashViewHolder_ViewBinding implements Unbinder {

    private TrashViewHolder target;

    public TrashViewHolder_ViewBinding(TrashViewHolder target, View source) {
        this.target = target;

        target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox_delete, "field 'checkbox'", Checkbox.class);
    }

    @Override
    public void unbind() {
        TrashViewHolder target = this.target;
        // A second unbind throws, because the first one nulls the target reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.checkbox = null;
    }
}
