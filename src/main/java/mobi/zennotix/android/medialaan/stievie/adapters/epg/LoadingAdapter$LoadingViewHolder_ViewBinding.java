/*
 * Binds the placeholder row's LinearLayout to its holder: the constructor looks up
 * R.id.linear_layout_loading and assigns linearLayoutLoading, and unbind nulls it; a second unbind
 * throws IllegalStateException.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.epg;

import android.view.View;
import android.widget.LinearLayout;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LoadingAdapter$LoadingViewHolder_ViewBinding implements Unbinder {
  private LoadingAdapter.LoadingViewHolder target;

  public LoadingAdapter$LoadingViewHolder_ViewBinding(LoadingAdapter.LoadingViewHolder target,
      View source) {
    this.target = target;

    target.linearLayoutLoading = Utils.findRequiredViewAsType(source, R.id.linear_layout_loading, "field 'linearLayoutLoading'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    LoadingAdapter.LoadingViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.linearLayoutLoading = null;
  }
}
