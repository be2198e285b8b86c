package mobi.zennotix.android.common.rx.transformers;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Runs the work of a stream on the io scheduler and delivers its results on the main thread.
 */
public class LogoutAction<T> implements Observable.Transformer<T, T> {

    public static <T> LogoutAction<T> create() {
        return new LogoutAction<>();
    }

    @Override
    public Observable<T> call(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
