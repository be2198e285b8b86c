/*
 * Section title row whose text comes from a format string resource; it ignores attach and detach
 * events.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.holders;

import android.view.View;

import be.stievie.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import mobi.zennotix.android.common.views.TextView;
import mobi.zennotix.android.medialaan.stievie.adapters.AttachAwareViewHolder;

public class HeaderViewHolder extends AttachAwareViewHolder {

	@BindView(R.id.textview_title)
	public TextView textViewTitle;

	public HeaderViewHolder(View view) {
		super(view);

		ButterKnife.bind(this, view);
	}

	/**
	 * resIdString must name a format string, and title fills its argument; the row is made visible
	 * and opaque first.
	 */
	public final void bindTitle(int resIdString, String title) {
		showTitle();
		this.textViewTitle.setText(textViewTitle.getContext().getString(resIdString, title));
	}

	/**
	 * Undoes any hidden or faded state that a reused row view may carry.
	 */
	public final void showTitle() {
		itemView.setVisibility(View.VISIBLE);
		itemView.setAlpha(1.0f);
	}

	@Override
	public void onAttached() {
		// Do nothing
	}

	@Override
	public void onDetached() {
		// Do nothing
	}
}
