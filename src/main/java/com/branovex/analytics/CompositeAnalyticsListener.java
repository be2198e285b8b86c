/*
 * Fans each analytics callback out to every listener in a list, in list order, so several
 * listeners can sit where one is expected. Each callback checks the list first and does nothing
 * when it is null or empty. The plugin methods are empty and report no plugin class, so attaching
 * the composite to a controller does not attach its members.
 */
package com.branovex.analytics;

import com.branovex.android.player.PlayerController;

import java.util.List;

/**
 * A simple delegating multiplexing AnalyticsListener
 */
public final class CompositeAnalyticsListener implements AnalyticsListener {

    /**
     * Held by reference, not copied, so later changes to the caller's list change who receives
     * callbacks; may be null.
     */
    private final List<AnalyticsListener> listeners;

    public CompositeAnalyticsListener(List<AnalyticsListener> listeners) {
        this.listeners = listeners;
    }

    @Override
    public final void onEvent(PlayerController playerController, AnalyticsMetaData data) {
        // If one listener throws, the exception leaves this loop and the later listeners miss that
        // call; every callback below behaves the same way.
        if (listeners != null && listeners.size() != 0) {
            for (AnalyticsListener listener : listeners) {
                listener.onEvent(playerController, data);
            }
        }
    }

    @Override
    public final void onStart() {
        if (listeners != null && listeners.size() != 0) {
            for (AnalyticsListener listener : listeners) {
                listener.onStart();
            }
        }
    }

    @Override
    public final void onQualityChanged(int previousVideoTrackIndex, int newVideoTrackIndex, int selectionReason) {
        if (listeners != null && listeners.size() != 0) {
            for (AnalyticsListener listener : listeners) {
                listener.onQualityChanged(previousVideoTrackIndex, newVideoTrackIndex, selectionReason);
            }
        }
    }

    @Override
    public final void onPause() {
        if (listeners != null && listeners.size() != 0) {
            for (AnalyticsListener listener : listeners) {
                listener.onPause();
            }
        }
    }

    @Override
    public final void onPosition(long position) {
        if (listeners != null && listeners.size() != 0) {
            for (AnalyticsListener listener : listeners) {
                listener.onPosition(position);
            }
        }
    }

    @Override
    public final void onResume() {
        if (listeners != null && listeners.size() != 0) {
            for (AnalyticsListener listener : listeners) {
                listener.onResume();
            }
        }
    }

    @Override
    public final void onStop() {
        if (listeners != null && listeners.size() != 0) {
            for (AnalyticsListener listener : listeners) {
                listener.onStop();
            }
        }
    }

    @Override
    public final void attach(PlayerController controller) {
    }

    @Override
    public final void detach() {
    }

    @Override
    public final Class getPluginClass() {
        return null;
    }
}
