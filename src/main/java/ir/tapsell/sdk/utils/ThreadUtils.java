package ir.tapsell.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's background work off the calling thread.
 */
public class ThreadUtils {

    /**
     * A cached pool gives each task an idle or new thread, so tasks never wait in a queue.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
