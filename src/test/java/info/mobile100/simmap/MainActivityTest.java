/*
 * Robolectric tests of the main screen against the stub ApiServer, each starting from a fresh
 * Phone environment with CELLPHONE logged in. They cover the payment dialog for an unpaid user and
 * the back stack of the About screen; the trial intro dialog, shown only until read, and no dialog
 * for a paid user; logout when the server no longer knows the token; the payment gateway link and
 * the return deep link; and sharing the installed APK through a content URI. Dialogs appear only
 * after the user fetch finishes in the background, so most checks poll with Phone.waitFor.
 */
package info.mobile100.simmap;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseInstallation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import info.mobile100.simmap.activities.MainActivity;
import info.mobile100.simmap.activities.MobileLoginActivity;
import info.mobile100.simmap.device.PreferenceStore;
import simmap.stubs.ApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String CELLPHONE = "9127654321";

    @Before
    public void setUp() throws Exception {
        Phone.start();
    }

    @After
    public void tearDown() {
        Phone.stop();
    }

    static String title(AlertDialog dialog) {
        // The dialogs use their own layout, so the title is read from its dialog_title view rather
        // than from the AlertDialog title.
        return ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString();
    }

    @Test
    public void mainScreenFetchesUserShowsPaymentDialogAndFollowsBackStack() throws Exception {
        Phone.logIn(CELLPHONE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("MainFragment").isVisible());
        // The payment dialog appears only after the user data comes back from the server, so the
        // test polls for it.
        assertTrue(Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog payment = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.main_payment_title), title(payment));
        // For the stub's unpaid user, the installation's has_valid_payment key holds false.
        assertEquals(false, ParseInstallation.getCurrentInstallation().get("has_valid_payment"));
        payment.findViewById(R.id.close_dialog_button).performClick();
        assertFalse(payment.isShowing());

        TextView appTitle = main.findViewById(R.id.txt_app_title);
        main.findViewById(R.id.btn_home_about).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // On a pushed screen the back button shows and the title changes. Going back restores both
        // and still leaves one back-stack entry, so the main fragment's own transaction stays on
        // the stack.
        assertEquals(View.VISIBLE, main.btnBack.getVisibility());
        assertEquals(main.getString(R.string.about_app_title), appTitle.getText().toString());
        main.btnBack.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.btnBack.getVisibility());
        assertEquals(main.getString(R.string.app_name), appTitle.getText().toString());
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void trialShowsIntroUntilReadAndPaidUserSeesNoPaymentDialog() throws Exception {
        // Trial mode on the stub makes the next start show the intro dialog instead of the payment
        // dialog.
        ApiServer.setTrial(true);
        PreferenceStore prefs = Phone.logIn(CELLPHONE);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog intro = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.simmap_intro_dialog_title), title(intro));
        intro.findViewById(R.id.payment_button).performClick();
        assertFalse(intro.isShowing());
        // Pressing the intro's payment button both closes it and marks the intro as read.
        assertTrue(prefs.getBoolean("READ_INTRO_DIALOG_PREF_KEY"));

        // Read: the next start (trial, unpaid) shows no intro again.
        ParseInstallation.getCurrentInstallation().remove("has_valid_payment");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Phone.waitFor(() -> ParseInstallation.getCurrentInstallation().get("has_valid_payment") != null));
        // The latest dialog is still the same object, so the second start showed nothing new.
        assertEquals(intro, ShadowAlertDialog.getLatestAlertDialog());

        // Paid, no trial: no payment dialog.
        ApiServer.setTrial(false);
        ApiServer.setPaid(CELLPHONE, true);
        Phone.logIn(CELLPHONE);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waiting for TRUE rather than non-null confirms that the fetch has seen the paid user
        // before the dialog check.
        assertTrue(Phone.waitFor(() -> Boolean.TRUE.equals(ParseInstallation.getCurrentInstallation().get("has_valid_payment"))));
        assertEquals(intro, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void rejectedTokenLogsOutToLogin() throws Exception {
        PreferenceStore prefs = Phone.logIn(CELLPHONE);
        ApiServer.start(8765); // the server restarts and knows the token no more
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The logout happens after the server rejects the token in the background, so the test
        // polls until the activity finishes.
        assertTrue(Phone.waitFor(main::isFinishing));
        assertEquals(MobileLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The logout clears the stored login flag as well as opening the login screen.
        assertFalse(prefs.getBoolean("USER_LOGIN"));
    }

    @Test
    public void onlinePaymentOpensGatewayAndReturnLinkShowsSuccess() throws Exception {
        Phone.logIn(CELLPHONE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertTrue(Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.payment_button).performClick();
        // The gateway opens after a server call, so the test polls; peek leaves the intent queued
        // for getNextStartedActivity below.
        assertTrue(Phone.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent gateway = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, gateway.getAction());
        // Only the prefix is compared, because the payment id varies; the full URL is the failure
        // message.
        assertTrue(gateway.getDataString(), gateway.getDataString().startsWith("http://127.0.0.1:8765/payment/pay?id="));

        // newIntent delivers the return link as a browser would, and with status=1 the test
        // expects the success dialog and toast.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("simmap://payment?status=1")));
        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(success.isShowing());
        assertEquals(main.getString(R.string.payment_success_title), title(success));
        assertTrue(ShadowToast.showedCustomToast(main.getString(R.string.payment_success), R.id.custom_toast_text));
    }

    @Test
    public void shareCopiesInstalledApkIntoChooser() throws Exception {
        Phone.logIn(CELLPHONE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The installed APK's path may hold no file under Robolectric, so bytes are written there
        // when it is missing, giving the shared copy something to compare with.
        File apk = new File(main.getApplicationInfo().sourceDir);
        if (!apk.isFile()) {
            apk.getParentFile().mkdirs();
            Files.write(apk.toPath(), "installed simmap apk".getBytes());
        }
        main.findViewById(R.id.btn_share_app).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri copy = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The APK is shared through a content URI, not a file path. The byte comparison below
        // shows that the URI serves the same contents as the installed file.
        assertEquals("content", copy.getScheme());
        try (InputStream in = main.getContentResolver().openInputStream(copy)) {
            assertArrayEquals(Files.readAllBytes(apk.toPath()), in.readAllBytes());
        }
    }
}
