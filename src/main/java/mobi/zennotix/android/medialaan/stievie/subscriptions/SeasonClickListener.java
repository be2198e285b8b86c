/*
 * Callback that receives the clicked view together with its SeasonObject when a season is clicked.
 */
package mobi.zennotix.android.medialaan.stievie.subscriptions;

import android.view.View;

import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.SeasonObject;

public interface SeasonClickListener {
    void onSeasonClick(View view, SeasonObject seasonObject);
}
