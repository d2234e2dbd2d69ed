/*
 * Checks how NetworkCallHandler passes requests on and turns server statuses into callback results
 * and toasts, against the stub API server. setUp builds a handler on the app and takes the app's
 * own SimMapApi through Phone.api. send enqueues a call with a callback that records "ok <status>"
 * or "error <code>", and waits up to ten seconds for it. The single test signs up and verifies to
 * store an access token, then checks the headers the server saw, and the codes and toasts for
 * statuses 400, 403, 429 and 503 and for a stopped server.
 */
package info.mobile100.simmap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import info.mobile100.simmap.device.PreferenceStore;
import info.mobile100.simmap.network.api.SimMapApi;
import info.mobile100.simmap.network.api.client.NetworkCallHandler;
import info.mobile100.simmap.network.api.request.LoginRequest;
import info.mobile100.simmap.network.api.request.OtpVerifyRequest;
import info.mobile100.simmap.network.api.response.DataResponse;
import info.mobile100.simmap.network.api.response.RefreshTokenResponse;
import info.mobile100.simmap.network.callback.ApiCallback;
import retrofit2.Call;
import simmap.stubs.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest {
    static final String NUMBER = "9121110007";
    SimMapApplication app;
    NetworkCallHandler calls;
    SimMapApi api;

    @Before
    public void setUp() throws Exception {
        Phone.start();
        app = (SimMapApplication) RuntimeEnvironment.getApplication();
        calls = new NetworkCallHandler(app);
        api = Phone.api();
    }

    @After
    public void tearDown() {
        Phone.stop();
    }

    /** Sends through the app's handler and answers what reached the callback: "ok status" or "error code". */
    private <T> String send(Call<DataResponse<T>> call) throws InterruptedException {
        // A one-element array lets the anonymous callback set the result from inside it.
        String[] result = {null};
        calls.enqueue(call, new ApiCallback<T>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(T responseData, int status) {
                result[0] = "ok " + status;
            }

            @Override
            public void onError(int code, String... message) {
                result[0] = "error " + code;
            }
        });
        // Runs the main looper until onSuccess or onError fires; onStart alone leaves the result
        // null.
        assertTrue(Phone.waitFor(() -> result[0] != null));
        return result[0];
    }

    /**
     * Checks the toasts already shown without waiting, unlike Phone.toasted.
     */
    private boolean toasted(int message) {
        return ShadowToast.showedCustomToast(app.getString(message), R.id.custom_toast_text);
    }

    @Test
    public void headersPassTheServerAndErrorStatusesBecomeCodesAndToasts() throws Exception {
        // signed in as the confirm screen leaves it: the access token stored
        PreferenceStore prefs = app.getMainComponent().preferenceStore();
        LoginRequest signup = new LoginRequest();
        signup.setCellphone(NUMBER);
        signup.setDeviceId(Phone.IMEI);
        // Sign-up of a new number reaches onSuccess with status 201.
        assertEquals("ok 201", send(api.signUpUser(signup)));
        OtpVerifyRequest verify = new OtpVerifyRequest();
        verify.setCellphone(NUMBER);
        verify.setCode(ApiServer.codeOf(NUMBER));
        // Verifies with a direct execute and stores the tokens as the confirm screen does, so
        // later calls through the handler can carry the access token.
        prefs.saveObject(api.verifyUser(verify).execute().body().getData(), false);
        assertEquals(ApiServer.user(NUMBER).accessToken, prefs.getObject(RefreshTokenResponse.class).getAccessToken());
        // the server answers only with x-access-token and client-b = md5(client-a)
        assertEquals("ok 200", send(api.fetchUser()));
        assertEquals(ApiServer.user(NUMBER).accessToken, ApiServer.lastHeader("x-access-token"));
        // client-a must be exactly 64 lowercase hex characters.
        assertTrue(ApiServer.lastHeader("client-a").matches("[0-9a-f]{64}"));

        ShadowToast.reset();
        ApiServer.respondNext(400);
        // A 400 status reaches onError as code 400 and shows required_data_error.
        assertEquals("error 400", send(api.fetchUser()));
        assertTrue(toasted(R.string.required_data_error));

        ShadowToast.reset();
        ApiServer.respondNext(403);
        assertEquals("error 403", send(api.fetchUser()));
        // A 403 status reaches onError with no toast at all.
        assertEquals(0, ShadowToast.shownToastCount());

        ApiServer.respondNext(429);
        assertEquals("error 429", send(api.fetchUser()));
        // A 429 status shows two toasts, and both are checked.
        assertTrue(toasted(R.string.rate_limit_server_error));
        assertTrue(toasted(R.string.too_many_retry_error));

        ApiServer.respondNext(503);
        assertEquals("error 503", send(api.fetchUser()));
        assertTrue(toasted(R.string.server_down_message));

        ApiServer.stop();
        // With the server stopped the connection fails, and the handler reports code -300 with the
        // connect-error toast.
        assertEquals("error -300", send(api.fetchUser()));
        assertTrue(toasted(R.string.server_connect_error));
    }
}
