/*
 * Binds the search row's title TextView into the holder on construction and clears it on unbind.
 * unbind may run only once; a second call throws IllegalStateException.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.programs;

import android.view.View;
import android.widget.TextView;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SearchCursorAdapter$SearchItemViewHolder_ViewBinding implements Unbinder {
    private SearchCursorAdapter.SearchItemViewHolder target;

    public SearchCursorAdapter$SearchItemViewHolder_ViewBinding(SearchCursorAdapter.SearchItemViewHolder target, View source) {
        this.target = target;

        // Fails with an exception if the layout has no such view or if the view is not a TextView.
        target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.textview_title, "field 'textViewTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        SearchCursorAdapter.SearchItemViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textViewTitle = null;

    }
}
