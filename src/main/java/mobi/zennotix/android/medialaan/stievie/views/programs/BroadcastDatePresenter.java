package mobi.zennotix.android.medialaan.stievie.views.programs;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import be.stievie.R;

import mobi.zennotix.android.medialaan.stievie.api.epg.models.Status;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.date.DateFormatter;

/**
 * Shows when a video was broadcast: "live" in the live colour while it is on air, otherwise its
 * broadcast date in the date colour. Without a date the text view is hidden.
 */
public final class BroadcastDatePresenter {

    private final TextView textView;
    @ColorRes
    private final int dateColor;
    @ColorRes
    private final int liveColor;

    public BroadcastDatePresenter(final TextView textView, @ColorRes final int dateColor, @ColorRes final int liveColor) {
        this.textView = textView;
        this.dateColor = dateColor;
        this.liveColor = liveColor;
    }

    public void bind(final VideoObject video) {
        if (video != null && video.getStatus() == Status.LIVE) {
            show(textView.getContext().getString(R.string.live), liveColor);
        } else {
            final String date = video != null ? DateFormatter.formatLongDate(video.getBroadcastDate()) : "";
            if (date.isEmpty()) {
                textView.setVisibility(View.GONE);
            } else {
                show(date, dateColor);
            }
        }
    }

    private void show(final String text, @ColorRes final int color) {
        textView.setText(text);
        textView.setTextColor(ContextCompat.getColor(textView.getContext(), color));
        textView.setVisibility(View.VISIBLE);
    }
}
