/*
 * Describes one stream format by bitrate, width and height, each written straight into a native
 * object that State.addFormat attaches by reading nativePtr.
 */
package com.branovex.abr.gen;

public final class Format2 {
  /**
   * Public so State.addFormat can read it without an accessor.
   */
  public transient long nativePtr;
  protected transient boolean owned = true;

  private Format2(long val) {
    this.nativePtr = val;
  }

  protected final void finalize() {
    delete();
  }

  private synchronized void delete() {
    if(nativePtr != 0) {
      if (owned) {
        owned = false;
        abrJNI.delete_Format(nativePtr);
      }
      nativePtr = 0;
    }
  }

  public Format2() {
    this(abrJNI.new_Format());
  }

  public final void setBitrate(long val) {
    abrJNI.Format_bitrate_set(nativePtr, this, val);
  }

  public final void setWidth(long val) {
    abrJNI.Format_width_set(nativePtr, this, val);
  }

  public final void setHeight(long val) {
    abrJNI.Format_height_set(nativePtr, this, val);
  }
}
