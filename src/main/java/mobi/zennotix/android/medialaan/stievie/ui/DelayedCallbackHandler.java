/*
 * Runs repeating ticks on a Handler and groups listeners by an integer type that also sets the
 * period. Listeners are held by weak reference in a list per type. Adding the first listener of a
 * type posts one delayed message, and each delivered message posts the next one while any listener
 * of that type can still be reached. When none is left, the type's list is dropped and ticking
 * stops until a listener is added again, and removeListener cancels the pending message as soon as
 * a type's list empties.
 */
package mobi.zennotix.android.medialaan.stievie.ui;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DelayedCallbackHandler extends Handler {

    private static final long TICK_INTERVAL_MS = 1000;

    private static final int WHAT_TICK = 1;
    private static final int TYPE_TEN_SECOND = 10;

    /**
     * A type has an entry while its ticking is active. This is why addListener starts the timer
     * only when a list reaches size 1.
     */
    private final SparseArray<List<WeakReference<TickListener>>> listeners = new SparseArray<>();

    public interface TickListener {
        void onTick();
    }

    public final synchronized void addListener(int type, TickListener listener) {
        List<WeakReference<TickListener>> listeners = this.listeners.get(type);
        if (listeners == null) {
            listeners = new ArrayList<>();
            this.listeners.append(type, listeners);
        }
        listeners.add(new WeakReference<>(listener));
        // Only the first listener of a type starts the timer; later ones join the tick already
        // pending, so a type does not get a second chain of messages.
        if (listeners.size() == 1) {
            scheduleTick(type);
        }
    }

    public final synchronized void triggerPendingTick() {
        // if there are pending '10 second ticks', remove them and reschedule
        if (hasMessages(WHAT_TICK, TYPE_TEN_SECOND)) {
            // This pushes the next ten-second tick a full interval from now instead of firing it
            // at once; other types are not touched.
            removeMessages(WHAT_TICK, TYPE_TEN_SECOND);
            scheduleTick(TYPE_TEN_SECOND);
        }
    }

    public final synchronized void removeListener(int type, TickListener listener) {
        List<WeakReference<TickListener>> listeners = this.listeners.get(type);
        if (listeners != null) {
            Iterator<WeakReference<TickListener>> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                WeakReference<TickListener> listenerRef = iterator.next();
                // Removal also prunes references whose listener has been garbage-collected, so an
                // emptied list stops its tick below.
                if (listenerRef.get() == null) {
                    iterator.remove();
                } else if (listenerRef.get() == listener) {
                    iterator.remove();
                }
            }
            if (listeners.isEmpty()) {
                removeMessages(WHAT_TICK, type);
                this.listeners.delete(type);
            }
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == WHAT_TICK) {
            int type = (int) msg.obj;
            // Live listeners are copied out before any onTick call, so a listener can add or
            // remove listeners without changing the list being walked.
            final List<TickListener> toSend = new ArrayList<>();
            final List<WeakReference<TickListener>> listeners = this.listeners.get(type);
            if (listeners != null) {
                for (WeakReference<TickListener> listenerRef : listeners) {
                    if (listenerRef != null) {
                        if (listenerRef.get() != null) {
                            toSend.add(listenerRef.get());
                        }
                    }
                }
            }
            for (TickListener listener : toSend) {
                listener.onTick();
            }
            if (!toSend.isEmpty()) {
                scheduleTick(type);
            } else {
                synchronized (this) {
                    // Cleanup runs only if this list is still the registered one. If
                    // removeListener deleted it and addListener made a new one, the new list
                    // already has its own tick pending.
                    if (listeners != null && this.listeners.get(type) == listeners) {
                        Iterator<WeakReference<TickListener>> iterator = listeners.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().get() == null) {
                                iterator.remove();
                            }
                        }
                        if (listeners.isEmpty()) {
                            this.listeners.delete(type);
                        } else {
                            scheduleTick(type);
                        }
                    }
                }
            }
        }
    }

    // the type doubles as the tick interval in seconds
    private void scheduleTick(int type) {
        // Type 10 gives 10 × 1000 = 10,000 ms. The boxed type travels as the message object that
        // hasMessages and removeMessages later match on.
        sendMessageDelayed(Message.obtain(this, WHAT_TICK, type), TICK_INTERVAL_MS * type);
    }

}
