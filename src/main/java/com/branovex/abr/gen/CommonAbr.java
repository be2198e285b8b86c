/*
 * Drives a native engine: the no-argument constructor allocates it, create passes a type string
 * and a Configuration2, and evaluate and abortDownload pass a State and a BandwidthMeter2 by
 * pointer and return a native long.
 */
package com.branovex.abr.gen;

public final class CommonAbr {
  private transient long nativePtr;
  protected transient boolean owned = true;

  private CommonAbr(long val) {
    this.nativePtr = val;
  }

  protected final void finalize() {
    delete();
  }

  private synchronized void delete() {
    if(nativePtr != 0) {
      if (owned) {
        owned = false;
        abrJNI.delete_CommonAbr(nativePtr);
      }
      nativePtr = 0;
    }
  }

  public CommonAbr() {
    this(abrJNI.new_CommonAbr());
  }

  public final boolean create(String abrType, Configuration2 config) {
    // Sends the config pointer, which is 0 when config is null, together with the config object
    // itself.
    return abrJNI.CommonAbr_create(nativePtr, this, abrType, Configuration2.getPointer(config), config);
  }

  public final long abortDownload(State state, BandwidthMeter2 bandwidthMeter, long downloadTime, long bytesLoaded, long timeToLoad) {
    // A null state or meter becomes pointer 0; the three longs pass through unchanged in their
    // given order.
    return abrJNI.CommonAbr_abortDownload(nativePtr, this, State.getPointer(state), state, BandwidthMeter2.getPointer(bandwidthMeter), bandwidthMeter, downloadTime, bytesLoaded, timeToLoad);
  }

  public final long evaluate(State state, BandwidthMeter2 bandwidthMeter) {
    return abrJNI.CommonAbr_evaluate(nativePtr, this, State.getPointer(state), state, BandwidthMeter2.getPointer(bandwidthMeter), bandwidthMeter);
  }
}
