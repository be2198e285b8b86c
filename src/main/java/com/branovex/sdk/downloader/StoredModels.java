/*
 * Protobuf-nano message classes, written by hand, for persisted download state: a DownloadRecord
 * nests lists of track, quality, per-track progress and chunk messages, optional DRM settings and
 * string pairs, while StorageMeta lists download ids. Every class keeps the same three-method
 * contract: computeSerializedSize predicts the bytes, writeTo emits each non-default field under
 * its field number, and mergeFrom reads tags until the input ends and dispatches on the full wire
 * tag. A field left at its default is not written, so it reads back as that default, and a null
 * string reads back as an empty one. Nested messages are written with a length prefix, so for
 * every class the size computation and the write must test the same conditions and use the same
 * field numbers.
 */
package com.branovex.sdk.downloader;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * The downloader's stored records, as protobuf-nano messages: one DownloadRecord per "<id>.dat"
 * file and the StorageMeta index in "storage.dat" (DownloadRepository), filled and read by
 * RecordMapper. Only the fields RecordMapper and DownloadRepository use.
 */
public final class StoredModels {

    /**
     * This class only holds the nested message classes and is never instantiated.
     */
    private StoredModels() {
    }

    /**
     * One chunk of a download, stored in DownloadRecord.chunks as field 14; its own fields are
     * numbered 1 to 12 in declaration order.
     */
    public static final class StoredDownloadRequest extends MessageNano {
        /**
         * These initial values are also what a field keeps when its tag is absent from the input,
         * so they must agree with the default tests in writeTo; otherwise a value could be skipped
         * on write and then read back as something else.
         */
        public String uri = "";
        public int mediaType = 0;
        public int chunkType = 0;
        public long startTimeUs = 0L;
        public long endTimeUs = 0L;
        public long position = 0L;
        public long length = 0L;
        public long downloadedBytes = 0L;
        public String localPath = "";
        public int retryCount = 0;
        public int trackIndex = 0;
        public boolean loaded = false;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // A null uri is handled like an empty one and left out, so after a round trip it reads
            // back as "" rather than null.
            if (uri != null && !uri.isEmpty()) { output.writeString(1, uri); }
            if (mediaType != 0) { output.writeInt32(2, mediaType); }
            if (chunkType != 0) { output.writeInt32(3, chunkType); }
            // An int64 goes out as a plain varint: 1,000,000 takes three bytes plus the one-byte
            // tag, while any negative value takes ten bytes.
            if (startTimeUs != 0) { output.writeInt64(4, startTimeUs); }
            if (endTimeUs != 0) { output.writeInt64(5, endTimeUs); }
            if (position != 0) { output.writeInt64(6, position); }
            if (length != 0) { output.writeInt64(7, length); }
            if (downloadedBytes != 0) { output.writeInt64(8, downloadedBytes); }
            if (localPath != null && !localPath.isEmpty()) { output.writeString(9, localPath); }
            if (retryCount != 0) { output.writeInt32(10, retryCount); }
            if (trackIndex != 0) { output.writeInt32(11, trackIndex); }
            // Only true is written; false is the default and comes back when field 12 is absent.
            if (loaded) { output.writeBool(12, loaded); }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Starts from the base size and adds, for each field, exactly the bytes writeTo emits
            // under the same test. The length prefix for this message inside DownloadRecord comes
            // from this total, so a test that differs from writeTo corrupts the parent record.
            int size = super.computeSerializedSize();
            // Example: uri "abc" adds computeStringSize(1, "abc") = 1 tag byte + 1 length byte + 3
            // UTF-8 bytes = 5.
            if (uri != null && !uri.isEmpty()) { size += CodedOutputByteBufferNano.computeStringSize(1, uri); }
            // Example: mediaType 300 adds 1 tag byte + 2 varint bytes = 3; a negative int32 is
            // sign-extended to 64 bits and adds 1 + 10 = 11.
            if (mediaType != 0) { size += CodedOutputByteBufferNano.computeInt32Size(2, mediaType); }
            if (chunkType != 0) { size += CodedOutputByteBufferNano.computeInt32Size(3, chunkType); }
            if (startTimeUs != 0) { size += CodedOutputByteBufferNano.computeInt64Size(4, startTimeUs); }
            if (endTimeUs != 0) { size += CodedOutputByteBufferNano.computeInt64Size(5, endTimeUs); }
            if (position != 0) { size += CodedOutputByteBufferNano.computeInt64Size(6, position); }
            if (length != 0) { size += CodedOutputByteBufferNano.computeInt64Size(7, length); }
            if (downloadedBytes != 0) { size += CodedOutputByteBufferNano.computeInt64Size(8, downloadedBytes); }
            if (localPath != null && !localPath.isEmpty()) { size += CodedOutputByteBufferNano.computeStringSize(9, localPath); }
            if (retryCount != 0) { size += CodedOutputByteBufferNano.computeInt32Size(10, retryCount); }
            if (trackIndex != 0) { size += CodedOutputByteBufferNano.computeInt32Size(11, trackIndex); }
            // A true bool always costs two bytes: the tag 96 and a one-byte value.
            if (loaded) { size += CodedOutputByteBufferNano.computeBoolSize(12, loaded); }
            return size;
        }

