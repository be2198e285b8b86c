package mobi.zennotix.android.common.rx.observers;

import rx.Observer;

/**
 * An observer that does nothing by itself: subclasses override what they need. Unlike a
 * Subscriber it keeps no subscription state, so one instance can be subscribed again and again.
 */
public class BaseObserver<T> implements Observer<T> {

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
