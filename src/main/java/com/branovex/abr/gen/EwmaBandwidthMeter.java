/*
 * Ewma meter wrapper: push and the estimate getters call the EwmaBandwidthMeter entry points with
 * this class's own nativePtr, and delete frees that object before the base class clears its
 * pointer.
 */
package com.branovex.abr.gen;

public final class EwmaBandwidthMeter extends BandwidthMeter2 {
  private transient long nativePtr;

  protected final void finalize() {
    delete();
  }

  public final void delete() {
    if(nativePtr != 0) {
      if (owned) {
        owned = false;
        abrJNI.delete_EwmaBandwidthMeter(nativePtr);
      }
      nativePtr = 0;
    }
    super.delete();
  }

  public final void push(long byteCount, long time) {
    abrJNI.EwmaBandwidthMeter_push(nativePtr, this, byteCount, time, false);
  }

  public final long getEstimateBps() {
    return abrJNI.EwmaBandwidthMeter_getEstimateBps(nativePtr, this);
  }

  public final BitrateInfo getEstimateBitrateInfo() { return new BitrateInfo(abrJNI.EwmaBandwidthMeter_getEstimateBitrateInfo(nativePtr, this)); }

  protected EwmaBandwidthMeter() {
    // With 0 passed to the base, the base delete has nothing to free.
    super(0);
  }
}
