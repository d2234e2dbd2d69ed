// Replacement for the SimMap API server (not available here): every endpoint of SimMapApi that the
// app calls, with real state (users and their device ids, a 5-digit code per signup printed to
// stdout as the stand-in for the SMS, tokens, the config, reported locations, people to search,
// payments that stay unpaid unless a test sets them paid) and statuses
// as the app reads them: the body "status" under HTTP 200; HTTP 403 with status 204 for a bad token.
package simmap.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {
    /** A registered user; tests read it through user(cellphone). */
    public static class User {
        public String cellphone, deviceId, code, accessToken, refreshToken, location;
        public boolean paid;
        public int searchTryCount;
    }

    /** People to search, also registered with a reported location: first name, last name, cellphone, state, city, address, latitude, longitude. */
    static final String[][] PEOPLE = {
            {"Ali", "Rezaei", "9121234567", "Tehran", "Tehran", "Azadi Street", "35.6997", "51.3380"},
            {"Sara", "Mohammadi", "9352345678", "Isfahan", "Isfahan", "Chaharbagh Avenue", "32.6575", "51.6778"},
            {"Reza", "Karimi", "9153456789", "Khorasan Razavi", "Mashhad", "Imam Reza Street", "36.2880", "59.6157"},
            {"Maryam", "Hosseini", "9174567890", "Fars", "Shiraz", "Zand Boulevard", "29.6362", "52.5255"},
    };
    /** Areas that name a reported location (the nearest one): state, city, address, latitude, longitude. */
    static final String[][] AREAS = {
            {"Tehran", "Tehran", "Azadi Square", "35.6997", "51.3380"},
            {"Tehran", "Tehran", "Tajrish Square", "35.8048", "51.4340"},
            {"Isfahan", "Isfahan", "Naqsh-e Jahan Square", "32.6575", "51.6778"},
            {"Khorasan Razavi", "Mashhad", "Imam Reza Shrine", "36.2880", "59.6157"},
            {"Fars", "Shiraz", "Eram Garden", "29.6362", "52.5255"},
    };
    static final int TRIAL_SEARCHES = 3;
    static final Pattern OTP_PATH = Pattern.compile("/user/cellphone/([^/]+)/otp");
    static final String PRIVATE_KEY = """
        -----BEGIN PRIVATE KEY-----
        MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQC80MQh59Hsz/yS
        7KN0YZgJa+xqMZImtnWqdgHuPomqHCd8/3f+vZcP6MbGS7VOn0/QqXN7KKVuBAwR
        oAcCNOZBf07vVJdeLmEITUBDtjt3Is/Mtr2nlKKG9T46jQll+LoXItgd3hYtaOMs
        462KTDBwiWIDgzn8s3hGv6V41/OroDqNwox1+uglZFbbH/q6GJrduUmLRZedv2RG
        hOvAz1mPFVao0cPiKuojq0Z+a589YTWN68QFyKwMfmjG0lDmWHeupopZWJ2RpKkD
        10+fcdRql4se424IeZF9IR39RfXsCLQPzl4D+fy9hNJ+Bbntx1BqfDhEmTzk4q7e
        uB54+TepAgMBAAECggEABGEDb3WI0D5u8Tm058B8rhlB6XY+rrr+uxuTW2MOvnJ6
        ivhXdYG69LxADJNvFW9LQqpaD9znNfLjlG667YxBsSVX9LkoQopTp0WNYZSix+ui
        LfFTWtqEXhoRcvpYNwnKnQ8/5l9txxNT6MkF+mYJHeRdxiQ/Y8gwwv6eV+a1k2vG
        Go2qMp5ebEgU1LK7sivblPyw+MGDH1xtQtx/d5taHf1EzlulT5N6dUP/ZqNxfwoD
        TJFW9vv8BmrJTpHEb6BvqwtG+UYShidTDGCpZ5gjYPyy4eFaXYOZg6kcWUOHtNr0
        VwSbyoG1SA0ObywEek9Wij5F/PbZG4IxqnEXQS7mAQKBgQDb8tokHZPdDBEc7CkP
        /gDGuu5w8YBewOAIJotZo8RxkJXN0/vHQ9tFXGdQAhHz9qaU3IE8bDIwzFQlY8wN
        hSqx00kdu5WdRZFDHgX1UStv+/0keT7kUfuDqUjGLrEbyzKzUnWDCjNhULKIfhGZ
        1qti9QvZxlnGsLUeHFnqfgl0qQKBgQDbw410fqcuIpoha//KmDyIKGq1GU2LeJsn
        MHOSPHUMvRik3iK/n5FW+ogpv/WK6Z0U1xfTL0K98AKPZrepVwKiFTOtu+rBtx/t
        FcyPpBjWISPj4Cy6hh3gI5qVatzx+v8J90DxPsa2httxY1mCWzbKFrbcPhNSJ+NQ
        gh/vWtiLAQKBgDpSgSmGdkjtBDSpIpJNBiOsOcHVJ/b4Ke+/WMAiPtrmPfLgPSkv
        gxs3T2XVxrDsPGvItLQy9HQgGkf32InVP+b7Ya3yqc+UPNqRQX81UNFW/l8Hj3e3
        jXvyDYwPoYL/NKh8OxDOSaWKYmzzEPO8CqIo3EWY5QFcpgof9m/Jj/RRAoGBALr+
        Bdrd+bqTzropfxkPuFHSshkuUoEeOkZ6P5xqvN39+H4wVTjfuXdc7Yc4wuFULkiR
        TMBxMkUTd9o0+Imqc58ekz586x+xhgThy5Fde5SX1kYLdYOworMZGGuS5jUv8Nq1
        /BhJ5iNhVE+CzaLRoikKcsWsPBxnvE/AqROtJRwBAoGBAIV6TP1SQTyBodt/Cko3
        PfkHYazF+rPiFEmlcyvXkrgj/oLI4qeJValSrlbx1Ae99dq91sZqgagWUJk5m0oz
        igF/HZL/L8/taF4rFqJqzePuh0jAhg0yuclw/c9zj+a2nMuPsZUfQDHRUL+jeUqw
        IyMoskGZkzgch1lCmQLQkKVe
        -----END PRIVATE KEY-----
        """;

    static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    static final SecureRandom random = new SecureRandom();
    static HttpServer server;
    static String baseUrl;
    static Map<String, User> users;
    static Set<String> payments;
    static boolean trial, cellphoneSearch;
    static int recommendedVersion, minSupportedVersion, nextHttpStatus;
    static PrivateKey privateKey;
    static byte[] logo;
    static Headers lastHeaders;

    /** Starts on 127.0.0.1:port with fresh state: the people registered, trial off, versions 1 and 1. */
    public static void start(int port) throws IOException {
        stop();
        synchronized (ApiServer.class) {
            users = new HashMap<>();
            payments = new HashSet<>();
            trial = false;
            cellphoneSearch = true;
            recommendedVersion = minSupportedVersion = 1;
            nextHttpStatus = 0;
            for (String[] p : PEOPLE) {
                User u = new User();
                u.cellphone = p[2];
                u.deviceId = "device-" + p[2];
                u.location = p[6] + "," + p[7];
                users.put(u.cellphone, u);
            }
            baseUrl = "http://127.0.0.1:" + port + "/";
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ApiServer::handle);
        server.start();
    }

    public static void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public static synchronized User user(String cellphone) {
        return users.get(cellphone);
    }

    /** The last code sent to the number (null once verified). */
    public static synchronized String codeOf(String cellphone) {
        return users.containsKey(cellphone) ? users.get(cellphone).code : null;
    }

    /** The user must be registered. */
    public static synchronized void setPaid(String cellphone, boolean paid) {
        users.get(cellphone).paid = paid;
    }

    public static synchronized void setTrial(boolean on) {
        trial = on;
    }

    public static synchronized void setCellphoneSearch(boolean on) {
        cellphoneSearch = on;
    }

    public static synchronized void setVersionCodes(int recommended, int minSupported) {
        recommendedVersion = recommended;
        minSupportedVersion = minSupported;
    }

    /** A header of the last API request (null when it had none). */
    public static synchronized String lastHeader(String name) {
        return lastHeaders == null ? null : lastHeaders.getFirst(name);
    }

    /** The next API request is answered with this HTTP status (and the same body status). */
    public static synchronized void respondNext(int httpStatus) {
        nextHttpStatus = httpStatus;
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, 500, msg(e.toString()));
        } finally {
            ex.close();
        }
    }

    static synchronized void route(HttpExchange ex) throws Exception {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        if (path.equals("/logo.png")) {
            sendBytes(ex, 200, "image/png", logo());
            return;
        }
        lastHeaders = ex.getRequestHeaders();
        if (path.equals("/payment/pay")) {
            payPage(ex, query.get("id"));
            return;
        }
        if (nextHttpStatus != 0) {
            int status = nextHttpStatus;
            nextHttpStatus = 0;
            send(ex, status, status, msg("answered with " + status));
            return;
        }
        String clientA = ex.getRequestHeaders().getFirst("client-a");
        String text = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        JsonObject body;
        try {
            body = text.isEmpty() ? new JsonObject() : gson.fromJson(text, JsonObject.class);
        } catch (Exception e) {
            body = null;
        }
        if (clientA == null || !md5(clientA).equals(ex.getRequestHeaders().getFirst("client-b")) || body == null) {
            send(ex, 400, 400, msg("bad request"));
            return;
        }
        User u;
        Matcher otp = OTP_PATH.matcher(path);
        switch (method + " " + path) {
            case "GET /user/config":
                send(ex, 200, 200, config());
                return;
            case "POST /user//signup":
                signup(ex, str(body, "cellphone"), str(body, "device_id"));
                return;
            case "POST /user/verify":
                verify(ex, str(body, "cellphone"), str(body, "code"));
                return;
            case "GET /user/token":
                String refresh = ex.getRequestHeaders().getFirst("refresh-token");
                u = find(refresh, true);
                if (u == null) {
                    send(ex, 403, 204, msg("invalid refresh token"));
                    return;
                }
                u.accessToken = newToken();
                send(ex, 200, 200, map("access_token", u.accessToken, "message", "token renewed"));
                return;
            case "GET /user":
                if ((u = auth(ex)) != null) {
                    send(ex, 200, 200, map("search_try_count", u.searchTryCount, "cellphone", u.cellphone, "has_valid_payment", u.paid));
                }
                return;
            case "PATCH /user/location":
                if ((u = auth(ex)) != null) {
                    String location = str(body, "location");
                    if (latLng(location) == null) {
                        send(ex, 400, 400, msg("location must be latitude,longitude"));
                        return;
                    }
                    u.location = location.trim();
                    send(ex, 200, 200, msg("location saved"));
                }
                return;
            case "POST /location/cellphone":
                if ((u = auth(ex)) != null && mayLookUp(ex, u)) {
                    for (String[] p : PEOPLE) {
                        if (p[0].equalsIgnoreCase(trim(query.get("firstname"))) && p[1].equalsIgnoreCase(trim(query.get("lastname")))
                                && p[4].equalsIgnoreCase(trim(query.get("city"))) && query.get("address") != null
                                && p[5].toLowerCase().contains(query.get("address").trim().toLowerCase())) {
                            send(ex, 200, 200, map("fullname", p[0] + " " + p[1], "cellphone", p[2], "state", p[3]));
                            return;
                        }
                    }
                    send(ex, 200, 204, msg("no such person"));
                }
                return;
            case "GET /payment/onlinepayment":
                if ((u = auth(ex)) != null) {
                    String id = newToken();
                    payments.add(id);
                    send(ex, 200, 200, map("redirect_url", baseUrl + "payment/pay?id=" + id, "callback_url", "simmap://payment?status=1"));
                }
                return;
        }
        if (method.equals("GET") && otp.matches()) {
            u = users.get(otp.group(1));
            if (u == null) {
                send(ex, 200, 204, null); // no content: the number is not registered
                return;
            }
            sendCode(u);
            send(ex, 200, 200, msg("code sent"));
        } else if (method.equals("GET") && path.matches("/location/[^/]+")) {
            if ((u = auth(ex)) != null && mayLookUp(ex, u)) {
                User target = users.get(path.substring("/location/".length()));
                double[] ll = target == null ? null : latLng(target.location);
                if (ll == null) {
                    send(ex, 200, 404, msg("no location for this cellphone"));
                    return;
                }
                String[] area = AREAS[0];
                for (String[] a : AREAS) {
                    if (distance(a, ll) < distance(area, ll)) area = a;
                }
                send(ex, 200, 200, map("address", map("address", area[2] + ", " + area[1], "display_address", area[2],
                                "state", area[0], "city", area[1]),
                        "location", map("latitude", ll[0], "longitude", ll[1]), "message", "found", "address_type", "user"));
            }
        } else {
            send(ex, 404, 404, msg("not found"));
        }
    }

    static void signup(HttpExchange ex, String cellphone, String deviceId) throws IOException {
        if (cellphone == null || !cellphone.matches("9\\d{9}") || deviceId == null || deviceId.isEmpty()) {
            send(ex, 400, 400, msg("cellphone and device_id are required"));
            return;
        }
        User u = users.get(cellphone);
        boolean known = u != null;
        if (!known) {
            u = new User();
            u.cellphone = cellphone;
            users.put(cellphone, u);
        }
        u.deviceId = deviceId;
        sendCode(u);
        send(ex, 200, known ? 205 : 201, msg(known ? "code sent" : "user created, code sent"));
    }

    static void verify(HttpExchange ex, String cellphone, String code) throws IOException {
        User u = cellphone == null ? null : users.get(cellphone);
        if (u == null) {
            send(ex, 200, 404, msg("cellphone is not registered"));
        } else if (u.code == null || !u.code.equals(code)) {
            send(ex, 200, 401, msg("code is invalid"));
        } else {
            u.code = null;
            u.accessToken = newToken();
            u.refreshToken = newToken();
            send(ex, 200, 200, map("access_token", u.accessToken, "refresh_token", u.refreshToken, "message", "verified"));
        }
    }

    static Map<String, Object> config() {
        return map("message", "ok", "cellphone_search", cellphoneSearch, "address_search", true, "payment_gateway", "online",
                "about_simmap_text", "سیم‌مپ: جستجوی نشانی با شماره‌ی همراه و جستجوی شماره‌ی همراه با نام و نشانی.",
                "update_cell_location_interval", 900000, "allow_use_trial_version", trial,
                "app_data", map("app_update_url", baseUrl + "download/simmap.apk",
                        "play_service_update_url", baseUrl + "download/google-play-services.apk",
                        "recommended_version_code", recommendedVersion, "min_supported_version_code", minSupportedVersion),
                "app_logo_url", baseUrl + "logo.png",
                "main_payment_dialog_text", "برای جستجو، <b>اشتراک</b> سیم‌مپ را بخرید.",
                "app_intro_text", "با نسخه‌ی آزمایشی " + TRIAL_SEARCHES + " جستجوی رایگان دارید.");
    }

    /** The user of the access token, or null after answering HTTP 403 with status 204 (the app logs out). */
    static User auth(HttpExchange ex) throws IOException {
        User u = find(ex.getRequestHeaders().getFirst("x-access-token"), false);
        if (u == null) send(ex, 403, 204, msg("invalid access token"));
        return u;
    }

    static User find(String token, boolean refresh) {
        for (User u : users.values()) {
            if (token != null && token.equals(refresh ? u.refreshToken : u.accessToken)) return u;
        }
        return null;
    }

    /** Checks the encrypted device id (403) and the payment or trial (402), answering when refused. */
    static boolean mayLookUp(HttpExchange ex, User u) throws Exception {
        String deviceId;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey());
            deviceId = new String(cipher.doFinal(Base64.getDecoder().decode(ex.getRequestHeaders().getFirst("device-id"))), UTF_8);
        } catch (Exception e) {
            deviceId = null;
        }
        if (!u.deviceId.equals(deviceId)) {
            send(ex, 200, 403, msg("device does not match"));
            return false;
        }
        if (!u.paid && !(trial && u.searchTryCount < TRIAL_SEARCHES)) {
            send(ex, 200, 402, msg("payment required"));
            return false;
        }
        if (!u.paid) u.searchTryCount++;
        return true;
    }

    /** Stand-in for the payment gateway's page: it takes no payment; no request to it changes a user's payment state. */
    static void payPage(HttpExchange ex, String id) throws IOException {
        if (id == null || !payments.contains(id)) {
            sendBytes(ex, 404, "text/html; charset=utf-8", "<p>Unknown payment</p>".getBytes(UTF_8));
        } else {
            sendBytes(ex, 200, "text/html; charset=utf-8",
                    "<p>Payment gateway stand-in: it takes no payment.</p>".getBytes(UTF_8));
        }
    }

    static void sendCode(User u) {
        u.code = String.valueOf(10000 + random.nextInt(90000));
        System.out.println("SMS to 0" + u.cellphone + ": your SimMap code is " + u.code);
    }

    static void send(HttpExchange ex, int http, int status, Object data) throws IOException {
        sendBytes(ex, http, "application/json; charset=utf-8", gson.toJson(map("status", status, "data", data)).getBytes(UTF_8));
    }

    static void sendBytes(HttpExchange ex, int http, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(http, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    static Map<String, Object> msg(String message) {
        return map("message", message);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String trim(String s) {
        return s == null ? null : s.trim();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        }
        return q;
    }

    /** "latitude,longitude" as the location is reported, or null. */
    static double[] latLng(String location) {
        String[] parts = location == null ? new String[0] : location.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static double distance(String[] area, double[] ll) {
        return Math.hypot(Double.parseDouble(area[3]) - ll[0], Double.parseDouble(area[4]) - ll[1]);
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
    }

    static PrivateKey privateKey() throws Exception {
        if (privateKey == null) {
            byte[] der = Base64.getMimeDecoder().decode(PRIVATE_KEY.replaceAll("-----[A-Z ]+-----", ""));
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        }
        return privateKey;
    }

    /** The about logo: a small PNG drawn in memory. */
    static byte[] logo() throws IOException {
        if (logo == null) {
            System.setProperty("java.awt.headless", "true");
            BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0x1E88E5));
            g.fillOval(8, 8, 80, 80);
            g.setColor(Color.WHITE);
            g.fillOval(34, 26, 28, 28);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            logo = out.toByteArray();
        }
        return logo;
    }
}
