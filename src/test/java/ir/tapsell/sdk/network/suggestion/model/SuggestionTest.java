/*
 * Tests the ad SDK's suggestion models. It covers Gson parsing, extracting suggestions whose
 * validation rule fails against the installed packages, shuffling, creative validity, and the
 * action reports sent to the stub ad server. The nested classes give Gson concrete types for the
 * generic Suggestion and SuggestionList. The helpers build JSON: suggestion writes one item with
 * id n, rule adds a validation rule, and install registers a package in Robolectric's package
 * manager so that the rules can find it. Phone starts the stub servers before each test and stops
 * them after.
 */
package ir.tapsell.sdk.network.suggestion.model;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import info.mobile100.simmap.Phone;
import ir.tapsell.sdk.SuggestionStore;
import ir.tapsell.sdk.network.suggestion.SuggestionList;
import ir.tapsell.sdk.suggestion.SuggestionItem;
import ir.tapsell.sdk.utils.SuggestionCallback;
import simmap.stubs.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SuggestionTest {
    /**
     * Fixes the creative type to VideoCreative and answers request type 3, which appears as
     * requestType in every reported body.
     */
    static class AppSuggestion extends Suggestion<VideoCreative> {
        int getRequestType() {
            return 3;
        }
    }

    static class AppSuggestionList extends SuggestionList<AppSuggestion> {
    }

    /**
     * What banner() parses into; it adds nothing to BannerCreative.
     */
    static class Banner extends BannerCreative {
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final Gson gson = new Gson();

    @Before
    public void setUp() throws Exception {
        Phone.start();
    }

    @After
    public void tearDown() {
        Phone.stop();
    }

    private void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private static String id(int n) {
        // For example, id(7) gives "00000000-0000-0000-0000-000000000007", a UUID-shaped string
        // that matches getSuggestionId().toString() when read back.
        return String.format("00000000-0000-0000-0000-%012d", n);
    }

    private static String suggestion(int n, String rest) {
        // The callToActionId is id(100 + n), so suggestion 3 carries id(103), which the installed
        // report is later checked for.
        return "{\"suggestionId\":\"" + id(n) + "\",\"callToActionId\":\"" + id(100 + n) + "\"" + rest + "}";
    }

    private static String rule(int type, String packageName, Integer versionCode) {
        // A null versionCode leaves the key out, which the rules below treat differently from a
        // given version.
        return ",\"suggestionValidationRule\":{\"type\":" + type + ",\"packageName\":\"" + packageName + "\""
                + (versionCode == null ? "" : ",\"versionCode\":" + versionCode) + "}";
    }

    private static List<String> ids(List<AppSuggestion> suggestions) {
        List<String> ids = new ArrayList<>();
        for (AppSuggestion s : suggestions) ids.add(s.getSuggestionId().toString());
        return ids;
    }

    @Test
    public void invalidSuggestionsAreExtractedByInstalledPackageAndVersion() {
        // Installed version 25 is the pivot for the rules that follow.
        install("com.example.game", 25);
        AppSuggestionList list = gson.fromJson("{\"suggestions\":[" + String.join(",",
                suggestion(1, ""),
                suggestion(2, rule(2, "com.example.game", 20)),
                suggestion(3, rule(2, "com.example.game", 30)),
                suggestion(4, rule(2, "com.example.absent", null)),
                suggestion(5, rule(2, "com.example.game", null)),
                suggestion(6, rule(3, "com.example.absent", 10)),
                suggestion(7, rule(3, "com.example.game", 30)),
                suggestion(8, rule(3, "com.example.game", 20)),
                suggestion(9, rule(3, "com.example.game", null)),
                suggestion(10, ",\"suggestionValidationRule\":{\"type\":3}")) + "]}", AppSuggestionList.class);

        // Type 2 fails when the package is absent (4) or its installed version is below the rule's
        // (3: 25 < 30). Type 3 fails when the package is installed at or above the rule's version
        // (8: 25 ≥ 20) or with no version given (9). Items 1, 2, 5, 6, 7 and 10 pass.
        assertEquals(List.of(id(3), id(4), id(8), id(9)), ids(list.extractInvalid(context)));
        // The invalid items are removed from the list, and the rest keep their order.
        assertEquals(List.of(id(1), id(2), id(5), id(6), id(7), id(10)), ids(list.getSuggestions()));
        // A list parsed with no suggestions array answers an empty result.
        assertTrue(gson.fromJson("{}", AppSuggestionList.class).extractInvalid(context).isEmpty());

        StringBuilder many = new StringBuilder();
        // Thirty items make an unchanged order after shuffling unlikely; the test expects a new
        // order with the same set of ids.
        for (int n = 1; n <= 30; n++) many.append(n == 1 ? "" : ",").append(suggestion(n, ""));
        AppSuggestionList big = gson.fromJson("{\"suggestions\":[" + many + "]}", AppSuggestionList.class);
        List<String> before = ids(big.getSuggestions());
        big.shuffle();
        assertNotEquals(before, ids(big.getSuggestions()));
        assertEquals(new HashSet<>(before), new HashSet<>(ids(big.getSuggestions())));
    }

    @Test
    public void creativesNeedTheirFields() {
        // A banner needs iconUrl, callToActionText, callToActionUrl and creativeType; creativeType
        // 1 also needs a rate.
        String cta = "\"iconUrl\":\"i\",\"callToActionText\":\"Get\",\"callToActionUrl\":\"u\"";
        assertTrue(banner("{" + cta + ",\"creativeType\":2}"));
        assertTrue(banner("{" + cta + ",\"creativeType\":1,\"rate\":4.5}"));
        assertFalse(banner("{" + cta + ",\"creativeType\":1}"));
        assertFalse(banner("{" + cta + "}"));
        assertFalse(banner("{\"iconUrl\":\"i\",\"callToActionText\":\"Get\",\"creativeType\":2}"));

        String action = ",\"ctaUrl\":\"u\",\"action\":{\"type\":1,\"actionUrl\":\"a\"}}";
        // Video ctaType 1 and 3 need ctaUrl plus an action of type 1 with an actionUrl; ctaType 2
        // needs only ctaUrl; ctaType 4, or no ctaType at all, is invalid.
        assertTrue(video("{\"ctaType\":1" + action));
        assertTrue(video("{\"ctaType\":3" + action));
        assertFalse(video("{\"ctaType\":4" + action));
        assertFalse(video("{\"ctaType\":1" + action.replace("\"type\":1", "\"type\":2")));
        assertFalse(video("{\"ctaType\":1,\"ctaUrl\":\"u\",\"action\":{\"type\":1}}"));
        assertFalse(video("{\"ctaType\":1,\"ctaUrl\":\"u\"}"));
        assertTrue(video("{\"ctaType\":2,\"ctaUrl\":\"u\"}"));
        assertFalse(video("{\"ctaType\":2}"));
        assertFalse(video("{\"ctaUrl\":\"u\"}"));
    }

    private boolean banner(String json) {
        return gson.fromJson(json, Banner.class).isValid();
    }

    private boolean video(String json) {
        return gson.fromJson(json, VideoCreative.class).isValid();
    }

    @Test
    public void reportsAreSentOnceAndInstallsAreTracked() throws Exception {
        AtomicInteger failures = new AtomicInteger(), successes = new AtomicInteger();
        SuggestionCallback callback = new SuggestionCallback() {
            public void onSuccess(Context c) {
                successes.incrementAndGet();
            }

            public void onFailure(Context c) {
                failures.incrementAndGet();
            }

            public void onError(Context c) {
            }
        };
        AppSuggestion plain = gson.fromJson(suggestion(1, ""), AppSuggestion.class);
        plain.reportFilled(context);
        plain.reportFilled(context);
        // The second reportFilled sends nothing, so only one request reaches the server.
        assertTrue(Phone.waitFor(() -> AdServer.requests().size() == 1));
        AdServer.respondNext(500);
        plain.reportDone(context, callback);
        plain.reportDone(context, callback);
        // The 500 makes the first reportDone fail once; the second call sends nothing and adds no
        // failure.
        assertTrue(Phone.waitFor(() -> failures.get() == 1));
        // The failed action is kept in shared preferences under the suggestion id plus "_4", and 4
        // is the actionType sent for done.
        assertTrue(context.getSharedPreferences("tapsell_failed_actions", Context.MODE_PRIVATE).contains(id(1) + "_4"));
        plain.reportDoing(context);
        plain.reportDoing(context);
        assertTrue(Phone.waitFor(() -> AdServer.requests().size() == 3));
        List<String> bodies = new ArrayList<>();
        for (AdServer.Request r : AdServer.requests()) {
            assertEquals("POST /suggestion/action", r.method + " " + r.path);
            bodies.add(r.body);
        }
        String sent = "{\"suggestionId\":\"" + id(1) + "\",\"actionType\":%d,\"requestType\":3}";
        // Filled, done and doing are sent as actionType 5, 4 and 2, each once, in call order.
        assertEquals(List.of(String.format(sent, 5), String.format(sent, 4), String.format(sent, 2)), bodies);
        assertEquals(0, successes.get());
        assertEquals(1, failures.get());

        // Tracker type 1: stored; the checker reports the one whose package is installed, marks it sent.
        install("com.example.game", 5);
        // A tracker with actionType 1 keeps the suggestion for install tracking; absent is stored
        // directly, while game goes through reportDoing.
        String tracker = ",\"tracker\":{\"actionType\":1}";
        AppSuggestion absent = gson.fromJson(suggestion(2, tracker + rule(2, "com.example.absent", 1)), AppSuggestion.class);
        SuggestionStore.getInstance().add(context, SuggestionItem.from(absent));
        AppSuggestion game = gson.fromJson(suggestion(3, tracker + rule(2, "com.example.game", 3)), AppSuggestion.class);
        game.reportDoing(context);
        // Five requests means the doing report plus one installed report; only the absent
        // package's suggestion stays stored.
        assertTrue(Phone.waitFor(() -> AdServer.requests().size() == 5 && storedIds().equals(List.of(id(2)))));
        game.reportDone(context, null); // stores it again: once sent, it stays out
        assertTrue(Phone.waitFor(() -> AdServer.requests().size() == 6));
        // The pause gives any late store write time to happen before the store is checked again.
        Thread.sleep(300);
        assertEquals(List.of(id(2)), storedIds());
        AdServer.Request installed = AdServer.requests().stream()
                .filter(r -> r.path.equals("/suggestion/installed")).findFirst().get();
        // The installed report carries both the suggestion id and its call-to-action id, id(103).
        assertTrue(installed.body, installed.body.contains(id(3)) && installed.body.contains(id(103)));
    }

    private List<String> storedIds() {
        List<String> ids = new ArrayList<>();
        for (SuggestionItem item : SuggestionStore.getInstance().getSuggestions(context)) {
            ids.add(item.getSuggestionId().toString());
        }
        return ids;
    }
}
