/* Stand-in for Firebase JobDispatcher's GooglePlayDriver (the library is not available here):
   runs a job by starting its JobService with the job's extras. */
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

public class GooglePlayDriver implements Driver {

    static final String EXTRA_EXTRAS = "com.firebase.jobdispatcher.EXTRAS";

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    @Override
    public boolean schedule(Job job) {
        Intent intent = new Intent(context, job.service)
                .putExtra(EXTRA_EXTRAS, job.extras);
        return context.startService(intent) != null;
    }
}
