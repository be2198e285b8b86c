/*
 * Binds the settings fragment's two optional switches and its required OK button. A click on the
 * button calls onOkButtonClicked on the fragment. unbind clears the switch fields and the click
 * listener and may run only once.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.fragments;

import android.view.View;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mobi.zennotix.android.common.views.Switch;

public class PvrSettingsFragment_ViewBinding implements Unbinder {
  private PvrSettingsFragment target;

  private View okButton;

  public PvrSettingsFragment_ViewBinding(final PvrSettingsFragment target, View source) {
    this.target = target;

    // An optional lookup returns null when the layout lacks the id, which is why
    // PvrSettingsFragment null-checks both switches.
    target.switchDownloadOverMobileNetwork = Utils.findOptionalViewAsType(source, R.id.switch_mobile_data, "field 'switchDownloadOverMobileNetwork'", Switch.class);
    target.switchNotifications = Utils.findOptionalViewAsType(source, R.id.switch_notifications, "field 'switchNotifications'", Switch.class);

    View view;
    okButton = Utils.findRequiredView(source, R.id.button_ok, "method 'onOkButtonClicked'");
    view = okButton;
    // The debouncing listener ignores rapid repeat clicks, so the dismiss is not triggered twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkButtonClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PvrSettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.switchDownloadOverMobileNetwork = null;
    target.switchNotifications = null;

    // Removing the listener stops the button from keeping the fragment reachable through the click
    // handler.
    okButton.setOnClickListener(null);
    okButton = null;
  }
}
