/*
 * Runs the recordings list screen and its trash mode. The constructor binds the views, builds the
 * adapter around two shared subjects, and keeps the list in sync with the grouped recordings
 * stream through a diff. Turning trash mode on creates a fresh subject that list items feed with
 * selected and unselected recording keys. A SelectionObserver collects these, updates the delete
 * button and disk usage view, and deletes the set when the delete button completes the subject.
 * Swiped items are removed through a snackbar whose dismissal either restores the row or deletes
 * it in the background. Every subscription goes into one composite that the owner can unsubscribe.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.presenters;

import android.animation.Animator;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.medialaan.stievie.animation.SimpleAnimatorListener;
import mobi.zennotix.android.medialaan.stievie.cast.CastHelper;
import mobi.zennotix.android.medialaan.stievie.data.RecordingDownloadManager;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.pvr.adapters.PvrRecordingsAdapter;
import mobi.zennotix.android.medialaan.stievie.adapters.diff.ListDiffCallback;
import mobi.zennotix.android.medialaan.stievie.pvr.adapters.listeners.RecordingItemListener;
import mobi.zennotix.android.medialaan.stievie.pvr.adapters.viewholders.TrashItem;
import mobi.zennotix.android.medialaan.stievie.pvr.listeners.TrashItemListener;
import mobi.zennotix.android.medialaan.stievie.pvr.models.ItemsState;
import mobi.zennotix.android.medialaan.stievie.pvr.models.RecordingKey;
import mobi.zennotix.android.medialaan.stievie.pvr.models.StringSet;
import mobi.zennotix.android.medialaan.stievie.pvr.views.DiskUsageView;
import mobi.zennotix.android.medialaan.stievie.pvr.views.TrashIconToggleView;
import mobi.zennotix.android.medialaan.stievie.rating.listener.RatingListener;
import mobi.zennotix.android.medialaan.stievie.subscriptions.SubscriptionManager;

public class RecordingsListPresenter implements TrashItemListener, TrashIconToggleView.TrashActionsListener {

    /**
     * Filled by the view binding when ButterKnife.bind runs in the constructor; null before that
     * and after unbinding.
     */
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.trashiconview)
    TrashIconToggleView trashIconView;
    @BindView(R.id.diskusageview)
    DiskUsageView diskUsageView;
    @BindView(R.id.button_delete)
    Button buttonDelete;

    /**
     * Built with this presenter at field init; its detailListener field is filled in the constructor
     * before any bulk subject is subscribed.
     */
    final SelectionObserver selectionObserver = new SelectionObserver(this);
    /**
     * Tells the adapter whether trash mode is on and which subject items report selections to; as
     * a BehaviorSubject it hands its latest state to late subscribers.
     */
    public final rx.subjects.BehaviorSubject<ItemsState> recordingActions = rx.subjects.BehaviorSubject.create();
    /**
     * Starts false, is set true by onTrashItem, and is passed to the adapter.
     */
    final rx.subjects.BehaviorSubject<Boolean> deleteEnabled = rx.subjects.BehaviorSubject.create(false);
    /**
     * Public so the owner can unsubscribe everything at once; nothing in this class unsubscribes
     * it.
     */
    public final rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    /**
     * Non-null only while a trash session is open and its selection has not been completed or
     * cancelled.
     */
    rx.subjects.PublishSubject<RecordingKey> bulkRemoveSubject;

    private final RecordingDownloadManager repository;
    public PvrRecordingsAdapter adapter;
    private final CastHelper castHelper;
    private final RatingListener ratingListener;
    private final SubscriptionManager subscriptionManager;


    public RecordingsListPresenter(View parent,
                                   RecordingDownloadManager repository,
                                   RecordingItemListener detailListener,
                                   CastHelper castHelper,
                                   RatingListener ratingListener,
                                   SubscriptionManager subscriptionManager) {
        this.repository = repository;
        // Must be set before a bulk remove can complete, because SelectionObserver.onCompleted
        // calls onRecordingsRemoved on it.
        this.selectionObserver.detailListener = detailListener;

        this.castHelper = castHelper;
        this.ratingListener = ratingListener;
        this.subscriptionManager = subscriptionManager;

        // Views must be bound before anything below uses recyclerView, trashIconView, or the views
        // that SelectionObserver touches.
        ButterKnife.bind(this, parent);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        adapter = new PvrRecordingsAdapter(recyclerView.getContext(), recordingActions, castHelper, ratingListener, this, subscriptionManager, deleteEnabled);
        recyclerView.setAdapter(adapter);
        trashIconView.setTrashActionsListener(this);

        // Each emission is the full grouped list, not a change set.
        addSubscription(repository.getGroupedRecordings(parent.getContext())
                .compose(new LogoutAction())
                .subscribe(new RxLoggingObserver() {
                    @Override
                    public void onNext(Object o) {
                        List items = (List) o;
                        PvrRecordingsAdapter recordingsAdapter = RecordingsListPresenter.this.adapter;
                        // The old rows are copied because the adapter's own list is cleared and
                        // refilled in place; without the copy the diff would compare the new rows
                        // with themselves and dispatch no changes.
                        ArrayList oldRows = new ArrayList<>(recordingsAdapter.rows);
                        recordingsAdapter.groups.clear();
                        recordingsAdapter.rows.clear();
                        // A null emission empties the list, and the diff then removes every row.
                        if (items != null) {
                            recordingsAdapter.groups.addAll(items);
                            // The flat display rows are rebuilt from the groups each time, so the
                            // groups must be filled first.
                            recordingsAdapter.rows.addAll(recordingsAdapter.buildDisplayList(recordingsAdapter.groups));
                        }
                        DiffUtil.calculateDiff(new ListDiffCallback(oldRows, recordingsAdapter.rows))
                                .dispatchUpdatesTo(recordingsAdapter);
                    }
                }));
    }

    @Override
    public void onTrashAdded() {
        // A new subject is created for each trash session, because the earlier one may have been
        // completed or errored and can no longer emit.
        bulkRemoveSubject = rx.subjects.PublishSubject.create();
        addSubscription(bulkRemoveSubject
                .compose(new LogoutAction())
                .subscribe(selectionObserver));
        // Publishing the subject through recordingActions is how items learn where to send their
        // RecordingKey toggles.
        recordingActions.onNext(new ItemsState(true, bulkRemoveSubject));
    }

    @Override
    public void onTrashRemoved() {
        // Leaving trash mode is announced first, so items stop reporting to the subject before it
        // is closed.
        recordingActions.onNext(new ItemsState());
        if (bulkRemoveSubject != null) {
            // stop the bulk remove only when the subject has not completed yet
            if (!bulkRemoveSubject.hasCompleted()) {
                // Ending the subject with an error makes SelectionObserver.onError drop the
                // collected ids, so nothing is deleted; a subject already completed by the delete
                // button is left as is.
                bulkRemoveSubject.onError(new Exception("bulk remove was stopped by user"));
                bulkRemoveSubject = null;
            }
        }
        hideDeleteButton();
        showDiskUsage();
    }

    @OnClick(R.id.button_delete)
    void onDeleteButtonClicked(View view) {
        // Completing the subject hands the collected ids to SelectionObserver.onCompleted, which
        // deletes them; clearing the field afterwards turns a second click into a no-op.
        if (bulkRemoveSubject != null) {
            bulkRemoveSubject.onCompleted();
            bulkRemoveSubject = null;
        }
    }

    /**
     * Dismiss handler for items of trash type 1. Any event other than DISMISS_EVENT_ACTION commits
     * the deletion.
     */
    void onRecordingSnackbarDismissed(final TrashItem item, int event) {
        // the undo action was clicked
        if (event == Snackbar.Callback.DISMISS_EVENT_ACTION)
            adapter.restoreItem(item.getAdapterPosition());
        else
            deleteRecordings(item.getTitle());
    }

    /**
     * Deletes run on the io scheduler and report back on the main thread, where both callbacks do
     * nothing.
     */
    void deleteRecordings(String... ids) {
        addSubscription(repository.deleteRecordings(recyclerView.getContext(), ids)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> onDeleteCompleted(),
                        e -> onDeleteError(e)));
    }

    /**
     * Dismissal handler for items of trash status 0; any event other than the undo action deletes
     * the program recordings under the item's title.
     */
    void onProgramSnackbarDismissed(final TrashItem item, int event) {
        // the undo action was clicked
        if (event == Snackbar.Callback.DISMISS_EVENT_ACTION) {
            adapter.restoreItem(item.getAdapterPosition());
        } else {
            // The item's title is what is passed as the id.
            String id = item.getTitle();
            addSubscription(repository.deleteProgramRecordings(recyclerView.getContext(), id)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(() -> onProgramDeleteCompleted(),
                            e -> {
                                onProgramDeleteError(e);
                                // On failure the row is put back at the item's current adapter
                                // position.
                                adapter.restoreItem(item.getAdapterPosition());
                            }));
        }
    }

    /**
     * Visibility is switched at the start of the fade-in, so the view is shown while its alpha
     * rises to 1.
     */
    void showDiskUsage() {
        diskUsageView.animate()
                .alpha(1f)
                .setListener(new SimpleAnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        diskUsageView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * The button becomes invisible only at the end of the fade-out, so it keeps its layout space.
     */
    void hideDeleteButton() {
        buttonDelete.animate()
                .alpha(0f)
                .setListener(new SimpleAnimatorListener() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        buttonDelete.setVisibility(View.INVISIBLE);
                    }
                });
    }

    private void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    @Override
    public void onTrashItem(final TrashItem item) {
        // Every swiped item enables the delete state, whatever its status.
        deleteEnabled.onNext(true);
        switch (item.getStatus()) {
            case 1:
                // Status 1 is always reported as one item deleted.
                String deleted = recyclerView.getResources().getQuantityString(R.plurals.pvr_items_deleted, 1, 1);
                // Tapping Undo dismisses the snackbar with DISMISS_EVENT_ACTION, which the
                // callback turns into restoring the row; any other dismissal commits the delete.
                Snackbar.make(recyclerView, deleted, Snackbar.LENGTH_LONG)
                        .setAction(R.string.pvr_delete_undo, view -> onUndoSingleClicked(view))
                        .addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {

                            @Override
                            public void onDismissed(Snackbar snackbar, int event) {
                                RecordingsListPresenter.this.onRecordingSnackbarDismissed(item, event);
                            }
                        })
                        .show();
                break;
            case 0:
                // Status 0 shows the item's progress as the count, so a progress of 4 gives the
                // plural text for 4 items; other statuses show no snackbar.
                deleted = recyclerView.getResources().getQuantityString(R.plurals.pvr_items_deleted, item.getProgress(), item.getProgress());
                Snackbar.make(recyclerView, deleted, Snackbar.LENGTH_LONG)
                        .setAction(R.string.pvr_delete_undo, view -> onUndoBulkClicked(view))
                        .addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {

                            @Override
                            public void onDismissed(Snackbar snackbar, int event) {
                                RecordingsListPresenter.this.onProgramSnackbarDismissed(item, event);
                            }
                        })
                        .show();
                break;
        }
    }

    // the undo itself is handled when the snackbar is dismissed
    private static void onUndoBulkClicked(View view) {}

    // errors while deleting are ignored
    private static void onProgramDeleteError(Throwable e) {}

    // the undo itself is handled when the snackbar is dismissed
    private static void onUndoSingleClicked(View view) {}

    // errors while deleting are ignored
    private static void onDeleteError(Throwable e) {}

    private static void onProgramDeleteCompleted() {}

    private static void onDeleteCompleted() {}

    /**
     * Collects the ids toggled during a trash session and turns the session's completion into a
     * delete. One instance serves every session, so the selection is reset to null on error and
     * after a completed delete.
     */
    static final class SelectionObserver extends RxLoggingObserver {

        private RecordingsListPresenter presenter;
        private StringSet selection;
        RecordingItemListener detailListener;

        SelectionObserver(RecordingsListPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onError(Throwable e) {
            // A cancelled session drops its selection so the next session starts empty.
            selection = null;
        }

        @Override
        public void onCompleted() {
            // Completing with nothing toggled does nothing, and trash mode stays on.
            if (selection != null) {
                // The ids are deleted in the background, and the detail listener is told about the
                // same ids.
                presenter.deleteRecordings(selection.toArray());
                detailListener.onRecordingsRemoved(selection.toArray());
                // Leaves trash mode through the icon view. The subject already reports completion
                // here, so if this leads to onTrashRemoved, it does not error the subject.
                presenter.trashIconView.performClick();
                // Cleared only after the calls above, since each of them reads the selection.
                selection = null;
            }
        }

        @Override
        public void onNext(Object o) {
            RecordingKey key = (RecordingKey) o;
            // The set is created on the first toggle of a session.
            if (selection == null)
                selection = new StringSet();

            // An enabled key adds its id and a disabled one removes it; toggling a on, then b on,
            // then a off leaves only b, for a count of 1.
            if (key.enabled)
                selection.values.add(key.id);
            else
                selection.values.remove(key.id);

            final int count = selection.values.size();
            final RecordingsListPresenter presenter = this.presenter;
            // The label always shows the current count, even when it is 0 and the button is being
            // hidden.
            String deleteString = presenter.buttonDelete.getResources().getQuantityString(R.plurals.pvr_delete, count, count);
            presenter.buttonDelete.setText(deleteString);

            // With at least one id selected, the delete button fades in and the disk usage view
            // fades out; at zero the two swap back.
            if (count > 0) {
                presenter.buttonDelete.animate()
                        .alpha(1f)
                        .setListener(new SimpleAnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animation) {
                                presenter.buttonDelete.setVisibility(View.VISIBLE);
                            }
                        });
                presenter.diskUsageView.animate()
                        .alpha(0f)
                        .setListener(new SimpleAnimatorListener() {

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                presenter.diskUsageView.setVisibility(View.INVISIBLE);
                            }
                        });
            } else {
                presenter.hideDeleteButton();
                presenter.showDiskUsage();
            }
        }
    }
}
