/*
 * Exercises PermissionRequester.showPermissionDialog on a Robolectric activity. A permission
 * already held is answered at once. When a rationale is due, a dialog comes before the system
 * prompt. Two asks with the same request code while one is pending share one fragment, and both
 * callbacks get the answer. A denial leads to a dialog offering the app's settings page.
 */
package ir.tapsell.sdk.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {
    /**
     * The one permission the dialog tests ask for; the faked prompt reply names the same array.
     */
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    private Activity activity;
    /**
     * Each callback appends "name granted", "name denied" or "name none", so the tests check which
     * callbacks fired and in what order.
     */
    private final List<String> answers = new ArrayList<>();

    private PermissionCallback callback(String name) {
        return new PermissionCallback() {
            public void onPermissionsGranted() {
                answers.add(name + " granted");
            }

            public void onPermissionsDenied() {
                answers.add(name + " denied");
            }

            public void onNoPermissions() {
                answers.add(name + " none");
            }
        };
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void ask(int requestCode, PermissionCallback callback) {
        // The arguments are the rationale text, its positive and negative button texts, the
        // settings message and the settings button text. The looper is then idled so that work
        // queued by the call has run.
        PermissionRequester.showPermissionDialog(activity, CAMERA, requestCode, "Why", "OK", "No",
                "Open settings to allow", "Settings", callback);
        shadowOf(getMainLooper()).idle();
    }

    /** The system's permission prompt was started; the user answers it. */
    private void userAnswers(int result) {
        // The reply mirrors the system's: it names the permissions asked and gives one result for
        // each name.
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, prompt.getAction());
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, CAMERA)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        // Feeding the result back to the activity is what delivers the answer to the pending
        // request.
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, data);
        shadowOf(getMainLooper()).idle();
    }

    private AlertDialog shownDialog(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void explainedThenGranted() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // READ_PHONE_STATE is already granted, so "granted" arrives without any prompt being
        // answered, and the null texts go unused.
        PermissionRequester.showPermissionDialog(activity, new String[]{Manifest.permission.READ_PHONE_STATE},
                1, null, null, null, null, null, callback("held"));
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("held granted"), answers);

        // With a rationale due for the camera, the first thing the user sees is the "Why" dialog,
        // not the system prompt.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA[0], true);
        ask(2, callback("first"));
        ask(2, callback("second"));
        // The second ask with request code 2, made while the first is pending, adds no fragment;
        // both callbacks then get the single answer.
        assertEquals(1, activity.getFragmentManager().getFragments().size());
        shownDialog("Why").getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The permission is granted on the application as well, so the permission state matches
        // the GRANTED result the prompt reports.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        userAnswers(PackageManager.PERMISSION_GRANTED);
        assertEquals(List.of("held granted", "first granted", "second granted"), answers);
    }

    @Test
    public void deniedForGoodOffersSettings() {
        // No rationale is set here, so the ask goes straight to the system prompt.
        ask(3, callback("cam"));
        userAnswers(PackageManager.PERMISSION_DENIED);
        shownDialog("Open settings to allow").getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent opens this app's own details page through a "package:" URI.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        // Choosing settings leaves the callback unanswered.
        assertEquals(List.of(), answers);

        ask(4, callback("again"));
        userAnswers(PackageManager.PERMISSION_DENIED);
        shownDialog("Open settings to allow").getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Only declining the settings dialog reports the denial.
        assertEquals(List.of("again denied"), answers);
    }
}
