/*
 * Presents a swappable BandwidthMeter behind one fixed object, so the player keeps a single meter
 * and transfer listener while the real estimator changes. Transfer events it receives are passed
 * on to the delegate's own transfer listener. Bandwidth samples from the delegate come back
 * through one internal listener registered on the given handler, and are re-dispatched to every
 * listener added to the wrapper. setDelegate detaches the previous delegate, and releases it when
 * it is a MetricsListener, before attaching the new one.
 */
package com.branovex.android.player;

import android.os.Handler;

import com.branovex.utils.MetricsListener;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.EventDispatcher;

public final class BandwidthMeterWrapper implements BandwidthMeter, TransferListener {
    private final EventDispatcher<EventListener> eventDispatcher;
    private final EventListener eventListener;
    private final Handler handler;
    /**
     * Null until setDelegate is called; while it is null, the estimate is 0 and transfer events
     * are dropped.
     */
    BandwidthMeter delegate;

    BandwidthMeterWrapper(Handler eventHandler) {
        // A single internal listener lets setDelegate remove exactly what it added. Each sample is
        // replayed unchanged to all listeners of eventDispatcher.
        eventListener = new EventListener() {
            @Override public void onBandwidthSample(final int elapsedMs, final long bytes,
                    final long bitrate) {
                eventDispatcher.dispatch(new EventDispatcher.Event<EventListener>() {
                    @Override public void sendTo(EventListener eventListener) {
                        eventListener.onBandwidthSample(elapsedMs, bytes, bitrate);
                    }
                });
            }
        };
        this.handler = eventHandler;
        // Assigned after the anonymous listener is built; the listener only reads this field when
        // a sample arrives.
        eventDispatcher = new EventDispatcher<>();
    }

    @Override public long getBitrateEstimate() {
        if (delegate != null) {
            return delegate.getBitrateEstimate();
        } else {
            return 0;
        }
    }

    /**
     * Passing the current delegate again removes and re-adds its listener, and also releases it if
     * it is a MetricsListener. Passing null only detaches the old delegate.
     */
    public void setDelegate(BandwidthMeter delegate) {
        // Clean up the old one
        if (this.delegate != null) {
            this.delegate.removeEventListener(eventListener);
            if (this.delegate instanceof MetricsListener) {
                ((MetricsListener) this.delegate).release();
            }
        }
        this.delegate = delegate;
        if (this.delegate != null) {
            this.delegate.addEventListener(handler, eventListener);
        }
    }

    /**
     * Listeners are kept on the wrapper rather than on the delegate, so they survive a delegate
     * swap.
     */
    @Override public void addEventListener(Handler eventHandler, EventListener eventListener) {
        eventDispatcher.addListener(eventHandler, eventListener);
    }

    @Override public void removeEventListener(EventListener eventListener) {
        eventDispatcher.removeListener(eventListener);
    }


    @Override
    public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        // The delegate's transfer listener is looked up on every event, so a delegate change takes
        // effect from the next callback. A null listener skips the event.
        if (delegate != null) {
            TransferListener transferListener = delegate.getTransferListener();
            if (transferListener != null) {
                transferListener.onTransferInitializing(source, dataSpec, isNetwork);
            }
        }
    }

    @Override
    public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        if (delegate != null) {
            TransferListener transferListener = delegate.getTransferListener();
            if (transferListener != null) {
                transferListener.onTransferStart(source, dataSpec, isNetwork);
            }
        }
    }

    @Override
    public void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
        if (delegate != null) {
            TransferListener transferListener = delegate.getTransferListener();
            if (transferListener != null) {
                transferListener.onBytesTransferred(source, dataSpec, isNetwork, bytesTransferred);
            }
        }
    }

    @Override
    public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        if (delegate != null) {
            TransferListener transferListener = delegate.getTransferListener();
            if (transferListener != null) {
                transferListener.onTransferEnd(source, dataSpec, isNetwork);
            }
        }
    }

    @Override
    public TransferListener getTransferListener() {
        // We are the listener and forward the transfer events to the delegate's listener
        return this;
    }
}
