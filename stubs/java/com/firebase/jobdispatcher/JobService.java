/* Stand-in for Firebase JobDispatcher's JobService (the library is not available here): a
   service that runs each job it is started with through onStartJob, and stops once the job is
   done (onStartJob returned false, or jobFinished was called). */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        JobParameters job = new JobParameters(intent.getBundleExtra(GooglePlayDriver.EXTRA_EXTRAS), startId);
        if (!onStartJob(job)) stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** The job is done; the service stops unless a later job has started since. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        // needsReschedule is ignored; the library reschedules the job when it is true.
        stopSelf(job.startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
