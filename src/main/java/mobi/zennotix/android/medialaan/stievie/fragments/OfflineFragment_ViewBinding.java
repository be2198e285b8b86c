/*
 * Connects OfflineFragment's view fields to the inflated layout and wires the PVR and retry
 * buttons to its click handlers through debouncing listeners. unbind undoes every part of this.
 * Each view is looked up by id as required, so the lookup fails when a view is absent or has the
 * wrong type. The clickable views are kept so their listeners can be removed later. unbind may run
 * only once, and a second call throws because target is already null.
 */
package mobi.zennotix.android.medialaan.stievie.fragments;

import android.view.View;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mobi.zennotix.android.common.views.Button;
import mobi.zennotix.android.common.views.TextView;
import mobi.zennotix.android.medialaan.stievie.pvr.views.RecordButton;

public class OfflineFragment_ViewBinding implements Unbinder {
  private OfflineFragment target;

  /**
   * Held only so unbind can detach the click listener.
   */
  private View buttonPvrView;

  private View buttonRetryView;

  public OfflineFragment_ViewBinding(final OfflineFragment target, View source) {
    this.target = target;

    View view;
    target.textViewDetailAction = Utils.findRequiredViewAsType(source, R.id.textview_detail_action, "field 'textViewDetailAction'", TextView.class);
    // The PVR button acts both as a field and as a click target, so it is looked up once, cast for
    // the field and reused for the listener.
    view = Utils.findRequiredView(source, R.id.button_pvr, "field 'buttonPvr' and method 'onButtonPvrclicked'");
    target.buttonPvr = Utils.castView(view, R.id.button_pvr, "field 'buttonPvr'", Button.class);
    buttonPvrView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButtonPvrclicked();
      }
    });
    target.recordButton = Utils.findRequiredViewAsType(source, R.id.recordbutton, "field 'recordButton'", RecordButton.class);
    target.textViewTipTitle = Utils.findRequiredViewAsType(source, R.id.textview_tip_title, "field 'textViewTipTitle'", TextView.class);
    target.textViewTip = Utils.findRequiredViewAsType(source, R.id.textview_tip, "field 'textViewTip'", TextView.class);
    // The retry button has a handler but no field, so it is looked up without a type cast.
    view = Utils.findRequiredView(source, R.id.button_retry, "method 'onButtonRetryClicked'");
    buttonRetryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButtonRetryClicked();
      }
    });
  }

  @Override
  public void unbind() {
    OfflineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a second unbind call detectable.
    this.target = null;

    target.textViewDetailAction = null;
    target.buttonPvr = null;
    target.recordButton = null;
    target.textViewTipTitle = null;
    target.textViewTip = null;

    buttonPvrView.setOnClickListener(null);
    buttonPvrView = null;
    buttonRetryView.setOnClickListener(null);
    buttonRetryView = null;
  }
}
