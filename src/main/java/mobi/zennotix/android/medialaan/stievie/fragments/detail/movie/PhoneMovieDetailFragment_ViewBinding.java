/*
 * Binds the phone movie detail fragment's toolbar, app bar and title view from the inflated
 * layout, after the base binding has bound the shared movie detail views. unbind clears these
 * three fields first and then lets the base binding clear its own.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.detail.movie;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import be.stievie.R;

import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

import mobi.zennotix.android.common.views.TextView;

public class PhoneMovieDetailFragment_ViewBinding extends BaseMovieDetailFragment_ViewBinding {
    private PhoneMovieDetailFragment target;

    public PhoneMovieDetailFragment_ViewBinding(PhoneMovieDetailFragment target, View source) {
        super(target, source);

        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
        target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.textview_title, "field 'textViewTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        PhoneMovieDetailFragment target = this.target;
        // The target field doubles as the bound flag. It is nulled before the view fields are
        // cleared, so any second unbind call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.appbar = null;
        target.textViewTitle = null;

        super.unbind();
    }
}
