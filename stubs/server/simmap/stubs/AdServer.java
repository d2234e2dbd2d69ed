// Stand-in for the ad server that the ir.tapsell.sdk part sends its requests to (not available here):
// records every request (method, path with query, headers, body) for tests and accepts it with HTTP
// 200 and a small JSON body; a path with "token" in it gets a new token as the whole body (the SDK's
// RemoteFunction.refreshToken stores the body text as the token).
package simmap.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

public class AdServer {
    public static class Request {
        public String method, path, body;
        /** First value of each header, under the server's spelling (e.g. "Content-type"). */
        public Map<String, String> headers = new HashMap<>();
    }

    static final List<Request> requests = new ArrayList<>();
    static final Deque<Integer> nextStatuses = new ArrayDeque<>();
    static HttpServer server;

    public static void start(int port) throws IOException {
        stop();
        clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", AdServer::handle);
        server.start();
    }

    public static void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public static synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** Forgets the recorded requests and the statuses still to answer. */
    public static synchronized void clear() {
        requests.clear();
        nextStatuses.clear();
    }

    /** The next requests are answered with these HTTP statuses, in order, then 200 again. */
    public static synchronized void respondNext(int... httpStatuses) {
        for (int status : httpStatuses) nextStatuses.add(status);
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        try {
            Request r = new Request();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().toString();
            r.body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            ex.getRequestHeaders().forEach((name, values) -> r.headers.put(name, values.get(0)));
            requests.add(r);
            int status = nextStatuses.isEmpty() ? 200 : nextStatuses.poll();
            String json = r.path.contains("token") && status == 200
                    ? UUID.randomUUID().toString() : "{\"status\":" + status + "}";
            ApiServer.sendBytes(ex, status, "application/json; charset=utf-8", json.getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }
}
