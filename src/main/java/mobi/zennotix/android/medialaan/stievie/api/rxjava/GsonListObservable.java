/*
 * When subscribed, parses a JSON array string into a list of the given class and emits the list
 * before completing, or reports any exception from parsing through onError.
 */
package mobi.zennotix.android.medialaan.stievie.api.rxjava;

import rx.Observable;
import rx.Subscriber;

import java.util.List;

import mobi.zennotix.android.medialaan.stievie.ui.JsonUtils;

public final class GsonListObservable {
    private GsonListObservable() {
    }

    public static <T> Observable<List<T>> create(final String jsonResponse, final Class<T> clazz) {
        return Observable.create(new Observable.OnSubscribe<List<T>>() {
            @Override
            public void call(Subscriber<? super List<T>> subscriber) {
                // Parsing repeats for each subscriber, and nothing is emitted to a subscriber that
                // has already unsubscribed, whether parsing succeeded or failed.
                try {
                    List<T> results = JsonUtils.fromJsonList(jsonResponse, clazz);
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(results);
                        subscriber.onCompleted();
                    }
                } catch (Exception e) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(e);
                    }
                }
            }
        });
    }
}
