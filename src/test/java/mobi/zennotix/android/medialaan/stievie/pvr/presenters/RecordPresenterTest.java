package mobi.zennotix.android.medialaan.stievie.pvr.presenters;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import be.stievie.R;

import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication;
import mobi.zennotix.android.medialaan.stievie.flags.BundleFlagStore;
import mobi.zennotix.android.medialaan.stievie.pvr.PvrTestSupport;
import mobi.zennotix.android.medialaan.stievie.pvr.fragments.PvrIntroductionFragment;
import mobi.zennotix.android.medialaan.stievie.pvr.fragments.PvrRecordingsFragment;
import mobi.zennotix.android.medialaan.stievie.pvr.views.RecordButton;
import mobi.zennotix.android.medialaan.stievie.views.programs.EpisodeView;

import static mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Recording a broadcast from the record button of its episode row (RecordPresenter).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestStievieApplication.class)
public class RecordPresenterTest {

    private FragmentActivity activity;
    private EpgBroadcast broadcast;

    @Before
    public void setUp() {
        PvrTestSupport.roomyDisk();
        PvrTestSupport.connectDownloadService();
        activity = PvrTestSupport.host();
        // A broadcast still to come.
        broadcast = PvrTestSupport.broadcast("news", System.currentTimeMillis() + 60 * 60 * 1000L);
    }

    private RecordButton episodeRow() {
        EpisodeView<EpgBroadcast> row = new EpisodeView<>(activity, new BundleFlagStore());
        activity.setContentView(row);
        row.setEpisode(broadcast, false);
        return row.findViewById(R.id.recordbutton);
    }

    @Test
    public void premiumPvrUserRecordsBroadcastAndFindsItInRecordings() {
        TestStievieApplication.signIn(TestStievieApplication.PREMIUM_PVR);
        RecordButton button = episodeRow();
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        // The first recording puts up the PVR introduction.
        runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("PvrIntroFragment") != null);
        PvrIntroductionFragment intro = (PvrIntroductionFragment) activity.getSupportFragmentManager().findFragmentByTag("PvrIntroFragment");
        runUntil(() -> intro.getView() != null);
        List<String> introduction = PvrTestSupport.texts(intro.getView());
        assertEquals(introduction.toString(), "Your first recording", introduction.get(0));
        assertTrue(introduction.toString(), introduction.contains("Download recordings over mobile data"));
        assertTrue(button.recording);

        PvrRecordingsFragment recordings = PvrTestSupport.show(PvrTestSupport.host(), new PvrRecordingsFragment());
        runUntil(() -> PvrTestSupport.texts(recordings.getView()).contains(broadcast.getProgramName()));
        List<String> shown = PvrTestSupport.texts(recordings.getView());
        assertTrue(shown.toString(), shown.contains(broadcast.getProgramName()));
    }

    @Test
    public void userWithoutPremiumPvrGetsNoRecordButton() {
        TestStievieApplication.signIn(TestStievieApplication.FREE);
        assertEquals(View.GONE, episodeRow().getVisibility());
    }
}
