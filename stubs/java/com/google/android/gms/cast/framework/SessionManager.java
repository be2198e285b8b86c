// Stand-in for Google's Cast framework (play-services-cast-framework): starts a Cast session when
// the user picks the receiver's route, ends it on request, and tells the registered listeners.
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.media.MediaRouter;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {

    private final Context context;
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private CastSession currentSession;
    private int sessionCount;

    SessionManager(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    public <T> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        if (listener != null && sessionClass == CastSession.class && !listeners.contains(listener)) {
            listeners.add((SessionManagerListener<CastSession>) listener);
        }
    }

    public <T> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.remove(listener);
    }

    public CastSession getCurrentSession() {
        return currentSession;
    }

    /**
     * Ends the session and leaves the receiver's route. With stopCasting the receiver application
     * stops too; without it the receiver keeps playing for whoever connects next.
     */
    public void endCurrentSession(boolean stopCasting) {
        if (currentSession == null) {
            return;
        }
        endSession(stopCasting);
        MediaRouter router = MediaRouter.getInstance(context);
        if (!router.getSelectedRoute().isDefault()) {
            router.unselect(stopCasting ? MediaRouter.UNSELECT_REASON_STOPPED : MediaRouter.UNSELECT_REASON_DISCONNECTED);
        }
    }

    /** The user picked the receiver's route. */
    void startSession(StandInReceiver receiver) {
        if (currentSession != null) {
            endSession(false);
        }
        CastSession session = new CastSession("session-" + (++sessionCount), receiver);
        currentSession = session;
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionStarting(session);
        }
        session.onConnected();
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionStarted(session, session.getSessionId());
        }
        receiver.connect(session);
    }

    /** The route was left; ends the session unless it has already ended. */
    void endSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionEnding(session);
        }
        currentSession = null;
        session.getReceiver().disconnect(session, stopCasting);
        session.onDisconnected();
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionEnded(session, 0);
        }
    }
}
