/*
 * Base listener with empty bodies, so subclasses override only the events they need. The position,
 * range, buffered-position and live-position callbacks are final, so subclasses cannot handle
 * them.
 */
package com.branovex.android.player;

import com.branovex.android.player.error.PlayerException;

public abstract class PlayerEventAdapter implements PlayerEventListener {
  @Override
  public void onVideoSizeChanged(final int videoWidth, final int videoHeight, final float currentPixelRatio) {}

  @Override
  public final void onPositionChanged(final long newPositionMillis) {
  }

  @Override
  public final void onRangeChanged(final long startMillis, final long endMillis) {
  }

  @Override
  public void onError2(final PlayerException exception) {
  }

  @Override
  public void onStateChanged(final PlayerController.State state) {
  }

  @Override
  public final void onBufferedPosition(final long newPositionMillis) {
  }

  @Override
  public final void onLivePosition(final long newPositionMillis) {
  }
}
