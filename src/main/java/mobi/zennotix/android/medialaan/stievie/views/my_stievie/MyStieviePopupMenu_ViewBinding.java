/*
 * Wires MyStieviePopupMenu to its inflated layout. It looks up the three text views, throwing if a
 * required view is missing or of the wrong type, and attaches debounced click listeners that call
 * the menu's settings, help and log-out handlers. It keeps references to the clicked views so
 * unbind() can remove the listeners and null the target's fields. unbind() may run only once.
 */
package mobi.zennotix.android.medialaan.stievie.views.my_stievie;

import android.view.View;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mobi.zennotix.android.common.views.TextView;

public class MyStieviePopupMenu_ViewBinding implements Unbinder {
  private MyStieviePopupMenu target;

  private View viewSettings;

  private View viewHelp;

  private View viewLogOut;

  public MyStieviePopupMenu_ViewBinding(final MyStieviePopupMenu target, View source) {
    this.target = target;

    View view;
    target.textViewMyStievieName = Utils.findRequiredViewAsType(source, R.id.textview_my_stievie_name, "field 'textViewMyStievieName'", TextView.class);
    target.textViewMyStievieEmail = Utils.findRequiredViewAsType(source, R.id.textview_my_stievie_email, "field 'textViewMyStievieEmail'", TextView.class);
    // One lookup serves both the settings field and its click handler, which is why the
    // description names both.
    view = Utils.findRequiredView(source, R.id.textview_my_stievie_settings, "field 'textViewMyStievieSettings' and method 'onSettingsClicked'");
    target.textViewMyStievieSettings = Utils.castView(view, R.id.textview_my_stievie_settings, "field 'textViewMyStievieSettings'", TextView.class);
    viewSettings = view;
    // The debouncing listener ignores rapid repeat clicks before forwarding the click to the menu.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clickedView) {
        target.onSettingsClicked(clickedView);
      }
    });
    // Help and log-out have click handlers but no fields, so only a listener is attached to them.
    view = Utils.findRequiredView(source, R.id.textview_my_stievie_help, "method 'onHelpClicked'");
    viewHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clickedView) {
        target.onHelpClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.textview_my_stievie_log_out, "method 'onLogOutClicked'");
    viewLogOut = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clickedView) {
        target.onLogOutClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    MyStieviePopupMenu target = this.target;
    // target doubles as the "still bound" flag, so a second unbind throws instead of touching
    // cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewMyStievieName = null;
    target.textViewMyStievieEmail = null;
    target.textViewMyStievieSettings = null;

    viewSettings.setOnClickListener(null);
    viewSettings = null;
    viewHelp.setOnClickListener(null);
    viewHelp = null;
    viewLogOut.setOnClickListener(null);
    viewLogOut = null;
  }
}
