/*
 * Row holder for a toggle button that expands or collapses a section. bind stores the section and
 * its current state. It sets the button label to the show-less text when all items are shown, and
 * to the show-all text otherwise. A click is passed to the listener's onShowLess or onShowMore
 * with the stored section. Clicks from every instance go through one shared throttle.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import mobi.zennotix.android.common.views.Button;
import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.MyStievieAdapter;
import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.sections.ShowAllOrLessListener;
import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.ui.ThrottleTimer;

public class ShowAllOrLessViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.button_show)
    Button buttonShow;

    /**
     * Static, so one timer is shared by every instance: throttling applies across all toggle rows,
     * not per row.
     */
    private static final ThrottleTimer clickDebouncer = new ThrottleTimer(500L);

    private final MyStievieAdapter.SectionActionListener listener;
    private ShowAllOrLessListener section;
    private boolean showingAll;

    public ShowAllOrLessViewHolder(MyStievieAdapter.SectionActionListener listener, View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.listener = listener;
    }

    /**
     * The stored state decides both the label set here and which listener method a later click
     * calls, so the label and the action stay in step.
     */
    public final void bind(ShowAllOrLessListener section, Boolean showingAll) {
        this.section = section;
        this.showingAll = showingAll;

        int buttonId = showingAll ? R.string.my_stievie_show_less : R.string.my_stievie_show_all;
        String buttonText = buttonShow.getResources().getString(buttonId);
        buttonShow.setText(buttonText);
    }

    @OnClick(R.id.button_show)
    public void onShowMoreLessButtonClicked() {
        Logger.verbose("ShowAllOrLessViewHolder", "button clicked");

        // A null listener means clicks are ignored. Clicks before bind pass a null section with
        // showingAll false.
        if (listener != null && !clickDebouncer.isThrottled()) {
            if (showingAll) {
                listener.onShowLess(section);
            } else {
                listener.onShowMore(section);
            }
        }
    }
}
