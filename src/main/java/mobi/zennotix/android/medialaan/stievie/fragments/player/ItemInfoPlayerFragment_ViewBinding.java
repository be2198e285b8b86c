/*
 * Connects ItemInfoPlayerFragment to its layout: it finds each required view, casts it to the
 * field's type and assigns it to the target. It also installs debouncing click listeners that
 * route the title, dropdown and touch area to onToggleDescriptionClicked, and the close button to
 * onCloseButtonClicked. The constructor must run once per view, and unbind undoes all of it once.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.player;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.blogc.android.views.ExpandableTextView;

import be.stievie.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mobi.zennotix.android.medialaan.stievie.pvr.views.RecordButton;
import mobi.zennotix.android.medialaan.stievie.views.FavoriteButton;

public class ItemInfoPlayerFragment_ViewBinding extends BranovexPlayerFragment_ViewBinding {
	/**
	 * Non-null from construction until unbind, which uses it to detect a second call.
	 */
	private ItemInfoPlayerFragment target;

	/**
	 * These four fields hold the views that received click listeners, so unbind can detach those
	 * listeners.
	 */
	private View view2131362467;
	private View view2131362081;
	private View view2131362499;
	private View view2131361897;

	public ItemInfoPlayerFragment_ViewBinding(final ItemInfoPlayerFragment target, View source) {
		// The base binding runs first, so fields from the parent class are set before this class
		// binds its own.
		super(target, source);

		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.textview_title, "field 'textViewTitle' and method 'onToggleDescriptionClicked'");
		target.textViewTitle = Utils.castView(view, R.id.textview_title, "field 'textViewTitle'", TextView.class);
		view2131362467 = view;
		// The debouncing listener drops rapid repeated clicks before calling the target.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onToggleDescriptionClicked(p0);
			}
		});
		target.textViewDescription = Utils.findRequiredViewAsType(source, R.id.textview_description, "field 'textViewDescription'", ExpandableTextView.class);
		target.layoutNicamLogos = Utils.findRequiredViewAsType(source, R.id.layout_nicam_logos_info, "field 'layoutNicamLogos'", LinearLayout.class);
		target.textViewDate = Utils.findRequiredViewAsType(source, R.id.textview_date, "field 'textViewDate'", TextView.class);
		view = Utils.findRequiredView(source, R.id.imageview_dropdown, "field 'imageViewDropdown' and method 'onToggleDescriptionClicked'");
		target.imageViewDropdown = Utils.castView(view, R.id.imageview_dropdown, "field 'imageViewDropdown'", ImageView.class);
		view2131362081 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onToggleDescriptionClicked(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.view_touch_area, "field 'viewTouchArea' and method 'onToggleDescriptionClicked'");
		target.viewTouchArea = view;
		view2131362499 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onToggleDescriptionClicked(p0);
			}
		});
		target.buttonFavorite = Utils.findRequiredViewAsType(source, R.id.button_favorite, "field 'buttonFavorite'", FavoriteButton.class);
		target.recordButton = Utils.findRequiredViewAsType(source, R.id.recordbutton, "field 'recordButton'", RecordButton.class);
		// The close button only gets a click handler; no field on the target holds it.
		view = Utils.findRequiredView(source, R.id.button_close, "method 'onCloseButtonClicked'");
		view2131361897 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onCloseButtonClicked(p0);
			}
		});
	}

	@Override
	public void unbind() {
		ItemInfoPlayerFragment target = this.target;
		// A second unbind throws instead of doing nothing.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		} else {
			this.target = null;

			target.textViewTitle = null;
			target.textViewDescription = null;
			target.layoutNicamLogos = null;
			target.textViewDate = null;
			target.imageViewDropdown = null;
			target.viewTouchArea = null;
			target.buttonFavorite = null;
			target.recordButton = null;

			// Detaching the listeners removes their references to the target from the views.
			view2131362467.setOnClickListener(null);
			view2131362467 = null;
			view2131362081.setOnClickListener(null);
			view2131362081 = null;
			view2131362499.setOnClickListener(null);
			view2131362499 = null;
			view2131361897.setOnClickListener(null);
			view2131361897 = null;

			super.unbind();
		}
	}
}
