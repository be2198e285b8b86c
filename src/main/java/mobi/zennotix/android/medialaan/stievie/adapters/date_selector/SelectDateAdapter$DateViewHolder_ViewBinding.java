/*
 * Binds the date row's text view to its holder: the constructor looks up R.id.textview_date in the
 * row and stores it in textViewDate, and unbind clears that field; unbind may run once, and a
 * second call throws IllegalStateException.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.date_selector;

import android.view.View;
import android.widget.TextView;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SelectDateAdapter$DateViewHolder_ViewBinding implements Unbinder {
  private SelectDateAdapter.DateViewHolder target;

  public SelectDateAdapter$DateViewHolder_ViewBinding(SelectDateAdapter.DateViewHolder target,
      View source) {
    this.target = target;

    target.textViewDate = Utils.findRequiredViewAsType(source, R.id.textview_date, "field 'textViewDate'", TextView.class);
  }

  @Override
  public void unbind() {
    SelectDateAdapter.DateViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewDate = null;
  }
}
