/*
 * Owns a native Ewma value, freeing it when finalized only if owned is true.
 */
package com.branovex.abr.gen;

public final class Ewma {
  private transient long nativePtr;
  protected transient boolean owned;

  protected final void finalize() {
    if(nativePtr != 0) {
      if (owned) {
        owned = false;
        abrJNI.delete_Ewma(nativePtr);
      }
      nativePtr = 0;
    }
  }

}
