/*
 * Binds the seek-to-start and live TextViews of LivePlayerFragment and routes clicks on the first
 * one to onSeekToStartClicked through a debouncing listener. unbind clears those fields and the
 * click listener, then hands off to the superclass binding.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.player;

import android.view.View;
import android.widget.TextView;

import be.stievie.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LivePlayerFragment_ViewBinding extends ItemInfoPlayerFragment_ViewBinding {
    private LivePlayerFragment target;
    private View viewSeekToStart;

    public LivePlayerFragment_ViewBinding(final LivePlayerFragment target, View source) {
        super(target, source);
        this.target = target;

        // findRequiredView throws if the layout lacks this id; the description string names the
        // field and the method in that error.
        View view = Utils.findRequiredView(source, R.id.textview_seek_to_start, "field 'textViewSeekToStart' and method 'onSeekToStartClicked'");
        target.textViewSeekToStart = Utils.castView(view, R.id.textview_seek_to_start, "field 'textViewSeekToStart'", TextView.class);
        // Kept so that unbind can remove the click listener.
        viewSeekToStart = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onSeekToStartClicked(clickedView);
            }
        });

        target.textViewLive = Utils.findRequiredViewAsType(source, R.id.textview_live, "field 'textViewLive'", TextView.class);
    }

    @Override
    public void unbind() {
        LivePlayerFragment target = this.target;
        // A second unbind fails here because target was nulled by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textViewSeekToStart = null;
        target.textViewLive = null;

        viewSeekToStart.setOnClickListener(null);
        viewSeekToStart = null;

        super.unbind();
    }
}
