/*
 * Drives casting end to end under Robolectric. A shadow reports Play services as present, and the
 * tests open real screens: home with the live carousel, episode detail and expanded controls. They
 * select the StandInReceiver's media route and then read the JSON messages and media info the
 * receiver recorded. The receiver persists for the whole run, so countEarlierMessages marks how
 * many messages already exist, received() looks only past that mark, and endSession closes the
 * session afterwards. Asynchronous login, load and UI updates are awaited with runUntil before
 * anything is asserted.
 */
package mobi.zennotix.android.medialaan.stievie.cast;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import androidx.fragment.app.Fragment;
import androidx.mediarouter.media.MediaRouter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.StandInReceiver;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import be.stievie.R;
import mobi.zennotix.android.medialaan.stievie.activities.DetailActivity;
import mobi.zennotix.android.medialaan.stievie.activities.MainActivity;
import mobi.zennotix.android.medialaan.stievie.adapters.episodes.EpisodeAdapter;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.vod.VodApiManager;
import mobi.zennotix.android.medialaan.stievie.api.watch_history.builders.UpdateWatchHistoryParams;
import mobi.zennotix.android.medialaan.stievie.data.WatchHistoryUseCase;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.builders.VideosListParams;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.models.VideoItem;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication;
import mobi.zennotix.android.medialaan.stievie.cast.ui.ExpandedControlsActivity;
import mobi.zennotix.android.medialaan.stievie.cast.ui.StievieMediaRouteButton;
import mobi.zennotix.android.medialaan.stievie.fragments.live.LiveCarouselFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.live.LiveChannelFragment;

import static mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Casting to the stand-in receiver from the screens that cast, as the app starts them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestStievieApplication.class, shadows = CastingTest.PlayServicesPresent.class)
public class CastingTest {

    /** The device has Google Play services (Robolectric's device has none), so the screens set up casting. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        /**
         * Replaces the availability check for every call in these tests; returning SUCCESS lets
         * the screens build their cast setup.
         */
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** The receiver is one device for the whole run: the session this test started ends. */
    @After
    public void endSession() {
        // Passing true also stops casting on the receiver, so the next test begins with no
        // session.
        CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager().endCurrentSession(true);
    }

    /** Messages the receiver had before this test (it is one device for the whole run). */
    private int earlier;

    @Before
    public void countEarlierMessages() {
        // Taken before each test so received() skips what earlier tests sent; for example, if 5
        // messages were stored, this test's messages start at index 5.
        earlier = StandInReceiver.get().getReceivedMessages().size();
    }

    /** The last message of the given type the receiver has had in this test, or null. */
    private JsonObject received(String type) {
        JsonObject found = null;
        List<String> messages = StandInReceiver.get().getReceivedMessages();
        for (String message : messages.subList(earlier, messages.size())) {
            // Each message is parsed as a JSON object with a string "type" field; a message
            // without that field would make parsing or getAsString throw.
            JsonObject json = new JsonParser().parse(message).getAsJsonObject();
            // found keeps being overwritten, so with two "login" messages the later one is
            // returned.
            if (type.equals(json.get("type").getAsString())) {
                found = json;
            }
        }
        return found;
    }

    private static void selectReceiver() {
        MediaRouter router = MediaRouter.getInstance(RuntimeEnvironment.getApplication());
        for (MediaRouter.RouteInfo route : router.getRoutes()) {
            // Routes are matched by name against the receiver device's friendly name; the first
            // match is selected and the search stops.
            if (route.getName().equals(StandInReceiver.get().getDevice().getFriendlyName())) {
                route.select();
                return;
            }
        }
        // Fails with the full route list when discovery has not yet produced the receiver's route.
        throw new AssertionError("no receiver route in " + router.getRoutes());
    }

