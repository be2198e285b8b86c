package com.velnodex.util.event;

/**
 * Receives the events of an {@link EventSource}.
 *
 * @param <T> type of the event payload
 */
public interface EventListener<T>
{
    void handle(Event<T> event);
}
