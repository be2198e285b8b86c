// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: only the members
// that the project's code calls.
package tv.freewheel.ad.request.config;

/** The visitor the request is made for. */
public class VisitorConfiguration {
    public String customId;

    public void setCustomId(String customId) {
        this.customId = customId;
    }
}
