package mobi.zennotix.android.common.rx.retry;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

/**
 * For retryWhen: resubscribes after each error, up to maxRetries times, waiting delaySeconds
 * before each try (doubled each time when exponential). The error of the last try is passed on.
 */
public class RetryPolicy implements Func1<Observable<? extends Throwable>, Observable<?>> {

    private final int maxRetries;
    private final int delaySeconds;
    private final boolean exponential;

    public RetryPolicy(int maxRetries, int delaySeconds) {
        this(maxRetries, delaySeconds, false);
    }

    public RetryPolicy(int maxRetries, int delaySeconds, boolean exponential) {
        this.maxRetries = maxRetries;
        this.delaySeconds = delaySeconds;
        this.exponential = exponential;
    }

    @Override
    public Observable<?> call(Observable<? extends Throwable> errors) {
        final int[] count = {0};
        return errors.flatMap(error -> {
            if (count[0] >= maxRetries) {
                return Observable.error(error);
            }
            long delay = exponential ? (long) delaySeconds << Math.min(count[0], 30) : delaySeconds;
            count[0]++;
            return Observable.timer(delay, TimeUnit.SECONDS);
        });
    }
}
