/*
 * Android Handler base that holds its target only through a WeakReference, so queued messages do
 * not keep the target alive; subclasses check hasReferent before using getReferent.
 */
package mobi.zennotix.android.common.utils.weakref;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class WeakHandler<T> extends Handler {

    private WeakReference<T> reference;

    public WeakHandler(T referent) {
        reference = new WeakReference<>(referent);
    }

    protected final boolean hasReferent() {
        return reference != null && reference.get() != null;
    }

    protected final T getReferent() {
        return reference != null ? reference.get() : null;
    }
}
