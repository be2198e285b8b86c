package mobi.zennotix.android.medialaan.stievie.moat.tracking;

/**
 * The Moat ids of the last ad whose moat creative parameter held the full list, in the order of
 * that list. MoatVideoTracker fills them and sends them as the levels, slicers and zMoat fields.
 */
final class MoatValues {

    static String playerView;
    static String listeners;
    static String currentVideo;
    static String position;
    static String streamType;
    static String paused;
    static String adStarted;
    static String instance;
    static String seid;
    static String site;
    static String section;
    static String asid;
    static String ascid;
    static String level4;
    static String rid;
    static String duration;
    static String tpc;
    static String spare17;
    static String profile;
    static String cpx;
    static String tid;

    private MoatValues() {
    }
}
