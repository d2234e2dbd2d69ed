/* Stand-in for Firebase JobDispatcher's Trigger (the library is not available here): the window,
   in seconds from now, in which a job is to run. The stand-in driver runs jobs at once. */
package com.firebase.jobdispatcher;

public final class Trigger {

    private Trigger() {
    }

    public static Trigger executionWindow(int windowStart, int windowEnd) {
        return new Trigger();
    }
}
