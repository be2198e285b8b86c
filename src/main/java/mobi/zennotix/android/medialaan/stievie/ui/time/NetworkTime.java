/*
 * Keeps a millisecond offset between network time and the device clock. syncTime refreshes it from
 * a TimeSource, and registered listeners are notified when it moves by more than a minute.
 */
package mobi.zennotix.android.medialaan.stievie.ui.time;

import android.text.format.DateUtils;

import java.util.HashSet;
import java.util.Set;

import mobi.zennotix.android.common.rx.retry.RetryPolicy;
import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;

public final class NetworkTime {

    /**
     * getInstance throws until this field is assigned; nothing in this class sets it.
     */
    public static NetworkTime instance;
    public final Set<TimeChangeListener> listeners = new HashSet<>();
    public long offset = 0;
    private final TimeSource source;

    public NetworkTime(final TimeSource source) {
        this.source = source;
    }

    public static NetworkTime getInstance() {
        if (instance == null)
            throw new IllegalStateException("You need to initialize NetworkTime first in your application class.");
        return instance;
    }

    public final void syncTime() {
        // The Subscription is discarded, so a sync runs on its own and cannot be cancelled from
        // here.
        this.source.fetchOffset()
                .retryWhen(new RetryPolicy(5, 3, true))
                .compose(new LogoutAction())
                .subscribe(new RxLoggingObserver<Long>() {
                    @Override
                    public void onNext(Long networkOffset) {
                        // Example: with offset 0, a fetched 45000 leaves everything unchanged,
                        // while 90000 is stored and notifies each non-null listener.
                        boolean changed = Math.abs(networkOffset - NetworkTime.this.offset) > DateUtils.MINUTE_IN_MILLIS;
                        if (changed) {
                            NetworkTime.this.offset = networkOffset;
                            for (final TimeChangeListener listener : NetworkTime.this.listeners) {
                                if (listener != null) {
                                    listener.onTimeChanged();
                                }
                            }
                        }
                    }
                });
    }

    public interface TimeChangeListener {
        void onTimeChanged();
    }
}
