/* Stand-in for Firebase JobDispatcher's RetryStrategy (the library is not available here): how a
   failed job is to be retried. The stand-in driver does not retry. */
package com.firebase.jobdispatcher;

public final class RetryStrategy {

    public static final RetryStrategy DEFAULT_LINEAR = new RetryStrategy();

    private RetryStrategy() {
    }
}
