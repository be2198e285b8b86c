/*
 * Tracks and their DRM init data come from the first 'moov' alone, read whole when its body fits
 * in an int; unlike ExoPlayer's extractor, this stub never calls endTracks on its output after
 * reporting them.
 */
package com.google.android.exoplayer2.extractor.mp4;

/**
 * Stand-in for ExoPlayer 2's FragmentedMp4Extractor (the fragmented MP4 extractor). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public class FragmentedMp4Extractor implements com.google.android.exoplayer2.extractor.Extractor {

    private static final int TYPE_MOOV = 0x6D6F6F76;
    private static final int TYPE_TRAK = 0x7472616B;
    private static final int TYPE_MDIA = 0x6D646961;
    private static final int TYPE_HDLR = 0x68646C72;
    private static final int TYPE_PSSH = 0x70737368;
    private static final int TYPE_TKHD = 0x746B6864;

    private com.google.android.exoplayer2.extractor.ExtractorOutput output;
    private boolean moovRead;

    @Override
    public void init(com.google.android.exoplayer2.extractor.ExtractorOutput output) {
        this.output = output;
    }

    /**
     * Reads top-level boxes. From 'moov' it reports one format per 'trak' (its type from 'hdlr'),
     * carrying the DRM init data of the 'pssh' boxes. Media data is skipped: no samples are
     * produced in the stand-in.
     */
    @Override
    public int read(com.google.android.exoplayer2.extractor.ExtractorInput input,
                    com.google.android.exoplayer2.extractor.PositionHolder seekPosition)
            throws java.io.IOException, InterruptedException {
        byte[] header = new byte[8];
        int first = input.read(header, 0, 1);
        if (first == com.google.android.exoplayer2.C.RESULT_END_OF_INPUT) {
            return RESULT_END_OF_INPUT;
        }
        input.readFully(header, 1, 7);
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.wrap(header);
        long size = buffer.getInt() & 0xFFFFFFFFL;
        int type = buffer.getInt();
        int headerLength = 8;
        if (size == 1) {
            byte[] large = new byte[8];
            input.readFully(large, 0, 8);
            size = java.nio.ByteBuffer.wrap(large).getLong();
            headerLength = 16;
        }
        long bodyLength = size == 0 ? Long.MAX_VALUE : size - headerLength;
        if (type == TYPE_MOOV && !moovRead && bodyLength < Integer.MAX_VALUE) {
            byte[] body = new byte[(int) bodyLength];
            input.readFully(body, 0, body.length);
            readMoov(java.nio.ByteBuffer.wrap(body));
            moovRead = true;
            return RESULT_CONTINUE;
        }
        while (bodyLength > 0) {
            int skipped = input.skip((int) Math.min(bodyLength, 64 * 1024));
            if (skipped == com.google.android.exoplayer2.C.RESULT_END_OF_INPUT) {
                return RESULT_END_OF_INPUT;
            }
            bodyLength -= skipped;
        }
        return RESULT_CONTINUE;
    }

    private void readMoov(java.nio.ByteBuffer moov) {
        java.util.List<com.google.android.exoplayer2.drm.DrmInitData.SchemeData> schemeDatas = new java.util.ArrayList<>();
        java.util.List<int[]> tracks = new java.util.ArrayList<>();
        while (moov.remaining() >= 8) {
            int start = moov.position();
            int size = moov.getInt();
            int type = moov.getInt();
            if (size < 8 || start + size > moov.limit()) {
                break;
            }
            if (type == TYPE_PSSH) {
                byte[] atom = new byte[size];
                moov.position(start);
                moov.get(atom);
                java.util.UUID uuid = PsshAtomUtil.parseUuid(atom);
                if (uuid != null) {
                    schemeDatas.add(new com.google.android.exoplayer2.drm.DrmInitData.SchemeData(uuid,
                            com.google.android.exoplayer2.util.MimeTypes.VIDEO_MP4, atom));
                }
            } else if (type == TYPE_TRAK) {
                java.nio.ByteBuffer trak = slice(moov, start + 8, size - 8);
                tracks.add(new int[] {readTrackId(trak), readTrackType(slice(moov, start + 8, size - 8))});
            }
            moov.position(start + size);
        }
        com.google.android.exoplayer2.drm.DrmInitData drmInitData = schemeDatas.isEmpty() ? null
                : new com.google.android.exoplayer2.drm.DrmInitData(schemeDatas);
        for (int[] track : tracks) {
            com.google.android.exoplayer2.extractor.TrackOutput trackOutput = output.track(track[0], track[1]);
            // Unlike ExoPlayer, which takes each track's sample MIME type (such as video/avc) from
            // its 'stsd' box, the stub picks only a container-level type from the 'hdlr' type and
            // builds every format as a video sample format, whatever the track type.
            String mimeType = track[1] == com.google.android.exoplayer2.C.TRACK_TYPE_AUDIO ? "audio/mp4"
                    : track[1] == com.google.android.exoplayer2.C.TRACK_TYPE_VIDEO ? "video/mp4" : "application/mp4";
            trackOutput.format(com.google.android.exoplayer2.Format.createVideoSampleFormat(Integer.toString(track[0]),
                    mimeType, null, com.google.android.exoplayer2.Format.NO_VALUE,
                    com.google.android.exoplayer2.Format.NO_VALUE, com.google.android.exoplayer2.Format.NO_VALUE,
                    com.google.android.exoplayer2.Format.NO_VALUE, com.google.android.exoplayer2.Format.NO_VALUE,
                    null, drmInitData));
        }
    }

    private static java.nio.ByteBuffer slice(java.nio.ByteBuffer buffer, int offset, int length) {
        java.nio.ByteBuffer copy = buffer.duplicate();
        copy.position(offset);
        copy.limit(offset + length);
        return copy.slice();
    }

    private static int readTrackId(java.nio.ByteBuffer trak) {
        java.nio.ByteBuffer tkhd = findChild(trak, TYPE_TKHD);
        if (tkhd == null || tkhd.remaining() < 24) {
            return 0;
        }
        int version = tkhd.get(0) & 0xFF;
        return tkhd.getInt(version == 0 ? 12 : 20);
    }

    private static int readTrackType(java.nio.ByteBuffer trak) {
        java.nio.ByteBuffer mdia = findChild(trak, TYPE_MDIA);
        java.nio.ByteBuffer hdlr = mdia == null ? null : findChild(mdia, TYPE_HDLR);
        if (hdlr == null || hdlr.remaining() < 12) {
            return com.google.android.exoplayer2.C.TRACK_TYPE_UNKNOWN;
        }
        int handler = hdlr.getInt(8);
        switch (handler) {
            case 0x736F756E: // soun
                return com.google.android.exoplayer2.C.TRACK_TYPE_AUDIO;
            case 0x76696465: // vide
                return com.google.android.exoplayer2.C.TRACK_TYPE_VIDEO;
            case 0x74657874: // text
            case 0x7362746C: // sbtl
            case 0x73756274: // subt
                return com.google.android.exoplayer2.C.TRACK_TYPE_TEXT;
            case 0x6D657461: // meta
                return com.google.android.exoplayer2.C.TRACK_TYPE_METADATA;
            default:
                return com.google.android.exoplayer2.C.TRACK_TYPE_UNKNOWN;
        }
    }

    /** The body of the first child box of the type, or null. */
    private static java.nio.ByteBuffer findChild(java.nio.ByteBuffer parent, int childType) {
        java.nio.ByteBuffer buffer = parent.duplicate();
        buffer.position(0);
        while (buffer.remaining() >= 8) {
            int start = buffer.position();
            int size = buffer.getInt();
            int type = buffer.getInt();
            if (size < 8 || start + size > buffer.limit()) {
                return null;
            }
            if (type == childType) {
                return slice(buffer, start + 8, size - 8);
            }
            buffer.position(start + size);
        }
        return null;
    }

    /**
     * Does nothing here, unlike ExoPlayer, where seek drops the parse state of the current
     * fragment so reading restarts at the new position; moovRead also stays set.
     */
    @Override
    public void seek(long position, long timeUs) {
    }

    @Override
    public void release() {
    }
}
