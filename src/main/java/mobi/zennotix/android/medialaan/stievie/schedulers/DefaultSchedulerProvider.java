/*
 * Implements SchedulerProvider with RxJava's shared io scheduler and RxAndroid's main-thread
 * scheduler, returning each library scheduler directly.
 */
package mobi.zennotix.android.medialaan.stievie.schedulers;

import rx.Scheduler;

public final class DefaultSchedulerProvider implements SchedulerProvider {

    @Override
    public final Scheduler io() {
        return rx.schedulers.Schedulers.io();
    }

    @Override
    public final Scheduler mainThread() {
        return rx.android.schedulers.AndroidSchedulers.mainThread();
    }
}
