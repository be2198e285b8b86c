// Stand-in for Firebase JobDispatcher's GooglePlayDriver (not served by any registry): keeps the
// jobs of this process and starts a job's service with ACTION_EXECUTE once its window has opened
// and its network constraint holds; network changes start waiting jobs and stop running ones whose
// constraint no longer holds.
package com.firebase.jobdispatcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GooglePlayDriver {

    static final int SCHEDULE_RESULT_SUCCESS = 0;
    static final int SCHEDULE_RESULT_BAD_SERVICE = 4;
    static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";
    static final String EXTRA_TAG = "tag";

    /** Constraint values as callers pass them: 1 needs an unmetered network, 2 any network. */
    static final int ON_UNMETERED_NETWORK = 1;
    static final int ON_ANY_NETWORK = 2;

    /**
     * Jobs live only in this static map, so they are lost with the process and the job's lifetime
     * is ignored. In the library, Google Play services keeps the jobs, and one with a forever
     * lifetime survives a reboot.
     */
    private static final Map<String, Entry> jobs = new HashMap<>();
    private static BroadcastReceiver connectivityReceiver;

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * A job with the tag of one already scheduled replaces it only when it asks to; otherwise the
     * first one stays.
     */
    int schedule(Job job) {
        // Only an empty service or tag is refused here; the library's validator also rejects other
        // bad jobs, such as an invalid trigger or retry strategy.
        if (TextUtils.isEmpty(job.service) || TextUtils.isEmpty(job.tag)) {
            return SCHEDULE_RESULT_BAD_SERVICE;
        }
        synchronized (jobs) {
            Entry current = jobs.get(job.tag);
            if (current != null) {
                if (!job.replaceCurrent) {
                    return SCHEDULE_RESULT_SUCCESS;
                }
                current.cancel();
            }
            Entry entry = new Entry(context, job);
            jobs.put(job.tag, entry);
            // Only the trigger's window start is used and its window end is ignored, so the job
            // runs as soon as the start passes and its constraints hold.
            entry.openWindowIn(job.trigger.windowStart);
        }
        return SCHEDULE_RESULT_SUCCESS;
    }

    int cancel(String tag) {
        synchronized (jobs) {
            Entry entry = jobs.remove(tag);
            if (entry != null) {
                entry.cancel();
            }
        }
        return SCHEDULE_RESULT_SUCCESS;
    }

    /** Called by a JobService that got ACTION_EXECUTE; null when the job was cancelled meanwhile. */
    static Job started(JobService service, String tag) {
        synchronized (jobs) {
            Entry entry = tag != null ? jobs.get(tag) : null;
            if (entry == null) {
                return null;
            }
            entry.service = service;
            return entry.job;
        }
    }

    /**
     * A rescheduled job waits for its retry strategy's backoff and runs again; any other finished
     * job is forgotten. The service stops once none of its jobs runs.
     */
    static void finished(JobService service, String tag, boolean reschedule) {
        synchronized (jobs) {
            Entry entry = tag != null ? jobs.get(tag) : null;
            if (entry != null && entry.service == service) {
                entry.running = false;
                entry.service = null;
                if (reschedule) {
                    entry.failedRuns++;
                    entry.openWindowIn(entry.job.retryStrategy.backoffSeconds(entry.failedRuns));
                } else {
                    jobs.remove(tag);
                }
            }
            for (Entry other : jobs.values()) {
                if (other.service == service) {
                    return;
                }
            }
        }
        service.stopSelf();
    }

    static boolean constraintsHold(Context context, Job job) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        boolean connected = info != null && info.isConnected();
        // Only the two network constraints are checked; charging and idle constraints are ignored,
        // so a job asking for them still runs, unlike in the library.
        for (int constraint : job.constraints) {
            if (constraint == ON_ANY_NETWORK && !connected) {
                return false;
            }
            if (constraint == ON_UNMETERED_NETWORK && (!connected || manager.isActiveNetworkMetered())) {
                return false;
            }
        }
        return true;
    }

    private static void onConnectivityChanged(Context context) {
        List<Entry> toStop = new ArrayList<>();
        synchronized (jobs) {
            for (Entry entry : new ArrayList<>(jobs.values())) {
                if (entry.running && entry.service != null && !constraintsHold(context, entry.job)) {
                    toStop.add(entry);
                } else {
                    entry.tryRun();
                }
            }
        }
        for (Entry entry : toStop) {
            JobService service = entry.service;
            boolean reschedule = service.onStopJob(entry.job);
            synchronized (jobs) {
                if (jobs.get(entry.job.tag) == entry && entry.service == service) {
                    entry.running = false;
                    entry.service = null;
                    if (reschedule) {
                        entry.windowOpen = true;
                    } else {
                        jobs.remove(entry.job.tag);
                    }
                }
            }
        }
    }

    private static void watchConnectivity(Context context) {
        if (connectivityReceiver == null) {
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context receiverContext, Intent intent) {
                    onConnectivityChanged(receiverContext.getApplicationContext());
                }
            };
            context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private static final class Entry implements Runnable {
        final Context context;
        final Job job;
        final Handler handler = new Handler(Looper.getMainLooper());
        boolean windowOpen;
        boolean running;
        boolean cancelled;
        int failedRuns;
        JobService service;

        Entry(Context context, Job job) {
            this.context = context;
            this.job = job;
        }

        void openWindowIn(int seconds) {
            windowOpen = false;
            handler.removeCallbacks(this);
            handler.postDelayed(this, seconds * 1000L);
        }

        @Override
        public void run() {
            synchronized (jobs) {
                windowOpen = true;
                tryRun();
            }
        }

        void tryRun() {
            if (cancelled || running || !windowOpen) {
                return;
            }
            if (!constraintsHold(context, job)) {
                watchConnectivity(context);
                return;
            }
            running = true;
            Intent intent = new Intent(ACTION_EXECUTE).setClassName(context, job.service).putExtra(EXTRA_TAG, job.tag);
            context.startService(intent);
        }

        void cancel() {
            cancelled = true;
            handler.removeCallbacks(this);
        }
    }
}
