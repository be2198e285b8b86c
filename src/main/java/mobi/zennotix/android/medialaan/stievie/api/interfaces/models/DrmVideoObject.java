/*
 * Declares a single accessor for a string DRM asset id.
 */
package mobi.zennotix.android.medialaan.stievie.api.interfaces.models;

public interface DrmVideoObject
{
    String getDrmAssetId();
}
