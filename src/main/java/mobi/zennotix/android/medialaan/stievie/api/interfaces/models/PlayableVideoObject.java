/*
 * Declares a single accessor returning a video's string URL.
 */
package mobi.zennotix.android.medialaan.stievie.api.interfaces.models;

public interface PlayableVideoObject
{
    String getUrl();
}
