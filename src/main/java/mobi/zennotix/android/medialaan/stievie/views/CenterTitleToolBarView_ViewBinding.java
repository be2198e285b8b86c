/*
 * Binder that wires up CenterTitleToolBarView's title field. The constructor finds
 * R.id.textview_title in source and requires it to exist and be a TextView; unbind() later drops
 * both the field and the target.
 */
package mobi.zennotix.android.medialaan.stievie.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CenterTitleToolBarView_ViewBinding implements Unbinder {
  private CenterTitleToolBarView target;

  @UiThread
  public CenterTitleToolBarView_ViewBinding(CenterTitleToolBarView target, View source) {
    this.target = target;

    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.textview_title, "field 'textViewTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CenterTitleToolBarView target = this.target;
    // A second unbind() fails here because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewTitle = null;
  }
}
