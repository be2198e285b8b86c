/*
 * Base view holder for a recording row in trash mode, which keeps its delete checkbox in step with
 * other rows through a shared stream of RecordingKey events. subscribePvr feeds ItemsState updates
 * in. An active state fades the checkbox in and starts listening to that state's PublishSubject.
 * An inactive state fades the checkbox out, unchecks it and drops the subscription. Toggling the
 * checkbox publishes one key per program id of the item, and each subscribed holder whose item
 * matches updates its own checkbox.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.adapters.viewholders;

import android.animation.Animator;
import android.text.TextUtils;
import android.view.View;

import be.stievie.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import rx.subjects.PublishSubject;

import rx.Observable;
import rx.Observer;
import rx.Subscription;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.medialaan.stievie.adapters.AttachAwareViewHolder;
import mobi.zennotix.android.medialaan.stievie.animation.SimpleAnimatorListener;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.pvr.models.ItemsState;
import mobi.zennotix.android.medialaan.stievie.pvr.models.RecordingKey;
import mobi.zennotix.android.medialaan.stievie.pvr.models.RecordingIdentity;
import mobi.zennotix.android.medialaan.stievie.pvr.views.Checkbox;

public abstract class TrashViewHolder<T extends RecordingIdentity> extends AttachAwareViewHolder implements Checkbox.CheckedListener {

    @BindView(R.id.checkbox_delete) Checkbox checkbox;

    /**
     * Shared subject taken from the active ItemsState. It is null while trash mode is off, which
     * also stops onCheckedChanged from publishing.
     */
    PublishSubject<RecordingKey> events;
    Subscription subscription;
    T item;

    public TrashViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        checkbox.setOnCheckedListener(this);
    }

    public void bind(T data) {
        // Recycled holders start unchecked, so a checked state from the previous item is not
        // carried over.
        checkbox.setChecked(false);

        // The old item's subscription is dropped before the item is replaced, and a new one is
        // made only if trash mode is active.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        item = data;
        subscribeToItemEvents();
    }

    public final void subscribePvr(Observable<ItemsState> observable) {
        observable.compose(new LogoutAction()).subscribe(pvrSubscriber);
    }

    /**
     * Updates the UI so that the checkbox is showing
     */
    protected void showCheckbox() {
        checkbox.animate().alpha(1.0f)
                .setListener(new SimpleAnimatorListener() {
                    @Override
                    public final void onAnimationStart(Animator animation) {
                        // The checkbox is made visible as the fade-in starts, so the fade can be
                        // seen.
                        checkbox.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Updates the UI so that the checkbox is hidden and reset
     */
    protected void hideCheckbox() {
        checkbox.animate().alpha(0f)
                .setListener(new SimpleAnimatorListener() {
                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        // It is hidden and unchecked only after it has faded out, so the reset is
                        // not visible.
                        checkbox.setVisibility(View.INVISIBLE);
                        checkbox.setChecked(false);
                    }
                });
    }

    final void onPvrState(ItemsState state) {
        if (state.active) {
            showCheckbox();
            events = state.items;
            subscribeToItemEvents();
        } else {
            hideCheckbox();
            if (subscription != null) {
                subscription.unsubscribe();
                subscription = null;
            }
            // With the subject cleared, a later bind skips subscribing and check changes are no
            // longer published.
            events = null;
        }
    }

    private void subscribeToItemEvents() {
        // With trash mode off there is nothing to listen to, so bind only stores the item.
        if (events != null) {
            subscription = events.filter(this::matchesEvent).compose(new LogoutAction()).subscribe(trashSubscriber);
        }
    }

    /**
     * Rows with a program id match on key.id. Rows without one match when their series id equals
     * key.title. Because && binds tighter than ||, the two tests are alternatives.
     */
    private Boolean matchesEvent(RecordingKey key) {
        return !TextUtils.isEmpty(item.getProgramId()) && item.getProgramId().equals(key.id) ||
                TextUtils.isEmpty(item.getProgramId()) && item.getSeriesId().equals(key.title);
    }

    private final Observer<ItemsState> pvrSubscriber = new RxLoggingObserver<ItemsState>() {
        @Override
        public final void onNext(ItemsState state) {
            onPvrState(state);
        }
    };

    @Override
    public void onAttached() {
    }

    @Override
    public void onDetached() {
    }

    // Reacts to checked-state updates for the recordings of this item.
    private final Observer<RecordingKey> trashSubscriber = new RxLoggingObserver<RecordingKey>() {
        @Override
        public final void onNext(RecordingKey event) {
            if (event.id.equals(item.getProgramId())) {
                // setChecked is called only when the checkbox shows a different state from the
                // event.
                if (checkbox.isActivated() != event.enabled) {
                    checkbox.setChecked(event.enabled);
                }
            } else if (TextUtils.isEmpty(item.getProgramId()) && item.getSeriesId().equals(event.title)) {
                // A row without a program id is only ever unchecked here, never checked. Any
                // disabling event that carries the same series id as its title clears it.
                if (!event.enabled && checkbox.isActivated()) {
                    checkbox.setChecked(false);
                }
            }
        }
    };

    // Publishes the checked state of this item for each of its program ids.
    @Override
    public final void onCheckedChanged(boolean checked) {
        if (events != null) {
            // A row with several program ids sends one event per id, all with the same checked
            // flag and series id.
            for (String pid : item.getProgramIds()) {
                final RecordingKey update = new RecordingKey(checked, item.getSeriesId(), pid);
                events.onNext(update);
            }
        }
    }
}
