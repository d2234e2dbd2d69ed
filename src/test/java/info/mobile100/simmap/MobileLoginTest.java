/*
 * Tests the phone-number login screen of MobileLoginActivity under Robolectric against the stub
 * API server that Phone starts. launch, submit and confirm are static so that MobileConfirmTest
 * can reuse them to reach the confirm screen. The tests check which device id the server receives,
 * that the confirm fragment opens with the bare number as its argument, and that malformed numbers
 * show a validation toast. They also check that a denied phone-state permission shows a dialog
 * that leads first to the system request and then to app settings, with no sign-up sent.
 */
package info.mobile100.simmap;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import info.mobile100.simmap.activities.MobileLoginActivity;
import info.mobile100.simmap.fragments.MobileConfirmFragment;
import simmap.stubs.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MobileLoginTest {
    @Before
    public void setUp() throws Exception {
        Phone.start();
    }

    @After
    public void tearDown() {
        Phone.stop();
    }

    /**
     * setup takes the activity through create, start and resume, so its views are ready for the
     * tests.
     */
    static MobileLoginActivity launch() {
        return Robolectric.buildActivity(MobileLoginActivity.class).setup().get();
    }

    /** Types the number and taps the button; true once the confirm screen shows (if it is to). */
    static boolean submit(MobileLoginActivity activity, String number, boolean opens) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.edt_mobile)).setText(number);
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes one tap a frame
        activity.findViewById(R.id.btn_confirm_code).performClick();
        // When opens is false the check runs at once with no wait, so a false result means the
        // confirm screen was not present right after the tap.
        return opens ? Phone.waitFor(() -> confirm(activity) != null) : confirm(activity) != null;
    }

    static MobileConfirmFragment confirm(MobileLoginActivity activity) {
        // Null when no fragment was added under this tag, that is, when the confirm screen is not
        // showing.
        return (MobileConfirmFragment) activity.getSupportFragmentManager().findFragmentByTag("MobileConfirmFragment");
    }

    @Test
    public void newNumberIsSignedUpWithDeviceIdAndConfirmOpens() throws Exception {
        MobileLoginActivity activity = launch();
        assertTrue(submit(activity, "09121110000", true));
        // Sign-up leaves the phone's IMEI, which Phone.start sets, as the server user's device id.
        assertEquals(Phone.IMEI, ApiServer.user("9121110000").deviceId);
        // The leading zero is dropped: "09121110000" reaches the confirm screen as "9121110000".
        assertEquals("9121110000", confirm(activity).getArguments().getString("CELLPHONE"));
    }

    @Test
    public void knownNumberOpensConfirm() throws Exception {
        MobileLoginActivity activity = launch();
        assertTrue(submit(activity, "09121234567", true));
        assertEquals(Phone.IMEI, ApiServer.user("9121234567").deviceId);
    }

    @Test
    public void phoneThatKeepsItsImeiSignsUpWithItsAndroidId() throws Exception {
        // Without phone-state access the telephony shadow withholds the IMEI, and the test expects
        // the Android id to be sent as the device id.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        MobileLoginActivity activity = launch();
        assertTrue(submit(activity, "09121110000", true));
        assertEquals(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID), ApiServer.user("9121110000").deviceId);
    }

    @Test
    public void shortOrNon09NumbersShowValidationToast() throws Exception {
        MobileLoginActivity activity = launch();
        String error = activity.getString(R.string.cellphone_validation_error);
        // An empty number, ten digits, and eleven digits not starting with 0. Each must fail
        // without opening confirm, and the number is the assertion message, so a failure names its
        // case.
        for (String number : new String[]{"", "0912111000", "19121110000"}) {
            ShadowToast.reset();
            assertFalse(submit(activity, number, false));
            assertTrue(number, ShadowToast.showedCustomToast(error, R.id.custom_toast_text));
        }
    }

    @Test
    public void missingPhonePermissionShowsDialogAndSendsNothing() throws Exception {
        // Takes back the phone-state permission that Phone.start granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        MobileLoginActivity activity = launch();
        assertFalse(submit(activity, "09121110000", false));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog on screen must be the same object the activity keeps in permissionDialog.
        assertTrue(dialog == activity.permissionDialog);
        // The dialog's button, found by the payment_button id, closes it and starts the system
        // permission request.
        dialog.findViewById(R.id.payment_button).performClick();
        assertFalse(dialog.isShowing());
        // the first tap asks the system; once it has refused for good, the next tap opens Settings
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(submit(activity, "09121110000", false));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.payment_button).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        // No user exists on the server for the number, so no sign-up request reached it.
        assertNull(ApiServer.user("9121110000"));
    }
}
