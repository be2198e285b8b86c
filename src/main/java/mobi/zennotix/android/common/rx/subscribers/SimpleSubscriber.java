package mobi.zennotix.android.common.rx.subscribers;

import rx.Subscriber;

/**
 * A subscriber that does nothing by itself: subclasses override what they need.
 */
public class SimpleSubscriber<T> extends Subscriber<T> {

    @Override
    public void onNext(T value) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onCompleted() {
    }
}
