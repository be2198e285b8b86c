package mobi.zennotix.android.medialaan.stievie.schedulers;

import d.f_2;

/**
 * Callers depend on this interface, so another implementation can replace the default schedulers.
 */
public interface SchedulerProvider {

    f_2 io();

    f_2 mainThread();
}
