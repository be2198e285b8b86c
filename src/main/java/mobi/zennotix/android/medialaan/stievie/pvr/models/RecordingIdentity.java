/*
 * Shared identity of a single recording or a group of recordings in one series.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.models;

import java.util.List;

public interface RecordingIdentity {
    public String getSeriesId();

    public String getProgramId();

    public List<String> getProgramIds();
}
