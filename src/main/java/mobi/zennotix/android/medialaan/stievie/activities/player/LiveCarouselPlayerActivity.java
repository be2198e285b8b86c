/*
 * Plays a channel by passing the intent's channel id and ui source to a LiveCarouselFragment with
 * "force_fullscreen" set. Leaving full screen and the close button both finish the activity. Back
 * presses go first to an attached BackHandler fragment.
 */
package mobi.zennotix.android.medialaan.stievie.activities.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import be.stievie.R;

import mobi.zennotix.android.medialaan.stievie.activities.BaseActivity;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.fragments.live.LiveCarouselFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.player.ItemInfoPlayerFragment;
import mobi.zennotix.android.medialaan.stievie.subscriptions.BackHandler;

/**
 * Plays a live channel full screen (PlaybackLauncher starts it for a live broadcast): the live
 * carousel, forced to full screen and opened on the broadcast's channel.
 */
public class LiveCarouselPlayerActivity extends BaseActivity implements LiveCarouselFragment.FullscreenListener,
        ItemInfoPlayerFragment.PlayerCloseListener {

    /**
     * Set when a BackHandler fragment attaches. Later attachments of other fragments leave it
     * unchanged.
     */
    private BackHandler backHandlingFragment = null;

    public static Intent createIntent(Context context, EpgBroadcast broadcast, String actionSource) {
        Intent intent = new Intent(context, LiveCarouselPlayerActivity.class);
        // Only the broadcast's channel goes into the intent, not the broadcast itself, so the
        // carousel opens on that channel.
        intent.putExtra("channel_id", broadcast.getChannel());
        intent.putExtra("ui_source", actionSource);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Runs only on a fresh start, because a recreated activity gets its carousel fragment back
        // from the fragment manager.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("channel_id", getIntent().getStringExtra("channel_id"));
            args.putString("ui_source", getIntent().getStringExtra("ui_source"));
            // Keeps the carousel in full screen. Nothing on this screen shows it any other way.
            args.putBoolean("force_fullscreen", true);
            Fragment fragment = new LiveCarouselFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment, null)
                    .commit();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof BackHandler) {
            backHandlingFragment = (BackHandler) fragment;
        }
    }

    @Override
    public void onBackPressed() {
        if (null == backHandlingFragment || !backHandlingFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onEnterFullscreen() {
    }

    @Override
    public void onExitFullscreen() {
        // There is no smaller view to return to, so leaving full screen closes the activity.
        finish();
    }

    @Override
    public void onClosePlayerButtonClicked(View view) {
        // The close button likewise ends the activity and returns to the caller.
        finish();
    }
}
