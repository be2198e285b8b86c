/*
 * Holds a stream's DRM init data as scheme datas looked up by UUID or index.
 */
package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2's DrmInitData (DRM init data of a stream). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class DrmInitData {

    /** The init data of one DRM scheme. */
    public static final class SchemeData {
        public final java.util.UUID uuid;
        public final String mimeType;
        public final byte[] data;

        public SchemeData(java.util.UUID uuid, String mimeType, byte[] data) {
            this.uuid = uuid;
            this.mimeType = mimeType;
            this.data = data;
        }

        public boolean matches(java.util.UUID schemeUuid) {
            // A null uuid matches every scheme here, whereas ExoPlayer's SchemeData treats
            // C.UUID_NIL as the wildcard.
            return uuid == null || uuid.equals(schemeUuid);
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof SchemeData)) {
                return false;
            }
            SchemeData other = (SchemeData) obj;
            return java.util.Objects.equals(uuid, other.uuid) && java.util.Objects.equals(mimeType, other.mimeType)
                    && java.util.Arrays.equals(data, other.data);
        }

        @Override
        public int hashCode() {
            return java.util.Objects.hash(uuid, mimeType) * 31 + java.util.Arrays.hashCode(data);
        }
    }

    public final String schemeType;
    public final int schemeDataCount;
    private final SchemeData[] schemeDatas;

    public DrmInitData(SchemeData... schemeDatas) {
        this(null, schemeDatas);
    }

    public DrmInitData(java.util.List<SchemeData> schemeDatas) {
        this(null, schemeDatas.toArray(new SchemeData[0]));
    }

    public DrmInitData(String schemeType, java.util.List<SchemeData> schemeDatas) {
        this(schemeType, schemeDatas.toArray(new SchemeData[0]));
    }

    public DrmInitData(String schemeType, SchemeData... schemeDatas) {
        this.schemeType = schemeType;
        // Kept in the given order, so equals depends on order, unlike ExoPlayer's DrmInitData,
        // which sorts its scheme datas first.
        this.schemeDatas = schemeDatas.clone();
        this.schemeDataCount = schemeDatas.length;
    }

    /** The scheme data for the uuid, or null. */
    public SchemeData get(java.util.UUID uuid) {
        for (SchemeData schemeData : schemeDatas) {
            if (schemeData.matches(uuid)) {
                return schemeData;
            }
        }
        return null;
    }

    public SchemeData get(int index) {
        return schemeDatas[index];
    }

    /** Whether both hold the same scheme datas, in any order. */
    public boolean hasEqualSchemeDatas(DrmInitData other) {
        if (other == null || other.schemeDataCount != schemeDataCount) {
            return false;
        }
        return new java.util.HashSet<>(java.util.Arrays.asList(schemeDatas))
                .equals(new java.util.HashSet<>(java.util.Arrays.asList(other.schemeDatas)));
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DrmInitData)) {
            return false;
        }
        DrmInitData other = (DrmInitData) obj;
        return java.util.Objects.equals(schemeType, other.schemeType)
                && java.util.Arrays.equals(schemeDatas, other.schemeDatas);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(schemeType) * 31 + java.util.Arrays.hashCode(schemeDatas);
    }
}
