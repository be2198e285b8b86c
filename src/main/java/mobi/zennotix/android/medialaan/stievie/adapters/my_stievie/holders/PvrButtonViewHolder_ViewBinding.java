/*
 * Finds the optional disk usage view and the two required record buttons of a PvrButtonViewHolder,
 * and clears both fields on unbind.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.holders;

import android.view.View;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.zennotix.android.medialaan.stievie.pvr.views.DiskUsageView;
import mobi.zennotix.android.medialaan.stievie.pvr.views.RecordButton;

public class PvrButtonViewHolder_ViewBinding implements Unbinder {
	private PvrButtonViewHolder target;

	public PvrButtonViewHolder_ViewBinding(PvrButtonViewHolder target, View source) {
		this.target = target;

		// Optional lookup: yields null rather than throwing when the layout lacks diskusageview.
		target.diskUsageView = Utils.findOptionalViewAsType(source, R.id.diskusageview, "field 'diskUsageView'", DiskUsageView.class);
		// The required lookups throw on a missing id, so both buttons land in the array, with
		// recordbutton1 at index 0.
		target.recordButtons = Utils.arrayFilteringNull(
			Utils.findRequiredViewAsType(source, R.id.recordbutton1, "field 'recordButtons'", RecordButton.class),
			Utils.findRequiredViewAsType(source, R.id.recordbutton2, "field 'recordButtons'", RecordButton.class));
	}

	@Override
	public void unbind() {
		PvrButtonViewHolder target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.diskUsageView = null;
		target.recordButtons = null;
	}
}
