/*
 * Extends ExoPlayer's MediaCodecVideoRenderer so that codec reuse, dummy-surface use, codec limits
 * and the output MediaFormat follow static PlayerSDK settings. canKeepCodec applies the
 * fast-switch mode to the codec info first. Then, on devices chosen once in the constructor, it
 * forces a decoder reset when the incoming format's SPS declares more reference frames than any
 * format seen before. Otherwise the superclass decides. maxRefFrames is shared across calls, only
 * grows, and starts at -1 until an SPS is found.
 */
package com.branovex.android.player;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;

import com.branovex.logging.Logger;
import com.branovex.android.PlayerSDK;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.util.NalUnitUtil;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

final class ReferenceFrameVideoRenderer extends MediaCodecVideoRenderer {
    private boolean isWorkaroundDevice;
    private int maxRefFrames = -1;
    private final boolean pushBlankBuffers;

    ReferenceFrameVideoRenderer(Context context, MediaCodecSelector mediaCodecSelector, DrmSessionManager drmSessionManager, boolean playClearSamplesWithoutKeys, Handler handler, VideoRendererEventListener videoRendererEventListener, boolean pushBlankBuffers) {
        // Passes a 5000 ms allowed joining time and a limit of 50 dropped frames before notifying
        // to the ExoPlayer base constructor.
        super(context, mediaCodecSelector, 5000L, drmSessionManager, playClearSamplesWithoutKeys, handler, videoRendererEventListener, 50);
        // The workaround is enabled when the device name matches either of the two names, ignoring
        // case, or when the hardware name is "qcom" or "qualcomm"; the check runs once per
        // renderer.
        boolean workaroundDevice = Build.DEVICE.equalsIgnoreCase("hwp7") || Build.DEVICE.equalsIgnoreCase("hwALE-H");
        if (Build.HARDWARE.toLowerCase().equals("qcom") || Build.HARDWARE.toLowerCase().equals("qualcomm"))
            workaroundDevice = true;
        this.isWorkaroundDevice = workaroundDevice;
        this.pushBlankBuffers = pushBlankBuffers;
    }

    @Override
    public final int canKeepCodec(MediaCodec mediaCodec, MediaCodecInfo mediaCodecInfo, Format oldFormat, Format newFormat) {
        boolean fastSwitching;
        // Modes 0 and 1 and any unrecognised value enable fast switching, and only mode 2 disables
        // it; modes 1 and 2 also log the forced choice.
        switch (PlayerSDK.fastBitrateSwitchMode) {
            case 0:
                fastSwitching = true;
                break;
            case 1:
                Logger.info("VideoTrackRenderer", "Force enabled fast bitrate switching");
                fastSwitching = true;
                break;
            case 2:
                Logger.info("VideoTrackRenderer", "Force disabled fast bitrate switching");
                fastSwitching = false;
                break;
            default:
                fastSwitching = true;
                break;
        }
        if (fastSwitching != mediaCodecInfo.adaptive) {
            mediaCodecInfo = MediaCodecInfo.newInstance(mediaCodecInfo.name, mediaCodecInfo.mimeType, mediaCodecInfo.capabilities, !fastSwitching, mediaCodecInfo.secure);
        }
        // On affected devices the decoder must be reset when the new stream needs more reference frames
        if (PlayerSDK.skipFallback && this.isWorkaroundDevice) {
            // Seeded lazily from the outgoing format; if that format carries no SPS the value
            // stays -1 and seeding is retried on the next call.
            if (this.maxRefFrames < 0) {
                this.maxRefFrames = findMaxRefFrames(oldFormat);
            }
            if (!(newFormat == null || oldFormat == null)) {
                int newMaxRefFrames = findMaxRefFrames(newFormat);
                // A new format without an SPS returns -1, leaves the stored maximum unchanged and
                // falls through to the superclass.
                if (newMaxRefFrames >= 0) {
                    boolean increased = false;
                    if (newMaxRefFrames > this.maxRefFrames) {
                        increased = true;
                    }
                    // Example: stored 4, new 5 gives increased, stored 5 and a reset; a later
                    // switch to 3 keeps 5 and lets the superclass decide.
                    this.maxRefFrames = Math.max(this.maxRefFrames, newMaxRefFrames);
                    if (increased) {
                        Logger.info("VideoTrackRenderer", "Number of reference frames increased to " + this.maxRefFrames + ". Resetting decoder!");
                        // Returning 0 skips the superclass check, so the codec is not kept for
                        // this format change.
                        return 0;
                    }
                }
            }
        }
        return super.canKeepCodec(mediaCodec, mediaCodecInfo, oldFormat, newFormat);
    }

