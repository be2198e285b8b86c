/*
 * Once subscribed, finds the adapter position of the broadcast nearest to a timestamp, emits that
 * single index and then completes.
 */
package mobi.zennotix.android.medialaan.stievie.api.rxjava;

import rx.Observable;
import rx.Subscriber;

import mobi.zennotix.android.medialaan.stievie.adapters.epg.ChannelAdapter;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;

public final class EPGClosestMatchObservable {
    private EPGClosestMatchObservable() {
    }

    public static Observable<Integer> create(final ChannelAdapter adapter, final long timestamp) {
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // index stays -1 when the adapter has no items, so subscribers must handle -1.
                int index = -1, count = adapter.getItemCount();
                long minDiff = Long.MAX_VALUE;
                long diff = Long.MAX_VALUE;
                for (int i = 0; i < count; i++) {
                    // Every adapter item is cast to EpgBroadcast, so an item of any other type
                    // throws ClassCastException here.
                    EpgBroadcast broadcast = (EpgBroadcast) adapter.getItem(i);
                    long startTime = broadcast.getBroadcastDate();
                    long endTime = broadcast.getBroadcastEndDate();
                    // Distance is zero inside [start, end] and otherwise the gap to the nearer
                    // edge. With timestamp 1000, broadcasts 0–500, 600–900 and 1200–1500 give 500,
                    // 100 and 200, so index 1 wins.
                    if (endTime < timestamp) {
                        diff = Math.abs(endTime - timestamp);
                    } else if (startTime > timestamp) {
                        diff = Math.abs(startTime - timestamp);
                    } else {
                        // the broadcast is airing at the timestamp
                        diff = 0;
                    }
                    // The strict less-than keeps the first of several equally close broadcasts.
                    if (diff < minDiff) {
                        minDiff = diff;
                        index = i;
                    }
                }
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(index);
                    subscriber.onCompleted();
                }
            }
        });
    }
}
