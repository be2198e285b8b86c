/*
 * Supplies a clock offset in milliseconds, as read by NetworkTime.syncTime.
 */
package mobi.zennotix.android.medialaan.stievie.ui.time;

import rx.Observable;

public interface TimeSource {
    Observable<Long> fetchOffset();
}
