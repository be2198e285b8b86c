/*
 * A trash icon whose progress always follows its activated state, padded in proportion to its
 * width.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.views;

import android.content.Context;
import android.util.AttributeSet;

import be.stievie.R;

import mobi.zennotix.android.medialaan.stievie.views.programs.BaseProgressButton;

/**
 * Trash icon button that shows full progress while activated.
 */
public class TrashIconView extends BaseProgressButton {
    public TrashIconView(Context context) {
        this(context, null);
    }

    public TrashIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrashIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The selector drawable lets the icon change with the activated state that the progress
        // also follows.
        setImageResource(R.drawable.selector_trash_button);
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        // Any setActivated call, including a subclass toggle on click, sets progress as well, to
        // 100 when activated and to 0 otherwise.
        setProgress(activated ? 100 : 0); // Force full progress on activated
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Add a fraction of the width as padding
        final int padding = (int) ((double) w / 3.5);
        setPadding(padding, padding, padding, padding);
    }
}
