/*
 * Read access to a trash row's title, progress, status and adapter position.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.adapters.viewholders;

public interface TrashItem {

    String getTitle();

    int getProgress();

    int getAdapterPosition();

    int getStatus();
}
