/*
 * Binds the title TextView of a HeaderViewHolder by id and releases it on unbind.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.holders;

import android.view.View;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.zennotix.android.common.views.TextView;

public class HeaderViewHolder_ViewBinding implements Unbinder {
	private HeaderViewHolder target;

	public HeaderViewHolder_ViewBinding(HeaderViewHolder target, View source) {
		this.target = target;

		// Fails when the layout lacks textview_title or that view is not this TextView type.
		target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.textview_title, "field 'textViewTitle'", TextView.class);
	}

	@Override
	public void unbind() {
		HeaderViewHolder target = this.target;
		// Guards against unbinding twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.textViewTitle = null;
	}
}
