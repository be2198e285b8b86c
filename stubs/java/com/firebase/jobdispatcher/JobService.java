// Stand-in for Firebase JobDispatcher's JobService (not served by any registry): a service that
// runs the jobs GooglePlayDriver hands it through ACTION_EXECUTE.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    /** Returns true while work for the job goes on; it ends with jobFinished. */
    public abstract boolean onStartJob(JobParameters job);

    /** Called when the job's constraint no longer holds; returns true to run it again later. */
    public abstract boolean onStopJob(JobParameters job);

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        GooglePlayDriver.finished(this, job.getTag(), needsReschedule);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && GooglePlayDriver.ACTION_EXECUTE.equals(intent.getAction())) {
            Job job = GooglePlayDriver.started(this, intent.getStringExtra(GooglePlayDriver.EXTRA_TAG));
            if (job != null && !onStartJob(job)) {
                jobFinished(job, false);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
