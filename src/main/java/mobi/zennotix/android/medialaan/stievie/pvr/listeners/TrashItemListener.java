/*
 * Callback interface that takes one TrashItem per onTrashItem call.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.listeners;

import mobi.zennotix.android.medialaan.stievie.pvr.adapters.viewholders.TrashItem;

public interface TrashItemListener {

    void onTrashItem(TrashItem item);

}
