/*
 * Wires the channel logo view into an AdvancedProductionViewHolder on top of the parent's
 * bindings, and releases it again on unbind.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.holders;

import android.view.View;
import android.widget.ImageView;

import be.stievie.R;

import butterknife.internal.Utils;

public class AdvancedProductionViewHolder_ViewBinding extends ProductionViewHolder_ViewBinding {
	private AdvancedProductionViewHolder target;

	public AdvancedProductionViewHolder_ViewBinding(AdvancedProductionViewHolder target, View source) {
		// Parent bindings run first, so the title, favorite button and program image are set
		// before the logo field.
		super(target, source);

		this.target = target;

		target.imageViewChannel = Utils.findRequiredViewAsType(source, R.id.imageview_channel, "field 'imageViewChannel'", ImageView.class);
	}

	@Override
	public void unbind() {
		AdvancedProductionViewHolder target = this.target;
		// A second unbind finds target already null and throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.imageViewChannel = null;

		super.unbind();
	}
}
