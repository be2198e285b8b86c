package com.google.android.exoplayer2.util;

/**
 * Stand-in for ExoPlayer 2's EventDispatcher (dispatches events to listeners). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class EventDispatcher<T> {

    /** One event, sent to each listener in turn. */
    public interface Event<T> {
        void sendTo(T listener);
    }

    private final java.util.concurrent.CopyOnWriteArrayList<HandlerAndListener<T>> listeners =
            new java.util.concurrent.CopyOnWriteArrayList<>();

    public void addListener(android.os.Handler handler, T listener) {
        listeners.add(new HandlerAndListener<>(handler, listener));
    }

    public void removeListener(T listener) {
        for (HandlerAndListener<T> entry : listeners) {
            if (entry.listener == listener) {
                listeners.remove(entry);
            }
        }
    }

    /** Posts the event to each listener on its handler. */
    public void dispatch(final Event<T> event) {
        for (final HandlerAndListener<T> entry : listeners) {
            entry.handler.post(new Runnable() {
                @Override
                public void run() {
                    event.sendTo(entry.listener);
                }
            });
        }
    }

    private static final class HandlerAndListener<T> {
        final android.os.Handler handler;
        final T listener;

        HandlerAndListener(android.os.Handler handler, T listener) {
            this.handler = handler;
            this.listener = listener;
        }
    }
}
