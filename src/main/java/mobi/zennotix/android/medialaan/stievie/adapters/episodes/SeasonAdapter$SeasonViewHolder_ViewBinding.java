/*
 * Connects a SeasonViewHolder to the views of its row: it finds the season text view, gives it a
 * debounced click listener that calls onSeasonSelected, and finds the checkmark image. unbind
 * undoes this by clearing the holder's fields and the click listener, and can run only once per
 * binding.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.episodes;

import android.view.View;
import android.widget.ImageView;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mobi.zennotix.android.common.views.TextView;

public class SeasonAdapter$SeasonViewHolder_ViewBinding implements Unbinder {
    private SeasonAdapter.SeasonViewHolder target;

    /**
     * Kept so unbind can remove the click listener it set.
     */
    private View clickView;

    public SeasonAdapter$SeasonViewHolder_ViewBinding(final SeasonAdapter.SeasonViewHolder target, View view) {
        this.target = target;

        // A required lookup: a row layout without this id makes the constructor throw, with the
        // field and method named in the message.
        View clickViewSource = Utils.findRequiredView(view, R.id.textview_season, "field 'textViewSeason' and method 'onSeasonSelected'");
        target.textViewSeason = Utils.castView(clickViewSource, R.id.textview_season, "field 'textViewSeason'", TextView.class);
        clickView = clickViewSource;
        clickViewSource.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSeasonSelected(v);
            }
        });
        target.imageviewCheckMark = Utils.findRequiredViewAsType(view, R.id.imageview_checkmark, "field 'imageviewCheckMark'", ImageView.class);
    }

    @Override
    public void unbind() {
        SeasonAdapter.SeasonViewHolder target = this.target;
        // A second unbind on the same binding throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textViewSeason = null;
        target.imageviewCheckMark = null;

        clickView.setOnClickListener(null);
        clickView = null;
    }
}
