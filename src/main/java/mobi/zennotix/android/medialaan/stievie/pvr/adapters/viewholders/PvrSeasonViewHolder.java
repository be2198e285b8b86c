/*
 * Minimal RecyclerView holder with one public title view, bound by ButterKnife in the constructor
 * so callers can set its text directly.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.adapters.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import mobi.zennotix.android.common.views.TextView;

public class PvrSeasonViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.textview_title)
    public TextView textViewTitle;

    public PvrSeasonViewHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }
}
