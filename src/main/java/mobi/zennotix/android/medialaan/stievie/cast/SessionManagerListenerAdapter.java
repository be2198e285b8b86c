package mobi.zennotix.android.medialaan.stievie.cast;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;

/**
 * Every session callback is a no-op, so subclasses override only the events they need.
 */
class SessionManagerListenerAdapter implements SessionManagerListener<CastSession> {
    @Override
    public void onSessionEnded(CastSession castSession, int i) {
    }

    @Override
    public void onSessionEnding(CastSession castSession) {
    }

    @Override
    public void onSessionResumeFailed(CastSession castSession, int i) {
    }

    @Override
    public void onSessionResumed(CastSession castSession, boolean b) {

    }

    @Override
    public void onSessionResuming(CastSession castSession, String s) {

    }

    @Override
    public void onSessionStartFailed(CastSession castSession, int i) {

    }

    @Override
    public void onSessionStarted(CastSession castSession, String s) {

    }

    @Override
    public void onSessionStarting(CastSession castSession) {

    }

    @Override
    public void onSessionSuspended(CastSession castSession, int i) {

    }
}
