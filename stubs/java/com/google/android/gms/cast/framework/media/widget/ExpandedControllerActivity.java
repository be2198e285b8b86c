// Stand-in for Google's Cast framework (play-services-cast-framework): the full-screen controller
// of the media being cast. This plain version shows which device plays what, follows the media
// status, and has one control: stop casting.
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class ExpandedControllerActivity extends AppCompatActivity {

    private TextView statusView;
    private RemoteMediaClient remoteMediaClient;
    private final RemoteMediaClient.Listener listener = new RemoteMediaClient.Listener() {
        @Override
        public void onStatusUpdated() {
            showStatus();
        }

        // A metadata change does not redraw anything here; the real controller refreshes its
        // displayed title and artwork when the metadata changes.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        statusView = new TextView(this);
        layout.addView(statusView);
        Button stop = new Button(this);
        stop.setText(android.R.string.cancel);
        stop.setOnClickListener(v -> {
            CastContext.getSharedInstance(this).getSessionManager().endCurrentSession(true);
            finish();
        });
        layout.addView(stop);
        setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentSession();
        remoteMediaClient = session != null ? session.getRemoteMediaClient() : null;
        if (remoteMediaClient != null) {
            remoteMediaClient.addListener(listener);
        }
        showStatus();
    }

    @Override
    protected void onPause() {
        if (remoteMediaClient != null) {
            remoteMediaClient.removeListener(listener);
            remoteMediaClient = null;
        }
        super.onPause();
    }

    private void showStatus() {
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentSession();
        MediaInfo media = remoteMediaClient != null ? remoteMediaClient.getMediaInfo() : null;
        if (session == null) {
            statusView.setText("");
        } else {
            // Only the device's friendly name and the content id are shown; the real expanded
            // controller shows the media's metadata, such as its title and artwork.
            statusView.setText(session.getCastDevice().getFriendlyName() + (media != null ? ": " + media.getContentId() : ""));
        }
    }
}
