// Stand-in for Google's Cast framework (play-services-cast-framework): the mini controller that a
// layout puts at the bottom of a screen. This plain version is shown only while a Cast session
// plays something, and then says which device plays what.
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class MiniControllerFragment extends Fragment {

    private TextView statusView;
    private RemoteMediaClient remoteMediaClient;

    private final RemoteMediaClient.Listener mediaListener = new RemoteMediaClient.Listener() {
        @Override
        public void onStatusUpdated() {
            showStatus();
        }

        @Override
        public void onMetadataUpdated() {
        }

        @Override
        public void onQueueStatusUpdated() {
        }

        @Override
        public void onPreloadStatusUpdated() {
        }

        @Override
        public void onSendingRemoteMediaRequest() {
        }

        @Override
        public void onAdBreakStatusUpdated() {
        }
    };

    private final SessionManagerListener<CastSession> sessionListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            follow(session);
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionEnding(CastSession session) {
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            follow(null);
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            follow(session);
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is a bare text view with no click handler, so tapping it opens nothing; the
        // real mini controller opens the expanded controller activity named in CastMediaOptions
        // and has a play/pause button.
        statusView = new TextView(inflater.getContext());
        statusView.setVisibility(View.GONE);
        return statusView;
    }

    @Override
    public void onResume() {
        super.onResume();
        CastContext castContext = CastContext.getSharedInstance(requireContext());
        castContext.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
        follow(castContext.getSessionManager().getCurrentSession());
    }

    @Override
    public void onPause() {
        CastContext.getSharedInstance(requireContext()).getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
        follow(null);
        super.onPause();
    }

    private void follow(CastSession session) {
        if (remoteMediaClient != null) {
            remoteMediaClient.removeListener(mediaListener);
        }
        remoteMediaClient = session != null ? session.getRemoteMediaClient() : null;
        if (remoteMediaClient != null) {
            remoteMediaClient.addListener(mediaListener);
        }
        showStatus();
    }

    private void showStatus() {
        CastSession session = CastContext.getSharedInstance(requireContext()).getSessionManager().getCurrentSession();
        MediaInfo media = remoteMediaClient != null ? remoteMediaClient.getMediaInfo() : null;
        if (session == null || media == null) {
            statusView.setVisibility(View.GONE);
            statusView.setText("");
        } else {
            statusView.setVisibility(View.VISIBLE);
            // The content id is shown in place of the metadata title and artwork that the real
            // fragment displays.
            statusView.setText(session.getCastDevice().getFriendlyName() + ": " + media.getContentId());
        }
    }
}