        @Override
        public StoredDownloadRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
            // Loops until readTag returns 0, which marks the end of the input or, when this
            // message is nested, the end of its length-limited slice. Tags may arrive in any
            // order, and a repeated scalar tag simply overwrites the earlier value.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Each case is the full wire tag, the field number shifted left by three plus
                    // the wire type: 10 = (1 << 3) | 2 is the length-delimited uri, and 16 = (2 <<
                    // 3) | 0 is the varint mediaType.
                    case 10:
                        uri = input.readString();
                        break;
                    case 16:
                        mediaType = input.readInt32();
                        break;
                    case 24:
                        chunkType = input.readInt32();
                        break;
                    case 32:
                        startTimeUs = input.readInt64();
                        break;
                    case 40:
                        endTimeUs = input.readInt64();
                        break;
                    case 48:
                        position = input.readInt64();
                        break;
                    case 56:
                        length = input.readInt64();
                        break;
                    case 64:
                        downloadedBytes = input.readInt64();
                        break;
                    // 74 = (9 << 3) | 2, the localPath string.
                    case 74:
                        localPath = input.readString();
                        break;
                    case 80:
                        retryCount = input.readInt32();
                        break;
                    case 88:
                        trackIndex = input.readInt32();
                        break;
                    // 96 = (12 << 3) | 0; readBool turns any nonzero varint into true.
                    case 96:
                        loaded = input.readBool();
                        break;
                    // An unknown tag is skipped and its data dropped, so a field this class does
                    // not list is lost on a read followed by a write. A known field under the
                    // wrong wire type, such as uri sent as tag 8, also lands here and is skipped.
                    // parseUnknownField returns false on an end-group tag, which ends the message.
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * An audio track choice stored in DownloadRecord.audioTracks as field 5, with fields 1 to 11
     * in declaration order.
     */
    public static final class StoredAudioTrack extends MessageNano {
        public int groupIndex = 0;
        public int bitrate = 0;
        public long size = 0L;
        public int channelCount = 0;
        public float sampleRate = 0f;
        public String language = "";
        public String codecs = "";
        public String mimeType = "";
        public String title = "";
        public String id = "";
        public int packedTrackId = 0;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (groupIndex != 0) { output.writeInt32(1, groupIndex); }
            if (bitrate != 0) { output.writeInt32(2, bitrate); }
            // In writeTo no local shadows the field, so size here is the track's int64 field.
            if (size != 0) { output.writeInt64(3, size); }
            if (channelCount != 0) { output.writeInt32(4, channelCount); }
            // The float test treats 0.0f and -0.0f alike and skips both, while NaN is written
            // because NaN != 0 is true.
            if (sampleRate != 0) { output.writeFloat(5, sampleRate); }
            if (language != null && !language.isEmpty()) { output.writeString(6, language); }
            if (codecs != null && !codecs.isEmpty()) { output.writeString(7, codecs); }
            if (mimeType != null && !mimeType.isEmpty()) { output.writeString(8, mimeType); }
            if (title != null && !title.isEmpty()) { output.writeString(9, title); }
            if (id != null && !id.isEmpty()) { output.writeString(10, id); }
            if (packedTrackId != 0) { output.writeInt32(11, packedTrackId); }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // The running total is a local also named size, so it shadows the field of the same
            // name.
            int size = super.computeSerializedSize();
            if (groupIndex != 0) { size += CodedOutputByteBufferNano.computeInt32Size(1, groupIndex); }
            if (bitrate != 0) { size += CodedOutputByteBufferNano.computeInt32Size(2, bitrate); }
            // Because of the shadowing local, the field has to be reached as this.size; without
            // "this." the line would test and add the running total instead of the track's size.
            if (this.size != 0) { size += CodedOutputByteBufferNano.computeInt64Size(3, this.size); }
            if (channelCount != 0) { size += CodedOutputByteBufferNano.computeInt32Size(4, channelCount); }
            // computeFloatSize is a one-byte tag plus four fixed bytes, whatever the value.
            if (sampleRate != 0) { size += CodedOutputByteBufferNano.computeFloatSize(5, sampleRate); }
            // String sizes count UTF-8 bytes, not chars: a language of "ü" adds 1 tag byte + 1
            // length byte + 2 bytes = 4.
            if (language != null && !language.isEmpty()) { size += CodedOutputByteBufferNano.computeStringSize(6, language); }
            if (codecs != null && !codecs.isEmpty()) { size += CodedOutputByteBufferNano.computeStringSize(7, codecs); }
            if (mimeType != null && !mimeType.isEmpty()) { size += CodedOutputByteBufferNano.computeStringSize(8, mimeType); }
            if (title != null && !title.isEmpty()) { size += CodedOutputByteBufferNano.computeStringSize(9, title); }
            if (id != null && !id.isEmpty()) { size += CodedOutputByteBufferNano.computeStringSize(10, id); }
            if (packedTrackId != 0) { size += CodedOutputByteBufferNano.computeInt32Size(11, packedTrackId); }
            return size;
        }

