/*
 * Fills a movie detail screen from the video object in the fragment arguments, and keeps the play
 * and record buttons laid out together. onViewCreated reads the object under the key video_object.
 * It shows the title, date, description, Nicam logos, header image, channel and availability, then
 * binds a record presenter to it. The presenter reports the record button's visibility back
 * through onVisibilityChanged, which on tablets rearranges the title, play and record buttons.
 * Subclasses supply only the title view; favorite toggles go to the base detail fragment's
 * toggleFavorite.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.detail.movie;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import be.stievie.R;

import butterknife.BindBool;
import butterknife.BindView;
import butterknife.OnClick;

import java.util.List;

import mobi.zennotix.android.medialaan.stievie.api.epg.models.Nicam;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.BlackoutObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.FavoriteObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.api.utils.AvailabilityModel;
import mobi.zennotix.android.medialaan.stievie.data.RecordingDownloadManager;
import mobi.zennotix.android.medialaan.stievie.database.schema.FavoritesSchema;
import mobi.zennotix.android.medialaan.stievie.fragments.detail.BaseDetailFragment;
import mobi.zennotix.android.medialaan.stievie.flags.BundleFlagStore;
import mobi.zennotix.android.medialaan.stievie.glide.ImageLoader;
import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;
import mobi.zennotix.android.medialaan.stievie.analytics.FirebaseAnalyticsHelper;
import mobi.zennotix.android.medialaan.stievie.tracking.gemius.GemiusPageView;
import mobi.zennotix.android.medialaan.stievie.ui.ImageUrlUtils;
import mobi.zennotix.android.medialaan.stievie.ui.ImageUrlUtils.ImageSize;
import mobi.zennotix.android.medialaan.stievie.pvr.presenters.RecordPresenter;
import mobi.zennotix.android.medialaan.stievie.pvr.views.RecordButton;
import mobi.zennotix.android.medialaan.stievie.views.FavoriteButton;
import mobi.zennotix.android.medialaan.stievie.views.programs.BroadcastDatePresenter;
import mobi.zennotix.android.medialaan.stievie.views.programs.PlayButton;

/**
 * T must implement all three interfaces, because one video field feeds the date presenter, the
 * availability check, the record presenter and the favorite toggle.
 */
public abstract class BaseMovieDetailFragment<T extends VideoObject & FavoriteObject & BlackoutObject> extends BaseDetailFragment implements RecordPresenter.VisibilityListener, FavoriteButton.FavoriteToggleListener {

    @BindView(R.id.textview_description)
    TextView textViewDescription;
    @BindView(R.id.textview_broadcast_date)
    TextView textViewBroadcastDate;
    @BindView(R.id.textview_availability)
    TextView textViewAvailability;
    @BindView(R.id.imageview_header)
    ImageView imageViewHeader;
    @BindView(R.id.playbutton)
    PlayButton playButton;
    @BindView(R.id.recordbutton)
    RecordButton recordButton;
    @BindView(R.id.layout_nicam_logos)
    LinearLayout layoutNicamLogos;
    /**
     * Read from a resource boolean, so it follows the device configuration rather than any runtime
     * state.
     */
    @BindBool(R.bool.isTablet)
    boolean tabletLayout;

    /**
     * Null until onViewCreated finds a video in the arguments, and it stays null when the key or
     * the value is missing.
     */
    protected T video;

    /**
     * Each layout variant says which TextView shows the title; both setTitleText and the tablet
     * layout rules use it.
     */
    protected abstract TextView getTitleView();

