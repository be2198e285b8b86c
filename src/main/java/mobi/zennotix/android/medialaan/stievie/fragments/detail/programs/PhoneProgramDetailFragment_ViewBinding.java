/*
 * Binds the phone layout's app bar, toolbar, title view and details block onto a
 * PhoneProgramDetailFragment, after the program-level binding has bound the shared views. unbind
 * clears these four fields first and then hands on to the program-level unbind, which clears the
 * rest. Calling unbind a second time throws.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.detail.programs;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import be.stievie.R;

import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

import mobi.zennotix.android.common.views.TextView;

public class PhoneProgramDetailFragment_ViewBinding extends BaseProgramDetailFragment_ViewBinding {
  private PhoneProgramDetailFragment target;

  public PhoneProgramDetailFragment_ViewBinding(PhoneProgramDetailFragment target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup fails when the inflated layout lacks the id, so any layout used with this
    // fragment must contain all four views.
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.textViewProgramTitle = Utils.findRequiredViewAsType(source, R.id.textview_program_title, "field 'textViewProgramTitle'", TextView.class);
    target.linearLayoutProgramDetails = Utils.findRequiredViewAsType(source, R.id.linear_layout_program_details, "field 'linearLayoutProgramDetails'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PhoneProgramDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing this level's target first makes a repeated call fail here, before any parent
    // binding runs.
    this.target = null;

    target.appBarLayout = null;
    target.toolbar = null;
    target.textViewProgramTitle = null;
    target.linearLayoutProgramDetails = null;

    // The program-level unbind then clears the shared views and detaches the season click
    // listener.
    super.unbind();
  }
}
