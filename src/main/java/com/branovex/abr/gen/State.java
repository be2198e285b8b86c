/*
 * Playback snapshot kept in a native object: the caller writes time, buffer, playback, seek and
 * download fields through setters and attaches Format2 entries with addFormat, and CommonAbr
 * receives the object by pointer in evaluate and abortDownload. A few getters read fields back,
 * including the current bitrate index, the quality switch count and the trigger reason.
 */
package com.branovex.abr.gen;

public final class State {
  /**
   * Public so it can be passed straight to native calls; 0 once delete has run.
   */
  public transient long nativePtr;
  protected transient boolean owned = true;

  private State(long val) {
    this.nativePtr = val;
  }

  protected static long getPointer(State obj) {
    // Null maps to 0, so CommonAbr can forward a missing state as a null pointer.
    return obj == null ? 0 : obj.nativePtr;
  }

  protected final void finalize() {
    delete();
  }

  private synchronized void delete() {
    if(nativePtr != 0) {
      if (owned) {
        owned = false;
        abrJNI.delete_State(nativePtr);
      }
      nativePtr = 0;
    }
  }

  public final void setNowMs(long val) {
    // Each setter writes one native field at once; no copy is kept in Java, so the getters always
    // read the native value.
    abrJNI.State_nowMs_set(nativePtr, this, val);
  }

  public final void setSeeking(boolean val) {
    abrJNI.State_isSeeking_set(nativePtr, this, val);
  }

  public final void setPlaybackSpeed(double val) {
    abrJNI.State_playbackSpeed_set(nativePtr, this, val);
  }

  public final void setMaxBufferSizeMs(long maxBufferSizeMS) {
    // Values pass through as long with no unit conversion on the Java side.
    abrJNI.State_maxBufferSizeMs_set(nativePtr, this, maxBufferSizeMS);
  }

  public final void setSeekRangeEndMs(long seekRangeEndMS) {
    abrJNI.State_seekRangeEndMs_set(nativePtr, this, seekRangeEndMS);
  }

  public final void setQualitySwitchCount(int val) {
    abrJNI.State_qualitySwitchCount_set(nativePtr, this, val);
  }

  public final int getQualitySwitchCount() {
    return abrJNI.State_qualitySwitchCount_get(nativePtr, this);
  }

  public final void setCurrentBufferSizeMs(long val) {
    abrJNI.State_currentBufferSizeMs_set(nativePtr, this, val);
  }

  public final long getCurrentBufferSizeMs() {
    return abrJNI.State_currentBufferSizeMs_get(nativePtr, this);
  }

  public final void setLastBufferSizeMs(long val) {
    abrJNI.State_lastBufferSizeMs_set(nativePtr, this, val);
  }

  public final void setLastSegmentDownloadMs(long segmentDownloadMS) {
    abrJNI.State_lastSegmentDownloadMs_set(nativePtr, this, segmentDownloadMS);
  }

  public final void setSafeBufferSizeMs(long safeBufferSizeMs) { abrJNI.State_safeBufferSizeMs_set(nativePtr, this, safeBufferSizeMs); }

  public final void setCurrentBitrateIdx(int val) {
    abrJNI.State_currentBitrateIdx_set(nativePtr, this, val);
  }

  public final int getCurrentBitrateIdx() {
    return abrJNI.State_currentBitrateIdx_get(nativePtr, this);
  }

  public final void setPreviousBitrateIdx(int val) { abrJNI.State_previousBitrateIdx_set(nativePtr, this, val); }

  public final String getTriggerReason() {
    // Copies the native string field into a Java String.
    return abrJNI.State_triggerReason_get(nativePtr, this);
  }

  public final void setChunkLengthMs(long val) {
    abrJNI.State_chunkLengthMs_set(nativePtr, this, val);
  }

  public final void setPlayheadMs(long playheadMS) {
    abrJNI.State_playheadMs_set(nativePtr, this, playheadMS);
  }

  public final void setDownloadTimeFactor(double val) { abrJNI.State_downloadTimeFactor_set(nativePtr, this, val); }

  public State() {
    // Allocates a native State that this wrapper owns.
    this(abrJNI.new_State());
  }

  public final void setIsPlaying(boolean val) {
    abrJNI.State_isPlaying_set(nativePtr, this, val);
  }

  public final void setAbortedDownloadCount(int val) {
    abrJNI.State_abortedDownloadCount_set(nativePtr, this, val);
  }

  public final void setEvaluationCounter(long val) {
    abrJNI.State_evaluationCounter_set(nativePtr, this, val);
  }

  public final void addFormat(Format2 format) {
    // Reads format.nativePtr directly, so a null format throws NullPointerException before any
    // native call, and passing the wrapper too keeps it reachable for the length of the call.
    abrJNI.State_addFormat(nativePtr, this, format.nativePtr, format);
  }
}
