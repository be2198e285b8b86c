/*
 * Schedules one download job per download ID with the Firebase job dispatcher, so that
 * DownloadJobService runs when the broadcast starts. The job gets a time window, the extras that
 * DownloadJobService reads, and a network constraint chosen from the user's wifi setting. Because
 * the tag is the download ID and replaceCurrent is set, scheduling the same ID again replaces the
 * pending job, and cancelJob removes it by that same tag.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.download.firebase;

import android.content.Context;
import android.os.Bundle;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobTrigger;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.pvr.download.api.DownloadScheduler;
import mobi.zennotix.android.medialaan.stievie.ui.EmulatorDetector;
import mobi.zennotix.android.medialaan.stievie.date.TimeUtils;

public final class FirebaseDownloadScheduler implements DownloadScheduler {

    private final FirebaseJobDispatcher jobDispatcher;

    public FirebaseDownloadScheduler(Context context) {
        jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
    }

    @Override
    public final boolean scheduleDownload(String downloadId, String title, String channel, long broadcastStart) {
        final long now = TimeUtils.serverTimeMillis();
        // The window closes two days (172800000 ms) after the broadcast start.
        final long end = broadcastStart + 2L * 24L * 60L * 60L * 1000L;

        final JobTrigger window;
        // A broadcast that has already started uses the fixed window Trigger.NOW. Future broadcasts get a
        // window measured in seconds from now.
        if (broadcastStart <= now) {
            window = Trigger.NOW;
        } else {
            // Both bounds are whole seconds from now: a start 90 s ahead gives a window from 90 to
            // 172890.
            final int windowStart = (int) ((broadcastStart - now) / 1000L);
            final int windowEnd = (int) ((end - now) / 1000L);
            window = Trigger.executionWindow(windowStart, windowEnd);
        }

        final Bundle bundle = new Bundle();
        // These keys are the ones DownloadJobService reads back with getJobExtra.
        bundle.putString("download_id", downloadId);
        bundle.putString("title", title);
        bundle.putString("channel", channel);

        final Job.Builder builder = jobDispatcher.newJobBuilder();
        builder.setService(DownloadJobService.class);
        builder.setExtras(bundle);
        // The download ID acts as the tag, which is what lets cancelJob cancel this job later.
        builder.setTag(downloadId);
        builder.setTrigger(window);
        builder.setLifetime(2);
        builder.setReplaceCurrent(true);
        builder.setRetryStrategy(RetryStrategy.DEFAULT_LINEAR);
        final int[] constraints = new int[1];
        final boolean shouldDownloadOverWifi = UserRepository.getInstance().shouldDownloadOverWifi();
        // Only require an unmetered network when downloading over wifi is requested and this is no emulator
        constraints[0] = !EmulatorDetector.isEmulator() && shouldDownloadOverWifi ? 1 : 2;
        builder.setConstraints(constraints);
        final Job recordingJob = builder.build();

        try {
            // mustSchedule throws on failure, and that failure is logged and reported as false.
            jobDispatcher.mustSchedule(recordingJob);
            return true;
        } catch (FirebaseJobDispatcher.ScheduleFailedException exception) {
            Logger.errorWithThrowable("FirebaseDownloadScheduler", exception.getMessage(), exception);
            return false;
        }
    }

    @Override
    public final boolean cancelJob(String downloadId) {
        // The result is true whether or not a job with this tag existed.
        jobDispatcher.cancel(downloadId);
        return true;
    }
}
