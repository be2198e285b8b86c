/*
 * A single channel icon item that inflates its layout into itself and loads an SVG icon into its
 * ImageView. When the icon is tapped, it reports its stored position to a click listener.
 */
package mobi.zennotix.android.medialaan.stievie.views.epg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import be.stievie.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import mobi.zennotix.android.medialaan.stievie.glide.ImageLoader;

public class EpgChannelIconView extends LinearLayout {

    @SuppressWarnings("WeakerAccess")
    @BindView(R.id.imageview_channel_icon)
    ImageView imageViewChannelIcon;

    private final ImageLoader imageLoader;
    /**
     * Set by the owner and reported unchanged on click. ChannelIconCarousel also reads it and maps
     * it one lower to a pager page.
     */
    private int position;
    private ChannelIconClickListener clickListener;

    public EpgChannelIconView(Context context) {
        super(context, null, 0);
        LayoutInflater.from(context).inflate(R.layout.listitem_epg_channel_icon, this, true);
        imageLoader = ImageLoader.from(getContext());
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Binding runs after inflation, because the icon view must already be a child for the
        // lookup to find it.
        ButterKnife.bind(this);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return this.position;
    }

    public void setImageUri(String iconUri) {
        // Any earlier load on the image view is cleared before loading starts for the new URI.
        imageLoader.clear(imageViewChannelIcon);
        imageViewChannelIcon.setVisibility(View.VISIBLE);
        imageLoader.loadSvg(imageViewChannelIcon, iconUri);
    }

    public void setChannelIconClickListener(ChannelIconClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @OnClick(R.id.imageview_channel_icon)
    public void channelIconClicked() {
        // Without a listener, a click is dropped.
        if (clickListener != null) {
            clickListener.onPositionClicked(position);
        }
    }

    public interface ChannelIconClickListener {
        void onPositionClicked(int position);
    }
}
