/*
 * Turns a list of recording groups into a flat RecyclerView list of group rows, optional season
 * headers and recordings, showing a group's recordings only when its series id is marked expanded.
 * Callers fill groups, and refresh rebuilds rows from them and dispatches a DiffUtil diff, so
 * positions always index into rows. The adapter also tracks one selected recording, keeps its view
 * highlighted across rebinds, and forwards clicks and long clicks to selectionListener. Program
 * and recording view holders subscribe to the shared items observable once, when they are created.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

import rx.Observable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mobi.zennotix.android.medialaan.stievie.adapters.AttachAwareViewHolder;
import mobi.zennotix.android.medialaan.stievie.cast.CastHelper;
import mobi.zennotix.android.medialaan.stievie.flags.BundleFlagStore;
import mobi.zennotix.android.medialaan.stievie.flags.FlagStore;
import mobi.zennotix.android.medialaan.stievie.pvr.adapters.diff.RecordingDiffCallback;
import mobi.zennotix.android.medialaan.stievie.pvr.adapters.listeners.RecordingItemListener;
import mobi.zennotix.android.medialaan.stievie.pvr.adapters.viewholders.PvrProgramViewHolder;
import mobi.zennotix.android.medialaan.stievie.pvr.adapters.viewholders.PvrRecordingViewHolder;
import mobi.zennotix.android.medialaan.stievie.pvr.adapters.viewholders.PvrSeasonViewHolder;
import mobi.zennotix.android.medialaan.stievie.pvr.listeners.TrashItemListener;
import mobi.zennotix.android.medialaan.stievie.pvr.models.ItemsState;
import mobi.zennotix.android.medialaan.stievie.pvr.models.Recording;
import mobi.zennotix.android.medialaan.stievie.pvr.models.RecordingGroup;
import mobi.zennotix.android.medialaan.stievie.pvr.models.SeasonKey;
import mobi.zennotix.android.medialaan.stievie.rating.listener.RatingListener;
import mobi.zennotix.android.medialaan.stievie.subscriptions.SubscriptionManager;

public final class PvrRecordingsAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements RecordingItemListener, PvrProgramViewHolder.ProgramActionListener {

    /**
     * Source groups in display order; rows are derived from them only when refresh runs, so
     * editing groups alone does not change what is shown.
     */
    public final List<RecordingGroup> groups = new ArrayList<>();
    /**
     * Flattened rows mixing RecordingGroup, SeasonKey and Recording objects; the view type and the
     * binding both depend on the class of the object at each index.
     */
    public final List<Object>         rows   = new ArrayList<>();

    private final Observable<ItemsState> itemsObservable;
    private final LayoutInflater         inflater;
    private final RatingListener         ratingListener;
    private final TrashItemListener      trashItemListener;
    private final CastHelper             castHelper;
    private final SubscriptionManager    subscriptionManager;
    private final rx.subjects.BehaviorSubject<Boolean> stateSubject;

    private final FlagStore flagStore = new BundleFlagStore();

    /**
     * Expansion is keyed by series id rather than by position, so it survives rows being rebuilt.
     */
    private final Set<String> expandedGroupIds = new HashSet<>();

    /**
     * Told about selection changes after the adapter has updated its own highlight; it may be
     * null.
     */
    public RecordingItemListener selectionListener;

    /**
     * selectedView is reassigned whenever the selected recording is bound, so after recycling it
     * points at the view now showing that recording.
     */
    private View      selectedView;
    private Recording selectedRecording;

    public PvrRecordingsAdapter(Context context,
                                Observable<ItemsState> itemsObservable,
                                CastHelper castHelper,
                                RatingListener ratingListener,
                                TrashItemListener trashItemListener,
                                SubscriptionManager subscriptionManager,
                                rx.subjects.BehaviorSubject<Boolean> stateSubject) {
        this.inflater = LayoutInflater.from(context);
        this.itemsObservable = itemsObservable;
        this.castHelper = castHelper;
        this.ratingListener = ratingListener;
        this.trashItemListener = trashItemListener;
        this.stateSubject = stateSubject;
        this.subscriptionManager = subscriptionManager;
    }

    @Override
    public final int getItemViewType(int position) {
        // 0 is a group, 1 is a season header, and anything else is treated as a recording (2);
        // these numbers must match the cases in onCreateViewHolder.
        Object element = rows.get(position);

        if (element instanceof RecordingGroup) {
            return 0;
        }

        if (element instanceof SeasonKey) {
            return 1;
        }

        return 2;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;

        // A view type outside 0 to 2 leaves holder null.
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.listitem_pvr_program, parent, false);
                PvrProgramViewHolder programViewHolder = new PvrProgramViewHolder(view, this, trashItemListener);
                // The subscription is made once per holder at creation, not on every bind.
                programViewHolder.subscribePvr(itemsObservable);
                holder = programViewHolder;
                break;
            case 1:
                view = inflater.inflate(R.layout.listitem_pvr_season,
                                        parent,
                                        false);
                holder = new PvrSeasonViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.listitem_pvr_recording, parent, false);
                PvrRecordingViewHolder recordingViewHolder =
                        new PvrRecordingViewHolder(view,
                                                   this,
                                                   castHelper,
                                                   flagStore,
                                                   ratingListener,
                                                   trashItemListener,
                                                   subscriptionManager,
                                                   stateSubject);
                recordingViewHolder.subscribePvr(itemsObservable);
                holder = recordingViewHolder;
                break;
            // If you are this far, means
            // that you need to create a new view type.
        }

        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PvrProgramViewHolder) {
            RecordingGroup programRecording = (RecordingGroup) rows.get(position);
            boolean isExpanded = isExpanded(programRecording);
            ((PvrProgramViewHolder) holder).bindProgram(programRecording, isExpanded);
        } else if (holder instanceof PvrSeasonViewHolder) {
            SeasonKey season = (SeasonKey) rows.get(position);
            PvrSeasonViewHolder seasonViewHolder = (PvrSeasonViewHolder) holder;
            String seasonPrefixString = seasonViewHolder.itemView.getContext().getString(R.string.program_detail_season);
            // The localized template holds a {season} placeholder that is replaced by the season
            // value, so a template like "Season {season}" with season "2" reads "Season 2".
            String seasonText = seasonPrefixString.replace("{season}", season.season);
            seasonViewHolder.textViewTitle.setText(seasonText);
        } else if (holder instanceof PvrRecordingViewHolder) {
            Recording recording = (Recording) rows.get(position);
            PvrRecordingViewHolder recordingViewHolder = (PvrRecordingViewHolder) holder;
            recordingViewHolder.bind(recording);

            // Views are reused, so the selected state is set or cleared on every bind, depending
            // on equality with selectedRecording.
            if (recording.equals(selectedRecording)) {
                recordingViewHolder.itemView.setSelected(true);
                selectedView = recordingViewHolder.itemView;
            } else {
                recordingViewHolder.itemView.setSelected(false);
            }
        }
    }

    @Override
    public final int getItemCount() {
        return rows.size();
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        // Recycling and detaching both call onDetached, so a holder can receive it twice.
        if (holder instanceof AttachAwareViewHolder) {
            ((AttachAwareViewHolder) holder).onDetached();
        }
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        if (holder instanceof AttachAwareViewHolder) {
            ((AttachAwareViewHolder) holder).onDetached();
        }
    }

    /**
     * Rebinds the row at position after an undo, so it shows again as it was before the trash
     * action.
     */
    public final void restoreItem(int position) {
        notifyItemChanged(position);
    }

    private boolean isExpanded(RecordingGroup group) {
        return expandedGroupIds.contains(group.getSeriesId());
    }

    /**
     * For each group it adds the group, then, if the group is expanded, its recordings. A
     * SeasonKey goes before each recording whose non-null season differs from the last season
     * seen. For example, seasons 1, 1, 2 give [group, S1, r, r, S2, r]. Recordings with a null
     * season get no header and do not reset the last season seen.
     */
    public final List<Object> buildDisplayList(List<RecordingGroup> groups) {
        List<Object> result = new ArrayList<>();
        List<Object> groupRows = new ArrayList<>();

        for (RecordingGroup group : groups) {
            result.add(group);

            // groupRows is reused for every group, so it is emptied first.
            groupRows.clear();

            if (isExpanded(group)) {
                // Show seasons if this group has Recordings with different seasons

                String prevSeason = null;
                int seasonCount = 0;
                int seasonIndex = 0;

                for (Recording recording : group.recordings) {
                    if (recording.season != null && !recording.season.equals(prevSeason)) {
                        prevSeason = recording.season;
                        seasonCount++;

                        seasonIndex = groupRows.size();
                        groupRows.add(new SeasonKey(recording));
                    }

                    groupRows.add(recording);
                }

                // With exactly one key, seasonIndex points at that key. For example, seasons 3, 3
                // build [S3, r, r], and index 0 is removed to leave [r, r].
                if (seasonCount == 1) {
                    // If all Recordings are in the same Season, don't show the season bar
                    groupRows.remove(seasonIndex);
                }

                result.addAll(groupRows);
            }
        }

        return result;
    }

    @Override
    public final void onRecordingClicked(View view, Recording recording) {
        // Clicking the recording that is already selected does nothing and is not forwarded.
        if (recording.equals(selectedRecording)) {
            return;
        }

        if (selectedView != null) {
            selectedView.setSelected(false);
        }

        selectedView = view;
        selectedView.setSelected(true);
        selectedRecording = recording;

        if (selectionListener != null) {
            selectionListener.onRecordingClicked(view, recording);
        }
    }

    @Override
    public final void onRecordingLongClicked(View view, Recording recording) {
        // The highlight and selection are cleared at once, but the listener is told 500 ms later
        // through the view's message queue.
        view.setSelected(false);
        view.postDelayed(() -> notifyItemDeselected(view, recording), 500);

        selectedView = null;
        selectedRecording = null;
    }

    private void notifyItemDeselected(View view, Recording recording) {
        if (selectionListener != null) {
            selectionListener.onRecordingLongClicked(view, recording);
        }
    }

    @Override
    public final void onExpand(int position) {
        RecordingGroup group = (RecordingGroup) rows.get(position);
        // Rebuilding from groups inserts this group's recordings below it.
        expandedGroupIds.add(group.getSeriesId());

        refresh();
    }

    @Override
    public final void onCollapse(int position) {
        // A negative position, such as RecyclerView's NO_POSITION, is ignored.
        if (position >= 0) {
            RecordingGroup group = (RecordingGroup) rows.get(position);
            expandedGroupIds.remove(group.getSeriesId());

            // If the selected recording belongs to the series being collapsed, it is cleared
            // through the long-click path, which also notifies the listener after the delay.
            if (selectedView != null && selectedRecording != null &&
                    selectedRecording.seriesId.equals(group.getSeriesId())) {
                onRecordingLongClicked(selectedView, selectedRecording);
            }

            refresh();
        }
    }

    private void refresh() {
        // The old rows are copied before clearing, because DiffUtil needs both the old and new
        // lists.
        List<Object> old = new ArrayList<>(rows);

        rows.clear();
        rows.addAll(buildDisplayList(groups));

        // RecordingDiffCallback decides which rows match, and dispatching sends per-row insert,
        // remove and change notifications to this adapter.
        DiffUtil.calculateDiff(new RecordingDiffCallback(old, rows)).dispatchUpdatesTo(this);
    }

    @Override
    public final void onRecordingsRemoved(String... recordingIds) {
        // Intentionally does nothing
    }
}
