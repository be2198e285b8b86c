/*
 * Connects the player layout to BranovexPlayerFragment. After the base binding runs, each field
 * gets its view by id, but the current and remaining time text views are optional and stay null
 * when the layout lacks them. The player layout and play/pause button are also kept as raw views
 * whose debounced listeners call onPlayerLayoutClicked and onPlayPauseButtonClicked. unbind runs
 * at most once, nulling every field before detaching both listeners and releasing the base
 * binding.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.player;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import be.stievie.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branovex.android.player.PlayerView;

import mobi.zennotix.android.medialaan.stievie.cast.ui.BaseCastFragment_ViewBinding;
import mobi.zennotix.android.medialaan.stievie.player.views.Forward;
import mobi.zennotix.android.medialaan.stievie.player.views.Rewind;
import mobi.zennotix.android.medialaan.stievie.views.Spinner;
import mobi.zennotix.android.medialaan.stievie.views.videoview.Scrubber;
import mobi.zennotix.android.medialaan.stievie.views.videoview.WideScreenFrameLayout;

/**
 * Binds the player layout's views to BranovexPlayerFragment fields and wires the two click
 * handlers.
 */
public class BranovexPlayerFragment_ViewBinding extends BaseCastFragment_ViewBinding {
    /**
     * Cleared by unbind; a null value means the bindings are gone, and a later unbind throws.
     */
    private BranovexPlayerFragment target;

    /**
     * Kept so unbind can remove the click listeners even after the fragment's fields are nulled.
     */
    private View viewPlayerLayout;
    private View viewButtonPlayPause;

    public BranovexPlayerFragment_ViewBinding(final BranovexPlayerFragment target, View source) {
        super(target, source);

        this.target = target;

        // rootView, topLayout and bottomLayout are taken as plain View, so no type cast is checked
        // for them.
        target.rootView = Utils.findRequiredView(source, R.id.rootview_player, "field 'rootView'");

        // One lookup serves both the typed field and the click listener, which is why the
        // description names both.
        viewPlayerLayout = Utils.findRequiredView(source, R.id.player_layout, "field 'playerLayout' and method 'onPlayerLayoutClicked'");
        target.playerLayout = Utils.castView(viewPlayerLayout, R.id.player_layout, "field 'playerLayout'", WideScreenFrameLayout.class);
        viewPlayerLayout.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View clickedView) {
                target.onPlayerLayoutClicked(clickedView);
            }
        });

        target.topLayout = Utils.findRequiredView(source, R.id.player_container_top, "field 'topLayout'");
        target.bottomLayout = Utils.findRequiredView(source, R.id.player_container_bottom, "field 'bottomLayout'");
        target.imageViewOverlay = Utils.findRequiredViewAsType(source, R.id.imageview_overlay, "field 'imageViewOverlay'", ImageView.class);
        target.playerControlsOverlay = Utils.findRequiredViewAsType(source, R.id.imageview_player_control, "field 'playerControlsOverlay'", ImageView.class);
        target.playerView = Utils.findRequiredViewAsType(source, R.id.player_view, "field 'playerView'", PlayerView.class);

        viewButtonPlayPause = Utils.findRequiredView(source, R.id.button_play_pause, "field 'buttonPlayPause' and method 'onPlayPauseButtonClicked'");
        target.buttonPlayPause = Utils.castView(viewButtonPlayPause, R.id.button_play_pause, "field 'buttonPlayPause'", ImageView.class);
        // Taps are debounced before reaching onPlayPauseButtonClicked, so a rapid double tap
        // toggles playback once.
        viewButtonPlayPause.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View clickedView) {
                target.onPlayPauseButtonClicked(clickedView);
            }
        });

        target.buttonRewind = Utils.findRequiredViewAsType(source, R.id.button_rewind, "field 'buttonRewind'", Rewind.class);
        target.buttonForward = Utils.findRequiredViewAsType(source, R.id.button_forward, "field 'buttonForward'", Forward.class);
        // Optional lookups give null instead of throwing when the id is absent; the fragment
        // null-checks both fields, for example in onBufferedPosition.
        target.textViewCurrentTime = Utils.findOptionalViewAsType(source, R.id.textview_time_current, "field 'textViewCurrentTime'", TextView.class);
        target.textViewRemainingTime = Utils.findOptionalViewAsType(source, R.id.textview_time_remaining, "field 'textViewRemainingTime'", TextView.class);
        target.spinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'spinner'", Spinner.class);
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekBar'", Scrubber.class);
    }


    @Override
    public void unbind() {

        BranovexPlayerFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        else
            this.target = null;
        target.rootView = null;
        target.playerLayout = null;
        target.topLayout = null;
        target.bottomLayout = null;
        target.imageViewOverlay = null;
        target.playerControlsOverlay = null;
        // After this, the fragment's playerView null checks in onStart, onResume, onRewind and
        // onForward skip their work.
        target.playerView = null;
        target.buttonPlayPause = null;
        target.buttonRewind = null;
        target.buttonForward = null;
        target.textViewCurrentTime = null;
        target.textViewRemainingTime = null;
        target.spinner = null;
        target.seekBar = null;

        // Detaching drops the listener that captured the fragment, so clicks no longer reach it.
        viewPlayerLayout.setOnClickListener(null);
        viewPlayerLayout = null;

        viewButtonPlayPause.setOnClickListener(null);
        viewButtonPlayPause = null;

        // Released last, the reverse of the constructor, which binds the base first.
        super.unbind();
    }
}
