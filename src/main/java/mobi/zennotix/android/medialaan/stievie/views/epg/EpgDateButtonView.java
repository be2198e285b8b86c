/*
 * A horizontal button that shows a formatted day and a toggle arrow, and forwards any click on the
 * whole view to an EpgDateButtonListener. It inflates its own layout, binds the two child views
 * with ButterKnife, and updateToggle rotates the arrow and cross-fades the background to match the
 * shown state.
 */
package mobi.zennotix.android.medialaan.stievie.views.epg;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import be.stievie.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Calendar;

import mobi.zennotix.android.common.views.TextView;
import mobi.zennotix.android.medialaan.stievie.ui.ViewAnimations;
import mobi.zennotix.android.medialaan.stievie.date.DateFormatter;

public class EpgDateButtonView extends LinearLayout implements View.OnClickListener {

    @BindView(R.id.textview_date_button)
    TextView textViewDate;

    @BindView(R.id.imageview_toggle_date_button)
    ImageView imageViewToggle;

    private EpgDateButtonListener listener;



    public EpgDateButtonView(Context context) {
        this(context, null);
    }



    public EpgDateButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }



    public EpgDateButtonView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }



    public EpgDateButtonView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle);

        // Children are inflated into this view itself, so the layout's views sit directly in this
        // LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.view_epg_date_button, this, true);

        setOrientation(HORIZONTAL);

        // Must be a TransitionDrawable, since updateToggle casts the background to one.
        setBackground(ContextCompat.getDrawable(context, R.drawable.transition_border_button_background));

        setGravity(Gravity.CENTER);
        setPadding(context.getResources().getDimensionPixelSize(R.dimen.padding_xlarge),
            context.getResources().getDimensionPixelSize(R.dimen.padding_medium),
            context.getResources().getDimensionPixelSize(R.dimen.epg_datebuttonview_padding_right),
            context.getResources().getDimensionPixelSize(R.dimen.padding_medium)
        );

        // Binding has to follow inflation so the two fields find their views.
        ButterKnife.bind(this);

        // The whole button, not only the arrow, takes clicks.
        setOnClickListener(this);
    }



    public void setSelectedDate(Calendar date) {
        String text = DateFormatter.formatRelativeDay(getContext(), date);
        textViewDate.setText(text);
    }



    public void setEpgDateButtonListener(EpgDateButtonListener listener) {
        this.listener = listener;
    }



    @Override
    public void onClick(View v) {
        // Clicks are dropped until a listener is set and the toggle view is bound.
        if(listener != null && imageViewToggle != null) {
            listener.onToggleClicked();
        }
    }



    /**
     * Arrow rotation follows show, while the background cross-fade receives the opposite flag.
     */
    public final void updateToggle(boolean show) {
        ViewAnimations.setRotated(imageViewToggle, show, true);
        ViewAnimations.crossFade(this, (TransitionDrawable) getBackground(), !show);
    }



    public interface EpgDateButtonListener {
        void onToggleClicked();
    }

}
