// Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher (not served by any registry): hands
// jobs to the driver, which runs them in this process.
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Schedules the job, or throws when the driver refuses it (a job without a service or tag).
     */
    public void mustSchedule(Job job) {
        if (driver.schedule(job) != GooglePlayDriver.SCHEDULE_RESULT_SUCCESS) {
            throw new ScheduleFailedException("Failed to schedule job " + job.getTag());
        }
    }

    public int cancel(String tag) {
        return driver.cancel(tag);
    }

    public static final class ScheduleFailedException extends RuntimeException {
        public ScheduleFailedException(String message) {
            super(message);
        }
    }
}
