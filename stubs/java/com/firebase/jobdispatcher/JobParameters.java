/* Stand-in for Firebase JobDispatcher's JobParameters (the library is not available here): the
   extras of a started job. */
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class JobParameters {

    private final Bundle extras;
    final int startId;

    JobParameters(Bundle extras, int startId) {
        this.extras = extras;
        this.startId = startId;
    }

    public Bundle getExtras() {
        return extras;
    }
}