        @Override
        public StoredAudioTrack mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        groupIndex = input.readInt32();
                        break;
                    case 16:
                        bitrate = input.readInt32();
                        break;
                    case 24:
                        size = input.readInt64();
                        break;
                    case 32:
                        channelCount = input.readInt32();
                        break;
                    // 45 = (5 << 3) | 5: wire type 5 is a fixed 32-bit value, so readFloat takes
                    // exactly four bytes rather than a varint.
                    case 45:
                        sampleRate = input.readFloat();
                        break;
                    case 50:
                        language = input.readString();
                        break;
                    case 58:
                        codecs = input.readString();
                        break;
                    case 66:
                        mimeType = input.readString();
                        break;
                    case 74:
                        title = input.readString();
                        break;
                    case 82:
                        id = input.readString();
                        break;
                    // 88 = (11 << 3) | 0, the varint packedTrackId.
                    case 88:
                        packedTrackId = input.readInt32();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * A text track choice stored in DownloadRecord.textTracks as field 6, with fields 1 to 7 in
     * declaration order.
     */
    public static final class StoredTextTrack extends MessageNano {
        public int groupIndex = 0;
        public String language = "";
        public String mimeType = "";
        public String name = "";
        public String role = "";
        public String trackId = "";
        public int packedTrackId = 0;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (groupIndex != 0) { output.writeInt32(1, groupIndex); }
            if (language != null && !language.isEmpty()) { output.writeString(2, language); }
            if (mimeType != null && !mimeType.isEmpty()) { output.writeString(3, mimeType); }
            if (name != null && !name.isEmpty()) { output.writeString(4, name); }
            if (role != null && !role.isEmpty()) { output.writeString(5, role); }
            if (trackId != null && !trackId.isEmpty()) { output.writeString(6, trackId); }
            if (packedTrackId != 0) { output.writeInt32(7, packedTrackId); }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (groupIndex != 0) { size += CodedOutputByteBufferNano.computeInt32Size(1, groupIndex); }
            if (language != null && !language.isEmpty()) { size += CodedOutputByteBufferNano.computeStringSize(2, language); }
            if (mimeType != null && !mimeType.isEmpty()) { size += CodedOutputByteBufferNano.computeStringSize(3, mimeType); }
            if (name != null && !name.isEmpty()) { size += CodedOutputByteBufferNano.computeStringSize(4, name); }
            if (role != null && !role.isEmpty()) { size += CodedOutputByteBufferNano.computeStringSize(5, role); }
            if (trackId != null && !trackId.isEmpty()) { size += CodedOutputByteBufferNano.computeStringSize(6, trackId); }
            if (packedTrackId != 0) { size += CodedOutputByteBufferNano.computeInt32Size(7, packedTrackId); }
            return size;
        }

        @Override
        public StoredTextTrack mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        groupIndex = input.readInt32();
                        break;
                    // Tags are numbered from this message's own field 1: 18 here is field 2,
                    // language, because each message class has its own number space, separate from
                    // DownloadRecord's.
                    case 18:
                        language = input.readString();
                        break;
                    case 26:
                        mimeType = input.readString();
                        break;
                    case 34:
                        name = input.readString();
                        break;
                    case 42:
                        role = input.readString();
                        break;
                    case 50:
                        trackId = input.readString();
                        break;
                    case 56:
                        packedTrackId = input.readInt32();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * One video quality option stored in DownloadRecord.videoQualities as field 7, with fields 1
     * to 8 in declaration order.
     */
    public static final class StoredVideoQuality extends MessageNano {
        public int bitrate = 0;
        public int width = 0;
        public int height = 0;
        public float frameRate = 0f;
        public int flags = 0;
        public int priority = 0;
        public String codecs = "";
        public String mimeType = "";

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (bitrate != 0) { output.writeInt32(1, bitrate); }
            if (width != 0) { output.writeInt32(2, width); }
            if (height != 0) { output.writeInt32(3, height); }
            // frameRate follows the same float rule as sampleRate: zero and negative zero are
            // skipped, and any other value costs a tag byte plus four bytes.
            if (frameRate != 0) { output.writeFloat(4, frameRate); }
            if (flags != 0) { output.writeInt32(5, flags); }
            if (priority != 0) { output.writeInt32(6, priority); }
            if (codecs != null && !codecs.isEmpty()) { output.writeString(7, codecs); }
            if (mimeType != null && !mimeType.isEmpty()) { output.writeString(8, mimeType); }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (bitrate != 0) { size += CodedOutputByteBufferNano.computeInt32Size(1, bitrate); }
            if (width != 0) { size += CodedOutputByteBufferNano.computeInt32Size(2, width); }
            if (height != 0) { size += CodedOutputByteBufferNano.computeInt32Size(3, height); }
            if (frameRate != 0) { size += CodedOutputByteBufferNano.computeFloatSize(4, frameRate); }
            if (flags != 0) { size += CodedOutputByteBufferNano.computeInt32Size(5, flags); }
            if (priority != 0) { size += CodedOutputByteBufferNano.computeInt32Size(6, priority); }
            if (codecs != null && !codecs.isEmpty()) { size += CodedOutputByteBufferNano.computeStringSize(7, codecs); }
            if (mimeType != null && !mimeType.isEmpty()) { size += CodedOutputByteBufferNano.computeStringSize(8, mimeType); }
            return size;
        }

