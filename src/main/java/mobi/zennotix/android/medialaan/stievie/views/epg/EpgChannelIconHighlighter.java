package mobi.zennotix.android.medialaan.stievie.views.epg;

import android.view.View;

import mobi.zennotix.android.medialaan.stievie.views.recyclerview.ViewDecorators;

/**
 * Shows the {@link EpgChannelIconView} at the highlighted position at full size and opacity and dims the others.
 */

public final class EpgChannelIconHighlighter implements ViewDecorators.ViewVisitor {

    // The position that will be highlighted
    int highlightedPosition = 1;

    /**
     * Non-EpgChannelIconView views are left as they are. Icons off highlightedPosition get 0.6
     * alpha and scale. highlightedPosition starts at 1 and can be changed from this package.
     */
    @Override
    public void updateAppearance(View view) {
        if (view instanceof EpgChannelIconView) {
            EpgChannelIconView epgChannelIconView = (EpgChannelIconView)view;
            if (epgChannelIconView.getPosition() == highlightedPosition) {
                view.setAlpha(1f);
                view.setScaleX(1f);
                view.setScaleY(1f);
            } else {
                view.setAlpha(0.6f);
                view.setScaleX(0.6f);
                view.setScaleY(0.6f);
            }
        }
    }
}
