/*
 * Binds the tablet movie detail fragment's small and big title views on top of the base movie
 * detail bindings, and on unbind clears them before the base clears its own. Each lookup fails at
 * bind time if the layout lacks the view or the view has another type, and unbinding twice throws.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.detail.movie;

import android.view.View;

import be.stievie.R;

import butterknife.internal.Utils;

import mobi.zennotix.android.common.views.TextView;

public class TabletMovieDetailFragment_ViewBinding extends BaseMovieDetailFragment_ViewBinding {
    private TabletMovieDetailFragment target;

    public TabletMovieDetailFragment_ViewBinding(TabletMovieDetailFragment target, View source) {
        super(target, source);

        this.target = target;

        target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.textview_title, "field 'textViewTitle'", TextView.class);
        target.textViewTitleBig = Utils.findRequiredViewAsType(source, R.id.textview_title_big, "field 'textViewTitleBig'", TextView.class);
    }

    @Override
    public void unbind() {
        TabletMovieDetailFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textViewTitle = null;
        target.textViewTitleBig = null;

        super.unbind();
    }
}
