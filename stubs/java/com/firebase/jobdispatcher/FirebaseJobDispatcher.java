/* Stand-in for Firebase JobDispatcher (the library is not available here): builds jobs and hands
   them to its driver, which starts them. */
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {

    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** Starts the job, throwing when the driver cannot. */
    public void mustSchedule(Job job) {
        // Throws IllegalStateException, unlike the library's ScheduleFailedException.
        if (!driver.schedule(job)) throw new IllegalStateException("Could not schedule job " + job.tag);
    }
}
