package ir.tapsell.sdk.network.queue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import info.mobile100.simmap.Phone;
import ir.tapsell.sdk.SdkStorage;
import ir.tapsell.sdk.storage.FileStorage;
import simmap.stubs.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {
    /**
     * The port ApiServer's ad-side counterpart, AdServer, answers on.
     */
    private static final String URL = "http://127.0.0.1:8767/";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Phone.start();
    }

    @After
    public void tearDown() {
        Phone.stop();
    }

    @Test
    public void queuedRequestsFollowTheRetryRules() throws Exception {
        RequestQueue queue = RequestQueue.getInstance(context);
        // The file the queue persists to. When it does not exist, the queue is empty.
        File file = new File(context.getDir("Requests", Context.MODE_PRIVATE), "QueuedRequests.sr");

        // 401: the token is refreshed and the same request sent again, with the new token.
        AdServer.respondNext(401);
        queue.enqueue(context, new QueuedRequest(URL + "a", "{\"n\":1}"));
        // Three requests: the original, the token fetch, and the resend.
        assertTrue(Phone.waitFor(() -> AdServer.requests().size() == 3 && !file.exists()));
        List<AdServer.Request> sent = AdServer.requests();
        assertEquals(List.of("/a", "/token", "/a"), paths(sent));
        assertEquals("{\"n\":1}", sent.get(2).body);
        String token = SdkStorage.getInstance().getToken(context);
        // The token has the 36-character form of a UUID.
        assertTrue(token, token.matches("[0-9a-f-]{36}"));
        assertEquals(token, sent.get(2).headers.get("Authorization"));
        Thread done = worker(false);
        // Waits up to 5 s for the idle worker to end, so the next part starts with a fresh one.
        // Null means it has already ended.
        if (done != null) done.join(5000); // the queue is empty: its worker ends

        // Another failure (503) keeps the request in the file; the worker waits a minute.
        AdServer.clear();
        AdServer.respondNext(503);
        queue.enqueue(context, new QueuedRequest(URL + "b", null));
        assertTrue(Phone.waitFor(() -> worker(true) != null));
        assertEquals("GET", AdServer.requests().get(0).method);
        // The failed request stays in the file.
        assertEquals(List.of("/b"), urls(file));

        // A malformed URL is dropped without a request; c (newest) goes before b, and its 503
        // moves it to the head, so b goes next (its 500 removes it), then c again.
        AdServer.respondNext(503, 500);
        queue.enqueue(context, new QueuedRequest(URL + "c", "{}"));
        queue.enqueue(context, new QueuedRequest("htp:/bad", "{}"));
        // New entries go to the end of the file, even the malformed one.
        assertEquals(List.of("/b", "/c", "/bad"), urls(file));
        wakeWorker(() -> urls(file).equals(List.of("/b", "/c")));
        // The first woken round only removes /bad. The single request is still b's first 503.
        assertEquals(1, AdServer.requests().size());
        wakeWorker(() -> urls(file).equals(List.of("/c", "/b")));
        wakeWorker(() -> !file.exists());
        assertEquals(List.of("/b", "/c", "/b", "/c"), paths(AdServer.requests()));
    }

    private static List<String> paths(List<AdServer.Request> requests) {
        List<String> paths = new ArrayList<>();
        for (AdServer.Request r : requests) paths.add(r.path);
        return paths;
    }

    private List<String> urls(File file) {
        List<String> urls = new ArrayList<>();
        try {
            for (QueuedRequest r : FileStorage.read(context, file, QueuedRequest[].class)) {
                // Keeps the last path segment, e.g. "/bad" from "htp:/bad".
                urls.add(r.getUrl().substring(r.getUrl().lastIndexOf('/')));
            }
        } catch (Exception e) { // no file (an empty queue)
        }
        return urls;
    }

    /** Ends the worker's minute of waiting after a failed round, then waits for the next round's outcome. */
    private static void wakeWorker(BooleanSupplier outcome) throws InterruptedException {
        worker(true).interrupt();
        assertTrue(Phone.waitFor(outcome));
        // Waits until the worker sleeps again, or the fourth request has gone out, so the next
        // interrupt reaches a sleeping worker.
        assertTrue(Phone.waitFor(() -> worker(true) != null || AdServer.requests().size() == 4));
    }

    /** The queue's worker thread (sleeping: only while it waits out its minute), or null. */
    private static Thread worker(boolean sleeping) {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = e.getValue();
            // The worker is found by an inner-class frame of RequestQueue on its stack. "Sleeping"
            // means its top frame is a sleep in TIMED_WAITING.
            if (Arrays.toString(stack).contains(RequestQueue.class.getName() + "$") && (!sleeping
                    || stack[0].getMethodName().startsWith("sleep") && e.getKey().getState() == Thread.State.TIMED_WAITING)) {
                return e.getKey();
            }
        }
        return null;
    }
}
