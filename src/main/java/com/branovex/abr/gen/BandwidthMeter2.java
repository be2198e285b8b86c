/*
 * Wraps a native bandwidth meter: push feeds byte counts with times, and the estimate getters read
 * it back, raw or as a BitrateInfo, until delete frees it.
 */
package com.branovex.abr.gen;

public class BandwidthMeter2 {
  private transient long nativePtr;
  // Whether this wrapper owns the native object and has to free it.
  protected transient boolean owned = true;

  protected BandwidthMeter2(long val) {
    this.nativePtr = val;
  }

  /**
   * Null maps to 0, so callers such as CommonAbr can pass a missing meter as a null pointer.
   */
  protected static long getPointer(BandwidthMeter2 obj) {
    return obj == null ? 0 : obj.nativePtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * The zero check and the cleared owned flag mean repeated calls, or a later finalizer, free the
   * native object only once.
   */
  public synchronized void delete() {
    if(nativePtr != 0) {
      if (owned) {
        owned = false;
        abrJNI.delete_BandwidthMeter(nativePtr);
      }
      nativePtr = 0;
    }
  }

  public void push(long byteCount, long time) {
    abrJNI.BandwidthMeter_push(nativePtr, this, byteCount, time, false);
  }

  public long getEstimateBps() {
    return abrJNI.BandwidthMeter_getEstimateBps(nativePtr, this);
  }

  public BitrateInfo getEstimateBitrateInfo() { return new BitrateInfo(abrJNI.BandwidthMeter_getEstimateBitrateInfo(nativePtr, this)); }
}
