package mobi.zennotix.android.medialaan.stievie.fragments.detail.programs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import be.stievie.R;

import butterknife.BindView;

import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.subscriptions.SeasonClickListener;
import mobi.zennotix.android.medialaan.stievie.views.FavoriteButton;
import mobi.zennotix.android.medialaan.stievie.views.programs.EpisodeView;

/**
 * Tablet variant of the program detail. It has no collapsing app bar, and its favorite button is
 * hidden.
 */
public class TabletProgramDetailFragment extends BaseProgramDetailFragment implements
        SeasonClickListener,
        FavoriteButton.FavoriteToggleListener,
        EpisodeView.OnPlayEpisodeListener {

    @BindView(R.id.textview_title)
    TextView textViewTitle;

    /**
     * @return A new TabletProgramDetailFragment styled as a dialog.
     */
    private static TabletProgramDetailFragment createInstance() {
        TabletProgramDetailFragment fragment = new TabletProgramDetailFragment();
        fragment.setStyle(STYLE_NO_TITLE, R.style.StievieTheme_DialogFragment);
        return fragment;
    }

    /**
     * Creates a new instance of this fragment for a program with a selected season and episode.
     *
     * @param videoObject the program to be shown
     * @param seasonId    id of the selected season
     * @param episodeId   id of the selected episode
     * @return A new instance of TabletProgramDetailFragment.
     */
    public static TabletProgramDetailFragment newInstance(final VideoObject videoObject,
                                                          String seasonId, String episodeId,
                                                          boolean free) {
        // Uses the same argument keys and layout as PhoneProgramDetailFragment.newInstance, so
        // keep the two in step.
        TabletProgramDetailFragment fragment = createInstance();
        Bundle arguments = createArguments(free);

        arguments.putParcelable("search_item", videoObject);
        arguments.putString("season_id", seasonId);
        arguments.putString("episode_id", episodeId);

        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Creates a new instance of this fragment for the given {@link VideoObject}.
     *
     * @return A new instance of TabletProgramDetailFragment.
     */
    public static TabletProgramDetailFragment newInstance(final VideoObject videoObject,
                                                          boolean free) {
        TabletProgramDetailFragment fragment = createInstance();
        Bundle arguments = createArguments(free);

        arguments.putParcelable("video_object", videoObject);

        if (videoObject instanceof EpgBroadcast) {
            EpgBroadcast epgBroadcast = (EpgBroadcast) videoObject;
            arguments.putParcelable("season_object", epgBroadcast.getSeasonObject());
        }

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // INVISIBLE rather than GONE keeps the button's space in the layout. Disabling it also
        // stops it from being toggled while hidden.
        if (favoriteButton != null) {
            favoriteButton.setVisibility(View.INVISIBLE);
            favoriteButton.setEnabled(false);
        }
    }

    @Override
    protected final void showTitle(String title) {
        // textViewTitle is bound as required, so it is null only after unbind. A title arriving
        // late is dropped.
        if (textViewTitle != null) {
            textViewTitle.setText(title);
        }
    }

}
