/*
 * Connects the title, favorite button and program image of a ProductionViewHolder to their views
 * by id, and routes clicks on the program image to the holder's onClick. unbind nulls those fields
 * and detaches the click listener; subclass bindings call it last from their own unbind.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.holders;

import android.view.View;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mobi.zennotix.android.common.views.TextView;
import mobi.zennotix.android.medialaan.stievie.views.FavoriteButton;
import mobi.zennotix.android.medialaan.stievie.views.RatioImageView;

public class ProductionViewHolder_ViewBinding implements Unbinder {
	private ProductionViewHolder target;

	private View viewImageProgram;

	public ProductionViewHolder_ViewBinding(final ProductionViewHolder target, View source) {
		this.target = target;

		target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.textview_title, "field 'textViewTitle'", TextView.class);
		target.favoriteButton = Utils.findRequiredViewAsType(source, R.id.button_favorite, "field 'favoriteButton'", FavoriteButton.class);
		// One lookup serves both the image field and the click handler, so the view is kept for
		// removing the listener later.
		View view = Utils.findRequiredView(source, R.id.imageview_program, "field 'ratioImageViewProgram' and method 'onClick'");
		target.ratioImageViewProgram = Utils.castView(view, R.id.imageview_program, "field 'ratioImageViewProgram'", RatioImageView.class);
		viewImageProgram = view;
		// ButterKnife's debouncing listener drops rapid repeat clicks before forwarding one to the
		// holder.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public final void doClick(View clickedView) {
				target.onClick(clickedView);
			}
		});
	}

	@Override
	public void unbind() {
		ProductionViewHolder target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.textViewTitle = null;
		target.favoriteButton = null;
		target.ratioImageViewProgram = null;

		// Removing the listener ends the view's reference to the holder through the anonymous
		// class.
		viewImageProgram.setOnClickListener(null);
		viewImageProgram = null;
	}
}
