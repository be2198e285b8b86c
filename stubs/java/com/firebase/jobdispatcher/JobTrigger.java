// Stand-in for Firebase JobDispatcher's JobTrigger (not served by any registry): the window, in
// seconds from scheduling, in which a job may run.
package com.firebase.jobdispatcher;

public final class JobTrigger {

    final int windowStart;
    final int windowEnd;

    JobTrigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }
}
