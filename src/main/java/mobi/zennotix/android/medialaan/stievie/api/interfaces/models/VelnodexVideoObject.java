package mobi.zennotix.android.medialaan.stievie.api.interfaces.models;

/**
 * Implemented by videos with a Velnodex URL.
 */
public interface VelnodexVideoObject
{
    String getVelnodexUrl();

    /**
     * Origin can be set after creation, unlike the read-only getOrigin in TrackableVideoObject.
     */
    void setOrigin(String origin);
}
