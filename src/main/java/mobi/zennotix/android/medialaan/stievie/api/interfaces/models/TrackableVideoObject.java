/*
 * Declares six string accessors: two tracking ids, a label, a reconcile id, a platform and an
 * origin.
 */
package mobi.zennotix.android.medialaan.stievie.api.interfaces.models;

public interface TrackableVideoObject
{
    String getTrackingId();

    String getGigyaTrackingId();

    String getGaLabel();

    String getReconcileId();

    String getPlatform();

    String getOrigin();
}
