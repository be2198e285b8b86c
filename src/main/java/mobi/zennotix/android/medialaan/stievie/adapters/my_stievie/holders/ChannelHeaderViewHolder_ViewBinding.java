/*
 * Looks up the channel logo ImageView by id for a ChannelHeaderViewHolder and nulls that field on
 * unbind.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.holders;

import android.view.View;
import android.widget.ImageView;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ChannelHeaderViewHolder_ViewBinding implements Unbinder {
	private ChannelHeaderViewHolder target;

	public ChannelHeaderViewHolder_ViewBinding(ChannelHeaderViewHolder target, View source) {
		this.target = target;

		target.imageViewChannel = Utils.findRequiredViewAsType(source, R.id.imageview_channel, "field 'imageViewChannel'", ImageView.class);
	}

	@Override
	public void unbind() {
		ChannelHeaderViewHolder target = this.target;
		// Target is nulled on the first unbind, so calling unbind twice throws instead of passing
		// silently.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.imageViewChannel = null;
	}
}