        @Override
        public StoredVideoQuality mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        bitrate = input.readInt32();
                        break;
                    case 16:
                        width = input.readInt32();
                        break;
                    case 24:
                        height = input.readInt32();
                        break;
                    // 37 = (4 << 3) | 5, frameRate as a fixed 32-bit float; the same field sent as
                    // a varint would arrive as tag 32, fall to default and be skipped.
                    case 37:
                        frameRate = input.readFloat();
                        break;
                    case 40:
                        flags = input.readInt32();
                        break;
                    case 48:
                        priority = input.readInt32();
                        break;
                    case 58:
                        codecs = input.readString();
                        break;
                    case 66:
                        mimeType = input.readString();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Per-track download progress. DownloadRecord uses this single type for its videoDownloads,
     * audioDownloads and textDownloads lists, which are told apart only by field numbers 8, 9 and
     * 10.
     */
    public static final class StoredVideoTrack extends MessageNano {
        public boolean live = false;
        public boolean exhausted = false;
        public long lastChunkTime = 0L;
        public int trackType = 0;
        public int packedTrackId = 0;
        public int bitrateLimit = 0;
        public long startOffset = 0L;
        public int manifestType = 0;
        public long bytesPerSecond = 0L;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Each flag is written only when true. A track with both flags false and every number
            // zero serialises to no bytes, yet DownloadRecord still lists it as a tag followed by
            // a zero length.
            if (live) { output.writeBool(1, live); }
            if (exhausted) { output.writeBool(2, exhausted); }
            if (lastChunkTime != 0) { output.writeInt64(3, lastChunkTime); }
            if (trackType != 0) { output.writeInt32(4, trackType); }
            if (packedTrackId != 0) { output.writeInt32(5, packedTrackId); }
            if (bitrateLimit != 0) { output.writeInt32(6, bitrateLimit); }
            if (startOffset != 0) { output.writeInt64(7, startOffset); }
            if (manifestType != 0) { output.writeInt32(8, manifestType); }
            if (bytesPerSecond != 0) { output.writeInt64(9, bytesPerSecond); }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (live) { size += CodedOutputByteBufferNano.computeBoolSize(1, live); }
            if (exhausted) { size += CodedOutputByteBufferNano.computeBoolSize(2, exhausted); }
            if (lastChunkTime != 0) { size += CodedOutputByteBufferNano.computeInt64Size(3, lastChunkTime); }
            if (trackType != 0) { size += CodedOutputByteBufferNano.computeInt32Size(4, trackType); }
            if (packedTrackId != 0) { size += CodedOutputByteBufferNano.computeInt32Size(5, packedTrackId); }
            if (bitrateLimit != 0) { size += CodedOutputByteBufferNano.computeInt32Size(6, bitrateLimit); }
            if (startOffset != 0) { size += CodedOutputByteBufferNano.computeInt64Size(7, startOffset); }
            if (manifestType != 0) { size += CodedOutputByteBufferNano.computeInt32Size(8, manifestType); }
            if (bytesPerSecond != 0) { size += CodedOutputByteBufferNano.computeInt64Size(9, bytesPerSecond); }
            return size;
        }

        @Override
        public StoredVideoTrack mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // 8 and 16 read the two flags; since readBool treats any nonzero varint as
                    // true, a stored 2 also reads as true.
                    case 8:
                        live = input.readBool();
                        break;
                    case 16:
                        exhausted = input.readBool();
                        break;
                    case 24:
                        lastChunkTime = input.readInt64();
                        break;
                    case 32:
                        trackType = input.readInt32();
                        break;
                    case 40:
                        packedTrackId = input.readInt32();
                        break;
                    case 48:
                        bitrateLimit = input.readInt32();
                        break;
                    case 56:
                        startOffset = input.readInt64();
                        break;
                    case 64:
                        manifestType = input.readInt32();
                        break;
                    case 72:
                        bytesPerSecond = input.readInt64();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * DRM settings with a session, a token and an optional key set, stored in
     * DownloadRecord.drmTodayConfiguration as field 20; fields 1 to 9 follow declaration order.
     */
    public static final class StoredDrmTodayConfiguration extends MessageNano {
        public String merchant = "";
        public String assetId = "";
        public String variant = "";
        public int scheme = 0;
        public String sessionId = "";
        public String token = "";
        public boolean offline = false;
        public String customData = "";
        /**
         * Starts as the shared empty array from WireFormatNano; readBytes assigns a new array
         * instead of filling that one, so the shared constant stays empty.
         */
        public byte[] keySetId = WireFormatNano.EMPTY_BYTES;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (merchant != null && !merchant.isEmpty()) { output.writeString(1, merchant); }
            if (assetId != null && !assetId.isEmpty()) { output.writeString(2, assetId); }
            if (variant != null && !variant.isEmpty()) { output.writeString(3, variant); }
            if (scheme != 0) { output.writeInt32(4, scheme); }
            if (sessionId != null && !sessionId.isEmpty()) { output.writeString(5, sessionId); }
            if (token != null && !token.isEmpty()) { output.writeString(6, token); }
            if (offline) { output.writeBool(7, offline); }
            if (customData != null && !customData.isEmpty()) { output.writeString(8, customData); }
            // A null or zero-length keySetId is skipped like an empty string; otherwise the record
            // holds the tag, a length varint and the raw bytes.
            if (keySetId != null && keySetId.length != 0) { output.writeBytes(9, keySetId); }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (merchant != null && !merchant.isEmpty()) { size += CodedOutputByteBufferNano.computeStringSize(1, merchant); }
            if (assetId != null && !assetId.isEmpty()) { size += CodedOutputByteBufferNano.computeStringSize(2, assetId); }
            if (variant != null && !variant.isEmpty()) { size += CodedOutputByteBufferNano.computeStringSize(3, variant); }
            if (scheme != 0) { size += CodedOutputByteBufferNano.computeInt32Size(4, scheme); }
            if (sessionId != null && !sessionId.isEmpty()) { size += CodedOutputByteBufferNano.computeStringSize(5, sessionId); }
            if (token != null && !token.isEmpty()) { size += CodedOutputByteBufferNano.computeStringSize(6, token); }
            if (offline) { size += CodedOutputByteBufferNano.computeBoolSize(7, offline); }
            if (customData != null && !customData.isEmpty()) { size += CodedOutputByteBufferNano.computeStringSize(8, customData); }
            if (keySetId != null && keySetId.length != 0) { size += CodedOutputByteBufferNano.computeBytesSize(9, keySetId); }
            return size;
        }

