/*
 * A header row holder that sends an impression callback each time its view is attached; detaching
 * does nothing.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.holders;

import android.view.View;

import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.MyStievieAdapter;

public final class ActionHeaderViewHolder extends HeaderViewHolder {

    /**
     * Set from outside the holder; while it is null, attaching sends nothing.
     */
    public MyStievieAdapter.ImpressionCallback callback;

    @Override
    public final void onDetached() {
    }

    public ActionHeaderViewHolder(final View itemView) {
        super(itemView);
    }

    @Override
    public final void onAttached() {
        if (callback != null) {
            callback.send();
        }
    }
}
