package mobi.zennotix.android.medialaan.stievie.schedulers;

import d.f_2;

/**
 * All scheduler choices live here, so changing threading means changing only this class.
 */
public final class DefaultSchedulerProvider implements SchedulerProvider {

    @Override
    public final f_2 io() {
        return d.a.b.a_2.a();
    }

    @Override
    public final f_2 mainThread() {
        return d.h.a_2.c();
    }
}
