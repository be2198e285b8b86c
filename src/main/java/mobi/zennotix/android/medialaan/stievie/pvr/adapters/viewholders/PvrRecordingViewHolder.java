/*
 * Shows one Recording row: the title is the episode label or, if there is no episode, the long
 * broadcast date, together with a description, NICAM logos, and play and record buttons driven by
 * presenters. The constructor wires the listeners: an app-state subscription closes an open swipe,
 * opening the swipe hides both buttons, tapping toggles the description and notifies
 * RecordingItemListener, and the trash icon goes to TrashItemListener. The presenters are created
 * lazily in bind and torn down in onDetached. onAttached then binds the stored recording again to
 * rebuild them, so it only restores a row that has already been bound once.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.adapters.viewholders;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import at.blogc.android.views.ExpandableTextView;

import be.stievie.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daimajia.swipe.SwipeLayout;

import java.util.List;

import mobi.zennotix.android.common.views.TextView;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.Nicam;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.cast.CastHelper;
import mobi.zennotix.android.medialaan.stievie.data.RecordingDownloadManager;
import mobi.zennotix.android.medialaan.stievie.date.DateFormatter;
import mobi.zennotix.android.medialaan.stievie.flags.FlagStore;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.pvr.adapters.listeners.RecordingItemListener;
import mobi.zennotix.android.medialaan.stievie.pvr.listeners.TrashItemListener;
import mobi.zennotix.android.medialaan.stievie.pvr.models.Recording;
import mobi.zennotix.android.medialaan.stievie.pvr.presenters.PlayButtonPresenter;
import mobi.zennotix.android.medialaan.stievie.pvr.presenters.RecordPresenter;
import mobi.zennotix.android.medialaan.stievie.pvr.views.RecordButton;
import mobi.zennotix.android.medialaan.stievie.rating.listener.RatingListener;
import mobi.zennotix.android.medialaan.stievie.subscriptions.SubscriptionManager;
import mobi.zennotix.android.medialaan.stievie.ui.ViewAnimations;
import mobi.zennotix.android.medialaan.stievie.views.programs.BroadcastDatePresenter;
import mobi.zennotix.android.medialaan.stievie.views.programs.PlayButton;

public class PvrRecordingViewHolder extends TrashViewHolder<Recording> implements View.OnClickListener, TrashItem {

    /**
     * Optional; when null, row taps only toggle the description.
     */
    private final RecordingItemListener actionListener;
    /**
     * Used without a null check when the trash icon is tapped.
     */
    private final TrashItemListener trashHandler;
    /**
     * Passed, with ratingListener, to each PlayButtonPresenter that is rebuilt after detach.
     */
    private final CastHelper castHelper;
    private final RatingListener ratingListener;
    private final SubscriptionManager subscriptionManager;
    /**
     * Passed to each RecordPresenter that is rebuilt.
     */
    private final FlagStore flagStore;

    @BindView(R.id.pvr_swipe_layout)
    SwipeLayout swipeLayout;
    @BindView(R.id.layout_pvr_recording)
    RelativeLayout layout;
    @BindView(R.id.textview_title)
    TextView textViewTitle;
    @BindView(R.id.textview_broadcast_date)
    TextView textViewBroadcastDate;
    /**
     * This and layoutNicamLogos are bound as optional views and may be null, so every use checks
     * for null.
     */
    @BindView(R.id.expandabletextview_description)
    ExpandableTextView expandableTextViewDescription;
    @BindView(R.id.layout_nicam_logos)
    LinearLayout layoutNicamLogos;
    @BindView(R.id.playbutton)
    PlayButton playButton;
    @BindView(R.id.recordbutton)
    RecordButton recordButton;

    /**
     * Null until the first bind and again after each onDetached.
     */
    PlayButtonPresenter playButtonPresenter;
    RecordPresenter recordButtonPresenter;
    BroadcastDatePresenter broadcastDatePresenter;

    /**
     * Last bound recording, kept so onAttached can rebind after the presenters have been released.
     */
    private Recording recording;

    public PvrRecordingViewHolder(View itemView,
                                  RecordingItemListener actionListener,
                                  CastHelper castHelper,
                                  FlagStore flagStore,
                                  RatingListener ratingListener,
                                  TrashItemListener trashHandler,
                                  SubscriptionManager subscriptionManager,
                                  rx.subjects.BehaviorSubject<Boolean> activityStateEvents) {
        super(itemView);

        ButterKnife.bind(this, itemView);
        this.actionListener = actionListener;
        this.castHelper = castHelper;
        this.flagStore = flagStore;
        this.ratingListener = ratingListener;
        this.trashHandler = trashHandler;
        this.subscriptionManager = subscriptionManager;

        // Close the swiped recording when the app state switches
        subscriptionManager.registerSubscription(activityStateEvents.subscribe(new RxLoggingObserver() {
            @Override
            public final void onNext(Object hasSwitchedAppState) {
                // The cast assumes Boolean emissions; the swipe is closed only when it is not
                // already closed.
                if ((Boolean) hasSwitchedAppState) {
                    if (swipeLayout.getOpenStatus() != SwipeLayout.Status.Close) {
                        swipeLayout.close();
                    }
                }
            }
        }));

        final Resources res = itemView.getResources();
        // Only tablet layouts get the selector background.
        if (res.getBoolean(R.bool.isTablet)) {
            itemView.setBackgroundResource(R.drawable.selector_pvr_recording_bg);
        }

        layout.setOnClickListener(this);

        if (expandableTextViewDescription != null) {
            // Default 300 ms, which bind restores after its instant collapse.
            expandableTextViewDescription.setAnimationDuration(300);
        }

        swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        swipeLayout.addSwipeListener(new com.daimajia.swipe.SimpleSwipeListener() {
            @Override
            public final void onStartOpen(SwipeLayout layout) {
                // Only visible buttons are hidden, so a button already GONE stays GONE, and
                // onClose restores only INVISIBLE ones.
                if (playButton.getVisibility() == View.VISIBLE) {
                    playButton.setVisibility(View.INVISIBLE);
                }

                if (recordButton.getVisibility() == View.VISIBLE) {
                    recordButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public final void onClose(SwipeLayout layout) {
                if (playButton.getVisibility() == View.INVISIBLE) {
                    playButton.setVisibility(View.VISIBLE);
                }

                if (recordButton.getVisibility() == View.INVISIBLE) {
                    recordButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public final void bind(Recording recording) {
        super.bind(recording);

        this.recording = recording;

        // Built once per attachment and reused by later binds until onDetached clears it.
        if (playButtonPresenter == null) {
            RecordingDownloadManager recordingDownloadManager = RecordingDownloadManager.getInstance();
            playButtonPresenter = new PlayButtonPresenter(playButton, recordingDownloadManager, castHelper, ratingListener);
        }
        if (recordButtonPresenter == null) {
            recordButtonPresenter = new RecordPresenter(recordButton, UserRepository.getInstance(), RecordingDownloadManager.getInstance(), flagStore);
            // Enabled right after creation.
            recordButtonPresenter.enabled = true;
        }

        // Bound to vodItem whatever its value; unlike the record presenter, there is no fallback
        // to the EPG broadcast.
        playButtonPresenter.bind(recording.vodItem);
        // The EPG broadcast wins over the VOD item; when both are null the record presenter is not
        // rebound at all.
        if (recording.epgBroadcast != null)
            recordButtonPresenter.bind(recording.epgBroadcast);
        else if (recording.vodItem != null)
            recordButtonPresenter.bind(recording.vodItem);

        String titleText;
        final boolean hasEpisodeInfo = !TextUtils.isEmpty(recording.episode);
        if (hasEpisodeInfo) {
            String template = itemView.getContext().getString(R.string.program_detail_episode);
            // A template such as "Episode {episode}" with episode "4" becomes "Episode 4".
            titleText = template.replace("{episode}", recording.episode);
        } else {
            titleText = DateFormatter.formatLongDate(recording.getBroadcastDate());
            // The date has become the title, so the separate date line is hidden.
            textViewBroadcastDate.setVisibility(View.GONE);
        }
        textViewTitle.setText(titleText);

        if (hasEpisodeInfo) {
            // Created lazily like the others, but never released in onDetached.
            if (broadcastDatePresenter == null) {
                broadcastDatePresenter = new BroadcastDatePresenter(textViewBroadcastDate,
                        R.color.pvr_recording_metadata, R.color.pvr_recording_metadata);
            }

            // Set broadcast date
            // Same precedence as the record presenter: the EPG broadcast first, then the VOD item,
            // otherwise nothing.
            if (recording.epgBroadcast != null)
                broadcastDatePresenter.bind(recording.epgBroadcast);
            else if (recording.vodItem != null)
                broadcastDatePresenter.bind(recording.vodItem);

        }

        if (expandableTextViewDescription != null) {
            // A duration of 0 makes the collapse of a recycled row instant; 300 is then restored
            // so user taps animate.
            expandableTextViewDescription.setAnimationDuration(0);
            expandableTextViewDescription.collapse();
            expandableTextViewDescription.setAnimationDuration(300);
            expandableTextViewDescription.setText(recording.getDescription());
        }

        if (layoutNicamLogos != null) {
            // Cleared and hidden first so a recycled row shows no stale logos; the layout stays
            // GONE until ViewAnimations.expandOrCollapse reveals it on tap.
            layoutNicamLogos.removeAllViews();
            layoutNicamLogos.setVisibility(View.GONE);
            List<Nicam> nicams = Nicam.getNicamsAsList(recording.nicam);
            if (!nicams.isEmpty()) {
                for (Nicam nicam : nicams) {
                    layoutNicamLogos.addView(Nicam.getNicamLogoView(layoutNicamLogos.getContext(), nicam));
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only taps on the row layout are handled here; the trash icon has its own listener.
        if (view == layout) {
            // Toggle expandable TextView
            if (expandableTextViewDescription != null && expandableTextViewDescription.getText().length() > 0) {
                // Read before toggle() so the logo area moves in the same direction as the
                // description.
                boolean willExpand = !expandableTextViewDescription.isExpanded();
                expandableTextViewDescription.toggle();
                ViewAnimations.expandOrCollapse(layoutNicamLogos, willExpand);
            }

            // Notified on every row tap, even when there is no description to toggle.
            if (actionListener != null) {
                actionListener.onRecordingClicked(view, recording);
            }
        }
    }

    @OnClick(R.id.trash_icon)
    public void onTrashIconClicked() {
        trashHandler.onTrashItem(this);
    }

    @Override
    protected final void showCheckbox() {
        super.showCheckbox();

        // If the description is expanded then we need to collapse it because the checkbox is shown
        if (expandableTextViewDescription != null && expandableTextViewDescription.isExpanded()) {
            // Collapses at the current duration, normally the 300 ms restored in bind.
            expandableTextViewDescription.collapse();
        }
    }

    @Override
    public final int getStatus() {
        // Recording rows always report status 1.
        return 1;
    }

    @Override
    public final int getProgress() {
        // Each recording row counts as one, in contrast to a group row's recording count.
        return 1;
    }

    @Override
    public final String getTitle() {
        // The TrashItem title is the recording's programId.
        return recording.programId;
    }

    @Override
    public final void onAttached() {
        super.onAttached();

        // Skipped for a holder that has never been bound.
        if (recording != null) {

            // Presenters are released on detach, so bind again to recreate them
            if (playButtonPresenter == null && recordButtonPresenter == null) {
                // Both presenters are nulled together in onDetached, so this rebind runs once per
                // reattachment.
                bind(recording);
            }
        }
    }

    @Override
    public final void onDetached() {
        super.onDetached();

        if (playButtonPresenter != null) {
            // Clearing the subscriptions stops updates to a detached button; nulling the presenter
            // lets onAttached rebuild it.
            playButtonPresenter.subscriptions.clear();
            playButtonPresenter = null;
        }

        if (recordButtonPresenter != null) {
            // Same teardown for the record presenter, through its disposables.
            recordButtonPresenter.disposables.clear();
            recordButtonPresenter = null;
        }
    }
}
