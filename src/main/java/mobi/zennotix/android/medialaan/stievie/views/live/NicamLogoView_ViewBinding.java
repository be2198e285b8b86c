/*
 * Looks up the required logo ImageView for a NicamLogoView and clears it on unbind. A second
 * unbind throws IllegalStateException, because target is nulled on the first call.
 */
package mobi.zennotix.android.medialaan.stievie.views.live;

import android.view.View;
import android.widget.ImageView;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class NicamLogoView_ViewBinding implements Unbinder {
  private NicamLogoView target;

  public NicamLogoView_ViewBinding(NicamLogoView target, View source) {
    this.target = target;

    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
  }

  @Override
  public void unbind() {
    NicamLogoView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logo = null;
  }
}
