/*
 * Phone variant of the movie detail screen: it supplies the title view and sets up the layout's
 * toolbar through the action bar helpers. newInstance stores the video under the video_object key
 * that the base fragment reads in onViewCreated.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.detail.movie;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import be.stievie.R;

import butterknife.BindView;

import com.google.android.material.appbar.AppBarLayout;

import mobi.zennotix.android.common.views.TextView;
import mobi.zennotix.android.medialaan.stievie.activities.BaseActivity;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.ui.ActionBars;

public class PhoneMovieDetailFragment extends BaseMovieDetailFragment {

    @BindView(R.id.textview_title)
    TextView textViewTitle;
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Sets a no-title style with the movie detail dialog theme, before the arguments are attached.
     */
    public static PhoneMovieDetailFragment newInstance(VideoObject videoObject) {
        PhoneMovieDetailFragment fragment = new PhoneMovieDetailFragment();
        fragment.setStyle(STYLE_NO_TITLE, R.style.StievieTheme_DialogFragment_MovieDetail);

        Bundle args = new Bundle();
        args.putParcelable("video_object", videoObject);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The field's type is a subclass of the platform TextView, so it is returned as is.
     */
    @Override
    protected final android.widget.TextView getTitleView() {
        return textViewTitle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The host activity must be a BaseActivity, or each of these casts throws
        // ClassCastException.
        ActionBars.setupActionBar((BaseActivity) getActivity(), toolbar);
        ActionBars.disableCustomView((BaseActivity) getActivity());
        ActionBars.hideActionBarOptions((BaseActivity) getActivity());

        return rootView;
    }
}
