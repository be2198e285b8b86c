/*
 * Reads go straight to the data source and advance the position; unlike ExoPlayer's
 * DefaultExtractorInput, this stub keeps no peek buffer, so read and skip have no peeked bytes to
 * serve first.
 */
package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for ExoPlayer 2's DefaultExtractorInput (reads from a data source). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class DefaultExtractorInput implements ExtractorInput {

    private final com.google.android.exoplayer2.upstream.DataSource dataSource;
    private final long streamLength;
    private long position;

    public DefaultExtractorInput(com.google.android.exoplayer2.upstream.DataSource dataSource, long position,
                                 long length) {
        this.dataSource = dataSource;
        this.position = position;
        this.streamLength = length;
    }

    @Override
    public int read(byte[] target, int offset, int length) throws java.io.IOException, InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        int read = dataSource.read(target, offset, length);
        if (read == com.google.android.exoplayer2.C.RESULT_END_OF_INPUT) {
            return read;
        }
        position += read;
        return read;
    }

    @Override
    public void readFully(byte[] target, int offset, int length) throws java.io.IOException, InterruptedException {
        while (length > 0) {
            int read = read(target, offset, length);
            if (read == com.google.android.exoplayer2.C.RESULT_END_OF_INPUT) {
                throw new java.io.EOFException();
            }
            offset += read;
            length -= read;
        }
    }

    @Override
    public int skip(int length) throws java.io.IOException, InterruptedException {
        byte[] scratch = new byte[Math.min(length, 4096)];
        return read(scratch, 0, scratch.length);
    }

    @Override
    public void skipFully(int length) throws java.io.IOException, InterruptedException {
        byte[] scratch = new byte[Math.min(Math.max(length, 1), 4096)];
        while (length > 0) {
            int skipped = read(scratch, 0, Math.min(length, scratch.length));
            if (skipped == com.google.android.exoplayer2.C.RESULT_END_OF_INPUT) {
                throw new java.io.EOFException();
            }
            length -= skipped;
        }
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public long getLength() {
        return streamLength;
    }
}
