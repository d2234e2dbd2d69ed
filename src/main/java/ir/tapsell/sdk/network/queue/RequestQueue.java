/*
 * Keeps a saved list of pending requests and sends them one at a time until the list is empty.
 * enqueue adds to the shared static list and rewrites the file, then startWorker runs one
 * background thread. That thread hands each send attempt to a one-thread executor and waits for it
 * to finish. Each attempt takes the last element. It is removed on success or on status 500 or -1;
 * otherwise it is moved to the front and the worker pauses for a minute. The list is restored from
 * an app-private file when the singleton is built, and every change is written back; an empty list
 * deletes the file.
 */
package ir.tapsell.sdk.network.queue;

import android.content.Context;

import ir.tapsell.sdk.log.DebugLogger;
import ir.tapsell.sdk.logging.ErrorReporter;
import ir.tapsell.sdk.storage.FileStorage;
import ir.tapsell.sdk.network.remote.RemoteFunction;
import ir.tapsell.sdk.network.remote.RemoteRequester;
import ir.tapsell.sdk.network.remote.RequestResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class RequestQueue {
    /**
     * Shared by every caller and by the worker thread. Multi-step changes (read the last element,
     * remove it, re-add it) run under queueLock, while the synchronized wrapper covers single
     * calls such as size().
     */
    private static List<QueuedRequest> queue;
    /**
     * Single permit that serializes first-time construction in getInstance.
     */
    private static final Semaphore initSemaphore = new Semaphore(1);
    private static final Object queueLock = new Object();
    private static RequestQueue instance = null;
    /**
     * Location of the saved queue, resolved on the first save or load and then reused.
     */
    private static File queueFile = null;
    /**
     * One-thread executor that runs each send attempt; the worker thread blocks on its result, so
     * attempts never overlap.
     */
    private ExecutorService executor;
    /**
     * True while a worker thread is looping; volatile because the worker thread clears it outside
     * the instance lock.
     */
    private volatile boolean workerRunning;

    /**
     * Loads the saved queue before starting the worker, so requests left from an earlier run are
     * sent without a new enqueue.
     */
    private RequestQueue(final Context context) {
        workerRunning = false;
        executor = Executors.newSingleThreadExecutor();
        loadQueue(context);
        startWorker(context);
    }

    /**
     * @param context used to load the queue from file when the instance is created
     * @return instance of RequestQueue. It creates instance first time that something calls this method.
     */
    public static RequestQueue getInstance(Context context) {
        if (instance == null) {
            try {
                initSemaphore.acquire();
            } catch (InterruptedException e) {
                ErrorReporter.report(e);
            }
            // Checked again once the permit is held, so two callers that both passed the first
            // check still create only one instance.
            if (instance == null) {
                instance = new RequestQueue(context);
            }
            initSemaphore.release();
        }
        return instance;
    }

    /**
     * Resolves QueuedRequests.sr inside the app-private Requests directory and creates the
     * directory if it is missing.
     */
    private static File getQueueFile(Context context) {
        File dir = context.getDir("Requests", Context.MODE_PRIVATE);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "QueuedRequests.sr");
    }

    /**
     * Mirrors the whole in-memory list to disk. An empty list deletes the file rather than writing
     * an empty array, and a null list is first replaced by an empty one, which also deletes the
     * file. The write runs under queueLock, so the list can't change while it is being written.
     */
    private synchronized void saveQueue(Context context) throws Throwable {
        if (queueFile == null) {
            queueFile = getQueueFile(context);
        }
        synchronized (queueLock) {
            if (queue == null) {
                queue = Collections.synchronizedList(new ArrayList<QueuedRequest>());
            }
            if (queue.size() == 0) {
                queueFile.delete();
            } else {
                FileStorage.write(context, queueFile, queue);
            }
        }
    }

    /**
     * Synchronized so two callers cannot both see workerRunning as false and start two threads; a
     * list that was never loaded is loaded here first.
     */
    private synchronized void startWorker(final Context context) {
        if (queue == null) {
            loadQueue(context);
        }
        if (!workerRunning) {
            workerRunning = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each pass is one send attempt, followed by a one-minute pause when the
                    // attempt returns false.
                    while (queue.size() > 0) {
                        try {
                            // The attempt runs on the executor and get() blocks this thread until
                            // it returns, so at most one request is in flight.
                            boolean proceedAtOnce = executor.submit(new Callable<Boolean>() {

                                /**
                                 * @return false to wait before the next attempt.
                                 */
                                public Boolean process() {
                                    try {
                                        // An empty list returns true straight away, letting the
                                        // outer loop end without a pause.
                                        if (queue != null && queue.size() > 0) {
                                            QueuedRequest item = null;
                                            synchronized (queueLock) {
                                                if (queue != null && queue.size() > 0) {
                                                    // Takes the newest element, so requests go out
                                                    // last-in first. The size check is repeated under
                                                    // the lock to cover a removal made since the outer
                                                    // check.
                                                    item = queue.get(queue.size() - 1);
                                                }
                                            }
                                            // A null item means the list emptied between the two
                                            // checks; the attempt then returns false.
                                            if (item != null) {
                                                RequestResponse response = RemoteRequester.executeRequest(context, item);
                                                // On a 401 the token is refreshed and the same
                                                // request is sent once more, and only that second
                                                // response decides the outcome below.
                                                if (response != null && response.getStatusCode() != null && response.getStatusCode() == 401) {
                                                    RemoteFunction remoteFunction = RemoteFunction.getInstance();
                                                    remoteFunction.refreshToken(context);
                                                    response = RemoteRequester.executeRequest(context, item);
                                                }
                                                // Success, status 500 and status -1 all end the
                                                // request: it is removed, not retried, and the loop
                                                // goes on without waiting.
                                                if (response != null && (response.isSuccessful() || (response.getStatusCode() != null && (response.getStatusCode() == 500 || response.getStatusCode() == -1)))) {
                                                    synchronized (queueLock) {
                                                        queue.remove(item);
                                                    }
                                                    try {
                                                        saveQueue(context);
                                                    } catch (Throwable throwable) {
                                                        ErrorReporter.report(throwable);
                                                    }
                                                    return true;
                                                } else {
                                                    // drop requests with a malformed URL, retry the rest in a later round
                                                    if (response != null && response.getError() != null
                                                            && response.getError() instanceof java.net.MalformedURLException) {
                                                        synchronized (queueLock) {
                                                            queue.remove(item);
                                                        }
                                                    } else {
                                                        // Any other failure moves the item from the end to
                                                        // the front, so the next round tries a different
                                                        // request. Example: [A, B, C] with C failing becomes
                                                        // [C, A, B], and after the pause B is sent.
                                                        synchronized (queueLock) {
                                                            queue.remove(item);
                                                            queue.add(0, item);
                                                        }
                                                    }
                                                    // Both failure branches save the changed list and
                                                    // fall through to return false, so dropping a
                                                    // malformed-URL request also causes the one-minute
                                                    // pause.
                                                    try {
                                                        saveQueue(context);
                                                    } catch (Throwable throwable) {
                                                        ErrorReporter.report(throwable);
                                                    }
                                                }
                                            }
                                        } else {
                                            return true;
                                        }
                                    } catch (Throwable t) {
                                        // An exception from the send is reported and counts as a
                                        // failure; the item stays where it was.
                                        ErrorReporter.report(t);
                                    }
                                    return false;
                                }

                                @Override
                                public Boolean call() {
                                    return process();
                                }
                            }).get();
                            if (!proceedAtOnce) {
                                try {
                                    // Pauses 60000 ms, one minute, before the next attempt.
                                    Thread.sleep(60000);
                                } catch (Throwable e) {
                                    ErrorReporter.report(e);
                                }
                            }
                        } catch (Throwable t) {
                            ErrorReporter.report(t);
                        }
                    }
                    // A later enqueue starts a fresh thread once this one has finished; one that
                    // came while it was finishing is picked up here.
                    workerRunning = false;
                    if (queue.size() > 0) startWorker(context);
                }
            }).start();
        }
    }


    /**
     * Appends the request at the end, which is where the worker takes from, so the newest request
     * is sent next. The list is then saved. If loading fails, the code falls back to an empty
     * list. The worker is started even when the request was null, so a restored non-empty list
     * still gets sent.
     */
    public void enqueue(final Context context, final QueuedRequest request) {
        if (request != null && context != null) {
            try {
                synchronized (queueLock) {
                    if (queue == null) {
                        try {
                            loadQueue(context);
                        } catch (Throwable t) {
                            queue = Collections.synchronizedList(new ArrayList<QueuedRequest>());
                            ErrorReporter.report(t);
                        }
                    }
                }
                synchronized (queueLock) {
                    queue.add(request);
                }
                try {
                    saveQueue(context);
                } catch (Throwable t) {
                    ErrorReporter.report(t);
                }
            } catch (Throwable t) {
                ErrorReporter.report(t);
            }
        }
        startWorker(context);
    }

    /**
     * Replaces the shared list with a new one holding the file's contents. A missing or unreadable
     * file is only logged and leaves an empty list. Calling this again discards in-memory entries
     * that were never saved.
     */
    public synchronized void loadQueue(Context context) {
        if (queueFile == null) {
            queueFile = getQueueFile(context);
        }
        if (queueFile.getParentFile() != null && !queueFile.getParentFile().exists()) {
            queueFile.getParentFile().mkdirs();
        }
        QueuedRequest[] savedRequests = null;
        try {
            savedRequests = FileStorage.read(context,
                    queueFile,
                    QueuedRequest[].class);
        } catch (Throwable throwable) {
            DebugLogger.log(throwable.getMessage());
        }
        queue = Collections.synchronizedList(new ArrayList<QueuedRequest>());
        if (savedRequests != null) {
            Collections.addAll(queue, savedRequests);
        }
    }
}
