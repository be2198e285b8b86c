/*
 * Single write-only hook through which the geoblock check stores its abroad verdict.
 */
package mobi.zennotix.android.medialaan.stievie.api.geoblock;

public interface GeoblockRepository {
    GeoblockRepository setAbroad(boolean isAbroad);
}
