package com.google.android.exoplayer2.extractor.mp4;

/**
 * Stand-in for ExoPlayer 2's PsshAtomUtil (builds and reads PSSH boxes). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class PsshAtomUtil {

    private static final int TYPE_PSSH = 0x70737368; // "pssh"

    private PsshAtomUtil() {
    }

    /** A version 0 'pssh' box (ISO/IEC 23001-7) for the system id, holding data. */
    public static byte[] buildPsshAtom(java.util.UUID systemId, byte[] data) {
        int dataLength = data == null ? 0 : data.length;
        int size = 32 + dataLength;
        java.nio.ByteBuffer atom = java.nio.ByteBuffer.allocate(size);
        atom.putInt(size);
        atom.putInt(TYPE_PSSH);
        atom.putInt(0); // version 0, no flags
        atom.putLong(systemId.getMostSignificantBits());
        atom.putLong(systemId.getLeastSignificantBits());
        atom.putInt(dataLength);
        if (dataLength > 0) {
            atom.put(data);
        }
        return atom.array();
    }

    /** The system id of a 'pssh' box, or null when atom is not one. */
    public static java.util.UUID parseUuid(byte[] atom) {
        Parsed parsed = parse(atom);
        return parsed == null ? null : parsed.uuid;
    }

    /** The data of a 'pssh' box for the given system id, or null when atom is not one for it. */
    public static byte[] parseSchemeSpecificData(byte[] atom, java.util.UUID uuid) {
        Parsed parsed = parse(atom);
        if (parsed == null || (uuid != null && !uuid.equals(parsed.uuid))) {
            return null;
        }
        return parsed.data;
    }

    private static Parsed parse(byte[] atom) {
        if (atom == null || atom.length < 32) {
            return null;
        }
        java.nio.ByteBuffer in = java.nio.ByteBuffer.wrap(atom);
        int size = in.getInt();
        if (size != atom.length || in.getInt() != TYPE_PSSH) {
            return null;
        }
        int version = (in.getInt() >> 24) & 0xFF;
        if (version > 1) {
            return null;
        }
        java.util.UUID uuid = new java.util.UUID(in.getLong(), in.getLong());
        if (version == 1) {
            int keyIdCount = in.getInt();
            if (in.remaining() < keyIdCount * 16 + 4) {
                return null;
            }
            in.position(in.position() + keyIdCount * 16);
        }
        int dataSize = in.getInt();
        if (dataSize != in.remaining()) {
            return null;
        }
        byte[] data = new byte[dataSize];
        in.get(data);
        return new Parsed(uuid, data);
    }

    private static final class Parsed {
        final java.util.UUID uuid;
        final byte[] data;

        Parsed(java.util.UUID uuid, byte[] data) {
            this.uuid = uuid;
            this.data = data;
        }
    }
}
