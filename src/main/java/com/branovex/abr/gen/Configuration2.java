/*
 * Holds string key/value settings in a native object that CommonAbr.create and the
 * DefaultBandwidthMeter2 constructor receive by pointer.
 */
package com.branovex.abr.gen;

public final class Configuration2 {
  private transient long nativePtr;
  protected transient boolean owned = true;

  private Configuration2(long val) {
    this.nativePtr = val;
  }

  protected static long getPointer(Configuration2 obj) {
    // Null maps to 0, so callers can pass no configuration at all.
    return obj == null ? 0 : obj.nativePtr;
  }

  protected final void finalize() {
    delete();
  }

  private synchronized void delete() {
    if(nativePtr != 0) {
      if (owned) {
        owned = false;
        abrJNI.delete_Configuration(nativePtr);
      }
      nativePtr = 0;
    }
  }

  public Configuration2() {
    this(abrJNI.new_Configuration());
  }

  public final void put(String k, String v) {
    abrJNI.Configuration_put(nativePtr, this, k, v);
  }
}