    /** The signed-in home screen with the live channels, as MainActivity shows it behind the sunset check. */
    private static LiveCarouselFragment home() {
        // Onboarding is switched off so MainActivity goes straight to its content.
        UserRepository.getInstance().setShowOnboarding(false);
        TestStievieApplication.signIn(TestStievieApplication.PREMIUM_PVR);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        TestStievieApplication.beginBehindTheSunsetCheck(activity);
        // The carousel only shows up after the sunset check, so the wait polls the content
        // container until it holds a LiveCarouselFragment.
        runUntil(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof LiveCarouselFragment);
        return (LiveCarouselFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The home screen's tile of the given channel. */
    private static LiveChannelFragment tile(LiveCarouselFragment home, String channel) {
        for (Fragment child : home.getChildFragmentManager().getFragments()) {
            // Child fragments are matched by the id of their current channel; tiles for other
            // channels are skipped.
            if (child instanceof LiveChannelFragment && channel.equals(((LiveChannelFragment) child).getCurrentChannel().getId())) {
                return (LiveChannelFragment) child;
            }
        }
        throw new AssertionError("no tile for " + channel);
    }

    @Test
    public void castingALiveChannelLogsInAndSendsItsLiveRequest() {
        LiveCarouselFragment home = home();
        // The auto-cast content arrives asynchronously; its channel is what the load message is
        // expected to name.
        runUntil(() -> home.getAutoCastContent() != null);
        String channel = home.getAutoCastContent().getChannel();

        // Picking the receiver: it asks for a login, and once ready the home screen casts the
        // channel in front.
        selectReceiver();
        // Waits for the load message, which is sent after the login, so both are there when the
        // asserts run.
        runUntil(() -> received("load video") != null);

        // The login message nests the user's Gigya fields under gigyaUser.
        JsonObject login = received("login").getAsJsonObject("gigyaUser");
        assertEquals("user-1", login.get("uid").getAsString());
        assertEquals("sig", login.get("signature").getAsString());
        assertEquals("1", login.get("timestamp").getAsString());
        JsonObject video = received("load video").getAsJsonObject("video");
        assertEquals("nearlive", video.get("type").getAsString());
        assertEquals(channel, video.get("channel").getAsString());
        assertEquals("current", video.get("broadcast").getAsString());

        // The receiver plays the broadcast on air; the channel's tile shows it is being cast.
        LiveChannelFragment tile = tile(home, channel);
        View castPlay = tile.getView().findViewById(R.id.button_carousel_cast_play);
        // Waits for both the receiver's media info and the tile hiding its cast-play button,
        // because the two update independently.
        runUntil(() -> StandInReceiver.get().getMediaInfo() != null && castPlay.getVisibility() == View.GONE);
        assertEquals(View.GONE, castPlay.getVisibility());
        // The mini controller at the bottom of the home screen says what is being cast.
        TextView mini = home.getView().findViewById(R.id.cast_mini_controller);
        assertEquals(View.VISIBLE, mini.getVisibility());
        // The actual text is passed as the message, so a failed prefix check shows what the mini
        // controller said.
        assertTrue(mini.getText().toString(), mini.getText().toString().startsWith(StandInReceiver.get().getDevice().getFriendlyName()));
        // The content id is built as type/channel/broadcast id; for channel c1 and broadcast b1 it
        // would be nearlive/c1/b1.
        assertEquals("nearlive/" + channel + "/" + tile.getCurrentChannel().epgBroadcast.getId(),
                StandInReceiver.get().getMediaInfo().getContentId());
    }

    @Test
    public void aReceiverErrorShowsItsMessage() {
        LiveCarouselFragment home = home();
        runUntil(() -> home.getAutoCastContent() != null);
        String channel = home.getAutoCastContent().getChannel();
        // Streams are unreachable only for the route selection and the wait; the finally block
        // restores them even if the wait fails, because later tests share the receiver.
        StandInReceiver.setStreamsReachable(false);
        try {
            selectReceiver();
            runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            StandInReceiver.setStreamsReachable(true);
        }

        // The toast carries the app's generic player error body, not a message taken from the
        // receiver.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.player_error_body), ShadowToast.getTextOfLatestToast());
        // The tile goes back to the local player, offering to cast again.
        assertEquals(View.VISIBLE, tile(home, channel).getView().findViewById(R.id.button_carousel_cast_play).getVisibility());
    }

    @Test
    public void expandedControlsOpenWithTheCastMenuItem() {
        ExpandedControlsActivity activity = Robolectric.buildActivity(ExpandedControlsActivity.class).setup().get();
        // Idling lets the options menu be created before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(R.id.media_route_menu_item);
        assertNotNull(item);
        StievieMediaRouteActionProvider provider = (StievieMediaRouteActionProvider) MenuItemCompat.getActionProvider(item);
        // A non-empty selector means the provider was given route categories to discover.
        assertFalse(provider.getRouteSelector().isEmpty());
        assertTrue(provider.onCreateActionView() instanceof StievieMediaRouteButton);
    }

    private static View layOut(View view) {
        // Exact 1080 by 5000 pixel specs lay the list out without a real window, tall enough to
        // bind several rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 5000);
        return view;
    }

    /** The first shown view with the given id under view, or null. */
    private static View shown(View view, int id) {
        // Searches depth first with children in index order; a matching view that is not shown is
        // passed over, but its children are still searched.
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void castingAnEpisodeFromItsDetailSendsItsVodRequest() {
        // home() signs in the premium user; its activity is finished so that only the detail
        // screen is in front.
        home().getActivity().finish();
        // The episode is fetched synchronously by id so the detail intent can carry it.
        VideoItem episode = VodApiManager.getInstance().videosList(RuntimeEnvironment.getApplication(),
                new VideosListParams.Builder().setEpisodeIds("e-s-quiz-1-2").build()).toBlocking().first().getVideos().get(0);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                DetailActivity.createIntent(RuntimeEnvironment.getApplication(), episode)).setup().get();
        selectReceiver();
        // Only the login is awaited here, because nothing is loaded until play is tapped.
        runUntil(() -> received("login") != null);

        RecyclerView episodes = detail.findViewById(R.id.recyclerview_episodes);
        // layOut runs inside the wait because rows exist only after the adapter has data and a
        // layout pass has run.
        runUntil(() -> shown(layOut(episodes), R.id.playbutton) != null);
        // Laid out again so the view found below belongs to the current layout pass.
        layOut(episodes);
        View play = shown(episodes, R.id.playbutton);
        // The tapped broadcast is looked up from the adapter at the clicked row's position, so the
        // asserts compare against what was really shown.
        EpgBroadcast tapped = (EpgBroadcast) ((EpisodeAdapter<?>) episodes.getAdapter())
                .getItem(episodes.getChildAdapterPosition(episodes.findContainingItemView(play)));
        // The user watched ten minutes of it before.
        WatchHistoryUseCase.updateWatchHistory(RuntimeEnvironment.getApplication(), (UpdateWatchHistoryParams) new UpdateWatchHistoryParams.Builder()
                .setAssetId(tapped.getVodId()).setMarker(600).setDeviceId("device-1").setUid("user-1").setSubProfileId("sp1").build())
                .toBlocking().single();
        // The click goes through the row's own listener while a cast session is active.
        play.performClick();
        runUntil(() -> received("load video") != null);

        // The aired episode is cast as the video the archive holds for it, from where it was left.
        JsonObject video = received("load video").getAsJsonObject("video");
        assertEquals("vod", video.get("type").getAsString());
        assertEquals(tapped.getVodId(), video.get("id").getAsString());
        // The start position matches the 600 marker written to the watch history just before the
        // tap.
        assertEquals(600, video.get("startPosition").getAsInt());
        runUntil(() -> StandInReceiver.get().getMediaInfo() != null);
        // For vod the content id is vod/ followed by the asset id.
        assertEquals("vod/" + tapped.getVodId(), StandInReceiver.get().getMediaInfo().getContentId());
    }
}
