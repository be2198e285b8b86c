/*
 * Immutable pair of start and end offsets; no ordering between the two is enforced.
 */
package com.branovex.android.player;

public final class IntRange {
  public final int startOffset;
  public final int endOffset;
  
  public IntRange(final int startOffset, final int endOffset) {
    this.startOffset = startOffset;
    this.endOffset = endOffset;
  }
  
}
