/*
 * A list row for one episode, generic over an item that is both a video and a watch-history entry.
 * setEpisode fills in the title, broadcast date, play button state and watch progress, record
 * button, description, Nicam logos and availability text. It then posts setSelected so that
 * expanding or collapsing acts on the updated widgets. A RecordPresenter drives the record button
 * and calls back onVisibilityChanged, which rearranges the title and buttons within this
 * RelativeLayout. Clicks on the row and on the play button go to listeners set by the caller.
 */
package mobi.zennotix.android.medialaan.stievie.views.programs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import at.blogc.android.views.ExpandableTextView;

import be.stievie.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import mobi.zennotix.android.common.views.TextView;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.Nicam;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.WatchHistoryObject;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.api.utils.AvailabilityModel;
import mobi.zennotix.android.medialaan.stievie.data.RecordingDownloadManager;
import mobi.zennotix.android.medialaan.stievie.flags.FlagStore;
import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;
import mobi.zennotix.android.medialaan.stievie.pvr.presenters.RecordPresenter;
import mobi.zennotix.android.medialaan.stievie.pvr.views.RecordButton;
import mobi.zennotix.android.medialaan.stievie.ui.ViewAnimations;

public class EpisodeView<T extends VideoObject & WatchHistoryObject>
        extends RelativeLayout
        implements View.OnClickListener,
        RecordPresenter.VisibilityListener {

    @BindView(R.id.playbutton)
    PlayButton playButton;
    @BindView(R.id.recordbutton)
    RecordButton recordButton;
    @BindView(R.id.textview_title)
    TextView textViewTitle;
    @BindView(R.id.relativelayout_episode)
    RelativeLayout relativeLayoutEpisode;
    @BindView(R.id.textview_broadcast_date)
    TextView textViewBroadcastDate;
    @BindView(R.id.expandabletextview_description)
    ExpandableTextView expandableTextViewDescription;
    @BindView(R.id.textview_availability)
    TextView textViewAvailability;
    @BindView(R.id.layout_nicam_logos)
    LinearLayout layoutNicamLogos;

    private final RecordPresenter presenter;
    private final BroadcastDatePresenter broadcastDatePresenter;

    /**
     * The episode last passed to setEpisode; it is null until then and is what both listeners
     * receive.
     */
    private T episode;

    private OnEpisodeClickListener<T> clickListener;
    private OnPlayEpisodeListener<T> playListener;

    public EpisodeView(final Context context, final FlagStore flagStore) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.view_program_episode, this, true);

        // Binding must come before the presenter is created, since the presenter receives
        // recordButton.
        ButterKnife.bind(this);

        // Passing this as the visibility listener routes record-button visibility changes to
        // onVisibilityChanged.
        presenter = new RecordPresenter(recordButton, UserRepository.getInstance(), RecordingDownloadManager.getInstance(), flagStore, this);
        broadcastDatePresenter = new BroadcastDatePresenter(textViewBroadcastDate, R.color.detail_broadcast_date, R.color.episode_live);
        setOnClickListener(this);
    }

    public void setOnPlayEpisodeListener(final OnPlayEpisodeListener<T> listener) {
        this.playListener = listener;
    }

    public void setOnClickEpisodeListener(final OnEpisodeClickListener<T> listener) {
        this.clickListener = listener;
    }

    @Override
    public void setSelected(final boolean selected) {
        super.setSelected(selected);

        // Selection changes animate over 300 ms, unlike the instant reset to collapsed in
        // setEpisode.
        expandableTextViewDescription.setAnimationDuration(300);

        if (selected) {
            expandableTextViewDescription.expand();
        } else {
            expandableTextViewDescription.collapse();
        }

        ViewAnimations.expandOrCollapse(textViewAvailability, selected);
        ViewAnimations.expandOrCollapse(layoutNicamLogos, selected);
    }

    public final void setEpisode(final T episode, final boolean selected) {
        this.episode = episode;

        final T observableEpisode = this.episode;

        // first tells whether the episode can be played now; second is the text later shown in the
        // availability view.
        final Pair<Boolean, CharSequence> availability = AvailabilityModel.getAvailability(getContext(), observableEpisode);
        final boolean available = availability.first;
        // Replaces the {episode} placeholder in the localized string with the episode number.
        String episodeTitle = getContext().getString(R.string.program_detail_episode).replace("{episode}", observableEpisode.getEpisodeNumber());
        textViewTitle.setText(episodeTitle);
        // An unavailable episode's title takes the broadcast-date color instead of the normal
        // title color.
        int colorRes = available ? R.color.episode_title_text : R.color.detail_broadcast_date;
        textViewTitle.setTextColor(ContextCompat.getColor(getContext(), colorRes));

        setEpisodeBroadcastDate(observableEpisode);

        playButton.setPlayable(availability.first);

        final GigyaUser user = UserRepository.getInstance().getUser();
        // Only users with PVR get the play button hidden for unavailable episodes; for other users
        // its visibility is left unchanged here.
        if (null != user && user.hasPvr()) {
            playButton.setVisibility(available ? VISIBLE : GONE);
        }

        // An unavailable episode shows progress 0 whatever its watch history says.
        int progress = 0;
        if (availability.first) {
            progress = observableEpisode.getWatchHistoryProgress();
        }

        playButton.setProgress(progress);

        // Runs after the play button's visibility is settled, because onVisibilityChanged lays out
        // the title around that visibility.
        presenter.bind(observableEpisode);

        // update description
        expandableTextViewDescription.setAnimationDuration(0);
        // A zero duration makes the reset to collapsed instant; setSelected restores the 300 ms
        // animation.
        expandableTextViewDescription.collapse();
        expandableTextViewDescription.setText(observableEpisode.getDescription());

        // update nicam logos
        layoutNicamLogos.setVisibility(View.GONE);
        // The logos are rebuilt for this episode while hidden; selection reveals them again.
        setNicamLogos(observableEpisode.getNicams());

        // update availability text
        textViewAvailability.setVisibility(View.GONE);
        textViewAvailability.setText(availability.second);

        // only invoke setSelected after all widgets have been updated
        post(() -> updateSelected(selected));
    }

    /**
     * Runs from the posted callback, after setEpisode has returned and every widget holds the new
     * episode's data.
     */
    private void updateSelected(final boolean selected) {
        setSelected(selected);
    }

    @Override
    public void onClick(final View v) {
        // Only clicks on the row itself are handled. clickListener is called without a null check,
        // so it must be set before the row can be clicked.
        if (v == this) {
            clickListener.onEpisodeClick(this, episode);
        }
    }

    @OnClick(R.id.playbutton)
    public void onPlayButtonClicked() {
        // The play listener is optional; without it, a play click does nothing.
        if (null != playListener) {
            playListener.onPlayEpisode(this, episode);
        }
    }

    @Override
    public final void onVisibilityChanged(final int visibility) {

        // The params are changed in place and set back at the end.
        final LayoutParams titleParams = (LayoutParams) textViewTitle.getLayoutParams();
        final LayoutParams recordParams = (LayoutParams) recordButton.getLayoutParams();

        // All four rules are cleared first so rules from an earlier call cannot combine with the
        // new ones.
        recordParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        recordParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleParams.removeRule(LEFT_OF);
        titleParams.removeRule(RIGHT_OF);

        final boolean showPlayButton = playButton.getVisibility() == View.VISIBLE;

        // Record shown with play shown: record on the right and title between the two. Record
        // shown without play: record on the left and title to its right. Record hidden: play is
        // forced visible and the title sits to its right.
        if (visibility == View.VISIBLE) {
            if (showPlayButton) {
                recordParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                titleParams.addRule(RIGHT_OF, playButton.getId());
                titleParams.addRule(LEFT_OF, recordButton.getId());
            } else {
                recordParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                titleParams.addRule(RIGHT_OF, recordButton.getId());
            }
        } else {
            // A hidden record button always brings the play button back, even for an unavailable
            // episode.
            playButton.setVisibility(View.VISIBLE);
            titleParams.addRule(RIGHT_OF, playButton.getId());
        }

        // Setting the params again makes the views request a layout with the changed rules.
        textViewTitle.setLayoutParams(titleParams);
        recordButton.setLayoutParams(recordParams);
    }

    /**
     * Sets the programs broadcast date
     *
     * @param videoObject the videoObject containing the date information
     */
    private void setEpisodeBroadcastDate(final T videoObject) {
        broadcastDatePresenter.bind(videoObject);
    }

    /**
     * Adds the nicam logos to the layout, parsed from the given string.
     *
     * @param nicams the nicam string
     */
    private void setNicamLogos(final String nicams) {
        // The parsed list replaces any logos from a previous episode; an empty list leaves the
        // container empty.
        List<Nicam> nicamList = Nicam.getNicamsAsList(nicams);
        layoutNicamLogos.removeAllViews();
        if (!nicamList.isEmpty()) {
            for (Nicam nicam : nicamList) {
                layoutNicamLogos.addView(Nicam.getNicamLogoView(getContext(), nicam));
            }
        }
    }

    /**
     * The row is passed along with the episode so the listener can tell which view was tapped.
     */
    public interface OnPlayEpisodeListener<T extends VideoObject & WatchHistoryObject> {

        void onPlayEpisode(EpisodeView<T> episodeView, T episode);
    }

    public interface OnEpisodeClickListener<T extends VideoObject & WatchHistoryObject> {

        void onEpisodeClick(EpisodeView<T> episodeView, T episodeModel);
    }

}
