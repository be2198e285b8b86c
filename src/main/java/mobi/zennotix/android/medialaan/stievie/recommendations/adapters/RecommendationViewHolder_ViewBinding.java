/*
 * Wires a recommendation holder to its layout: the constructor looks up each required view by id
 * and stores it in the holder's fields, hooks the program image's clicks to the holder's onClick,
 * and reads the two caption strings from resources. unbind reverses the view and click wiring and
 * may run only once.
 */
package mobi.zennotix.android.medialaan.stievie.recommendations.adapters;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mobi.zennotix.android.common.views.TextView;
import mobi.zennotix.android.medialaan.stievie.views.RatioImageView;

/**
 * ViewHolder binder for recommendations.
 */
public class RecommendationViewHolder_ViewBinding implements Unbinder {

    private RecommendationViewHolder target;

    private View clickableView;

    public RecommendationViewHolder_ViewBinding(RecommendationViewHolder target, View source) {
        this.target = target;

        target.textViewTitleWatch = Utils.findRequiredViewAsType(source, R.id.textview_title_watch, "field 'textViewTitleWatch'", TextView.class);
        target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.textview_title, "field 'textViewTitle'", TextView.class);
        target.textViewInfo = Utils.findRequiredViewAsType(source, R.id.textview_info, "field 'textViewInfo'", TextView.class);
        target.textViewLive = Utils.findRequiredViewAsType(source, R.id.textview_live, "field 'textViewLive'", TextView.class);
        // The program image is both a field and the click target, so it is found once as a plain
        // View and then cast to RatioImageView.
        clickableView = Utils.findRequiredView(source, R.id.imageview_program, "field 'ratioImageViewProgram' and method 'onClick'");
        target.ratioImageViewProgram = Utils.castView(clickableView, R.id.imageview_program, "field 'ratioImageViewProgram'", RatioImageView.class);
        // The debouncing listener drops repeat clicks that arrive in quick succession, so rapid
        // taps reach onClick once.
        clickableView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.imageViewChannel = Utils.findRequiredViewAsType(source, R.id.imageview_channel, "field 'imageViewChannel'", ImageView.class);

        Resources res = source.getContext().getResources();

        target.watchTitleText = res.getString(R.string.recommendation_watch_title);
        target.watchTitleNext = res.getString(R.string.recommendation_watch_next);
    }

    @Override
    public void unbind() {
        RecommendationViewHolder target = this.target;
        if (target == null) {
            // A second unbind fails here because the first one cleared the target.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.textViewTitleWatch = null;
        target.textViewTitle = null;
        target.textViewInfo = null;
        target.textViewLive = null;
        target.ratioImageViewProgram = null;
        target.imageViewChannel = null;

        // Removing the listener also drops its reference to the holder; the caption strings are
        // left in place.
        clickableView.setOnClickListener(null);
        clickableView = null;
    }
}
