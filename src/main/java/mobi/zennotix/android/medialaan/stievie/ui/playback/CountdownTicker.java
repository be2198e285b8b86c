/*
 * Emits a countdown of Tick values, one per second, each with the remaining count and its
 * percentage of total. The loop sleeps on the subscribing thread, so subscribing blocks that
 * thread until the count ends or the subscriber unsubscribes.
 */
package mobi.zennotix.android.medialaan.stievie.ui.playback;

import rx.Observable;
import rx.Subscriber;

public final class CountdownTicker {

    public static final class Tick {
        public final int count;
        private final int total;
        public final double percent;

        private Tick(int count, int total) {
            this.count = count;
            this.total = total;
            this.percent = ((double) this.count / (double) this.total) * 100D;
        }
    }

    public static Observable<Tick> countdown(final int total, final int skip) {
        return Observable.create(new Observable.OnSubscribe<Tick>() {

            // Lives in the OnSubscribe instance, so every subscription to the returned Observable
            // shares it.
            private int remaining = total - skip;

            @Override
            public void call(Subscriber<? super Tick> subscriber) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onStart();
                }

                // Zero is included: total 10 and skip 3 emit 7 down to 0, eight ticks, the first
                // at 70 percent.
                while (remaining >= 0 && !subscriber.isUnsubscribed()) {
                    subscriber.onNext(new Tick(remaining, total));

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(e);
                        }
                    }

                    remaining--;
                }

                if (!subscriber.isUnsubscribed()) {
                    subscriber.onCompleted();
                }
            }
        });
    }
}
