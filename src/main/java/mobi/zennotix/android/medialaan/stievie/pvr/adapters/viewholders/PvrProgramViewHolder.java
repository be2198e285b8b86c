/*
 * Shows a RecordingGroup row with a title taken from the first recording's program name, a plural
 * count of recordings and a toggle arrow rotated to match the expanded state. Tapping the row
 * flips a local expanded flag, fades the count and rotates the arrow, then reports the holder's
 * adapter position to ProgramActionListener. Opening the swipe widens the left padding and hides
 * the toggle, and closing restores both. The trash icon forwards this holder to TrashItemListener,
 * and showing or hiding the selection checkbox fades the toggle out or back in.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import be.stievie.R;

import butterknife.BindDimen;
import butterknife.BindInt;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.SimpleSwipeListener;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.common.views.TextView;
import mobi.zennotix.android.medialaan.stievie.pvr.listeners.TrashItemListener;
import mobi.zennotix.android.medialaan.stievie.pvr.models.RecordingGroup;
import mobi.zennotix.android.medialaan.stievie.ui.ViewAnimations;

public class PvrProgramViewHolder extends TrashViewHolder<RecordingGroup> implements View.OnClickListener, TrashItem {

    /**
     * May be null; clicks then only animate the row and nothing is reported.
     */
    private final ProgramActionListener actionListener;

    /**
     * Called after the row has already toggled, with the adapter position read at click time.
     */
    public interface ProgramActionListener {

        void onExpand(int linkedPosition);

        void onCollapse(int linkedPosition);

    }

    @BindView(R.id.pvr_swipe_layout_program)
    SwipeLayout swipeLayout;
    @BindView(R.id.layout_pvr_program)
    RelativeLayout layoutProgram;
    @BindView(R.id.textview_title)
    TextView textViewTitle;
    @BindView(R.id.textview_recordings_count)
    TextView textViewRecordingsCount;
    @BindView(R.id.imageview_toggle)
    ImageView imageViewToggle;

    @BindDimen(R.dimen.pvr_program_swipe_width)
    int swipeWidth;
    @BindDimen(R.dimen.padding_medium_large)
    int paddingMedium;
    @BindDimen(R.dimen.padding_large)
    int paddingLarge;
    @BindInt(R.integer.expand_animation_duration)
    int expandAnimationDuration;

    private RecordingGroup program;
    /**
     * Overwritten by every bindProgram call, so a rebind discards whatever state earlier clicks
     * produced.
     */
    private boolean expanded;

    private final TrashItemListener trashHandler;

    public PvrProgramViewHolder(View itemView, ProgramActionListener programActionListener, TrashItemListener trashHandler) {
        super(itemView);

        ButterKnife.bind(this, itemView);
        this.actionListener = programActionListener;
        this.trashHandler = trashHandler;

        layoutProgram.setOnClickListener(this);
        swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public final void onStartOpen(SwipeLayout layout) {
                // While open, the left padding grows by swipeWidth so the content clears the
                // revealed area; onClose drops it back to paddingLarge.
                layoutProgram.setPadding(swipeWidth + paddingLarge, paddingMedium, paddingMedium, paddingMedium);
                imageViewToggle.setVisibility(View.GONE);
            }

            @Override
            public final void onClose(SwipeLayout layout) {
                layoutProgram.setPadding(paddingLarge, paddingMedium, paddingMedium, paddingMedium);
                imageViewToggle.setVisibility(View.VISIBLE);
            }
        });
    }

    public final void bindProgram(RecordingGroup program, boolean expanded) {
        super.bind(program);

        this.program = program;
        this.expanded = expanded;

        // An empty recording list gives an empty title instead of reading index 0.
        textViewTitle.setText(!CollectionUtils.isEmpty(program.recordings) ? program.recordings.get(0).getProgramName() : "");
        // program.size() both picks the plural form and fills the number, e.g. 3 recordings uses
        // the plural form with 3 substituted.
        String text = itemView.getContext().getResources().getQuantityString(R.plurals.pvr_recordings_count, program.size(), program.size());
        textViewRecordingsCount.setText(text);
        // Set without animation on bind; the count shows only while the row is collapsed.
        textViewRecordingsCount.setAlpha(expanded ? 0f : 1f);
        // Bind passes false here while onClick passes true, so only user taps request the animated
        // rotation.
        ViewAnimations.setRotated(imageViewToggle, this.expanded, false);
    }

    @Override
    public void onClick(View view) {
        // Flipped first so the alpha and rotation below follow the new state.
        expanded = !expanded;
        textViewRecordingsCount.animate().alpha(expanded ? 0f : 1f);
        ViewAnimations.setRotated(imageViewToggle, expanded, true);

        if (actionListener != null) {
            // getAdapterPosition returns RecyclerView.NO_POSITION when the holder is not laid out,
            // and that value is passed on as is.
            int position = getAdapterPosition();
            if (expanded) {
                actionListener.onExpand(position);
            } else {
                actionListener.onCollapse(position);
            }
        }
    }

    @OnClick(R.id.trash_icon)
    public void onTrashIconClicked() {
        // No null check, so trashHandler must be non-null by the time the icon is tapped.
        trashHandler.onTrashItem(this);
    }

    @Override
    protected final void showCheckbox() {
        super.showCheckbox();
        // The toggle fades out while the checkbox is shown; hideCheckbox fades it back in.
        imageViewToggle.animate().alpha(0f);
    }

    @Override
    protected final void hideCheckbox() {
        super.hideCheckbox();
        imageViewToggle.animate().alpha(1f);
    }

    @Override
    public final int getStatus() {
        // Group rows always report status 0, whereas PvrRecordingViewHolder reports 1.
        return 0;
    }

    @Override
    public final int getProgress() {
        // Progress is the group's recording count.
        return program.getCount();
    }

    @Override
    public final String getTitle() {
        // The TrashItem title is the series id, not the program name shown on screen.
        return program.getSeriesId();
    }

}
