/*
 * Pairs an active flag with an Rx subject that emits RecordingKey values; the no-argument
 * constructor gives an inactive state with no subject.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.models;

import rx.subjects.PublishSubject;

public final class ItemsState {
    public final boolean active;
    public final PublishSubject<RecordingKey> items;

    public ItemsState() {
        this(false, null);
    }

    public ItemsState(final boolean active, PublishSubject<RecordingKey> items) {
        this.active = active;
        this.items = items;
    }
}
