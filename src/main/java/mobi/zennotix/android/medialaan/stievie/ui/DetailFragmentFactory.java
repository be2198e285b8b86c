/*
 * Builds the detail dialog for a video, an EPG production or a program. Callers get a factory from
 * create, set the public fields, then call createFragment. It picks the first non-null source in
 * that order, and a tablet or phone variant from the tablet_layout boolean resource. A static
 * throttle shared by every factory can make createFragment return null, as can a missing context
 * or source. replaceFragment is a separate static helper that swaps a fragment into the activity's
 * content area.
 */
package mobi.zennotix.android.medialaan.stievie.ui;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import be.stievie.R;

import mobi.zennotix.android.medialaan.stievie.api.epg.builders.enums.EpgProductionType;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgProduction;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.api.vod.programs.models.Program;
import mobi.zennotix.android.medialaan.stievie.fragments.detail.movie.PhoneMovieDetailFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.detail.movie.TabletMovieDetailFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.detail.programs.PhoneProgramDetailFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.detail.programs.TabletProgramDetailFragment;

/**
 * Creates a new detail Fragment.
 */
public final class DetailFragmentFactory {

    private final Context context;
    /**
     * Static, so one throttle built with 1000L governs createFragment across all factory
     * instances.
     */
    private static final ThrottleTimer debouncer = new ThrottleTimer(1000L);
    /**
     * title and subtitle reach only the program fragments built from epgProduction or program.
     */
    public String title;
    public EpgProduction epgProduction;
    public String subtitle;
    public VideoObject videoObject;
    public Program program;
    /**
     * Passed to every program fragment; movie fragments do not receive it.
     */
    public boolean startPlayback;

    private DetailFragmentFactory(final Context context) {

        this.context = context;
    }

    /**
     * Create a new instance of the factory.
     *
     * @param context The Context
     * @return an new instance.
     */
    public static DetailFragmentFactory create(final Context context) {

        return new DetailFragmentFactory(context);
    }

    /**
     * Create the fragment to show.
     *
     * @return A Fragment meant to be shown.
     */
    public DialogFragment createFragment() {

        // Callers must handle null. It is returned when context is missing, when the throttle is
        // active, or when none of videoObject, epgProduction and program is set.
        if (context == null || debouncer.isThrottled()) {
            return null;
        }
        final boolean isTablet = context.getResources().getBoolean(R.bool.tablet_layout);
        // When several sources are set, videoObject wins over epgProduction, which wins over
        // program.
        if (videoObject != null) {
            // A non-empty parent series OID opens the program detail with only the video and
            // startPlayback; a null or empty one opens the movie detail.
            if (!TextUtils.isEmpty(videoObject.getParentSeriesOID())) {
                return createProgramFragment(videoObject, isTablet, startPlayback);
            } else {
                return createMovieFragment(isTablet, videoObject);
            }
        } else if (epgProduction != null) {
            // Any type other than PROGRAM opens the movie detail, with the EpgProduction passed as
            // a VideoObject.
            if (epgProduction.getType() == EpgProductionType.PROGRAM) {
                if (isTablet) {
                    return TabletProgramDetailFragment.newInstance(this.epgProduction, this.title, this.subtitle, startPlayback);
                } else {
                    return PhoneProgramDetailFragment.newInstance(this.epgProduction, this.title, this.subtitle, startPlayback);
                }
            } else {
                return DetailFragmentFactory.createMovieFragment(isTablet, epgProduction);
            }
        } else if (program != null) {
            if (isTablet) {
                return TabletProgramDetailFragment.newInstance(this.program, this.title, this.subtitle, startPlayback);
            } else {
                return PhoneProgramDetailFragment.newInstance(this.program, this.title, this.subtitle, startPlayback);
            }
        }
        return null;
    }

    private static DialogFragment createMovieFragment(final boolean isTablet, final VideoObject video) {

        if (isTablet) {
            return TabletMovieDetailFragment.newInstance(video);
        } else {
            return PhoneMovieDetailFragment.newInstance(video);
        }
    }


    private static DialogFragment createProgramFragment(final VideoObject video, final boolean isTablet, final boolean startPlayback) {

        if (isTablet) {
            return TabletProgramDetailFragment.newInstance(video, startPlayback);
        } else {
            return PhoneProgramDetailFragment.newInstance(video, startPlayback);
        }
    }

    /**
     * Does nothing for a null fragment. The old fragment with this tag is removed explicitly, so
     * it goes even if it sits outside android.R.id.content, which replace alone would not clear.
     * commit schedules the change rather than applying it at once.
     */
    public static void replaceFragment(final String fragmentTag, final Fragment fragment, final FragmentManager fragmentManager) {

        if (fragment != null) {
            final FragmentTransaction ft = fragmentManager.beginTransaction();
            final Fragment oldFragment = fragmentManager.findFragmentByTag(fragmentTag);
            if (oldFragment != null) {
                ft.remove(oldFragment);
            }
            ft.replace(android.R.id.content, fragment, fragmentTag);
            ft.commit();
        }
    }
}
