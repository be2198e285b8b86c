/*
 * Lets a scroll position listener be attached to or detached from the implementer.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.epg.listener;

public interface ScrollListenerHost {

    void addScrollListener(ScrollPositionListener listener);

    void removeScrollListener(ScrollPositionListener listener);
}
