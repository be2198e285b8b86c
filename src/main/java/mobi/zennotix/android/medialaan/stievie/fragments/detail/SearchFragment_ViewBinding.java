/*
 * Connects SearchFragment's view fields to the views in its inflated layout, and wires the reset
 * button's click to onResetClicked. The constructor finds each view by id and casts it to the
 * field's type. unbind reverses this by nulling the fields and removing the click listener, and it
 * throws IllegalStateException on a second call because the first call clears the target.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.detail;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mobi.zennotix.android.medialaan.stievie.views.Spinner;

public class SearchFragment_ViewBinding implements Unbinder {
  private SearchFragment target;

  /**
   * Kept so that unbind removes the listener from the same view it was set on.
   */
  private View viewSearchReset;

  public SearchFragment_ViewBinding(final SearchFragment target, View source) {
    this.target = target;

    View view;
    target.editTextSearch = Utils.findRequiredViewAsType(source, R.id.edittext_search, "field 'editTextSearch'", EditText.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'spinner'", Spinner.class);
    target.textViewEmpty = Utils.findRequiredViewAsType(source, R.id.textview_empty, "field 'textViewEmpty'", TextView.class);
    target.imageViewBackground = Utils.findRequiredViewAsType(source, R.id.imageview_background, "field 'imageViewBackground'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.imageview_search_reset, "field 'imageViewSearchReset' and method 'onResetClicked'");
    target.imageViewSearchReset = Utils.castView(view, R.id.imageview_search_reset, "field 'imageViewSearchReset'", ImageView.class);
    viewSearchReset = view;
    // The debouncing listener passes the click to onResetClicked, which empties the search field
    // and so triggers the fragment's text watcher.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onResetClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    SearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the fragment's handler and observers see these fields as null, and their null
    // checks depend on that.
    target.editTextSearch = null;
    target.recyclerView = null;
    target.spinner = null;
    target.textViewEmpty = null;
    target.imageViewBackground = null;
    target.imageViewSearchReset = null;

    viewSearchReset.setOnClickListener(null);
    viewSearchReset = null;
  }
}
