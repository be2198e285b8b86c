/*
 * Binds the program detail layout's views onto a BaseProgramDetailFragment's fields, on top of the
 * views the parent binding has already bound. It also routes clicks on the season view to the
 * fragment's onSeasonSelectorClicked handler. The constructor looks up each required view by id in
 * the source view. unbind reverses this: it clears the fields, detaches the click listener and
 * then delegates to the parent. unbind may run only once per binding.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.detail.programs;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mobi.zennotix.android.common.views.TextView;
import mobi.zennotix.android.medialaan.stievie.fragments.detail.BaseDetailFragment_ViewBinding;
import mobi.zennotix.android.medialaan.stievie.views.ForegroundImageView;
import mobi.zennotix.android.medialaan.stievie.views.programs.SeasonView;

public class BaseProgramDetailFragment_ViewBinding extends BaseDetailFragment_ViewBinding {
  private BaseProgramDetailFragment target;

  /**
   * Kept so unbind can detach the listener from the same view that got it, because
   * target.seasonView is already null by then.
   */
  private View seasonSelectorView;

  public BaseProgramDetailFragment_ViewBinding(final BaseProgramDetailFragment target,
      View source) {
    super(target, source);

    this.target = target;

    // The description string names the field in the error raised when the layout has no view with
    // this id or the view has another type.
    target.imageViewHeader = Utils.findRequiredViewAsType(source, R.id.imageview_header, "field 'imageViewHeader'", ImageView.class);
    View view;
    // A single lookup serves both the field and the click handler, which is why the description
    // names both.
    view = Utils.findRequiredView(source, R.id.seasonview, "field 'seasonView' and method 'onSeasonSelectorClicked'");
    target.seasonView = Utils.castView(view, R.id.seasonview, "field 'seasonView'", SeasonView.class);
    seasonSelectorView = view;
    // The debouncing listener filters rapid repeat clicks before doClick runs, so quick double
    // taps don't open the selector twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clickedView) {
        // castParam casts the clicked view to SeasonView for the handler's parameter. The name and
        // index arguments only feed the error message if that cast fails.
        target.onSeasonSelectorClicked(Utils.castParam(clickedView, "doClick", 0, "onSeasonSelectorClicked", 0, SeasonView.class));
      }
    });
    target.recyclerViewEpisodes = Utils.findRequiredViewAsType(source, R.id.recyclerview_episodes, "field 'recyclerViewEpisodes'", RecyclerView.class);
    target.textViewEmpty = Utils.findRequiredViewAsType(source, R.id.textview_empty, "field 'textViewEmpty'", TextView.class);
    target.viewOverLay = Utils.findRequiredView(source, R.id.view_overlay, "field 'viewOverLay'");
    target.constraintLayoutRecommendationItem = Utils.findRequiredViewAsType(source, R.id.constraintlayout_recommendation_item, "field 'constraintLayoutRecommendationItem'", ConstraintLayout.class);
    target.imageViewRecommendationThumbnail = Utils.findRequiredViewAsType(source, R.id.imageview_thumbnail, "field 'imageViewRecommendationThumbnail'", ForegroundImageView.class);
    target.textViewRecommendationTitle = Utils.findRequiredViewAsType(source, R.id.textview_recommendation_title, "field 'textViewRecommendationTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    BaseProgramDetailFragment target = this.target;
    // A second unbind stops here rather than running against already cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewHeader = null;
    target.seasonView = null;
    target.recyclerViewEpisodes = null;
    target.textViewEmpty = null;
    target.viewOverLay = null;
    target.constraintLayoutRecommendationItem = null;
    target.imageViewRecommendationThumbnail = null;
    target.textViewRecommendationTitle = null;

    // Removing the listener drops its reference to the fragment, so the view can no longer call
    // onSeasonSelectorClicked after unbinding.
    seasonSelectorView.setOnClickListener(null);
    seasonSelectorView = null;

    // The parent unbind runs last, after this level's fields are cleared.
    super.unbind();
  }
}
