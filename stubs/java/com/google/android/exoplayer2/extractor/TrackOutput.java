package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for ExoPlayer 2's TrackOutput (receives extracted samples). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public interface TrackOutput {

    /** How a sample is encrypted. */
    final class CryptoData {
        public final int cryptoMode;
        public final byte[] encryptionKey;
        public final int encryptedBlocks;
        public final int clearBlocks;

        public CryptoData(int cryptoMode, byte[] encryptionKey, int encryptedBlocks, int clearBlocks) {
            this.cryptoMode = cryptoMode;
            this.encryptionKey = encryptionKey;
            this.encryptedBlocks = encryptedBlocks;
            this.clearBlocks = clearBlocks;
        }
    }

    void format(com.google.android.exoplayer2.Format format);

    int sampleData(ExtractorInput input, int length, boolean allowEndOfInput)
            throws java.io.IOException, InterruptedException;

    void sampleData(com.google.android.exoplayer2.util.ParsableByteArray data, int length);

    void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData cryptoData);
}
