package com.google.android.exoplayer2.util;

/**
 * Stand-in for ExoPlayer 2's PriorityTaskManager (task priorities). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class PriorityTaskManager {

    private final Object lock = new Object();
    private final java.util.PriorityQueue<Integer> queue =
            new java.util.PriorityQueue<>(10, java.util.Collections.reverseOrder());
    private int highestPriority = Integer.MIN_VALUE;

    public void add(int priority) {
        synchronized (lock) {
            queue.add(priority);
            highestPriority = Math.max(highestPriority, priority);
        }
    }

    /** Blocks while a task of a higher priority is registered. */
    public void proceed(int priority) throws InterruptedException {
        synchronized (lock) {
            while (highestPriority != priority) {
                lock.wait();
            }
        }
    }

    public void remove(int priority) {
        synchronized (lock) {
            queue.remove(priority);
            highestPriority = queue.isEmpty() ? Integer.MIN_VALUE : queue.peek();
            lock.notifyAll();
        }
    }
}
