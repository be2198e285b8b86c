/*
 * Tablet variant of the movie detail screen, styled as a dialog with no title bar, that writes
 * every title into both a small and a big title view.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.detail.movie;

import android.os.Bundle;

import be.stievie.R;

import butterknife.BindView;

import mobi.zennotix.android.common.views.TextView;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;

public class TabletMovieDetailFragment extends BaseMovieDetailFragment {

    @BindView(R.id.textview_title)
    TextView textViewTitle;
    @BindView(R.id.textview_title_big)
    TextView textViewTitleBig;

    public static TabletMovieDetailFragment newInstance(VideoObject videoObject) {
        TabletMovieDetailFragment fragment = new TabletMovieDetailFragment();
        // The style is set before the fragment is shown, so its dialog uses the movie detail theme
        // without a title area.
        fragment.setStyle(STYLE_NO_TITLE, R.style.StievieTheme_DialogFragment_MovieDetail);

        Bundle args = new Bundle();
        args.putParcelable("video_object", videoObject);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final android.widget.TextView getTitleView() {
        // Tells the base class that the small title view is the one holding the title.
        return textViewTitle;
    }

    @Override
    protected final void setTitleText(String title) {
        super.setTitleText(title);

        // Make sure the big title is set as well for tablets
        textViewTitleBig.setText(title);
    }
}
