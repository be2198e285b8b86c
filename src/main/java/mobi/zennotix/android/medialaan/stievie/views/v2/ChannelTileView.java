/*
 * Adds a channel logo to the base tile, which subclasses set through setChannelLogo, and loads it
 * as an SVG through an ImageLoader built from the context. The last channel shown is kept, so
 * asking for the same channel again does no work.
 */
package mobi.zennotix.android.medialaan.stievie.views.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import be.stievie.R;

import butterknife.BindView;

import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;
import mobi.zennotix.android.medialaan.stievie.glide.ImageLoader;

/**
 * Tile view that also shows a channel logo.
 */
public abstract class ChannelTileView extends BaseTileView {

    @BindView(R.id.imageview_channel_icon) protected ImageView imageViewChannelIcon;

    private Channel channel;
    private ImageLoader imageLoader;

    public ChannelTileView(Context context) {
        super(context);
        initImageLoader(context);
    }

    public ChannelTileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initImageLoader(context);
    }

    public ChannelTileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initImageLoader(context);
    }

    public ChannelTileView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initImageLoader(context);
    }

    /**
     * Each of the four constructors calls this after super, because they call super directly
     * instead of chaining to one another.
     */
    private void initImageLoader(Context context) {
        imageLoader = ImageLoader.from(context);
    }

    protected void setChannelLogo(Channel channel) {
        // A null channel leaves the current logo in place, and a channel equal to the stored one
        // is skipped; otherwise the old image is cleared first so the previous logo does not stay
        // visible while the new one loads.
        if (channel != null && (this.channel == null || !this.channel.equals(channel))) {
            imageViewChannelIcon.setImageDrawable(null);
            final String logoUrl = channel.getLogoUrl();
            imageLoader.loadSvg(imageViewChannelIcon, logoUrl);
            // Stored only after the load has started, so the next call with an equal channel
            // returns at once.
            this.channel = channel;
        }
    }

}
