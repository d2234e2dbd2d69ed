/*
 * Drives the SMS-code confirm screen of MobileLoginActivity under Robolectric against the stub API
 * server. Each test begins in setUp, which sets up the phone through Phone, submits a number on
 * the login screen and waits for the confirm screen, so the code field found afterwards belongs to
 * that screen. The tests then type codes, tap resend or change number, and check the toasts, the
 * next started activity, the stored preferences and the view visibility that follow. Phone.waitFor
 * and main-looper idling move the clock so that server replies and countdown steps arrive.
 */
package info.mobile100.simmap;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.parse.ParseInstallation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import info.mobile100.simmap.activities.MainActivity;
import info.mobile100.simmap.activities.MobileLoginActivity;
import info.mobile100.simmap.device.PreferenceStore;
import info.mobile100.simmap.fragments.MobileLoginFragment;
import info.mobile100.simmap.network.api.response.RefreshTokenResponse;
import simmap.stubs.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MobileConfirmTest {
    /**
     * Ten digits without the leading zero: setUp submits it with "0" in front, while the stub
     * server and the stored cellphone use this bare form.
     */
    static final String NUMBER = "9121110000";
    MobileLoginActivity activity;
    EditText code;

    @Before
    public void setUp() throws Exception {
        Phone.start();
        activity = MobileLoginTest.launch();
        // Passing true makes submit wait until the confirm fragment appears, so setUp fails here
        // if the login step did not open it.
        assertTrue(MobileLoginTest.submit(activity, "0" + NUMBER, true));
        code = activity.findViewById(R.id.edt_smsvalidation_code);
    }

    @After
    public void tearDown() {
        Phone.stop();
    }

    /**
     * Clears the recorded toasts before the action so only toasts caused by it count. Answers
     * whether the app's custom toast with this message appears within Phone.waitFor's ten seconds.
     */
    boolean toastAfter(Runnable action, int message) throws InterruptedException {
        ShadowToast.reset();
        action.run();
        return Phone.waitFor(() -> ShadowToast.showedCustomToast(activity.getString(message), R.id.custom_toast_text));
    }

    @Test
    public void rightCodeStoresSessionAndOpensMain() throws Exception {
        // No button is tapped here: setting the full code is enough to start verification, as the
        // wait for a started activity shows.
        code.setText(ApiServer.codeOf(NUMBER));
        assertTrue(Phone.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).peekNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The app component's preference store, which is where the confirm screen writes the
        // session.
        PreferenceStore prefs = ((SimMapApplication) RuntimeEnvironment.getApplication()).getMainComponent().preferenceStore();
        ApiServer.User user = ApiServer.user(NUMBER);
        assertTrue(prefs.getBoolean("USER_LOGIN"));
        assertEquals(user.accessToken, prefs.getString("LATEST_ACCESS_TOKEN"));
        // The saved token object must match the server's user in both its access token and its
        // refresh token.
        assertEquals(user.accessToken, prefs.getObject(RefreshTokenResponse.class).getAccessToken());
        assertEquals(user.refreshToken, prefs.getObject(RefreshTokenResponse.class).getRefreshToken());
        assertEquals(NUMBER, ParseInstallation.getCurrentInstallation().getString("cellphone"));
    }

    @Test
    public void shortWrongAndUnknownCodesShowToasts() throws Exception {
        String right = ApiServer.codeOf(NUMBER);
        assertTrue(toastAfter(() -> {
            // Four digits are one short. The done action submits them and gets the validation
            // toast instead of a server answer.
            code.setText(right.substring(0, 4));
            code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }, R.string.sms_code_validation_error));
        // the fifth digit submits the code
        assertTrue(toastAfter(() -> code.append(right.endsWith("0") ? "1" : "0"), R.string.sms_code_is_invalid));
        // a server that no longer knows the number
        ApiServer.start(8765);
        // After the restart the button submits the same wrong code, and the server's answer now
        // shows cellphone_not_registered. No activity is started.
        assertTrue(toastAfter(() -> activity.findViewById(R.id.btn_confirm_code).performClick(), R.string.cellphone_not_registered));
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void leavingBeforeTheReplyDropsIt() throws Exception {
        String right = ApiServer.codeOf(NUMBER);
        synchronized (ApiServer.class) { // the server answers once the user has left the screen
            code.setText(right);
            activity.findViewById(R.id.txt_change_mobile).performClick();
            // Idles one second of looper time so the swap back to the login screen finishes while
            // the reply is still held.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof MobileLoginFragment);
        }
        // Leaving the lock lets the held reply arrive, and settle runs what it posts. The late
        // reply must open no activity and must not finish this one.
        Phone.settle();
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedOrRefusedResendLetsTheUserAskAgain() throws Exception {
        View resend = activity.findViewById(R.id.txt_resend_verify_code);
        // Moves the clock 31 seconds, past the resend countdown. The last test shows that the link
        // appears between 29 and 31 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        ApiServer.respondNext(500);
        resend.performClick();
        // After a failed resend the link shows again, so the user can ask once more.
        assertTrue(Phone.waitFor(() -> resend.getVisibility() == View.VISIBLE));
        // a server that no longer knows the number answers status 204 with no data
        ApiServer.start(8765);
        // resend::performClick fits toastAfter's Runnable because the boolean that performClick
        // returns is dropped.
        assertTrue(toastAfter(resend::performClick, R.string.verify_code_send_failure));
        // A refused resend shows the failure toast and leaves the countdown counter visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_resend_counter).getVisibility());
    }

    @Test
    public void resendAfterCountdownAndChangeNumber() throws Exception {
        View resend = activity.findViewById(R.id.txt_resend_verify_code);
        View counter = activity.findViewById(R.id.txt_resend_counter);
        // At 29 seconds the countdown is still running, so the link is hidden and the counter is
        // shown. Two more seconds (31 in all) swap them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(View.INVISIBLE, resend.getVisibility());
        assertEquals(View.VISIBLE, counter.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, resend.getVisibility());
        assertEquals(View.INVISIBLE, counter.getVisibility());

        // Clears the stored code, so the assertion after the resend proves that the resend made
        // the server issue a new code.
        ApiServer.user(NUMBER).code = null;
        assertTrue(toastAfter(resend::performClick, R.string.verify_code_send_success));
        assertNotNull(ApiServer.codeOf(NUMBER));
        // A successful resend restarts the countdown, which hides the link again.
        assertEquals(View.INVISIBLE, resend.getVisibility());
        assertEquals(View.VISIBLE, counter.getVisibility());

        activity.findViewById(R.id.txt_change_mobile).performClick();
        // Idling runs the fragment transaction back to the login screen, whose edt_mobile field
        // must then exist.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof MobileLoginFragment);
        assertNotNull(activity.findViewById(R.id.edt_mobile));
    }
}