        @Override
        public StoredDrmTodayConfiguration mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        merchant = input.readString();
                        break;
                    case 18:
                        assetId = input.readString();
                        break;
                    case 26:
                        variant = input.readString();
                        break;
                    case 32:
                        scheme = input.readInt32();
                        break;
                    case 42:
                        sessionId = input.readString();
                        break;
                    case 50:
                        token = input.readString();
                        break;
                    case 56:
                        offline = input.readBool();
                        break;
                    case 66:
                        customData = input.readString();
                        break;
                    case 74:
                        // 74 = (9 << 3) | 2; if the tag occurs twice, the later bytes replace the
                        // earlier ones.
                        keySetId = input.readBytes();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * General DRM settings stored in DownloadRecord.drmConfiguration as field 19; the uuid is kept
     * as a string, fields 1 to 5 in declaration order.
     */
    public static final class StoredDrmConfiguration extends MessageNano {
        public String uuid = "";
        public String licenseUrl = "";
        public int scheme = 0;
        public int mode = 0;
        public boolean persistent = false;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (uuid != null && !uuid.isEmpty()) { output.writeString(1, uuid); }
            if (licenseUrl != null && !licenseUrl.isEmpty()) { output.writeString(2, licenseUrl); }
            if (scheme != 0) { output.writeInt32(3, scheme); }
            if (mode != 0) { output.writeInt32(4, mode); }
            // persistent follows the bool rule: written only when true, and false when field 5 is
            // absent.
            if (persistent) { output.writeBool(5, persistent); }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (uuid != null && !uuid.isEmpty()) { size += CodedOutputByteBufferNano.computeStringSize(1, uuid); }
            if (licenseUrl != null && !licenseUrl.isEmpty()) { size += CodedOutputByteBufferNano.computeStringSize(2, licenseUrl); }
            if (scheme != 0) { size += CodedOutputByteBufferNano.computeInt32Size(3, scheme); }
            if (mode != 0) { size += CodedOutputByteBufferNano.computeInt32Size(4, mode); }
            if (persistent) { size += CodedOutputByteBufferNano.computeBoolSize(5, persistent); }
            return size;
        }

        @Override
        public StoredDrmConfiguration mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        uuid = input.readString();
                        break;
                    case 18:
                        licenseUrl = input.readString();
                        break;
                    case 24:
                        scheme = input.readInt32();
                        break;
                    case 32:
                        mode = input.readInt32();
                        break;
                    case 40:
                        persistent = input.readBool();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * The whole persisted state of one download. mergeFrom appends to the repeated fields, so
     * merging into a record that already holds data adds to its arrays rather than replacing them;
     * parseFrom avoids this by starting from a new record.
     */
    public static final class DownloadRecord extends MessageNano {
        /**
         * A key/value string pair stored in headers as field 21; StoredParam has the same two
         * fields with the same numbers and is stored in options as field 22.
         */
        public static final class StoredEntry extends MessageNano {
            public String key = "";
            public String value = "";

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                // A pair whose key and value are both empty writes no fields, but its parent still
                // records tag 170 with length 0, and it reads back as two empty strings.
                if (key != null && !key.isEmpty()) { output.writeString(1, key); }
                if (value != null && !value.isEmpty()) { output.writeString(2, value); }
                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (key != null && !key.isEmpty()) { size += CodedOutputByteBufferNano.computeStringSize(1, key); }
                if (value != null && !value.isEmpty()) { size += CodedOutputByteBufferNano.computeStringSize(2, value); }
                return size;
            }

