/*
 * Tablet variant of the channel fragment that also shows the channel logo. The image loader is
 * created in onCreate, and onViewCreated uses it to load the logo as an SVG when the channel has a
 * non-empty logo URL.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.epg.channel;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import be.stievie.R;

import butterknife.BindView;

import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;
import mobi.zennotix.android.medialaan.stievie.fragments.slot.BroadcastSlot;
import mobi.zennotix.android.medialaan.stievie.glide.ImageLoader;

public class TabletChannelFragment extends BaseChannelFragment {

    @BindView(R.id.imageview_channel_icon)
    ImageView imageViewChannelLogo;

    private ImageLoader imageLoader;

    public static BaseChannelFragment newInstance(final Channel channel, @Nullable final BroadcastSlot initialScrollPosition) {
        final BaseChannelFragment fragment = new TabletChannelFragment();
        return putArguments(fragment, channel, initialScrollPosition);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageLoader = ImageLoader.from(this);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The logo view is bound as optional and may be missing from the layout, so it and the
        // channel are both checked before loading.
        if (channel != null && imageViewChannelLogo != null) {
            final String logoUrl = channel.getLogoUrl();
            if (!TextUtils.isEmpty(logoUrl)) {
                imageLoader.loadSvg(imageViewChannelLogo, logoUrl);
            }
        }
    }
}
