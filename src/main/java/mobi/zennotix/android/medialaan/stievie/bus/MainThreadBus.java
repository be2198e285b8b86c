package mobi.zennotix.android.medialaan.stievie.bus;

import android.os.Handler;
import android.os.Looper;

/**
 * A bus that will make sure {@link com.b.a.b_2#c(Object)} is called on the main thread.
 */

final class MainThreadBus extends com.b.a.b_2 {

    // <editor-fold desc="Fields">

    private final Handler handler = new Handler(Looper.getMainLooper());

    // </editor-fold>

    @Override
    public final void c(final Object event) {
        // On the main thread super.c runs directly. From any other thread the call is queued on
        // the main looper and runs after this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.c(event);
        } else {
            handler.post(() -> dispatch(event));
        }
    }

    private void dispatch(Object event) {
        super.c(event);
    }

}
