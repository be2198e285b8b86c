// Part of the Cast framework stand-in (play-services-cast-framework is not served): the pending
// result of a message sent to the receiver, completed once the receiver has taken it.
package com.google.android.gms.cast.framework;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class MessageResult extends PendingResult<Status> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile Status status;
    private ResultCallback<? super Status> callback;
    private boolean canceled;

    /** Completes the result and hands it to the callback on the main thread. */
    void complete(Status status) {
        synchronized (this) {
            if (this.status != null || canceled) {
                return;
            }
            this.status = status;
        }
        done.countDown();
        deliver();
    }

    private void deliver() {
        final ResultCallback<? super Status> target;
        synchronized (this) {
            target = callback;
            if (target == null || status == null || canceled) {
                return;
            }
            callback = null;
        }
        final Status result = status;
        mainHandler.post(() -> target.onResult(result));
    }

    @Override
    public Status await() {
        try {
            done.await();
        } catch (InterruptedException e) {
            return Status.RESULT_INTERRUPTED;
        }
        return status;
    }

    @Override
    public Status await(long time, TimeUnit unit) {
        try {
            return done.await(time, unit) ? status : Status.RESULT_TIMEOUT;
        } catch (InterruptedException e) {
            return Status.RESULT_INTERRUPTED;
        }
    }

    @Override
    public synchronized void cancel() {
        canceled = status == null;
        callback = null;
    }

    @Override
    public synchronized boolean isCanceled() {
        return canceled;
    }

    @Override
    public void setResultCallback(ResultCallback<? super Status> resultCallback) {
        synchronized (this) {
            callback = resultCallback;
        }
        deliver();
    }

    @Override
    public void setResultCallback(ResultCallback<? super Status> resultCallback, long time, TimeUnit unit) {
        setResultCallback(resultCallback);
    }
}
