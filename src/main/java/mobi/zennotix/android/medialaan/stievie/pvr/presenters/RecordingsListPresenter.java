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

import d.j_2;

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

/**
 * Drives the recordings list: a trash mode that collects a bulk selection, and per-item deletion
 * with an undo snackbar.
 */
public class RecordingsListPresenter implements TrashItemListener, TrashIconToggleView.TrashActionsListener {

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.trashiconview)
    TrashIconToggleView trashIconView;
    @BindView(R.id.diskusageview)
    DiskUsageView diskUsageView;
    @BindView(R.id.button_delete)
    Button buttonDelete;

    /**
     * Built with this presenter at field init; its adapter field is filled in the constructor
     * before any bulk subject is subscribed.
     */
    final SelectionObserver selectionObserver = new SelectionObserver(this);
    public final d.i.a_2<ItemsState> recordingActions = d.i.a_2.i();
    final d.i.a_2<Boolean> deleteEnabled = d.i.a_2.b(false);
    public final d.j.b_2 subscriptions = new d.j.b_2();

    /**
     * Non-null only during a trash session that has not yet been confirmed or stopped.
     */
    d.i.c_2<RecordingKey> bulkRemoveSubject;

    private final RecordingDownloadManager repository;
    public PvrRecordingsAdapter adapter;
    private final CastHelper castHelper;
    private final RatingListener settings;
    private final SubscriptionManager analytics;


    public RecordingsListPresenter(View parent,
                                   RecordingDownloadManager repository,
                                   RecordingItemListener detailListener,
                                   CastHelper castHelper,
                                   RatingListener settings,
                                   SubscriptionManager analytics) {
        this.repository = repository;
        // Must be set before a bulk remove can complete, because SelectionObserver.onCompleted
        // calls onRecordingsDeleted on it.
        this.selectionObserver.adapter = detailListener;

        this.castHelper = castHelper;
        this.settings = settings;
        this.analytics = analytics;

        // Binding has to come first; the view fields below are null until then.
        ButterKnife.bind(this, parent);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        adapter = new PvrRecordingsAdapter(recyclerView.getContext(), recordingActions, castHelper, settings, this, analytics, deleteEnabled);
        recyclerView.setAdapter(adapter);
        trashIconView.setTrashActionsListener(this);

        addSubscription(repository.getRecordings(parent.getContext())
                .a(new LogoutAction())
                .a(new RxLoggingObserver() {
                    @Override
                    public void onNext(Object o) {
                        List items = (List) o;
                        PvrRecordingsAdapter recordingsAdapter = RecordingsListPresenter.this.adapter;
                        // Snapshot of the old rows before they are cleared in place, so the diff
                        // can compare old against new.
                        ArrayList oldRows = new ArrayList<>(recordingsAdapter.rows);
                        recordingsAdapter.items.clear();
                        recordingsAdapter.rows.clear();
                        // A null list leaves both lists empty, and the diff then removes every
                        // row.
                        if (items != null) {
                            recordingsAdapter.items.addAll(items);
                            recordingsAdapter.rows.addAll(recordingsAdapter.buildRows(recordingsAdapter.items));
                        }
                        // Dispatched only after rows hold the new data, so the adapter reads the
                        // new rows when notified.
                        DiffUtil.calculateDiff(new ListDiffCallback(oldRows, recordingsAdapter.rows))
                                .dispatchUpdatesTo(recordingsAdapter);
                    }
                }));
    }

    @Override
    public void onTrashAdded() {
        // A new one for each session, since the previous one was ended by onCompleted or onError.
        bulkRemoveSubject = d.i.c_2.i();
        addSubscription(bulkRemoveSubject
                .a(new LogoutAction())
                .a(selectionObserver));
        // Announces trash mode together with the subject, whose RecordingKey events reach
        // selectionObserver.onNext.
        recordingActions.onNext(new ItemsState(true, bulkRemoveSubject));
    }

    @Override
    public void onTrashRemoved() {
        // An empty ItemsState takes the list out of trash mode.
        recordingActions.onNext(new ItemsState());
        if (bulkRemoveSubject != null) {
            // stop the bulk remove only when the subject has not completed yet
            Object latest = bulkRemoveSubject.d_4.a;
            if (!(latest != null && !d.d.a.c_2.c(latest))) {
                // onError makes SelectionObserver drop the selection, so nothing is deleted.
                bulkRemoveSubject.onError(new Exception("bulk remove was stopped by user"));
                bulkRemoveSubject = null;
            }
        }
        // The delete button and disk usage are reset whether or not a subject was stopped.
        hideDeleteButton();
        showDiskUsage();
    }

    @OnClick(R.id.button_delete)
    void onDeleteButtonClicked(View view) {
        // A click after the session has ended does nothing. Completing hands the selection to
        // SelectionObserver.onCompleted, which deletes it. The field is nulled so onTrashRemoved
        // does not error an ended subject.
        if (bulkRemoveSubject != null) {
            bulkRemoveSubject.onCompleted();
            bulkRemoveSubject = null;
        }
    }

    /**
     * Dismiss handler for items of trash type 1. Any event other than 1 commits the deletion.
     */
    void onSnackbarDismissed(final TrashItem item, int event) {
        // event 1: the undo action was clicked
        if (event == 1)
            adapter.restoreItem(item.d());
        else
            deleteRecordings(item.getId());
    }

    void deleteRecordings(String... ids) {
        // Errors and completion go to empty handlers, so the UI gets no feedback from this call.
        addSubscription(repository.deleteRecordings(recyclerView.getContext(), ids)
                .b(d.h.a_2.c())
                .a(d.a.b.a_2.a())
                .a(e -> onDeleteError(e),
                        () -> onDeleteCompleted()));
    }

    /**
     * Dismiss handler for items of trash type 0. It deletes the program's recordings by the item's
     * id unless undo was clicked.
     */
    void deleteSingleRecording(final TrashItem item, int event) {
        // event 1: the undo action was clicked
        if (event == 1) {
            adapter.restoreItem(item.d());
        } else {
            String id = item.getId();
            addSubscription(repository.deleteProgramRecordings(recyclerView.getContext(), id)
                    .b(d.h.a_2.c())
                    .a(d.a.b.a_2.a())
                    .a(e -> onSingleDeleteError(e),
                            () -> onSingleDeleteCompleted()));
        }
    }

    void showDiskUsage() {
        // Made VISIBLE when the fade-in starts so that the fade can be seen.
        diskUsageView.animate()
                .alpha(1f)
                .setListener(new SimpleAnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        diskUsageView.setVisibility(View.VISIBLE);
                    }
                });
    }

    void hideDeleteButton() {
        // Set INVISIBLE only after the fade-out ends, which keeps its layout space.
        buttonDelete.animate()
                .alpha(0f)
                .setListener(new SimpleAnimatorListener() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        buttonDelete.setVisibility(View.INVISIBLE);
                    }
                });
    }

    private void addSubscription(j_2 subscription) {
        subscriptions.a(subscription);
    }

    @Override
    public void onTrashItem(final TrashItem item) {
        // Pushed before the snackbar is shown. This stream is shared with the adapter.
        deleteEnabled.onNext(true);
        switch (item.getTrashType()) {
            case 1:
                // Single recording: quantity 1 picks the singular form, and 1 fills the count.
                String deleted = recyclerView.getResources().getQuantityString(R.plurals.pvr_items_deleted, 1, 1);
                Snackbar.a(recyclerView, deleted, Snackbar.LENGTH_LONG)
                        .a(R.string.pvr_delete_undo, view -> onUndoSingleClicked(view))
                        .a(new BaseTransientBottomBar.a_2<Snackbar>() {

                            @Override
                            public void a(int event) {
                                RecordingsListPresenter.this.onSnackbarDismissed(item, event);
                            }
                        })
                        .c();
                break;
            case 0:
                // The count picks the plural form and fills the text; for example, 3 gives the
                // form for 3 with "3" inserted.
                deleted = recyclerView.getResources().getQuantityString(R.plurals.pvr_items_deleted, item.getRecordingCount(), item.getRecordingCount());
                Snackbar.a(recyclerView, deleted, Snackbar.LENGTH_LONG)
                        .a(R.string.pvr_delete_undo, view -> onUndoBulkClicked(view))
                        .a(new BaseTransientBottomBar.a_2<Snackbar>() {

                            @Override
                            public void a(int event) {
                                RecordingsListPresenter.this.deleteSingleRecording(item, event);
                            }
                        })
                        .c();
                break;
        }
    }

    // the undo itself is handled when the snackbar is dismissed
    private static void onUndoBulkClicked(View view) {}

    // errors while deleting are ignored
    private static void onSingleDeleteError(Throwable e) {}

    // the undo itself is handled when the snackbar is dismissed
    private static void onUndoSingleClicked(View view) {}

    // errors while deleting are ignored
    private static void onDeleteError(Throwable e) {}

    private static void onSingleDeleteCompleted() {}

    private static void onDeleteCompleted() {}

    /**
     * Collects the ids toggled during one trash session and deletes them when the session
     * completes.
     */
    static final class SelectionObserver extends RxLoggingObserver {

        private RecordingsListPresenter presenter;
        private StringSet selection;
        RecordingItemListener adapter;

        SelectionObserver(RecordingsListPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onError(Throwable e) {
            selection = null;
        }

        @Override
        public void onCompleted() {
            // The selection is null if nothing was toggled or after an error. In that case
            // completing deletes nothing and does not click the trash icon.
            if (selection != null) {
                presenter.deleteRecordings(selection.toArray());
                adapter.onRecordingsDeleted(selection.toArray());
                // Clicks the trash icon as a user would, once the deletion has been queued.
                presenter.trashIconView.performClick();
                // Cleared so the next session starts with an empty selection.
                selection = null;
            }
        }

        @Override
        public void onNext(Object o) {
            RecordingKey key = (RecordingKey) o;
            if (selection == null)
                selection = new StringSet();

            // Enabled keys add their id and disabled keys remove it.
            if (key.enabled)
                selection.values.add(key.id);
            else
                selection.values.remove(key.id);

            final int count = selection.values.size();
            final RecordingsListPresenter presenter = this.presenter;
            String deleteString = presenter.buttonDelete.getResources().getQuantityString(R.plurals.pvr_delete, count, count);
            presenter.buttonDelete.setText(deleteString);

            // Deselecting everything brings the count to 0, which hides the button and brings disk
            // usage back.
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
