/*
 * Holds a channel header row and draws the channel's logo from a URL into its image view as SVG
 * through the shared ImageLoader.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.holders;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import mobi.zennotix.android.medialaan.stievie.glide.ImageLoader;

public class ChannelHeaderViewHolder extends RecyclerView.ViewHolder {

	@BindView(R.id.imageview_channel)
	ImageView imageViewChannel;

	private final View view;
	private final ImageLoader imageLoader;

	public ChannelHeaderViewHolder(View itemView, ImageLoader imageLoader) {
		super(itemView);
		ButterKnife.bind(this, itemView);
		this.imageLoader = imageLoader;
		this.view = itemView;
	}

	public final void bindLogo(String logoUrl) {
		// Opacity is reset to fully visible on each bind, whatever alpha the reused view was left
		// with.
		view.setAlpha(1.0f);
		imageLoader.loadSvg(imageViewChannel, logoUrl);
	}
}
