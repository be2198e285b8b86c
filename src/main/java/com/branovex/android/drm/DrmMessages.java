package com.branovex.android.drm;

import java.util.Arrays;

public interface DrmMessages {
  /**
   * Message with seven numbered fields; a field equal to its default (0, empty string, shared
   * empty array) is not written.
   */
  final class Message extends com.google.b.a.e {
    public int kind = 0;
    public byte[][] chunks = com.google.b.a.g.g;
    public String sessionId = "";
    public byte[] payload = com.google.b.a.g.h;
    public String mimeType = "";
    public String url = "";
    public int flags = 0;

    public Message() {
      this.w = -1;
    }

    @Override
    public final void a(com.google.b.a.b_2 output) throws com.google.b.a.b_2.a_2 {
      if (this.kind != 0) {
        output.a(1, this.kind);
      }
      if (this.chunks != null && this.chunks.length > 0) {
        for (int i = 0; i < this.chunks.length; ++i) {
          final byte[] element = this.chunks[i];
          if (element != null) {
            output.a(2, element);
          }
        }
      }
      if (!this.sessionId.equals("")) {
        output.a(3, this.sessionId);
      }
      if (!Arrays.equals(this.payload, com.google.b.a.g.h)) {
        output.a(4, this.payload);
      }
      if (!this.mimeType.equals("")) {
        output.a(5, this.mimeType);
      }
      if (!this.url.equals("")) {
        output.a(6, this.url);
      }
      if (this.flags != 0) {
        // Field 7 is written as tag and value separately; the size method counts it the same way,
        // so change both together.
        output.c(7, 0);
        output.c(this.flags);
      }
      super.a(output);
    }

    @Override
    public final int a() {
      int size = super.a();
      if (this.kind != 0) {
        size += com.google.b.a.b_2.b(1, this.kind);
      }
      if (this.chunks != null && this.chunks.length > 0) {
        int dataSize = 0;
        int arrays = 0;
        for (int i = 0; i < this.chunks.length; ++i) {
          final byte[] element = this.chunks[i];
          if (element != null) {
            ++arrays;
            dataSize += com.google.b.a.b_2.a(element);
          }
        }
        // Each chunk adds one tag byte, since field 2's tag, 2 << 3 | 2 = 18, fits in a single
        // byte.
        size = size + dataSize + arrays * 1;
      }
      if (!this.sessionId.equals("")) {
        size += com.google.b.a.b_2.b(3, this.sessionId);
      }
      if (!Arrays.equals(this.payload, com.google.b.a.g.h)) {
        size += com.google.b.a.b_2.b(4) + com.google.b.a.b_2.a(this.payload);
      }
      if (!this.mimeType.equals("")) {
        size += com.google.b.a.b_2.b(5, this.mimeType);
      }
      if (!this.url.equals("")) {
        size += com.google.b.a.b_2.b(6, this.url);
      }
      if (this.flags != 0) {
        size += com.google.b.a.b_2.b(7) + com.google.b.a.b_2.d(this.flags);
      }
      return size;
    }

    public static Message parseFrom(final byte[] array) {
      return com.google.b.a.e.a(new Message(), array, array.length);
    }

    @Override
    public final com.google.b.a.e a(com.google.b.a.a_2 input) {
      // Tags are field << 3 | wire type, e.g. 26 = 3 << 3 | 2 for sessionId and 56 = 7 << 3 for
      // flags; tag 0 ends the read.
      while (true) {
        final int tag = input.a();
        switch (tag) {
          case 0: {
            return this;
          }
          case 8: {
            final int kind = input.e();
            // Only kinds 0 and 1 are stored; any other value leaves kind unchanged.
            switch (kind) {
              case 0:
              case 1: {
                this.kind = kind;
              }
            }
            break;
          }
          case 18: {
            // Consecutive chunk entries are read together and appended after earlier ones, so
            // repeated occurrences accumulate; the loop consumes the tag between entries, leaving
            // none after the last.
            final int arrayLength = com.google.b.a.g.b(input, 18);
            final int oldLength = (this.chunks == null) ? 0 : this.chunks.length;
            final byte[][] chunks = new byte[oldLength + arrayLength][];
            if (oldLength != 0) {
              System.arraycopy(this.chunks, 0, chunks, 0, oldLength);
            }
            int i;
            for (i = oldLength; i < chunks.length - 1; ++i) {
              chunks[i] = input.d();
              input.a();
            }
            chunks[i] = input.d();
            this.chunks = chunks;
            break;
          }
          case 26: {
            this.sessionId = input.c();
            break;
          }
          case 34: {
            this.payload = input.d();
            break;
          }
          case 42: {
            this.mimeType = input.c();
            break;
          }
          case 50: {
            this.url = input.c();
            break;
          }
          case 56: {
            this.flags = input.e();
            break;
          }
          default: {
            if (!com.google.b.a.g.a(input, tag)) {
              return this;
            }
            break;
          }
        }
      }
    }
  }
}
