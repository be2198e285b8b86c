/*
 * Fills SunsetPremiumActivity's annotated view fields by looking up their ids in a source view,
 * and clears them again on unbind. Each lookup is optional, so a missing id leaves the field null
 * instead of throwing, and the activity checks each field for null before using it.
 */
package mobi.zennotix.android.medialaan.stievie.activities;

import android.view.View;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.Group;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.zennotix.android.common.views.Button;
import mobi.zennotix.android.common.views.TextView;

public class SunsetPremiumActivity_ViewBinding implements Unbinder {
  private SunsetPremiumActivity target;

  public SunsetPremiumActivity_ViewBinding(SunsetPremiumActivity target, View source) {
    this.target = target;

    target.textViewSunsetDescription = Utils.findOptionalViewAsType(source, R.id.textview_sunset_premium_description, "field 'textViewSunsetDescription'", TextView.class);
    target.buttonOpenTvAppInfo = Utils.findOptionalViewAsType(source, R.id.button_sunset_premium_tv_vlaanderen_action, "field 'buttonOpenTvAppInfo'", Button.class);
    target.groupNonBlockingViews = Utils.findOptionalViewAsType(source, R.id.group_nonblocking_views, "field 'groupNonBlockingViews'", Group.class);
    target.buttonFooter = Utils.findOptionalViewAsType(source, R.id.button_sunset_premium_footer_action, "field 'buttonFooter'", Button.class);
    target.buttonClose = Utils.findOptionalViewAsType(source, R.id.button_close, "field 'buttonClose'", ImageButton.class);
  }

  @Override
  public void unbind() {
    SunsetPremiumActivity target = this.target;
    // The target reference is cleared before the fields, so a second unbind finds it null and
    // throws instead of clearing fields twice. Once unbound, the activity's view fields are all
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewSunsetDescription = null;
    target.buttonOpenTvAppInfo = null;
    target.groupNonBlockingViews = null;
    target.buttonFooter = null;
    target.buttonClose = null;
  }
}
