/*
 * Shows a program's details on phones inside a collapsing app bar. The static factories build a
 * dialog-styled fragment whose arguments hold the program. They also hold either the chosen season
 * and episode ids or, for EPG broadcasts, the broadcast's season object. After the superclass
 * creates the view, onCreateView installs the toolbar as the action bar and registers for app bar
 * offset changes. onViewCreated then sizes the toolbar to fit the details block and the title.
 * onOffsetChanged fades the header image as the bar collapses.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.detail.programs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import be.stievie.R;

import butterknife.BindView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import mobi.zennotix.android.common.views.TextView;
import mobi.zennotix.android.medialaan.stievie.activities.BaseActivity;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.subscriptions.SeasonClickListener;
import mobi.zennotix.android.medialaan.stievie.ui.ActionBars;
import mobi.zennotix.android.medialaan.stievie.views.FavoriteButton;
import mobi.zennotix.android.medialaan.stievie.views.programs.EpisodeView;

public class PhoneProgramDetailFragment extends BaseProgramDetailFragment implements
        AppBarLayout.OnOffsetChangedListener,
        SeasonClickListener,
        FavoriteButton.FavoriteToggleListener,
        EpisodeView.OnPlayEpisodeListener {

    @BindView(R.id.linear_layout_program_details)
    LinearLayout linearLayoutProgramDetails;

    @BindView(R.id.textview_program_title)
    TextView textViewProgramTitle;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.appbar)
    AppBarLayout appBarLayout;

    /**
     * @return A new PhoneProgramDetailFragment styled as a dialog.
     */
    private static PhoneProgramDetailFragment createInstance() {
        // STYLE_NO_TITLE removes the dialog's own title area, and both factories go through here
        // so every phone instance starts with the same theme.
        PhoneProgramDetailFragment fragment = new PhoneProgramDetailFragment();
        fragment.setStyle(STYLE_NO_TITLE, R.style.StievieTheme_DialogFragment);
        return fragment;
    }

    /**
     * Creates a new instance of this fragment for a program with a selected season and episode.
     *
     * @param videoObject the program to be shown
     * @param seasonId    id of the selected season
     * @param episodeId   id of the selected episode
     * @return A new instance of PhoneProgramDetailFragment.
     */
    public static PhoneProgramDetailFragment newInstance(final VideoObject videoObject,
                                                         String seasonId, String episodeId,
                                                         boolean free) {
        PhoneProgramDetailFragment fragment = createInstance();
        // createArguments(free) comes from the superclass, and the entries below are added to the
        // bundle it returns.
        Bundle arguments = createArguments(free);

        // This factory stores the program under "search_item", while the other factory uses
        // "video_object". The season and episode ids are stored as given, null included.
        arguments.putParcelable("search_item", videoObject);
        arguments.putString("season_id", seasonId);
        arguments.putString("episode_id", episodeId);

        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Creates a new instance of this fragment for the given {@link VideoObject}.
     *
     * @param videoObject the {@link VideoObject} to be shown
     * @return A new instance of PhoneProgramDetailFragment.
     */
    public static PhoneProgramDetailFragment newInstance(final VideoObject videoObject, boolean free) {
        PhoneProgramDetailFragment fragment = createInstance();
        Bundle arguments = createArguments(free);

        arguments.putParcelable("video_object", videoObject);

        // Only an EpgBroadcast adds a "season_object" entry, and instanceof is false for null, so
        // a null videoObject is simply stored without a season.
        if (videoObject instanceof EpgBroadcast) {
            EpgBroadcast epgBroadcast = (EpgBroadcast) videoObject;
            arguments.putParcelable("season_object", epgBroadcast.getSeasonObject());
        }

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before the toolbar setup below, which uses the bound toolbar and appBarLayout
        // fields.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Each of these calls casts the host activity to BaseActivity, so hosting this fragment in
        // any other activity type throws ClassCastException.
        ActionBars.setupActionBar((BaseActivity) getActivity(), toolbar);
        ActionBars.disableCustomView((BaseActivity) getActivity());
        ActionBars.hideActionBarOptions((BaseActivity) getActivity());

        // Registering the fragment itself makes onOffsetChanged fire on every scroll of the app
        // bar.
        appBarLayout.addOnOffsetChangedListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Measuring with UNSPECIFIED specs lets each view report its natural height before layout
        // has run; the size argument 0 is ignored in this mode.
        linearLayoutProgramDetails.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int linearLayoutProgramDetailsHeight = linearLayoutProgramDetails.getMeasuredHeight();

        textViewProgramTitle.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int textViewProgramTitleHeight = textViewProgramTitle.getMeasuredHeight();

        toolbar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int toolbarHeight = toolbar.getMeasuredHeight();

        CollapsingToolbarLayout.LayoutParams lp = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
        // For example, a details block of 300 px, a toolbar of 56 px and a title of 48 px give a
        // toolbar height of 404 px.
        lp.height = linearLayoutProgramDetailsHeight + toolbarHeight + textViewProgramTitleHeight;
        // Setting the params again requests a layout pass so the new height takes effect.
        toolbar.setLayoutParams(lp);
    }

    @Override
    protected final void showTitle(String title) {
        // The title goes to the bound title text view inside the app bar, not to the toolbar.
        textViewProgramTitle.setText(title);
    }

    protected final void getTitleView() {
        // Collapses the app bar; the method returns nothing.
        appBarLayout.setExpanded(false);
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, final int verticalOffset) {
        // imageViewHeader is nulled when the bindings are cleared, so this check skips offsets
        // reported after unbinding.
        if (imageViewHeader != null) {
            // verticalOffset runs from 0 when the bar is expanded to minus the total scroll range
            // when it is collapsed. With a range of 400, an offset of -300 gives 1 - 0.75 = 0.25.
            // The clamps below keep the alpha between 0.2 and 0.6, so a fully expanded bar (alpha
            // 1) shows the header at 0.6.
            float alpha = 1 - (Math.abs((float) verticalOffset) / appBarLayout.getTotalScrollRange());
            alpha = Math.max(0.2f, alpha);
            alpha = Math.min(0.6f, alpha);
            imageViewHeader.setAlpha(alpha);
        }
    }
}