    @Override
    public final boolean shouldUseDummySurface(MediaCodecInfo mediaCodecInfo) {
        // Mode 0 keeps ExoPlayer's own choice, mode 2 never uses a dummy surface, and any other
        // value always does.
        switch (PlayerSDK.dummySurfaceMode) {
            case 0:
                return super.shouldUseDummySurface(mediaCodecInfo);
            case 2:
                return false;
            default:
                return true;
        }
    }

    @Override
    public final CodecMaxValues getCodecMaxValues(MediaCodecInfo mediaCodecInfo, Format format, Format[] formatArr) throws MediaCodecUtil.DecoderQueryException {
        CodecMaxValues codecMaxValues = super.getCodecMaxValues(mediaCodecInfo, format, formatArr);
        // With analytics enabled, the computed width and height are kept and the max input size is
        // replaced with -1.
        return PlayerSDK.analyticsEnabled ? new CodecMaxValues(codecMaxValues.width, codecMaxValues.height, -1) : codecMaxValues;
    }

    @Override
    public final MediaFormat getMediaFormat(Format format, CodecMaxValues codecMaxValues, float codecOperatingRate, boolean deviceNeedsWorkaround, int tunnelingAudioSessionId) {
        MediaFormat mediaFormat = super.getMediaFormat(format, codecMaxValues, codecOperatingRate, deviceNeedsWorkaround, tunnelingAudioSessionId);
        // The push-blank-buffers key is added only when requested and only on API 19 (KITKAT) or
        // later.
        if (this.pushBlankBuffers && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mediaFormat.setInteger("push-blank-buffers-on-shutdown", 1);
        }
        Logger.info("VideoTrackRenderer", "Media Format use to configure codec: " + mediaFormat.toString());
        return mediaFormat;
    }

    // Reads max_num_ref_frames from the first SPS NAL unit in the initialization data, or -1.
    private static int findMaxRefFrames(Format format) {
        if (!(format == null || format.initializationData == null || format.initializationData.size() == 0)) {
            for (byte[] data : format.initializationData) {
                int length = data.length;
                // Scratch state that findNalUnit uses to track partial start-code prefixes; it is
                // shared across the scan of one data array.
                boolean[] prefixFlags = new boolean[3];
                int offset = 0;
                while (true) {
                    // findNalUnit returns the offset of the next three-byte start code, or length
                    // when there is none, which ends the scan of this array.
                    offset = NalUnitUtil.findNalUnit(data, offset, length, prefixFlags);
                    if (offset == length) {
                        break;
                    } else if (NalUnitUtil.getNalUnitType(data, offset) == 7) {
                        // offset + 3 skips the start code so parsing begins at the NAL header. The
                        // first SPS found wins, searching the initialization entries in list
                        // order.
                        return NalUnitUtil.parseSpsNalUnit(data, offset + 3, length).maxNumRefFrames;
                    } else {
                        // Stepping past the start code keeps the next search from finding the same
                        // unit again.
                        offset += 3;
                    }
                }
            }
        }
        // Returned for a null format, empty or missing initialization data, or data with no SPS
        // unit.
        return -1;
    }
}
