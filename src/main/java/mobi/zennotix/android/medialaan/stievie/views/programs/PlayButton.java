package mobi.zennotix.android.medialaan.stievie.views.programs;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round play button that also draws how much of the video has been watched (setProgress). A video
 * that cannot be played leaves the button disabled.
 */
public class PlayButton extends BaseProgressButton {

    public PlayButton(final Context context) {
        this(context, null);
    }

    public PlayButton(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlayable(final boolean playable) {
        setEnabled(playable);
    }
}
