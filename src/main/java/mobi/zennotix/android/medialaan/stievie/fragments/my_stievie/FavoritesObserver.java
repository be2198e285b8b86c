/*
 * Loads the signed-in user's favorites into the adapter's favorites section, replacing whatever it
 * held before. A null list empties the section but still switches on its empty state. On failure,
 * an error dialog appears only if no favorites are already shown.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.my_stievie;

import android.content.Context;

import be.stievie.R;

import java.util.List;

import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.MyStievieAdapter;
import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.sections.FavoriteSection;
import mobi.zennotix.android.medialaan.stievie.api.favorites.models.FavoriteItem;
import mobi.zennotix.android.medialaan.stievie.errors.ErrorDialogBuilder;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;

final class FavoritesObserver extends RxLoggingObserver {
    final MyStievieFragment fragment;

    FavoritesObserver(MyStievieFragment instance) {
        fragment = instance;
    }

    @Override
    public final void onNext(final Object result) {
        final List<FavoriteItem> favorites = (List<FavoriteItem>) result;
        final MyStievieAdapter adapter = fragment.adapter;

        final FavoriteSection favoritesSection = adapter.favoritesSection;
        // The section's list is cleared before the new items are added, so a repeated emission
        // cannot duplicate entries.
        favoritesSection.favorites.clear();
        if (favorites != null) {
            favoritesSection.favorites.addAll(favorites);
        }
        // The empty state is enabled after every emission, so a null or empty result shows it
        // instead of a blank area.
        favoritesSection.showEmptyState = true;
        // Offsets are recomputed after the list changes and before updateItems, which relies on
        // them.
        favoritesSection.updateOffsets();

        if (favorites != null) {
            // isChannelLoading is set only for a non-null result.
            adapter.isChannelLoading = true;
        }
        adapter.updateItems();
    }

    @Override
    public final void onError(final Throwable throwable) {
        super.onError(throwable);
        // Existing favorites suppress the dialog, so a failed refresh leaves the previous list
        // visible with the error only logged.
        if (fragment.adapter.favoritesSection.getFavoriteCount() > 0) {
        }
        else {
            final Context context = fragment.getContext();
            final ErrorDialogBuilder dialogBuilder = ErrorDialogBuilder.create(context)
                    .setTitle(R.string.my_stievie_favorites_error_title)
                    .setMessage(R.string.my_stievie_favorites_error_body)
                    .setError(throwable)
                    ;
            dialogBuilder.showOnlyOnline = true;
            dialogBuilder.build().show();
        }
    }
}
