package mobi.zennotix.android.medialaan.stievie.pvr.download.firebase;

import android.content.Context;
import android.os.Bundle;

import com.firebase.jobdispatcher.e;
import com.firebase.jobdispatcher.g;
import com.firebase.jobdispatcher.l;
import com.firebase.jobdispatcher.s;
import com.firebase.jobdispatcher.v;
import com.firebase.jobdispatcher.w;

import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.pvr.download.api.DownloadScheduler;
import mobi.zennotix.android.medialaan.stievie.ui.EmulatorDetector;
import mobi.zennotix.android.medialaan.stievie.date.TimeUtils;

public final class FirebaseDownloadScheduler implements DownloadScheduler {

    private final e jobDispatcher;

    public FirebaseDownloadScheduler(Context context) {
        jobDispatcher = new e(new g(context));
    }

    @Override
    public final boolean scheduleDownload(String downloadId, String title, String channel, long broadcastStart) {
        final long now = TimeUtils.serverTimeMillis();
        // The window closes two days (172,800,000 ms) after the broadcast start.
        final long end = broadcastStart + 2L * 24L * 60L * 60L * 1000L;

        final s window;
        // A broadcast that has already started uses the fixed window w.a. Future broadcasts get a
        // window measured in seconds from now.
        if (broadcastStart <= now) {
            window = w.a;
        } else {
            // E.g. a broadcast 90 minutes ahead gives windowStart 5400 and windowEnd 178200.
            final int windowStart = (int) ((broadcastStart - now) / 1000L);
            final int windowEnd = (int) ((end - now) / 1000L);
            window = w.a(windowStart, windowEnd);
        }

        final Bundle bundle = new Bundle();
        // DownloadJobService reads these keys back. A job without a non-empty download_id does
        // nothing there.
        bundle.putString("download_id", downloadId);
        bundle.putString("title", title);
        bundle.putString("channel", channel);

        final l.a_2 builder = new l.a_2(jobDispatcher.b);
        builder.a = DownloadJobService.class.getName();
        builder.b = bundle;
        // Uses the same download ID that cancelJob later passes to the dispatcher.
        builder.c = downloadId;
        builder.d = window;
        builder.e = 2;
        builder.h = true;
        builder.g = v.b;
        final int[] constraints = new int[1];
        final boolean shouldDownloadOverWifi = UserRepository.getInstance().shouldDownloadOverWifi();
        // Only require an unmetered network when downloading over wifi is requested and this is no emulator
        constraints[0] = !EmulatorDetector.isEmulator() && shouldDownloadOverWifi ? 1 : 2;
        builder.f = constraints;
        final l recordingJob = builder.j();

        try {
            jobDispatcher.a.a(recordingJob);
            return true;
        } catch (e.a_2 exception) {
            Logger.errorWithThrowable("FirebaseDownloadScheduler", exception.getMessage(), exception);
            return false;
        }
    }

    @Override
    public final boolean cancelJob(String downloadId) {
        // Always returns true; the outcome of the cancel is not checked.
        jobDispatcher.a.a(downloadId);
        return true;
    }
}
