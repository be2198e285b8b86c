/*
 * Declares the static native entry points that every wrapper in this package calls, one for each
 * native constructor, destructor, field accessor or method. Functions named new_ return the new
 * object's address as a long, which the wrapper stores and later hands back; functions named
 * delete_ take only that address. Instance calls take the address first and then the Java wrapper
 * itself, so the wrapper stays reachable and its finalizer cannot free the native object while the
 * call runs. Object arguments use the same pairing of address and wrapper.
 */
package com.branovex.abr.gen;

public class abrJNI {
  /**
   * Ewma calls: getEstimate returns a long, and sample passes two doubles to the object at jarg1.
   */
  public final static native long Ewma_getEstimate(long jarg1, Ewma jarg1_);
  public final static native void Ewma_sample(long jarg1, Ewma jarg1_, double jarg2, double jarg3);
  /**
   * Two constructor overloads, one taking a double and one taking nothing; each returns the
   * address of a new native object.
   */
  public final static native long new_Ewma__SWIG_0(double jarg1);
  public final static native long new_Ewma__SWIG_1();
  public final static native void delete_Ewma(long jarg1);
  /**
   * BitrateInfo fields, with bitrate read as a long and isDefault as a boolean; new_BitrateInfo
   * takes those two values in the order boolean, then long.
   */
  public final static native long BitrateInfo_bitrate_get(long jarg1, BitrateInfo jarg1_);
  public final static native boolean BitrateInfo_isDefault_get(long jarg1, BitrateInfo jarg1_);
  public final static native void delete_BitrateInfo(long jarg1);
  public final static native long new_BitrateInfo(boolean jarg1, long jarg2);
  /**
   * Width, height and bitrate each have a get and set pair passing long values, while Format2 uses
   * only the setters.
   */
  public final static native long Format_width_get(long jarg1, Format2 jarg1_);
  public final static native void Format_width_set(long jarg1, Format2 jarg1_, long jarg2);
  public final static native long Format_height_get(long jarg1, Format2 jarg1_);
  public final static native void Format_height_set(long jarg1, Format2 jarg1_, long jarg2);
  public final static native long Format_bitrate_get(long jarg1, Format2 jarg1_);
  public final static native void Format_bitrate_set(long jarg1, Format2 jarg1_, long jarg2);
  public final static native long new_Format();
  public final static native void delete_Format(long jarg1);
  /**
   * Base meter calls take the BandwidthMeter address, which for a DefaultBandwidthMeter2 is the
   * upcast address kept in the base class field.
   */
  public final static native long BandwidthMeter_getLastBitrate(long jarg1, BandwidthMeter2 jarg1_);
  public final static native long BandwidthMeter_getEstimateBps(long jarg1, BandwidthMeter2 jarg1_);
  /**
   * Returns an address that the Java side wraps in a BitrateInfo, which later frees it through
   * delete_BitrateInfo.
   */
  public final static native long BandwidthMeter_getEstimateBitrateInfo(long jarg1, BandwidthMeter2 jarg1_);
  public final static native long BandwidthMeter_getSampleAverage(long jarg1, BandwidthMeter2 jarg1_);
  public final static native long BandwidthMeter_getAverageBps(long jarg1, BandwidthMeter2 jarg1_);
  public final static native long BandwidthMeter_getBytesSampled(long jarg1, BandwidthMeter2 jarg1_);
  /**
   * Takes the byte count, the time and a boolean; every Java caller in this package passes false
   * for the boolean.
   */
  public final static native void BandwidthMeter_push(long jarg1, BandwidthMeter2 jarg1_, long jarg2, long jarg3, boolean jarg3_);
  public final static native void delete_BandwidthMeter(long jarg1);
  /**
   * Configuration calls: put stores a string value under a string key, and the typed getters each
   * take a key plus a value of the same type as their result.
   */
  public final static native long new_Configuration();
  public final static native void delete_Configuration(long jarg1);
  public final static native void Configuration_put(long jarg1, Configuration2 jarg1_, String jarg2, String jarg3);
  public final static native int Configuration_getLong(long jarg1, Configuration2 jarg1_, String jarg2, int jarg3);
  public final static native String Configuration_get(long jarg1, Configuration2 jarg1_, String jarg2, String jarg3);
  public final static native double Configuration_getDouble(long jarg1, Configuration2 jarg1_, String jarg2, double jarg3);
  public final static native boolean Configuration_getBoolean(long jarg1, Configuration2 jarg1_, String jarg2, boolean jarg3);
  /**
   * Builds a default meter from a configuration address, which is 0 when the Java configuration is
   * null.
   */
  public final static native long new_DefaultBandwidthMeter(long jarg1, Configuration2 jarg1_);
  /**
   * Sliding percentile accessors on the default meter use a float and the weight accessors an int.
   */
  public final static native float DefaultBandwidthMeter_getSlidingPercentile(long jarg1, DefaultBandwidthMeter2 jarg1_);
  public final static native void DefaultBandwidthMeter_setSlidingPercentile(long jarg1, DefaultBandwidthMeter2 jarg1_, float jarg2);
  public final static native void DefaultBandwidthMeter_setPercentileWeight(long jarg1, DefaultBandwidthMeter2 jarg1_, int jarg2);
  public final static native int DefaultBandwidthMeter_getPercentileWeight(long jarg1, DefaultBandwidthMeter2 jarg1_);
  /**
   * Same reads and push as the base meter, but taking the DefaultBandwidthMeter address held in
   * the subclass field.
   */
  public final static native long DefaultBandwidthMeter_getLastBitrate(long jarg1, DefaultBandwidthMeter2 jarg1_);
  public final static native long DefaultBandwidthMeter_getEstimateBps(long jarg1, DefaultBandwidthMeter2 jarg1_);
  public final static native long DefaultBandwidthMeter_getEstimateBitrateInfo(long jarg1, DefaultBandwidthMeter2 jarg1_);
  public final static native long DefaultBandwidthMeter_getSampleAverage(long jarg1, DefaultBandwidthMeter2 jarg1_);
  public final static native long DefaultBandwidthMeter_getAverageBps(long jarg1, DefaultBandwidthMeter2 jarg1_);
  public final static native long DefaultBandwidthMeter_getBytesSampled(long jarg1, DefaultBandwidthMeter2 jarg1_);
  public final static native void DefaultBandwidthMeter_push(long jarg1, DefaultBandwidthMeter2 jarg1_, long jarg2, long jarg3, boolean jarg3_);
  public final static native void delete_DefaultBandwidthMeter(long jarg1);
  /**
   * Maps a DefaultBandwidthMeter address to the address used for base BandwidthMeter calls;
   * DefaultBandwidthMeter2's constructor stores the result in the base field.
   */
  public final static native long DefaultBandwidthMeter_SWIGUpcast(long jarg1);
  /**
   * Ewma-based meter calls have the same shape as the default meter's, and its constructor
   * likewise takes a configuration address.
   */
  public final static native long new_EwmaBandwidthMeter(long jarg1, Configuration2 jarg1_);
  public final static native long EwmaBandwidthMeter_getLastBitrate(long jarg1, EwmaBandwidthMeter jarg1_);
  public final static native long EwmaBandwidthMeter_getEstimateBps(long jarg1, EwmaBandwidthMeter jarg1_);
  public final static native long EwmaBandwidthMeter_getEstimateBitrateInfo(long jarg1, EwmaBandwidthMeter jarg1_);
  public final static native long EwmaBandwidthMeter_getSampleAverage(long jarg1, EwmaBandwidthMeter jarg1_);
  public final static native long EwmaBandwidthMeter_getAverageBps(long jarg1, EwmaBandwidthMeter jarg1_);
  public final static native long EwmaBandwidthMeter_getBytesSampled(long jarg1, EwmaBandwidthMeter jarg1_);
  public final static native void EwmaBandwidthMeter_push(long jarg1, EwmaBandwidthMeter jarg1_, long jarg2, long jarg3, boolean jarg3_);
  public final static native void delete_EwmaBandwidthMeter(long jarg1);
  /**
   * Maps an EwmaBandwidthMeter address to the base meter address.
   */
  public final static native long EwmaBandwidthMeter_SWIGUpcast(long jarg1);
  /**
   * State fields come as _get and _set pairs; the Java State exposes typed setters for some of
   * them and getters for only a few.
   */
  public final static native int State_qualitySwitchCount_get(long jarg1, State jarg1_);
  public final static native void State_qualitySwitchCount_set(long jarg1, State jarg1_, int jarg2);
  public final static native void State_nowMs_set(long jarg1, State jarg1_, long jarg2);
  public final static native void State_isPlaying_set(long jarg1, State jarg1_, boolean jarg2);
  public final static native void State_isSeeking_set(long jarg1, State jarg1_, boolean jarg2);
  /**
   * currentBufferSize and maxBufferSize are fields separate from the Ms variants, typed double and
   * int rather than long.
   */
  public final static native void State_currentBufferSize_set(long jarg1, State jarg1_, double jarg2);
  public final static native void State_currentBufferSizeMs_set(long jarg1, State jarg1_, long jarg2);
  public final static native long State_currentBufferSizeMs_get(long jarg1, State jarg1_);
  public final static native void State_lastBufferSizeMs_set(long jarg1, State jarg1_, long jarg2);
  public final static native void State_lastSegmentDownloadMs_set(long jarg1, State jarg1_, long jarg2);
  public final static native void State_maxBufferSize_set(long jarg1, State jarg1_, int jarg2);
  public final static native void State_maxBufferSizeMs_set(long jarg1, State jarg1_, long jarg2);
  public final static native void State_playbackSpeed_set(long jarg1, State jarg1_, double jarg2);
  public final static native void State_currentBitrateIdx_set(long jarg1, State jarg1_, int jarg2);
  public final static native int State_currentBitrateIdx_get(long jarg1, State jarg1_);
  public final static native void State_previousBitrateIdx_set(long jarg1, State jarg1_, int jarg2);
  public final static native void State_evaluationCounter_set(long jarg1, State jarg1_, long jarg2);
  public final static native void State_playheadMs_set(long jarg1, State jarg1_, long jarg2);
  public final static native void State_durationMs_set(long jarg1, State jarg1_, long jarg2);
  public final static native long State_durationMs_get(long jarg1, State jarg1_);
  public final static native void State_seekRangeEndMs_set(long jarg1, State jarg1_, long jarg2);
  public final static native void State_chunkLengthMs_set(long jarg1, State jarg1_, long jarg2);
  public final static native void State_chunkSizeBytes_set(long jarg1, State jarg1_, long jarg2);
  public final static native void State_loadDelayMs_set(long jarg1, State jarg1_, long jarg2);
  public final static native void State_triggerReason_set(long jarg1, State jarg1_, String jarg2);
  public final static native String State_triggerReason_get(long jarg1, State jarg1_);
  /**
   * addFormat takes the Format address with its Format2 wrapper, while formats_get and formats_set
   * handle the whole collection as a raw address.
   */
  public final static native void State_addFormat(long jarg1, State jarg1_, long jarg2, Format2 jarg2_);
  public final static native long State_formats_get(long jarg1, State jarg1_);
  public final static native long State_maxAllowedBitrateKbps_get(long jarg1, State jarg1_);
  public final static native void State_maxAllowedBitrateKbps_set(long jarg1, State jarg1_, long jarg2);
  public final static native void State_downloadTimeFactor_set(long jarg1, State jarg1_, double jarg2);
  public final static native long State_safeBufferSizeMs_get(long jarg1, State jarg1_);
  public final static native void State_safeBufferSizeMs_set(long jarg1, State jarg1_, long jarg2);
  /**
   * putChunkStats takes an address; clear and clearFormats act on the whole State.
   */
  public final static native void State_putChunkStats(long jarg1, State jarg1_, long jarg2);
  public final static native int State_abortedDownloadCount_get(long jarg1, State jarg1_);
  public final static native void State_abortedDownloadCount_set(long jarg1, State jarg1_, int jarg2);
  public final static native void State_clearFormats(long jarg1, State jarg1_);
  public final static native void State_clear(long jarg1, State jarg1_);
  public final static native long State_seekRangeEndMs_get(long jarg1, State jarg1_);
  public final static native boolean State_isPlaying_get(long jarg1, State jarg1_);
  public final static native boolean State_isSeeking_get(long jarg1, State jarg1_);
  public final static native long State_evaluationCounter_get(long jarg1, State jarg1_);
  public final static native long State_chunkLengthMs_get(long jarg1, State jarg1_);
  public final static native long State_chunkSizeBytes_get(long jarg1, State jarg1_);
  /**
   * Statistics are reached whole by address or entry by entry: getStatisticsValue looks up a
   * double by string key, getStatisticsCount returns the number of entries, and getStatisticsKey
   * returns the key at a long index.
   */
  public final static native void State_statistics_set(long jarg1, State jarg1_, long jarg2);
  public final static native long State_statistics_get(long jarg1, State jarg1_);
  public final static native double State_getStatisticsValue(long jarg1, State jarg1_, String jarg2);
  public final static native long State_getStatisticsCount(long jarg1, State jarg1_);
  public final static native long State_getStatisticsKeys(long jarg1, State jarg1_);
  public final static native String State_getStatisticsKey(long jarg1, State jarg1_, long jarg2);
  public final static native long State_lastSegmentDownloadMs_get(long jarg1, State jarg1_);
  public final static native long State_lastBufferSizeMs_get(long jarg1, State jarg1_);
  public final static native long State_loadDelayMs_get(long jarg1, State jarg1_);
  public final static native double State_downloadTimeFactor_get(long jarg1, State jarg1_);
  public final static native long State_maxBufferSizeMs_get(long jarg1, State jarg1_);
  public final static native int State_maxBufferSize_get(long jarg1, State jarg1_);
  public final static native double State_playbackSpeed_get(long jarg1, State jarg1_);
  public final static native long State_playheadMs_get(long jarg1, State jarg1_);
  public final static native int State_previousBitrateIdx_get(long jarg1, State jarg1_);
  public final static native long State_nowMs_get(long jarg1, State jarg1_);
  public final static native double State_currentBufferSize_get(long jarg1, State jarg1_);
  public final static native void State_formats_set(long jarg1, State jarg1_, long jarg2);
  /**
   * new_State and delete_State allocate and free the State object itself.
   */
  public final static native long new_State();
  public final static native void delete_State(long jarg1);
  /**
   * CommonAbr calls: create takes a type string and a configuration address and returns a boolean,
   * while abortDownload and evaluate take State and meter addresses, each paired with its wrapper,
   * and return a long.
   */
  public final static native long new_CommonAbr();
  public final static native boolean CommonAbr_create(long jarg1, CommonAbr jarg1_, String jarg2, long jarg3, Configuration2 jarg3_);
  /**
   * As CommonAbr.abortDownload passes them, the last three longs are downloadTime, bytesLoaded and
   * timeToLoad, in that order.
   */
  public final static native long CommonAbr_abortDownload(long jarg1, CommonAbr jarg1_, long jarg2, State jarg2_, long jarg3, BandwidthMeter2 jarg3_, long jarg4, long jarg5, long jarg6);
  public final static native long CommonAbr_evaluate(long jarg1, CommonAbr jarg1_, long jarg2, State jarg2_, long jarg3, BandwidthMeter2 jarg3_);
  public final static native void delete_CommonAbr(long jarg1);

  /**
   * Every member is static, so callers never need an instance; the constructor is package-private.
   */
  abrJNI() {}
}
