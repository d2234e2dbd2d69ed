/* Stand-in for Firebase JobDispatcher's Driver (the library is not available here): what runs
   the jobs the dispatcher is given. */
package com.firebase.jobdispatcher;

public interface Driver {

    /** Starts the job; false when it could not be started. */
    boolean schedule(Job job);
}
