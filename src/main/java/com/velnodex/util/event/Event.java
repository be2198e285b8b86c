package com.velnodex.util.event;

/**
 * An event handed to an {@link EventListener}, carrying one payload.
 *
 * @param <T> type of the payload
 */
public class Event<T>
{
    private final T mPayload;

    public Event(T payload)
    {
        mPayload = payload;
    }

    public T getPayload()
    {
        return mPayload;
    }
}
