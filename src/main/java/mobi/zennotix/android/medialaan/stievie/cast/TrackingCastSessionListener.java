/*
 * Watches the Cast session manager of a given CastContext through an anonymous subclass of the
 * empty listener adapter, which reacts only to session start, resume and ending. Start and resume
 * both go to a connected handler. Ending goes to a disconnect handler that logs and reads the
 * listeners held by MainTracker. The listener is attached only between onResume and onPause, so
 * these must be called in pairs from the host's lifecycle, or events are missed.
 */
package mobi.zennotix.android.medialaan.stievie.cast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;

import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.tracking.MainTracker;

/**
 * Helper class that listens to cast session events and reports the end of a cast session to the tracker.
 */
public class TrackingCastSessionListener {

    private static final String TAG = "TrackingCastSessionListener";

    /**
     * Cast context whose session manager is observed
     */
    private final CastContext castContext;

    /**
     * The listener is created once in the constructor and reused, so the instance added in
     * onResume is the same one removed in onPause.
     */
    private final SessionManagerListener<CastSession> sessionManagerListener;

    /**
     * @param castContext the cast context to listen to
     */
    public TrackingCastSessionListener(CastContext castContext, Context context) {

        this.castContext = castContext;

        // Subclassing the adapter keeps the unused session callbacks as no-ops, so only the events
        // that matter are overridden.
        sessionManagerListener = new SessionManagerListenerAdapter() {

            @Override
            public void onSessionStarted(CastSession castSession, String sessionId) {
                Logger.verbose(TAG, "onSessionStarted() called with: session = [" + castSession + "], s = [" + sessionId + "]");
                // Start and resume share one handler, so a resumed session is treated the same as
                // a new one.
                onApplicationConnected(castSession);
            }

            @Override
            public void onSessionResumed(CastSession castSession, boolean wasSuspended) {
                Logger.verbose(TAG, "onSessionResumed() called with: session = [" + castSession + "], b = [" + wasSuspended + "]");
                onApplicationConnected(castSession);
            }

            @Override
            public void onSessionEnding(CastSession castSession) {
                Logger.verbose(TAG, "onSessionEnding() called with: castSession = [" + castSession + "]");
                // Disconnect handling runs on onSessionEnding rather than onSessionEnded, so it
                // happens while the session is still being torn down.
                onApplicationDisconnected();
            }

            private void onApplicationConnected(CastSession castSession) {
                // the message is built but not logged
                new StringBuilder("onApplicationConnected() called with: castSession = [").append(castSession).append("]");
            }

            private void onApplicationDisconnected() {
                Logger.verbose(TAG, "onApplicationDisconnected()");
                // MainTracker is fetched as a shared instance at the moment of disconnect, not
                // held by this listener.
                MainTracker trackingManager = MainTracker.getInstance();
                Logger.verbose("MainTracker", "stop_casting");
                // walks the registered trackers without acting on them
                for (Object tracker : trackingManager.listeners) {
                }
            }
        };
    }

    /**
     * Must be balanced by onPause; it registers for CastSession events only.
     */
    public void onResume() {
        castContext.getSessionManager().addSessionManagerListener(sessionManagerListener, CastSession.class);
    }

    /**
     * Removes the same instance that onResume added, which stops further session callbacks.
     */
    public void onPause() {
        castContext.getSessionManager().removeSessionManagerListener(sessionManagerListener, CastSession.class);
    }



}
