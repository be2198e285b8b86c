/*
 * Binds the recordings fragment's disk-usage view and rating view stub after the base cast
 * fragment's bindings, and clears them on unbind. The target is kept only so unbind can reach it.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.fragments;

import android.view.View;
import android.view.ViewStub;

import be.stievie.R;

import butterknife.internal.Utils;

import mobi.zennotix.android.medialaan.stievie.cast.ui.BaseCastFragment_ViewBinding;
import mobi.zennotix.android.medialaan.stievie.pvr.views.DiskUsageView;

public class PvrRecordingsFragment_ViewBinding extends BaseCastFragment_ViewBinding {
  private PvrRecordingsFragment target;

  public PvrRecordingsFragment_ViewBinding(PvrRecordingsFragment target, View source) {
    super(target, source);
    this.target = target;

    // A required binding throws when the id is missing from the layout or has another type, so the
    // fragment can use these fields without null checks.
    target.diskUsageView = Utils.findRequiredViewAsType(source, R.id.diskusageview, "field 'diskUsageView'", DiskUsageView.class);
    target.viewStubRatingRequest = Utils.findRequiredViewAsType(source, R.id.viewstub_rating_request, "field 'viewStubRatingRequest'", ViewStub.class);
  }

  @Override
  public void unbind() {
    PvrRecordingsFragment target = this.target;
    // Clearing target makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.diskUsageView = null;
    target.viewStubRatingRequest = null;

    // The base bindings are cleared after this class's own fields.
    super.unbind();
  }
}
