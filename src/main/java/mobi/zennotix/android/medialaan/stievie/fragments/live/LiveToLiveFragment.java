/*
 * Builds the live-to-live overlay by inflating its layout, binding the thumbnail, channel icon and
 * title views, and filling them from the fragment arguments. The broadcast argument supplies the
 * title text and a grayscale thumbnail; the image URL comes from an asynchronous lookup and Glide
 * loads it. The channel argument supplies a logo drawn as SVG. Nothing is filled unless both the
 * "epg_item" and "channel" keys are present, and either value may still be null, in which case its
 * views keep their layout defaults.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.live;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import be.stievie.R;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestManager;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.fragments.BaseFragment;
import mobi.zennotix.android.medialaan.stievie.glide.GrayscaleTransformation;
import mobi.zennotix.android.medialaan.stievie.glide.ImageLoader;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.ui.ImageUrlUtils;

public class LiveToLiveFragment extends BaseFragment {

    @BindView(R.id.imageview_thumbnail)
    ImageView imageViewThumbnail;

    @BindView(R.id.imageview_channel_icon)
    ImageView imageViewChannelIcon;

    @BindView(R.id.textview_title)
    TextView textViewTitle;


    /**
     * Returns false so this overlay opts out of the base fragment's offline monitoring.
     */
    @Override
    public boolean enableOfflineMonitoring() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player_livetolive, container, false);
        // Must run before the bound fields below are used, because they stay null until binding.
        bindView(view);

        Bundle args = getArguments();
        if (args != null && args.containsKey("epg_item") && args.containsKey("channel")) {
            // Tied to this fragment so Glide's requests follow its lifecycle.
            final RequestManager requestManager = Glide.with(this);

            EpgBroadcast epgBroadcast = args.getParcelable("epg_item");
            if (epgBroadcast != null) {
                textViewTitle.setText(epgBroadcast.getProgramName());

                ImageUrlUtils.getLargeImageUrl(epgBroadcast)
                        .compose(new LogoutAction())
                        .subscribe(new RxLoggingObserver<String>() {

                            // Captures the thumbnail view at subscription time, so the load still
                            // targets that view even if the fragment's field is cleared later.
                            private final ImageView thumbnailView = imageViewThumbnail;

                            @Override
                            public void onNext(String imageUrl) {
                                Context context = getContext();

                                // A null placeholder leaves the view empty while the image loads,
                                // and each emitted URL starts a new load into the same view.
                                requestManager.load(imageUrl)
                                        .apply(RequestOptions.placeholderOf((Drawable) null)
                                                .transform(new GrayscaleTransformation(context)))
                                        .into(thumbnailView);
                            }
                        });
            }

            Channel channel = args.getParcelable("channel");
            if (channel != null) {
                // The logo URL is read only when the channel has an icon; otherwise it stays null
                // and no logo is loaded.
                String iconRelativeUrl = null;
                if (channel.getIcon() != null) {
                    iconRelativeUrl = channel.getLogoUrl();
                }
                // Skips the logo for both null and empty URLs.
                if (!TextUtils.isEmpty(iconRelativeUrl)) {
                    ImageLoader.from(this).loadSvg(imageViewChannelIcon, iconRelativeUrl);
                }
            }
        }

        return view;
    }
}
