package mobi.zennotix.android.medialaan.stievie.pvr;

import android.app.Application;
import android.media.MediaCrypto;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import be.stievie.R;

import com.branovex.android.SdkConstants;
import com.branovex.sdk.downloader.DownloadService;

import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.epg.EpgApiManager;
import mobi.zennotix.android.medialaan.stievie.api.epg.builders.BroadcastsListParams;
import mobi.zennotix.android.medialaan.stievie.date.IsoDateParser;
import mobi.zennotix.android.medialaan.stievie.pvr.download.branovex.BranovexDownloadProvider;

import rx.schedulers.Schedulers;

import static org.robolectric.Shadows.shadowOf;
import static mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication.runUntil;

/** Shared setup of the recordings tests: a host activity, a broadcast of the backend stand-in, the screen's texts. */
public final class PvrTestSupport {

    /** A device with a Widevine module, as the recordings' downloads and offline playback need (Robolectric has none). */
    @Implements(MediaCrypto.class)
    public static final class WidevineDevice {
        @Implementation
        protected static boolean isCryptoSchemeSupported(UUID uuid) {
            return SdkConstants.drmSystemUuid.equals(uuid);
        }
    }

    private PvrTestSupport() {
    }

    /** A data partition of 8 GB with 4 GB free, as the disk usage reads it. */
    public static void roomyDisk() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2 * 1024 * 1024, 1024 * 1024, 1024 * 1024);
    }

    /**
     * Does what the system does for the app's bindService call to the SDK's DownloadService:
     * creates the service and hands its binder to the app's connection.
     */
    public static DownloadService connectDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadService service = Robolectric.setupService(DownloadService.class);
        Intent intent = new Intent(app, DownloadService.class);
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            if (connection.getClass().getName().startsWith(BranovexDownloadProvider.class.getName())) {
                connection.onServiceConnected(intent.getComponent(), service.onBind(intent));
            }
        }
        return service;
    }

    /** A plain activity in the app's theme, to host the recordings fragments directly. */
    public static FragmentActivity host() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.StievieTheme);
        return controller.setup().get();
    }

    public static <F extends Fragment> F show(FragmentActivity activity, F fragment) {
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        runUntil(() -> fragment.getView() != null);
        return fragment;
    }

    /** The first broadcast on a channel that starts after the given time, as the guide gets it. */
    public static EpgBroadcast broadcast(String channel, long after) {
        AtomicReference<EpgBroadcast> found = new AtomicReference<>();
        EpgApiManager.getInstance().broadcastList(new BroadcastsListParams.Builder().setChannels(channel)
                .setFrom(IsoDateParser.formatIso(after)).setUntil(IsoDateParser.formatIso(after + 60 * 60 * 1000L)))
                .subscribeOn(Schedulers.io()).subscribe(list -> found.set(list.get(list.size() - 1)));
        runUntil(() -> found.get() != null);
        return found.get();
    }

    public static List<String> texts(View view) {
        List<String> into = new ArrayList<>();
        texts(view, into);
        return into;
    }

    private static void texts(View view, List<String> into) {
        if (view instanceof TextView && view.isShown()) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
