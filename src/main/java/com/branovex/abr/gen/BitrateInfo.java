/*
 * Read-only view of a native bitrate estimate, with its bitrate and whether it is a default, freed
 * once through delete when finalized.
 */
package com.branovex.abr.gen;

public final class BitrateInfo {
  public transient long nativePtr;
  protected transient boolean owned = true;

  /**
   * Takes ownership of the address a meter's getEstimateBitrateInfo returns.
   */
  protected BitrateInfo(long val) {
    this.nativePtr = val;
  }

  protected final void finalize() {
    delete();
  }

  private synchronized void delete() {
    if(nativePtr != 0) {
      if (owned) {
        owned = false;
        abrJNI.delete_BitrateInfo(nativePtr);
      }
      nativePtr = 0;
    }
  }

  public final boolean isDefault() {
    return abrJNI.BitrateInfo_isDefault_get(nativePtr, this);
  }

  public final long getBitrate() {
    return abrJNI.BitrateInfo_bitrate_get(nativePtr, this);
  }

}
