/*
 * Default meter built from a Configuration2: the constructor keeps the subclass address here and
 * the upcast address in the base class, and push and the estimate getters use the subclass one.
 */
package com.branovex.abr.gen;

public class DefaultBandwidthMeter2 extends BandwidthMeter2 {
  /**
   * Kept apart from the base class field, which holds the upcast address.
   */
  private transient long nativePtr;

  private DefaultBandwidthMeter2(long val) {
    super(abrJNI.DefaultBandwidthMeter_SWIGUpcast(val));
    this.nativePtr = val;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public final synchronized void delete() {
    // Frees the subclass object first and clears owned, so super.delete then only zeroes the base
    // pointer and makes no second native delete.
    if(nativePtr != 0) {
      if (owned) {
        owned = false;
        abrJNI.delete_DefaultBandwidthMeter(nativePtr);
      }
      nativePtr = 0;
    }
    super.delete();
  }

  public DefaultBandwidthMeter2(Configuration2 configuration) {
    this(abrJNI.new_DefaultBandwidthMeter(Configuration2.getPointer(configuration), configuration));
  }

  public final void push(long byteCount, long time) {
    abrJNI.DefaultBandwidthMeter_push(nativePtr, this, byteCount, time, false);
  }

  public final long getEstimateBps() {
    return abrJNI.DefaultBandwidthMeter_getEstimateBps(nativePtr, this);
  }

  public final BitrateInfo getEstimateBitrateInfo() { return new BitrateInfo(abrJNI.DefaultBandwidthMeter_getEstimateBitrateInfo(nativePtr, this)); }
}
