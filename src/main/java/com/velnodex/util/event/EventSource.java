package com.velnodex.util.event;

import java.util.Collection;

/**
 * Something that listeners can register with to be told of its events.
 *
 * @param <T> type of the event payload
 */
public interface EventSource<T>
{
    void addAllListeners(Collection<EventListener<T>> listeners);

    void addListener(EventListener<T> listener);

    void removeAllListeners();

    void removeListener(EventListener<T> listener);
}
