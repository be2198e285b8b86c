// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: only the members
// that the project's code calls.
package tv.freewheel.ad.request.config;

/** The video the ads play around: its id and its duration in seconds. */
public class VideoAssetConfiguration {
    public final String id;
    public final int idType;
    public final double duration;
    public final int durationType;
    public final int autoPlayType;

    public VideoAssetConfiguration(String id, int idType, double duration, int durationType, int autoPlayType) {
        this.id = id;
        this.idType = idType;
        this.duration = duration;
        this.durationType = durationType;
        this.autoPlayType = autoPlayType;
    }
}
