/*
 * Attaches RequiredUpdateFragment's update button to its click handler through a debouncing
 * listener, passing the clicked view along. No fields are bound.
 */
package mobi.zennotix.android.medialaan.stievie.fragments;

import android.view.View;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RequiredUpdateFragment_ViewBinding implements Unbinder {
  private RequiredUpdateFragment target;

  private View buttonUpdateView;

  public RequiredUpdateFragment_ViewBinding(final RequiredUpdateFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button_update, "method 'onUpdateButtonClicked'");
    buttonUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUpdateButtonClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    RequiredUpdateFragment target = this.target;
    // A second call throws, because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Detaching the listener keeps the button from calling into the fragment after unbind.
    buttonUpdateView.setOnClickListener(null);
    buttonUpdateView = null;
  }
}
