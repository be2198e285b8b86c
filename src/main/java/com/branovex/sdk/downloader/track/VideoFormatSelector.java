package com.branovex.sdk.downloader.track;

import android.content.Context;
import android.graphics.Point;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks the video formats of one group that the device can play: a decoder exists for the
 * format's type and, when restricted, the picture is no larger than the physical display (either
 * orientation). Returns the kept positions in list order.
 */
final class VideoFormatSelector {

    private VideoFormatSelector() {
    }

    static int[] selectFormats(Context context, List<Format> formats, boolean restrictToDisplay) throws IOException {
        Point display = restrictToDisplay ? Util.getPhysicalDisplaySize(context) : null;
        List<Integer> kept = new ArrayList<>();
        for (int i = 0; i < formats.size(); i++) {
            Format format = formats.get(i);
            String mimeType = format.codecs != null ? MimeTypes.getMediaMimeType(format.codecs) : null;
            if (mimeType == null) {
                mimeType = format.sampleMimeType;
            }
            try {
                if (mimeType != null && MediaCodecUtil.getDecoderInfo(mimeType, false) == null) {
                    continue;
                }
            } catch (MediaCodecUtil.DecoderQueryException e) {
                throw new IOException(e);
            }
            if (display != null && format.width > 0 && format.height > 0) {
                int longSide = Math.max(display.x, display.y);
                int shortSide = Math.min(display.x, display.y);
                if (Math.max(format.width, format.height) > longSide || Math.min(format.width, format.height) > shortSide) {
                    continue;
                }
            }
            kept.add(i);
        }
        int[] result = new int[kept.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = kept.get(i);
        }
        return result;
    }
}
