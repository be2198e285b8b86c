/*
 * Builds player intents and, on a fresh start, passes all their extras to a
 * RecordingPlayerFragment placed directly in the window's content view, without a layout. Player
 * errors open an error dialog, and the close button finishes the activity. fill is package-visible
 * so another activity in this package can put the same extras on an intent for its own class.
 */
package mobi.zennotix.android.medialaan.stievie.activities.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.branovex.android.player.PlayerView;
import com.branovex.android.player.error.PlayerException;

import be.stievie.R;

import mobi.zennotix.android.medialaan.stievie.activities.BaseActivity;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.models.VideoItem;
import mobi.zennotix.android.medialaan.stievie.errors.ErrorDialogBuilder;
import mobi.zennotix.android.medialaan.stievie.fragments.player.BranovexPlayerFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.player.ItemInfoPlayerFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.player.RecordingPlayerFragment;
import mobi.zennotix.android.medialaan.stievie.pvr.models.Recording;

/**
 * Hosts the VOD player fragment for a DASH (Widevine) item or a recording, full screen. The
 * intent's extras become the fragment's arguments.
 */
public class DashDrmPlayerActivity extends BaseActivity implements BranovexPlayerFragment.BranovexPlayerListener,
        ItemInfoPlayerFragment.PlayerCloseListener {

    /**
     * Same as the four-argument form with no recording.
     */
    public static Intent createIntent(final Context context, final VideoItem item, final String actionSource) {
        return createIntent(context, item, null, actionSource);
    }

    public static Intent createIntent(final Context context, final VideoItem item, final Recording recording, final String actionSource) {
        return fill(new Intent(context, DashDrmPlayerActivity.class), item, recording, actionSource);
    }

    /**
     * Puts the item under "video_object", adds "recording" only when one is given, stores the
     * action source under "ui_source" and sets "translucent_system_ui" to true. It returns the
     * same intent it received.
     */
    static Intent fill(final Intent intent, final VideoItem item, final Recording recording, final String actionSource) {
        intent.putExtra("video_object", item);
        if (recording != null) {
            intent.putExtra("recording", recording);
        }
        intent.putExtra("ui_source", actionSource);
        intent.putExtra("translucent_system_ui", true);
        return intent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the player fragment, so a new one is not
        // created.
        if (savedInstanceState == null) {
            final RecordingPlayerFragment fragment = new RecordingPlayerFragment();
            // The whole extras bundle becomes the fragment's arguments, so the keys written by
            // fill are the keys the fragment reads.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public void onControlsVisibilityChanged(final BranovexPlayerFragment fragment, final boolean isVisible) {
        // The controls run in full screen; nothing else on this screen follows them.
    }

    @Override
    public void onPlayerError(final BranovexPlayerFragment fragment, final PlayerException e, final PlayerView playerView) {
        // Shows a fixed title and body with the exception attached. The activity stays open behind
        // the dialog.
        ErrorDialogBuilder.create(this)
                .setTitle(R.string.player_error_title)
                .setMessage(R.string.player_error_body)
                .setError(e)
                .build()
                .show();
    }

    @Override
    public void onClosePlayerButtonClicked(final View view) {
        // Finishing returns to whichever screen started the player.
        finish();
    }
}
