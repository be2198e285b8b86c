// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: only the members
// that the project's code calls.
package tv.freewheel.ad.request.config;

/** A key-value pair sent with the request. */
public class KeyValueConfiguration {
    public final String key;
    public final String value;

    public KeyValueConfiguration(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
