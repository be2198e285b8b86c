/*
 * Chooses which MediaCodec decoders ExoPlayer may use for a stream. updateOverrides records
 * preferred decoder names: one for all video, one for all audio, and others per MIME type.
 * getDecoderInfos narrows the platform's decoder list to the preferred decoder when it is present.
 * In codec-check mode 1 it also drops video decoders that reject the stream's codecs string. An
 * empty result is logged, and an empty list is returned in place of null.
 */
package com.branovex.android.player;

import com.branovex.logging.Logger;
import com.branovex.android.PlayerSDK;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Selector for preferred decoder.
 */
public final class PreferredDecoderSelector implements MediaCodecSelector {

    private HashMap<String, String> decoderOverrides;
    private String videoDecoderName;
    private String audioDecoderName;
    /**
     * Copied from PlayerSDK.bufferMode when the selector is created; later changes to that global
     * don't affect an existing selector.
     */
    int codecCheckMode = PlayerSDK.bufferMode;

    public PreferredDecoderSelector() {
    }

    /**
     * Entries named video or audio set the type-wide preference from their mimeType field, which
     * here carries a decoder name. Any other name is a MIME type mapped to a decoder name, and a
     * null decoder name removes that mapping. Later entries overwrite earlier ones. An empty list
     * changes nothing, and the map is created on the first non-empty update.
     */
    public void updateOverrides(List<MediaCodecInfo> overrides) {
        if (!overrides.isEmpty()) {
            if (decoderOverrides == null) {
                decoderOverrides = new HashMap<>();
            }
            for (MediaCodecInfo override : overrides) {
                if ("video".equals(override.name)) {
                    videoDecoderName = override.mimeType;
                } else if ("audio".equals(override.name)) {
                    audioDecoderName = override.mimeType;
                } else {
                    if (override.mimeType == null) {
                        decoderOverrides.remove(override.name);
                    } else {
                        decoderOverrides.put(override.name, override.mimeType);
                    }
                }
            }
        }
    }

    @Override
    public List<com.google.android.exoplayer2.mediacodec.MediaCodecInfo> getDecoderInfos(String mimeType, String codecs, boolean secure)
            throws MediaCodecUtil.DecoderQueryException {
        List<com.google.android.exoplayer2.mediacodec.MediaCodecInfo> list = MediaCodecUtil.getDecoderInfos(mimeType, secure);
        if (list != null && !list.isEmpty()) {
            // Check for override.
            String overrideDecoderName = null;
            if (videoDecoderName != null && MimeTypes.isVideo(mimeType)) {
                overrideDecoderName = videoDecoderName;
            } else if (audioDecoderName != null && MimeTypes.isAudio(mimeType)) {
                overrideDecoderName = audioDecoderName;
            } else if (decoderOverrides != null) {
                overrideDecoderName = decoderOverrides.get(mimeType);
            }
            com.google.android.exoplayer2.mediacodec.MediaCodecInfo overrideDecoder = null;
            if (overrideDecoderName != null) {
                // Search for the given name
                for (com.google.android.exoplayer2.mediacodec.MediaCodecInfo info : list) {
                    if (overrideDecoderName.equals(info.name)) {
                        overrideDecoder = info;
                        break;
                    }
                }
                if (overrideDecoder == null) {
                    Logger.warn("MediaCodecSelector", "Preferred decoder " + overrideDecoderName + " for mimetype " + mimeType + " is not found");
                } else {
                    Logger.debug("MediaCodecSelector", "Forcing decoder " + overrideDecoderName + " for mimetype " + mimeType);
                }
            }
            // When the preferred decoder is found it becomes the only candidate; when it is
            // absent, the full platform list is kept.
            if (overrideDecoder != null) {
                list = Arrays.asList(overrideDecoder);
            }
            //Check if the decoder is supported, if not, exclude from list
            if (MimeTypes.isVideo(mimeType) && codecCheckMode == 1 && codecs != null) {
                List<com.google.android.exoplayer2.mediacodec.MediaCodecInfo> filteredInfos = new ArrayList<>();
                if (codecs != null) {
                    for (int i = 0; i < list.size(); ++i) {
                        com.google.android.exoplayer2.mediacodec.MediaCodecInfo decoderInfo = list.get(i);
                        if (decoderInfo.isCodecSupported(codecs)) {
                            filteredInfos.add(list.get(i));
                        }
                    }
                }
                list = filteredInfos;
            }
        }
        if ((list == null || list.isEmpty())) {
            Logger.error("MediaCodecSelector", "Not found codec for stream mimetype = " + mimeType +
                    ", codecs = " + codecs + ", secure = " + secure);
        }
        // A null from MediaCodecUtil becomes an empty list, so callers never receive null.
        return list == null ? Collections.<com.google.android.exoplayer2.mediacodec.MediaCodecInfo>emptyList() : list;
    }

    @Override
    public com.google.android.exoplayer2.mediacodec.MediaCodecInfo getPassthroughDecoderInfo() throws MediaCodecUtil.DecoderQueryException {
        // The passthrough lookup ignores all decoder overrides.
        return MediaCodecUtil.getPassthroughDecoderInfo();
    }

}
