package mobi.zennotix.android.medialaan.stievie.velnodex;

import android.app.Application;

import com.branovex.android.player.PlayerController;
import com.velnodex.android.hls.analytic.AnalyticEventListener;
import com.velnodex.android.hls.analytic.Session;
import com.velnodex.android.hls.analytic.SessionNonLinearStartOver;
import com.velnodex.android.hls.analytic.advert.AdBreak;
import com.velnodex.android.hls.analytic.advert.Advert;
import com.velnodex.android.xml.VastPayload;
import com.velnodex.android.xml.VmapPayload;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import mobi.zennotix.android.medialaan.stievie.velnodex.a.BranovexPlayerAdapter;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * HLS with server-side ads: the start-over session reads the stream's ad breaks (VMAP with their
 * VAST), and as the player adapter reports the playhead, the session reports the break's start and
 * end to its listeners (as VelnodexPlaybackFragment registers itself).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VelnodexSessionTest {

    private MockWebServer server;
    private String node;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/csm/session")) {
                    return new MockResponse().setHeader("X-VELNODEX-CSM-SESSION-ID", "session-1")
                            .setHeader("X-VELNODEX-CSM-NODE", node);
                }
                if (path.startsWith("/vod/") || path.startsWith("/csm/vmapanalytics")) {
                    return new MockResponse().setBody(vmap());
                }
                return new MockResponse();
            }
        });
        server.start();
        node = server.getHostName() + ":" + server.getPort();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String vmap() {
        return "<vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\" xmlns:velnodex=\"urn:velnodex\" version=\"1.0\">"
                + "<vmap:Extensions><velnodex:Stream id=\"session-1\" urlDomain=\"" + node + "\" urlSuffix=\"/vod/master.m3u8?yo=1\""
                + " duration=\"00:10:00.000\"/></vmap:Extensions>"
                + "<vmap:AdBreak breakType=\"linear\" breakId=\"break-1\" timeOffset=\"00:00:10.000\">"
                + "<vmap:AdSource><vmap:VASTAdData><VAST version=\"3.0\"><Ad id=\"ad1_YO_1\" sequence=\"1\"><InLine>"
                + "<AdSystem>stand-in</AdSystem><AdTitle>Ad</AdTitle><Impression>http://" + node + "/impression</Impression>"
                + "<Creatives><Creative id=\"creative-1\"><Linear><Duration>00:00:05.000</Duration>"
                + "<VideoClicks><ClickThrough>http://" + node + "/click</ClickThrough></VideoClicks>"
                + "<MediaFiles><MediaFile type=\"video/mp4\">http://" + node + "/ad1.mp4</MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST></vmap:VASTAdData></vmap:AdSource>"
                + "<vmap:Extensions><velnodex:AdBreak duration=\"00:00:05.000\"/></vmap:Extensions>"
                + "</vmap:AdBreak></vmap:VMAP>";
    }

    @Test
    public void sessionReportsTheAdBreakStartAndEndAsThePlayheadCrossesIt() throws Exception {
        String url = server.url("/vod/stream.m3u8?yo=1").toString();
        Session.SessionProperties properties = new Session.SessionProperties(url).connectTimeout(10000).readTimeout(10000)
                .csmUrlPatterns("/vod/");
        BlockingQueue<Session> created = new ArrayBlockingQueue<>(1);
        SessionNonLinearStartOver.create(event -> created.add(event.getPayload()), properties);
        SessionNonLinearStartOver session = (SessionNonLinearStartOver) created.poll(20, TimeUnit.SECONDS);
        assertEquals(Session.State.INITIALISED, session.getState());
        assertTrue(session.getPlayerUrl().contains("/vod/master.m3u8;jsessionid=session-1"));

        // Wired as VelnodexPlaybackFragment wires it: the adapter's player states feed the session.
        BranovexPlayerAdapter adapter = new BranovexPlayerAdapter();
        session.setPlayerStateSource(adapter.playerStateEvents);
        Recorder listener = new Recorder();
        session.addAnalyticListener(listener);
        PlayerController player = new PlayerController(RuntimeEnvironment.getApplication());
        adapter.player = player;
        try {
            player.seekTo(8_000);
            adapter.onStateChanged(PlayerController.State.Playing);
            Thread.sleep(500);
            assertTrue(listener.events.isEmpty());

            player.seekTo(10_500);
            waitFor(listener, 2);
            assertEquals("breakStart@10000", listener.events.get(0));
            assertEquals("advertStart", listener.events.get(1));

            player.seekTo(15_500);
            waitFor(listener, 4);
            assertEquals("advertEnd", listener.events.get(2));
            assertEquals("breakEnd@10000", listener.events.get(3));
        } finally {
            adapter.onStateChanged(PlayerController.State.Pausing);
            session.shutdown();
        }
    }

    private static void waitFor(Recorder listener, int count) throws InterruptedException {
        for (int i = 0; i < 100 && listener.events.size() < count; i++) {
            Thread.sleep(50);
        }
    }

    private static final class Recorder implements AnalyticEventListener {
        final List<String> events = new CopyOnWriteArrayList<>();

        @Override public void onAdvertBreakEnd(AdBreak adBreak) { events.add("breakEnd@" + adBreak.getStartMillis()); }
        @Override public void onAdvertBreakStart(AdBreak adBreak) { events.add("breakStart@" + adBreak.getStartMillis()); }
        @Override public void onAdvertEnd(Advert advert) { events.add("advertEnd"); }
        @Override public void onAdvertStart(Advert advert) { events.add("advertStart"); }
        @Override public void onTimelineUpdateReceived(VmapPayload vmapPayload) { }
        @Override public void onTrackingUrlCalled(Advert advert, String s, String s1) { }
        @Override public void onVastReceived(VastPayload vastPayload) { }
    }
}
