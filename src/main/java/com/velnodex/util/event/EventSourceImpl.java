package com.velnodex.util.event;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A plain event source: keeps its listeners and hands each notified payload to all of them.
 * Listeners may be added or removed from any thread, also while a notification runs.
 *
 * @param <T> type of the event payload
 */
public class EventSourceImpl<T> implements EventSource<T>
{
    private final Collection<EventListener<T>> mListeners = new CopyOnWriteArraySet<EventListener<T>>();

    @Override
    public void addAllListeners(Collection<EventListener<T>> listeners)
    {
        mListeners.addAll(listeners);
    }

    @Override
    public void addListener(EventListener<T> listener)
    {
        mListeners.add(listener);
    }

    @Override
    public void removeAllListeners()
    {
        mListeners.clear();
    }

    @Override
    public void removeListener(EventListener<T> listener)
    {
        mListeners.remove(listener);
    }

    /**
     * Hands the payload, wrapped in one event, to every listener registered now.
     */
    public void notify(T payload)
    {
        Event<T> event = new Event<T>(payload);
        for (EventListener<T> listener : mListeners)
        {
            listener.handle(event);
        }
    }
}
