/*
 * Gives every CastSession listener callback an empty body, so a subclass overrides only the
 * session events it cares about and every other event is ignored.
 */
package mobi.zennotix.android.medialaan.stievie.cast;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;

/**
 * A subclass does not need to call super from an override, because each method here does nothing.
 */
class SessionManagerListenerAdapter implements SessionManagerListener<CastSession> {
    @Override
    public void onSessionEnded(CastSession castSession, int error) {
    }

    @Override
    public void onSessionEnding(CastSession castSession) {
    }

    @Override
    public void onSessionResumeFailed(CastSession castSession, int error) {
    }

    @Override
    public void onSessionResumed(CastSession castSession, boolean wasSuspended) {

    }

    @Override
    public void onSessionResuming(CastSession castSession, String sessionId) {

    }

    @Override
    public void onSessionStartFailed(CastSession castSession, int error) {

    }

    @Override
    public void onSessionStarted(CastSession castSession, String sessionId) {

    }

    @Override
    public void onSessionStarting(CastSession castSession) {

    }

    @Override
    public void onSessionSuspended(CastSession castSession, int reason) {

    }
}
