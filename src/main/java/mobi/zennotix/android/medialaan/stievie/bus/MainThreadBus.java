package mobi.zennotix.android.medialaan.stievie.bus;

import android.os.Handler;
import android.os.Looper;

/**
 * A bus that will make sure {@link com.squareup.otto.Bus#post(Object)} is called on the main thread.
 */

final class MainThreadBus extends com.squareup.otto.Bus {

    // <editor-fold desc="Fields">

    private final Handler handler = new Handler(Looper.getMainLooper());

    // </editor-fold>

    @Override
    public final void post(final Object event) {
        // On the main thread super.post runs directly. From any other thread the call is queued on
        // the main looper and runs after this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            handler.post(() -> dispatch(event));
        }
    }

    private void dispatch(Object event) {
        super.post(event);
    }

}
