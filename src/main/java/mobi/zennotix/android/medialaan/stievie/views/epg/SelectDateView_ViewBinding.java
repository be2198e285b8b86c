/*
 * Fills SelectDateView's recyclerView from a view lookup and clears it on unbind; a second unbind
 * throws IllegalStateException because the target reference is already null.
 */
package mobi.zennotix.android.medialaan.stievie.views.epg;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SelectDateView_ViewBinding implements Unbinder {

    private SelectDateView target;

    public SelectDateView_ViewBinding(SelectDateView target, View view) {
        this.target = target;

        // Throws if R.id.recyclerview is missing from view or is not a RecyclerView.
        target.recyclerView = Utils.findRequiredViewAsType(view, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        SelectDateView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
    }
}
