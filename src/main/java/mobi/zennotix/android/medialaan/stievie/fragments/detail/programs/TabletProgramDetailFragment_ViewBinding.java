/*
 * Binds the tablet layout's title text view onto a TabletProgramDetailFragment on top of the
 * program-level bindings. unbind clears that field before delegating to the program-level unbind,
 * and a second call throws.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.detail.programs;

import android.view.View;
import android.widget.TextView;

import be.stievie.R;

import butterknife.internal.Utils;

public class TabletProgramDetailFragment_ViewBinding extends BaseProgramDetailFragment_ViewBinding {
  private TabletProgramDetailFragment target;

  public TabletProgramDetailFragment_ViewBinding(TabletProgramDetailFragment target, View source) {
    super(target, source);

    this.target = target;

    // Binds a plain android.widget.TextView here, unlike the custom TextView used by the phone
    // binding.
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.textview_title, "field 'textViewTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    TabletProgramDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewTitle = null;

    super.unbind();
  }
}
