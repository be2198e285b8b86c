/*
 * Stretches the live tile to fill its parent and later restores it. enterFullScreen saves the
 * tile's current ratio in a view tag, clears the ratio with -1 and sets both dimensions to
 * MATCH_PARENT. exitFullScreen acts only when that tag is present, so it does nothing unless enter
 * ran first.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.live.helpers;

import android.view.View;
import android.view.ViewGroup;

import be.stievie.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import mobi.zennotix.android.medialaan.stievie.views.live.LiveTileView;

public class PhoneFullScreenHelper implements FullScreenController {
    @BindView(R.id.livetileview) LiveTileView liveTileView;

    public PhoneFullScreenHelper(View rootView) {
        ButterKnife.bind(this, rootView);
    }

    @Override
    public final void setFullScreen(boolean fullScreen) {
        //no-op on phone
    }

    @Override
    public final void enterFullScreen() {
        // The tag is the only record of the old ratio; without it exit skips the restore.
        liveTileView.setTag(R.id.tag_ratio, liveTileView.getRatio());
        liveTileView.setRatio(-1);

        ViewGroup.LayoutParams layoutParams = liveTileView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        liveTileView.setLayoutParams(layoutParams);
    }

    @Override
    public final void exitFullScreen() {
        if (liveTileView.getTag(R.id.tag_ratio) != null) {
            // The tag is cleared right after it is read, so a second exit call before the next
            // enter does nothing.
            float ratio = (float) liveTileView.getTag(R.id.tag_ratio);
            liveTileView.setTag(R.id.tag_ratio, null);
            liveTileView.setRatio(ratio);
            ViewGroup.LayoutParams layoutParams = liveTileView.getLayoutParams();
            // Height goes back to WRAP_CONTENT, not to a saved pixel height, while width stays
            // MATCH_PARENT.
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            liveTileView.setLayoutParams(layoutParams);
        }
    }
}
