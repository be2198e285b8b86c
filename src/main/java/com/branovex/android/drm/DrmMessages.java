/*
 * Defines a protocol-buffer nano message class written out by hand, with fields mapped to protobuf
 * field numbers 1 to 7. writeTo emits only the fields that differ from their defaults, and
 * computeSerializedSize predicts the same byte count. mergeFrom reads tags until the input ends.
 * An instance is either built by parseFrom from a byte array or filled field by field before
 * serialization through the MessageNano base class.
 */
package com.branovex.android.drm;

import java.util.Arrays;

public interface DrmMessages {
  final class Message extends com.google.protobuf.nano.MessageNano {
    public int kind = 0;
    public byte[][] chunks = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES_ARRAY;
    /**
     * The string fields default to ""; writeTo and computeSerializedSize call equals on them, so
     * they must not be set to null.
     */
    public String sessionId = "";
    public byte[] payload = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
    public String mimeType = "";
    public String url = "";
    public int flags = 0;

    public Message() {
      // The value -1 tells MessageNano that the serialized size has not been computed yet.
      this.cachedSize = -1;
    }

    @Override
    public final void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
      if (this.kind != 0) {
        output.writeInt32(1, this.kind);
      }
      // Each non-null chunk is written as its own field-2 entry. Null elements are skipped, so the
      // count on the wire can be lower than chunks.length.
      if (this.chunks != null && this.chunks.length > 0) {
        for (int i = 0; i < this.chunks.length; ++i) {
          final byte[] element = this.chunks[i];
          if (element != null) {
            output.writeBytes(2, element);
          }
        }
      }
      if (!this.sessionId.equals("")) {
        output.writeString(3, this.sessionId);
      }
      // The payload is compared by content, so any empty array is omitted, not just the shared
      // empty instance.
      if (!Arrays.equals(this.payload, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
        output.writeBytes(4, this.payload);
      }
      if (!this.mimeType.equals("")) {
        output.writeString(5, this.mimeType);
      }
      if (!this.url.equals("")) {
        output.writeString(6, this.url);
      }
      if (this.flags != 0) {
        // Writes tag 7 with wire type 0 (varint), followed by the value as a 32-bit varint.
        output.writeTag(7, 0);
        output.writeRawVarint32(this.flags);
      }
      super.writeTo(output);
    }

    @Override
    public final int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.kind != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(1, this.kind);
      }
      if (this.chunks != null && this.chunks.length > 0) {
        int dataSize = 0;
        int arrays = 0;
        for (int i = 0; i < this.chunks.length; ++i) {
          final byte[] element = this.chunks[i];
          if (element != null) {
            ++arrays;
            dataSize += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSizeNoTag(element);
          }
        }
        // Every field-2 tag fits in one byte, so each non-null element adds 1 plus its
        // length-prefixed size. For example, two 3-byte chunks add 2 + 2*(1+3) = 10.
        size = size + dataSize + arrays * 1;
      }
      if (!this.sessionId.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(3, this.sessionId);
      }
      if (!Arrays.equals(this.payload, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeTagSize(4) + com.google.protobuf.nano.CodedOutputByteBufferNano.computeBytesSizeNoTag(this.payload);
      }
      if (!this.mimeType.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(5, this.mimeType);
      }
      if (!this.url.equals("")) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(6, this.url);
      }
      if (this.flags != 0) {
        size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeTagSize(7) + com.google.protobuf.nano.CodedOutputByteBufferNano.computeRawVarint32Size(this.flags);
      }
      return size;
    }

    public static Message parseFrom(final byte[] array) throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      // Parses the whole array and throws InvalidProtocolBufferNanoException on malformed input.
      return com.google.protobuf.nano.MessageNano.mergeFrom(new Message(), array, 0, array.length);
    }

    @Override
    public final com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
      while (true) {
        // A tag is (field number << 3) | wire type, so 8 is field 1 as a varint, 18 is field 2
        // length-delimited, and so on up to 56 for field 7 as a varint. A tag of 0 means the input
        // is exhausted.
        final int tag = input.readTag();
        switch (tag) {
          case 0: {
            return this;
          }
          case 8: {
            final int kind = input.readInt32();
            // Only kind values 0 and 1 are kept; any other value is read and dropped, leaving the
            // previous kind in place.
            switch (kind) {
              case 0:
              case 1: {
                this.kind = kind;
              }
            }
            break;
          }
          case 18: {
            // Counts how many consecutive field-2 entries follow, starting with the one just read,
            // and grows the array so they are appended after any chunks from earlier merges.
            final int arrayLength = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(input, 18);
            final int oldLength = (this.chunks == null) ? 0 : this.chunks.length;
            final byte[][] chunks = new byte[oldLength + arrayLength][];
            if (oldLength != 0) {
              System.arraycopy(this.chunks, 0, chunks, 0, oldLength);
            }
            int i;
            // Between elements the next tag is consumed, since the count already says it is
            // another field 2. The last element is read without consuming a tag, so the outer loop
            // reads the tag that follows.
            for (i = oldLength; i < chunks.length - 1; ++i) {
              chunks[i] = input.readBytes();
              input.readTag();
            }
            chunks[i] = input.readBytes();
            this.chunks = chunks;
            break;
          }
          case 26: {
            this.sessionId = input.readString();
            break;
          }
          case 34: {
            this.payload = input.readBytes();
            break;
          }
          case 42: {
            this.mimeType = input.readString();
            break;
          }
          case 50: {
            this.url = input.readString();
            break;
          }
          case 56: {
            // Read as int32, matching the varint written by writeTo.
            this.flags = input.readInt32();
            break;
          }
          default: {
            // Unknown fields are skipped; a false return, as for an end-group tag, stops parsing.
            if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
        }
      }
    }
  }
}
