/*
 * Abstracts where Rx work runs: an io scheduler and a main-thread scheduler.
 */
package mobi.zennotix.android.medialaan.stievie.schedulers;

import rx.Scheduler;

public interface SchedulerProvider {

    Scheduler io();

    Scheduler mainThread();
}
