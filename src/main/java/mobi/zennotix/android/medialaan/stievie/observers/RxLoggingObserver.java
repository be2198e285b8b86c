/*
 * Rx observer that runs the base class's error handling first, then logs the error's message and
 * throwable under the RxObserver tag.
 */
package mobi.zennotix.android.medialaan.stievie.observers;

import mobi.zennotix.android.common.rx.observers.BaseObserver;
import mobi.zennotix.android.medialaan.stievie.log.Logger;

public class RxLoggingObserver<T> extends BaseObserver<T> {

    @Override
    public void onError(Throwable e) {
        super.onError(e);

        Logger.errorWithThrowable("RxObserver", e.getMessage(), e);
    }
}
