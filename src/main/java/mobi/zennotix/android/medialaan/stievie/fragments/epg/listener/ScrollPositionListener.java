/*
 * Callback that receives a new scroll position each time it changes.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.epg.listener;

import mobi.zennotix.android.medialaan.stievie.fragments.epg.model.ScrollPosition;

public interface ScrollPositionListener {

    void onScrollPositionChanged(ScrollPosition position);
}
