/*
 * Looks up the title and thumbnail views of a BaseTileView inside a source view, assigns them to
 * its fields, and sets them back to null on unbind.
 */
package mobi.zennotix.android.medialaan.stievie.views.v2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BaseTileView_ViewBinding implements Unbinder {
  private BaseTileView target;

  public BaseTileView_ViewBinding(BaseTileView target, View source) {
    this.target = target;

    // Both views are required, so a missing id or a view of the wrong type makes the lookup fail,
    // and the quoted field name appears in that error.
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.textview_title, "field 'textViewTitle'", TextView.class);
    target.imageViewThumbnail = Utils.findRequiredViewAsType(source, R.id.imageview_thumbnail, "field 'imageViewThumbnail'", ImageView.class);
  }

  @Override
  public void unbind() {
    BaseTileView target = this.target;
    // Clearing target before the fields makes a second unbind throw rather than clear the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewTitle = null;
    target.imageViewThumbnail = null;
  }
}
