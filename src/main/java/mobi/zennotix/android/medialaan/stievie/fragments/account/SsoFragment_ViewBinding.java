/*
 * Binds SsoFragment's offline ViewStub after the parent binding has bound its own views. Unbind
 * nulls that field and then defers to the parent. A second unbind throws IllegalStateException.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.account;

import android.view.View;
import android.view.ViewStub;

import be.stievie.R;

import butterknife.internal.Utils;

import mobi.zennotix.android.medialaan.stievie.fragments.web.WebFragment_ViewBinding;

public class SsoFragment_ViewBinding extends WebFragment_ViewBinding {
  private SsoFragment target;

  public SsoFragment_ViewBinding(SsoFragment target, View source) {
    super(target, source);

    this.target = target;

    target.offlineLayout = Utils.findRequiredViewAsType(source, R.id.stub_offline, "field 'offlineLayout'", ViewStub.class);
  }

  @Override
  public void unbind() {
    SsoFragment target = this.target;
    // A cleared target marks the bindings as already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.offlineLayout = null;

    super.unbind();
  }
}