            @Override
            public StoredEntry mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        case 10:
                            key = input.readString();
                            break;
                        case 18:
                            value = input.readString();
                            break;
                        default:
                            if (!WireFormatNano.parseUnknownField(input, tag)) {
                                return this;
                            }
                            break;
                    }
                }
            }
        }

        /**
         * Same layout as StoredEntry: key is field 1 and value is field 2, both strings.
         */
        public static final class StoredParam extends MessageNano {
            public String key = "";
            public String value = "";

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                if (key != null && !key.isEmpty()) { output.writeString(1, key); }
                if (value != null && !value.isEmpty()) { output.writeString(2, value); }
                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (key != null && !key.isEmpty()) { size += CodedOutputByteBufferNano.computeStringSize(1, key); }
                if (value != null && !value.isEmpty()) { size += CodedOutputByteBufferNano.computeStringSize(2, value); }
                return size;
            }

            @Override
            public StoredParam mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        case 10:
                            key = input.readString();
                            break;
                        case 18:
                            value = input.readString();
                            break;
                        default:
                            if (!WireFormatNano.parseUnknownField(input, tag)) {
                                return this;
                            }
                            break;
                    }
                }
            }
        }

        public String downloadId = "";
        public String remoteUrl = "";
        public String localBaseFolder = "";
        public String fileUrl = "";
        /**
         * Repeated message fields start as empty arrays, not null, so mergeFrom can read .length
         * without a check; writeTo and computeSerializedSize still skip a null array or a null
         * element.
         */
        public StoredAudioTrack[] audioTracks = new StoredAudioTrack[0];
        public StoredTextTrack[] textTracks = new StoredTextTrack[0];
        public StoredVideoQuality[] videoQualities = new StoredVideoQuality[0];
        public StoredVideoTrack[] videoDownloads = new StoredVideoTrack[0];
        public StoredVideoTrack[] audioDownloads = new StoredVideoTrack[0];
        public StoredVideoTrack[] textDownloads = new StoredVideoTrack[0];
        public int videoTrackIndex = 0;
        /**
         * The index lists start as the shared empty int array; mergeFrom replaces it with a copy
         * rather than writing into it.
         */
        public int[] audioTrackIndexes = WireFormatNano.EMPTY_INT_ARRAY;
        public int[] textTrackIndexes = WireFormatNano.EMPTY_INT_ARRAY;
        public StoredDownloadRequest[] chunks = new StoredDownloadRequest[0];
        public int state = 0;
        public int errorCode = 0;
        public long knownLength = 0L;
        public boolean resumable = false;
        /**
         * The two DRM messages default to null. Null leaves the field out entirely, while a
         * non-null message with every field at its default is still written as its tag plus a zero
         * length.
         */
        public StoredDrmConfiguration drmConfiguration;
        public StoredDrmTodayConfiguration drmTodayConfiguration;
        public DownloadRecord.StoredEntry[] headers = new DownloadRecord.StoredEntry[0];
        public DownloadRecord.StoredParam[] options = new DownloadRecord.StoredParam[0];

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (downloadId != null && !downloadId.isEmpty()) { output.writeString(1, downloadId); }
            if (remoteUrl != null && !remoteUrl.isEmpty()) { output.writeString(2, remoteUrl); }
            if (localBaseFolder != null && !localBaseFolder.isEmpty()) { output.writeString(3, localBaseFolder); }
            if (fileUrl != null && !fileUrl.isEmpty()) { output.writeString(4, fileUrl); }
            // Repeated messages are written as one tag-and-length record per element, in array
            // order. A null element is skipped, so after a round trip the array is shorter and the
            // later elements move down one index.
            if (audioTracks != null) {
                for (StoredAudioTrack element : audioTracks) {
                    if (element != null) { output.writeMessage(5, element); }
                }
            }
            if (textTracks != null) {
                for (StoredTextTrack element : textTracks) {
                    if (element != null) { output.writeMessage(6, element); }
                }
            }
            if (videoQualities != null) {
                for (StoredVideoQuality element : videoQualities) {
                    if (element != null) { output.writeMessage(7, element); }
                }
            }
            if (videoDownloads != null) {
                for (StoredVideoTrack element : videoDownloads) {
                    if (element != null) { output.writeMessage(8, element); }
                }
            }
            if (audioDownloads != null) {
                for (StoredVideoTrack element : audioDownloads) {
                    if (element != null) { output.writeMessage(9, element); }
                }
            }
            if (textDownloads != null) {
                for (StoredVideoTrack element : textDownloads) {
                    if (element != null) { output.writeMessage(10, element); }
                }
            }
            if (videoTrackIndex != 0) { output.writeInt32(11, videoTrackIndex); }
            // Index arrays are written unpacked, one tag and one varint per element, and zeros are
            // kept: [0, 2] writes two entries under tag 96, whereas the singular ints skip 0.
            if (audioTrackIndexes != null) {
                for (int element : audioTrackIndexes) {
                    output.writeInt32(12, element);
                }
            }
            if (textTrackIndexes != null) {
                for (int element : textTrackIndexes) {
                    output.writeInt32(13, element);
                }
            }
            if (chunks != null) {
                for (StoredDownloadRequest element : chunks) {
                    if (element != null) { output.writeMessage(14, element); }
                }
            }
            if (state != 0) { output.writeInt32(15, state); }
            if (errorCode != 0) { output.writeInt32(16, errorCode); }
            if (knownLength != 0) { output.writeInt64(17, knownLength); }
            if (resumable) { output.writeBool(18, resumable); }
            // Written whenever the reference is non-null, even if every field inside it is a
            // default.
            if (drmConfiguration != null) { output.writeMessage(19, drmConfiguration); }
            if (drmTodayConfiguration != null) { output.writeMessage(20, drmTodayConfiguration); }
            if (headers != null) {
                for (DownloadRecord.StoredEntry element : headers) {
                    if (element != null) { output.writeMessage(21, element); }
                }
            }
            if (options != null) {
                for (DownloadRecord.StoredParam element : options) {
                    if (element != null) { output.writeMessage(22, element); }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Mirrors writeTo test by test; each nested message adds computeMessageSize, which is
            // its tag, a length varint and the message's own computed size.
            int size = super.computeSerializedSize();
            if (downloadId != null && !downloadId.isEmpty()) { size += CodedOutputByteBufferNano.computeStringSize(1, downloadId); }
            if (remoteUrl != null && !remoteUrl.isEmpty()) { size += CodedOutputByteBufferNano.computeStringSize(2, remoteUrl); }
            if (localBaseFolder != null && !localBaseFolder.isEmpty()) { size += CodedOutputByteBufferNano.computeStringSize(3, localBaseFolder); }
            if (fileUrl != null && !fileUrl.isEmpty()) { size += CodedOutputByteBufferNano.computeStringSize(4, fileUrl); }
            if (audioTracks != null) {
                for (StoredAudioTrack element : audioTracks) {
                    if (element != null) { size += CodedOutputByteBufferNano.computeMessageSize(5, element); }
                }
            }
            if (textTracks != null) {
                for (StoredTextTrack element : textTracks) {
                    if (element != null) { size += CodedOutputByteBufferNano.computeMessageSize(6, element); }
                }
            }
            if (videoQualities != null) {
                for (StoredVideoQuality element : videoQualities) {
                    if (element != null) { size += CodedOutputByteBufferNano.computeMessageSize(7, element); }
                }
            }
            if (videoDownloads != null) {
                for (StoredVideoTrack element : videoDownloads) {
                    if (element != null) { size += CodedOutputByteBufferNano.computeMessageSize(8, element); }
                }
            }
            if (audioDownloads != null) {
                for (StoredVideoTrack element : audioDownloads) {
                    if (element != null) { size += CodedOutputByteBufferNano.computeMessageSize(9, element); }
                }
            }
            if (textDownloads != null) {
                for (StoredVideoTrack element : textDownloads) {
                    if (element != null) { size += CodedOutputByteBufferNano.computeMessageSize(10, element); }
                }
            }
            if (videoTrackIndex != 0) { size += CodedOutputByteBufferNano.computeInt32Size(11, videoTrackIndex); }
            if (audioTrackIndexes != null) {
                for (int element : audioTrackIndexes) {
                    // Each index costs a one-byte tag plus its varint: [0, 2] adds 2 + 2 = 4
                    // bytes, and a negative index adds 1 + 10.
                    size += CodedOutputByteBufferNano.computeInt32Size(12, element);
                }
            }
            if (textTrackIndexes != null) {
                for (int element : textTrackIndexes) {
                    size += CodedOutputByteBufferNano.computeInt32Size(13, element);
                }
            }
            if (chunks != null) {
                for (StoredDownloadRequest element : chunks) {
                    if (element != null) { size += CodedOutputByteBufferNano.computeMessageSize(14, element); }
                }
            }
            if (state != 0) { size += CodedOutputByteBufferNano.computeInt32Size(15, state); }
            // From field 16 upward the tag no longer fits in one byte: errorCode's tag is (16 <<
            // 3) | 0 = 128, a two-byte varint, which computeInt32Size already counts.
            if (errorCode != 0) { size += CodedOutputByteBufferNano.computeInt32Size(16, errorCode); }
            if (knownLength != 0) { size += CodedOutputByteBufferNano.computeInt64Size(17, knownLength); }
            if (resumable) { size += CodedOutputByteBufferNano.computeBoolSize(18, resumable); }
            if (drmConfiguration != null) { size += CodedOutputByteBufferNano.computeMessageSize(19, drmConfiguration); }
            if (drmTodayConfiguration != null) { size += CodedOutputByteBufferNano.computeMessageSize(20, drmTodayConfiguration); }
            if (headers != null) {
                for (DownloadRecord.StoredEntry element : headers) {
                    if (element != null) { size += CodedOutputByteBufferNano.computeMessageSize(21, element); }
                }
            }
            if (options != null) {
                for (DownloadRecord.StoredParam element : options) {
                    if (element != null) { size += CodedOutputByteBufferNano.computeMessageSize(22, element); }
                }
            }
            return size;
        }

        @Override
        public DownloadRecord mergeFrom(CodedInputByteBufferNano input) throws IOException {
            // Scalar fields overwrite on each occurrence, repeated fields append one element per
            // occurrence, and the two DRM messages merge into whatever instance is already there.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        downloadId = input.readString();
                        break;
                    case 18:
                        remoteUrl = input.readString();
                        break;
                    case 26:
                        localBaseFolder = input.readString();
                        break;
                    case 34:
                        fileUrl = input.readString();
                        break;
                    // 42 = (5 << 3) | 2: each occurrence holds one element, which is parsed by
                    // readMessage within its length limit and then appended by growing the array
                    // by one.
                    case 42: {
                        StoredAudioTrack element = new StoredAudioTrack();
                        input.readMessage(element);
                        StoredAudioTrack[] grown = java.util.Arrays.copyOf(audioTracks, audioTracks.length + 1);
                        grown[audioTracks.length] = element;
                        audioTracks = grown;
                        break;
                    }
                    case 50: {
                        StoredTextTrack element = new StoredTextTrack();
                        input.readMessage(element);
                        StoredTextTrack[] grown = java.util.Arrays.copyOf(textTracks, textTracks.length + 1);
                        grown[textTracks.length] = element;
                        textTracks = grown;
                        break;
                    }
                    case 58: {
                        StoredVideoQuality element = new StoredVideoQuality();
                        input.readMessage(element);
                        StoredVideoQuality[] grown = java.util.Arrays.copyOf(videoQualities, videoQualities.length + 1);
                        grown[videoQualities.length] = element;
                        videoQualities = grown;
                        break;
                    }
                    // 66, 74 and 82 all carry a StoredVideoTrack; the tag alone decides whether
                    // the element joins videoDownloads, audioDownloads or textDownloads.
                    case 66: {
                        StoredVideoTrack element = new StoredVideoTrack();
                        input.readMessage(element);
                        StoredVideoTrack[] grown = java.util.Arrays.copyOf(videoDownloads, videoDownloads.length + 1);
                        grown[videoDownloads.length] = element;
                        videoDownloads = grown;
                        break;
                    }
                    case 74: {
                        StoredVideoTrack element = new StoredVideoTrack();
                        input.readMessage(element);
                        StoredVideoTrack[] grown = java.util.Arrays.copyOf(audioDownloads, audioDownloads.length + 1);
                        grown[audioDownloads.length] = element;
                        audioDownloads = grown;
                        break;
                    }
                    case 82: {
                        StoredVideoTrack element = new StoredVideoTrack();
                        input.readMessage(element);
                        StoredVideoTrack[] grown = java.util.Arrays.copyOf(textDownloads, textDownloads.length + 1);
                        grown[textDownloads.length] = element;
                        textDownloads = grown;
                        break;
                    }
                    case 88:
                        videoTrackIndex = input.readInt32();
                        break;
                    // 96 = (12 << 3) | 0 is the unpacked form that writeTo emits; a packed list
                    // for the same field would arrive as tag 98, go through default and be
                    // skipped.
                    case 96: {
                        int[] grown = java.util.Arrays.copyOf(audioTrackIndexes, audioTrackIndexes.length + 1);
                        grown[audioTrackIndexes.length] = input.readInt32();
                        audioTrackIndexes = grown;
                        break;
                    }
                    case 104: {
                        int[] grown = java.util.Arrays.copyOf(textTrackIndexes, textTrackIndexes.length + 1);
                        grown[textTrackIndexes.length] = input.readInt32();
                        textTrackIndexes = grown;
                        break;
                    }
                    case 114: {
                        StoredDownloadRequest element = new StoredDownloadRequest();
                        input.readMessage(element);
                        StoredDownloadRequest[] grown = java.util.Arrays.copyOf(chunks, chunks.length + 1);
                        grown[chunks.length] = element;
                        chunks = grown;
                        break;
                    }
                    case 120:
                        state = input.readInt32();
                        break;
                    // readTag returns the decoded value, so a two-byte tag such as errorCode's
                    // still matches the plain number 128.
                    case 128:
                        errorCode = input.readInt32();
                        break;
                    case 136:
                        knownLength = input.readInt64();
                        break;
                    case 144:
                        resumable = input.readBool();
                        break;
                    case 154:
                        // 154 = (19 << 3) | 2. The message is created the first time its tag is
                        // seen; a second occurrence merges into the same object, so its
                        // non-default values win and the rest stay as they were.
                        if (drmConfiguration == null) { drmConfiguration = new StoredDrmConfiguration(); }
                        input.readMessage(drmConfiguration);
                        break;
                    case 162:
                        if (drmTodayConfiguration == null) { drmTodayConfiguration = new StoredDrmTodayConfiguration(); }
                        input.readMessage(drmTodayConfiguration);
                        break;
                    // 170 = (21 << 3) | 2; each header pair is appended in the order it was
                    // written, and duplicate keys are kept.
                    case 170: {
                        DownloadRecord.StoredEntry element = new DownloadRecord.StoredEntry();
                        input.readMessage(element);
                        DownloadRecord.StoredEntry[] grown = java.util.Arrays.copyOf(headers, headers.length + 1);
                        grown[headers.length] = element;
                        headers = grown;
                        break;
                    }
                    case 178: {
                        DownloadRecord.StoredParam element = new DownloadRecord.StoredParam();
                        input.readMessage(element);
                        DownloadRecord.StoredParam[] grown = java.util.Arrays.copyOf(options, options.length + 1);
                        grown[options.length] = element;
                        options = grown;
                        break;
                    }
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Parses a whole byte array into a new record. Malformed or truncated data throws
         * InvalidProtocolBufferNanoException, and an empty array gives a record with every field
         * at its default.
         */
        public static DownloadRecord parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new DownloadRecord(), data);
        }
    }

    /**
     * The index of stored downloads, held as repeated field 1 of plain strings.
     */
    public static final class StorageMeta extends MessageNano {
        public String[] downloadIds = WireFormatNano.EMPTY_STRING_ARRAY;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (downloadIds != null) {
                for (String element : downloadIds) {
                    // Only null ids are skipped. An empty id, unlike an empty singular string, is
                    // written and reads back as "", so the list keeps its length.
                    if (element != null) { output.writeString(1, element); }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (downloadIds != null) {
                for (String element : downloadIds) {
                    if (element != null) { size += CodedOutputByteBufferNano.computeStringSize(1, element); }
                }
            }
            return size;
        }

        @Override
        public StorageMeta mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // 10 = (1 << 3) | 2; each occurrence appends one id, so the ids keep their
                    // written order and duplicates are kept.
                    case 10: {
                        String[] grown = java.util.Arrays.copyOf(downloadIds, downloadIds.length + 1);
                        grown[downloadIds.length] = input.readString();
                        downloadIds = grown;
                        break;
                    }
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }
}
