/*
 * Scans an adapter's items in order on subscription and emits the position of the first item the
 * predicate accepts, then completes.
 */
package mobi.zennotix.android.medialaan.stievie.ui.search;

import androidx.recyclerview.widget.RecyclerView;

import rx.Observable;
import rx.Subscriber;

import mobi.zennotix.android.medialaan.stievie.adapters.ItemAdapter;

public final class FirstMatchFinder {

    public static <T, VH extends RecyclerView.ViewHolder> Observable<Integer> findFirstMatch(final ItemAdapter<T, VH> adapter, final IndexPredicate<T> predicate) {
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(final Subscriber<? super Integer> subscriber) {
                // Stays -1 when the adapter is empty or nothing matches, so a value is emitted
                // even then.
                int firstPosition = -1;
                // Read once per subscription and handed to the predicate with each position.
                int count = adapter.getItemCount();
                int position = 0;
                while (position < count) {
                    T item = adapter.getItem(position);
                    if (predicate.matches(position, count, item)) {
                        firstPosition = position;
                        break;
                    }
                    position++;
                }

                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(firstPosition);
                    subscriber.onCompleted();
                }
            }
        });
    }

}