    @Override
    public final int layoutResource() {
        return R.layout.fragment_movie_detail;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        Context context = rootView.getContext();
        GemiusPageView.sendPageView(context, "detail");

        Bundle extras = getArguments();
        // Without the video_object argument, no view is filled and only a plain screen view is
        // tracked below.
        if (extras != null && extras.containsKey("video_object")) {
            T videoObject = extras.getParcelable("video_object");
            video = videoObject;

            if (video != null) {

                // The favorite status is loaded by program OID, while onFavoriteToggled passes
                // getFavoritesId.
                loadFavoriteStatus(context, videoObject.getProgramOID());

                setTitleText(videoObject.getTitle());

                final BroadcastDatePresenter broadcastDatePresenter =
                        new BroadcastDatePresenter(textViewBroadcastDate, R.color.detail_broadcast_date, R.color.episode_live);
                broadcastDatePresenter.bind(videoObject);

                // Description
                final String description = videoObject.getDescription();
                if (!TextUtils.isEmpty(description)) {
                    textViewDescription.setText(description);
                } else {
                    textViewDescription.setText(R.string.movie_detail_no_description);
                }

                // Nicam logos
                final List<Nicam> nicams = Nicam.getNicamsAsList(videoObject.getNicams());
                // Each Nicam in the list adds one logo view to the row; an empty list leaves the
                // row empty.
                if (!nicams.isEmpty()) {
                    for (final Nicam nicam : nicams) {
                        final View v = Nicam.getNicamLogoView(getContext(), nicam);
                        layoutNicamLogos.addView(v);
                    }
                }

                List images = videoObject.getImages();
                if (imageViewHeader != null) {
                    // The image is requested with the sizes LARGE and SIZE1, in that order, and
                    // the detail placeholder is given to the loader.
                    String imageUrl = ImageUrlUtils.findImageUrl(images, new ImageSize[]{ImageSize.LARGE, ImageSize.SIZE1});
                    ImageLoader.from(BaseMovieDetailFragment.this).loadWithPlaceholder(imageViewHeader, imageUrl, R.drawable.program_detail_placeholder);
                }

                loadChannel(context, videoObject.getChannel());

                // Availability
                Pair<Boolean, CharSequence> availability = AvailabilityModel.getAvailability(textViewAvailability.getContext(), video);
                // availability.first says whether the video can be played and availability.second
                // is the text to show. An empty text leaves the view's current text in place.
                if (!TextUtils.isEmpty(availability.second)) {
                    textViewAvailability.setText(availability.second);
                }

                // Play button enable if availability succeeded
                playButton.setPlayable(availability.first);

                final GigyaUser user = UserRepository.getInstance().getUser();
                // Other users keep the play button visible, only enabled or disabled by the
                // availability result.
                if (user != null && user.hasPvr()) {
                    // For PVR users, hide the play button when the video isn't playable
                    playButton.setVisibility(availability.first ? View.VISIBLE : View.GONE);
                }

                UserRepository userRepository = UserRepository.getInstance();
                RecordingDownloadManager downloadManager = RecordingDownloadManager.getInstance();
                BundleFlagStore flagStore = new BundleFlagStore();

                // Setup the record button and presenter
                RecordPresenter presenter = new RecordPresenter(recordButton, userRepository, downloadManager, flagStore, this);
                presenter.bind(videoObject);

            }
        }

        if (video != null) {
            FirebaseAnalyticsHelper.trackProgramScreenView(getContext(),
                "detail",
                video.getProgramOID(),
                video.getTitle(),
                video.getGenre(),
                video.getParentSeriesOID(),
                video.getSeasonId());
        } else {
            FirebaseAnalyticsHelper.trackScreenView(getContext(), "detail");
        }
    }

    protected void setTitleText(String title) {
        getTitleView().setText(title);
    }

    @OnClick(R.id.playbutton)
    protected void onPlayMovieButtonClicked(View view) {
        startPlayback(view, video);
    }

    @Override
    public final void onVisibilityChanged(int visibility) {
        // On phones, nothing is rearranged.
        if (tabletLayout) {
            // On tablet, we must move the control in case both visible
            RelativeLayout.LayoutParams lpTitle = (RelativeLayout.LayoutParams) getTitleView().getLayoutParams();
            RelativeLayout.LayoutParams lpRecordButton = (RelativeLayout.LayoutParams) recordButton.getLayoutParams();
            boolean playButtonVisible = playButton.getVisibility() == View.VISIBLE;

            // Three cases. Record and play both shown: the record button goes to the right and the
            // title sits between them. Record shown and play hidden: the record button moves to
            // the left and the title goes right of it. Record hidden: the play button is forced
            // visible and the title goes right of it.
            if (visibility == View.VISIBLE) {
                if (playButtonVisible) {
                    lpRecordButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lpTitle.addRule(RelativeLayout.RIGHT_OF, playButton.getId());
                    lpTitle.addRule(RelativeLayout.LEFT_OF, recordButton.getId());
                } else {
                    lpRecordButton.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lpRecordButton.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    lpTitle.removeRule(RelativeLayout.LEFT_OF);
                    lpTitle.addRule(RelativeLayout.RIGHT_OF, recordButton.getId());
                }

            } else {
                // Record button gone, show the play button, change the title layout rules
                playButton.setVisibility(View.VISIBLE);
                // Whenever the record button is not visible, this overrides the earlier hiding of
                // the play button for PVR users.
                lpTitle.removeRule(RelativeLayout.LEFT_OF);
                lpTitle.addRule(RelativeLayout.RIGHT_OF, playButton.getId());
            }

            // Reapply layout params
            getTitleView().setLayoutParams(lpTitle);
            // setLayoutParams makes both views lay out again with the changed rules.
            recordButton.setLayoutParams(lpRecordButton);
        }
    }

    @Override
    public final void onFavoriteToggled(FavoriteButton button, boolean favorite, long animationDuration) {
        // Uses the program name as the title and the programOID favorite group, and passes the
        // button and the new state on to toggleFavorite.
        String title = video.getProgramName();
        FavoritesSchema.FavoriteGroup favoriteGroup = FavoritesSchema.FavoriteGroup.programOID;
        toggleFavorite(button, title, video.getFavoritesId(), favoriteGroup, favorite);
    }
}
