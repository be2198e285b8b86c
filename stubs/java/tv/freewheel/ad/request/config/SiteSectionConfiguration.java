// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: only the members
// that the project's code calls.
package tv.freewheel.ad.request.config;

/** The site section the ads are for. */
public class SiteSectionConfiguration {
    public final String id;
    public final int idType;
    public int pageViewRandom;

    public SiteSectionConfiguration(String id, int idType) {
        this.id = id;
        this.idType = idType;
    }

    public void setPageViewRandom(int pageViewRandom) {
        this.pageViewRandom = pageViewRandom;
    }
}
