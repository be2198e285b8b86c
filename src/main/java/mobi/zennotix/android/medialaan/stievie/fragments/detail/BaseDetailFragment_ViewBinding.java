/*
 * Binds BaseDetailFragment's views from the inflated layout after the parent binding has run. The
 * channel image, header image and rating ViewStub are required, and ButterKnife's required lookup
 * throws when one is missing from the layout. The app bar and favorite button are optional and
 * stay null when absent. Unbind nulls all five fields and then defers to the parent, and a second
 * call throws IllegalStateException.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.detail;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import be.stievie.R;

import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

import mobi.zennotix.android.medialaan.stievie.cast.ui.BaseCastFragment_ViewBinding;
import mobi.zennotix.android.medialaan.stievie.views.FavoriteButton;

public class BaseDetailFragment_ViewBinding extends BaseCastFragment_ViewBinding {
  private BaseDetailFragment target;

  public BaseDetailFragment_ViewBinding(BaseDetailFragment target, View source) {
    super(target, source);

    this.target = target;

    target.imageViewChannel = Utils.findRequiredViewAsType(source, R.id.imageview_channel, "field 'imageViewChannel'", ImageView.class);
    target.imageViewHeader = Utils.findRequiredViewAsType(source, R.id.imageview_header, "field 'imageViewHeader'", ImageView.class);
    // Optional lookups are why the fragment null-checks appBarLayout and favoriteButton.
    target.appBarLayout = Utils.findOptionalViewAsType(source, R.id.appbar, "field 'appBarLayout'", AppBarLayout.class);
    target.favoriteButton = Utils.findOptionalViewAsType(source, R.id.button_favorite, "field 'favoriteButton'", FavoriteButton.class);
    target.viewStubRatingRequest = Utils.findRequiredViewAsType(source, R.id.viewstub_rating_request, "field 'viewStubRatingRequest'", ViewStub.class);
  }

  @Override
  public void unbind() {
    BaseDetailFragment target = this.target;
    // Clearing the target first makes any repeated unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewChannel = null;
    target.imageViewHeader = null;
    target.appBarLayout = null;
    target.favoriteButton = null;
    target.viewStubRatingRequest = null;

    super.unbind();
  }
}
