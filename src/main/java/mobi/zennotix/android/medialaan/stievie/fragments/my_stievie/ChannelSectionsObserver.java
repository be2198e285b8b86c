/*
 * Rebuilds the adapter's per-channel production sections from a list of ChannelProductions and
 * refreshes the adapter. It skips channels that have no productions. If loading fails, it shows an
 * error dialog only when no channel sections exist yet.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.my_stievie;

import android.content.Context;

import be.stievie.R;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.MyStievieAdapter;
import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.sections.ChannelSection;
import mobi.zennotix.android.medialaan.stievie.database.epg.models.ChannelProductions;
import mobi.zennotix.android.medialaan.stievie.errors.ErrorDialogBuilder;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;

final class ChannelSectionsObserver extends RxLoggingObserver {
    final MyStievieFragment fragment;

    ChannelSectionsObserver(MyStievieFragment instance) {
        fragment = instance;
    }

    @Override
    public final void onNext(final Object result) {
        final List<ChannelProductions> allProductions = (List<ChannelProductions>) result;
        final MyStievieAdapter adapter = fragment.adapter;
        // The list is created lazily and then cleared, so each emission fully replaces the
        // sections from the last one instead of adding to them.
        if (adapter.productionSections == null) {
            adapter.productionSections = new ArrayList<>();
        }
        adapter.productionSections.clear();

        for (ChannelProductions channelProductions : allProductions) {
            // Channels with a null or empty production list get no section. For example, an input
            // of three channels where one is empty yields two sections.
            if (!CollectionUtils.isEmpty(channelProductions.productions)) {
                adapter.productionSections
                        .add(new ChannelSection(channelProductions, adapter.showMoreLimit));
            }
        }
        // The flag is only ever set here, never cleared. An emission with no usable channels
        // leaves it as it was.
        if (adapter.productionSections.size() > 0) {
            adapter.isFavoritesLoaded = true;
        }
        adapter.updateItems();
    }

    @Override
    public final void onError(final Throwable throwable) {
        super.onError(throwable);
        final MyStievieAdapter adapter = fragment.adapter;
        // When channel sections are already shown, the error is only logged by the superclass and
        // the existing content stays on screen.
        if ((adapter.productionSections != null ? adapter.productionSections.size() : 0) > 0) {
        }
        else {
            final Context context = fragment.getContext();
            final ErrorDialogBuilder dialogBuilder = ErrorDialogBuilder.create(context)
                    .setTitle(R.string.my_stievie_error_title)
                    .setMessage(R.string.my_stievie_error_body)
                    .setError(throwable)
                    ;
            // The dialog is flagged to show only when online.
            dialogBuilder.showOnlyOnline = true;
            dialogBuilder.build().show();
        }
    }
}
