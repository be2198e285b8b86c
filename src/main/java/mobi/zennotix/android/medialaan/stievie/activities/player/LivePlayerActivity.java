/*
 * Passes the intent's broadcast and ui source to a LivePlayerFragment with startover set, so the
 * broadcast plays from its beginning. The activity finishes when the broadcast ends or the close
 * button is pressed. It ignores the other callbacks from the live, fallback and player fragments,
 * and shows nothing on a player error.
 */
package mobi.zennotix.android.medialaan.stievie.activities.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import be.stievie.R;

import com.branovex.android.player.PlayerView;
import com.branovex.android.player.error.PlayerException;

import mobi.zennotix.android.medialaan.stievie.activities.BaseActivity;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.fragments.player.BranovexPlayerFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.player.ItemInfoPlayerFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.player.LivePlayerFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.player.VelnodexPlaybackFragment;

/**
 * Plays one broadcast of a channel from its start (PlaybackLauncher starts it for an aired
 * broadcast that has no VOD item), hosting LivePlayerFragment with the broadcast and startover.
 */
public class LivePlayerActivity extends BaseActivity implements LivePlayerFragment.PlayerCallbacks,
        VelnodexPlaybackFragment.PlayerCallback, BranovexPlayerFragment.BranovexPlayerListener,
        ItemInfoPlayerFragment.PlayerCloseListener {

    public static Intent createIntent(Context context, EpgBroadcast broadcast, String actionSource) {
        Intent intent = new Intent(context, LivePlayerActivity.class);
        // The broadcast is stored as a Parcelable under "video_object" and read back with
        // getParcelableExtra in onCreate.
        intent.putExtra("video_object", broadcast);
        intent.putExtra("ui_source", actionSource);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Only on a fresh start. After recreation the restored LivePlayerFragment keeps its own
        // arguments.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putParcelable("video_object", getIntent().getParcelableExtra("video_object"));
            // Startover is always true here, so playback begins at the broadcast's start rather
            // than at the live point.
            args.putBoolean("startover", true);
            args.putString("ui_source", getIntent().getStringExtra("ui_source"));
            Fragment fragment = new LivePlayerFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment, null)
                    .commit();
        }
    }

    @Override
    public void onBroadcastFinished(EpgBroadcast broadcast) {
        // When the broadcast reaches its end, the activity closes instead of moving on to the next
        // one.
        finish();
    }

    /**
     * The playback-start, position and readiness callbacks carry no work in this activity.
     */
    @Override
    public void onPlaybackStarted() {
    }

    @Override
    public void onPositionChanged(long positionInSeconds) {
    }

    @Override
    public void onBroadcastPositionChanged(EpgBroadcast broadcast, long positionInMillis) {
    }

    @Override
    public void onVelnodexReady(long playheadInSeconds) {
    }

    @Override
    public void onFallbackReady(long playheadInSeconds) {
    }

    @Override
    public void onControlsVisibilityChanged(BranovexPlayerFragment branovexPlayerFragment, boolean isVisible) {
    }

    /**
     * Unlike the DASH player, this activity shows no dialog when the player reports an error.
     */
    @Override
    public void onPlayerError(BranovexPlayerFragment branovexPlayerFragment, PlayerException e, PlayerView playerView) {
    }

    @Override
    public void onClosePlayerButtonClicked(View view) {
        // The close button ends the activity and returns to the caller.
        finish();
    }
}
