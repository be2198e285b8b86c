/*
 * Binds the recommendations bar, the video thumbnail and the swipeable player-controls layout of a
 * RecommendationsFragment after the parent binding has bound its own views. unbind clears these
 * fields and then calls the parent's unbind.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.player;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import be.stievie.R;

import butterknife.internal.Utils;

import mobi.zennotix.android.medialaan.stievie.recommendations.views.RecommendationsBar;

public class RecommendationsFragment_ViewBinding extends FreewheelPlayerFragment_ViewBinding {
    private RecommendationsFragment target;

    /**
     * The parent constructor runs first so its views are bound before these three. Each lookup is
     * required, so a layout missing any of these ids fails here rather than leaving a null field.
     */
    public RecommendationsFragment_ViewBinding(RecommendationsFragment target, View source) {
        super(target, source);
        this.target = target;

        target.recommendationsBar = Utils.findRequiredViewAsType(source, R.id.recommendations_bar, "field 'recommendationsBar'", RecommendationsBar.class);
        target.imageViewThumbnail = Utils.findRequiredViewAsType(source, R.id.imageview_thumbnail_video, "field 'imageViewThumbnail'", ImageView.class);
        target.layoutPlayerControls = Utils.findRequiredViewAsType(source, R.id.swipeable_layout_player, "field 'layoutPlayerControls'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        RecommendationsFragment target = this.target;
        // Calling unbind a second time throws, because the first call nulls the target reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recommendationsBar = null;
        target.imageViewThumbnail = null;
        target.layoutPlayerControls = null;

        super.unbind();
    }

}
