/*
 * Shows a player error screen with a title, a description, a grayscale broadcast thumbnail and a
 * try-again button that reports to the parent fragment. onAttach takes the parent as the listener
 * when it implements TryAgainListener. onCreateView inflates and binds the views, then fills them
 * from the arguments, and the button handler forwards clicks to the listener. The thumbnail URL is
 * taken from the broadcast's images at the VTM_LARGE size, falls back to SIZE2 when that lookup
 * errors, and is then loaded with Glide.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.live;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import be.stievie.R;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestManager;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.fragments.BaseFragment;
import mobi.zennotix.android.medialaan.stievie.glide.GrayscaleTransformation;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.ui.ImageUrlUtils;

/**
 * Fragment that displays a player error.
 */
public class PlayerErrorFragment extends BaseFragment {

    @BindView(R.id.imageview_thumbnail)
    ImageView imageViewThumbnail;

    @BindView(R.id.textview_title)
    TextView textViewTitle;

    @BindView(R.id.textview_description)
    TextView textViewDescription;

    /**
     * Null when the parent fragment does not implement TryAgainListener, in which case try-again
     * clicks do nothing.
     */
    private TryAgainListener listener;

    @Override
    public boolean enableOfflineMonitoring() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only the parent fragment is checked, not the hosting activity.
        if (getParentFragment() instanceof TryAgainListener) {
            this.listener = (TryAgainListener) getParentFragment();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player_error, container, false);
        bindView(view);

        //retrieve arguments
        Bundle args = getArguments();
        if (args != null) {
            String title = args.getString("title");
            // A missing or empty string leaves the layout's text unchanged.
            if (!TextUtils.isEmpty(title)) {
                textViewTitle.setText(title);
            }

            String description = args.getString("description");
            if (!TextUtils.isEmpty(description)) {
                textViewDescription.setText(description);
            }

            // retrieve image of current EpgBroadcast
            if (args.containsKey("epg_item") && args.containsKey("channel")) {
                final RequestManager requestManager = Glide.with(this);

                EpgBroadcast epgBroadcast = args.getParcelable("epg_item");
                if (epgBroadcast != null) {
                    // The broadcast's program name is used only when no title argument was given,
                    // so an explicit title takes precedence.
                    if (TextUtils.isEmpty(title)) {
                        textViewTitle.setText(epgBroadcast.getProgramName());
                    }

                    // onErrorResumeNext switches to the SIZE2 lookup when the VTM_LARGE lookup
                    // emits an error, and the LogoutAction transformer is applied after that
                    // fallback.
                    ImageUrlUtils.getImageUrl(rx.Observable.just(epgBroadcast.getImages()), ImageUrlUtils.ImageSize.VTM_LARGE)
                            .onErrorResumeNext(throwable -> loadBroadcastImages(epgBroadcast, throwable))
                            .compose(new LogoutAction())
                            .subscribe(new RxLoggingObserver<String>() {

                                // Holds the view present at subscription, so the image load is
                                // unaffected if the field is nulled later.
                                private final ImageView thumbnailView = imageViewThumbnail;

                                @Override
                                public void onNext(String imageUrl) {
                                    Context context = getContext();

                                    // Unlike the live-to-live overlay, this shows a general
                                    // placeholder while the image loads.
                                    requestManager.load(imageUrl)
                                            .apply(RequestOptions.placeholderOf(R.drawable.general_placeholder)
                                                    .transform(new GrayscaleTransformation(context)))
                                            .into(thumbnailView);
                                }
                            });
                }
            }
        }

        return view;
    }

    // Fallback to the SIZE2 image when the VTM_LARGE one fails
    private static rx.Observable loadBroadcastImages(EpgBroadcast epgBroadcast, Throwable throwable) {
        return ImageUrlUtils.getImageUrl(rx.Observable.just(epgBroadcast.getImages()), ImageUrlUtils.ImageSize.SIZE2);
    }

    @OnClick(R.id.button_try_again)
    public void onTryAgainButtonClicked(View view) {
        if (listener != null) {
            listener.onTryAgain(this);
        }
    }

    /**
     * Implemented by a parent fragment to receive try-again clicks; the error fragment passes
     * itself so the parent knows which instance was clicked.
     */
    public interface TryAgainListener {

        void onTryAgain(PlayerErrorFragment playerErrorFragment);
    }

}
