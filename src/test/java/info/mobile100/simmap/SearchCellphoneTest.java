/*
 * Drives the cellphone search screen of the main activity under Robolectric against the stub API
 * server, which Phone starts before each test and stops after it. Each test signs in, sometimes
 * marks NUMBER as paid on ApiServer, opens the search fragment and then enters the four fields
 * with type or search. Only search also waits for the loading dialog that the tap opens to close.
 * The assertions then read the result list, the latest dialog and the shown toasts. ApiServer
 * settings are made before the action they are meant to affect.
 */
package info.mobile100.simmap;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import info.mobile100.simmap.activities.MainActivity;
import info.mobile100.simmap.fragments.SearchCellphoneFragment;
import simmap.stubs.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchCellphoneTest {
    /**
     * NUMBER is both the number signed in with and the one ApiServer.setPaid marks, so the two
     * must stay the same value.
     */
    static final String NUMBER = "9121110005";
    /**
     * Set only by signIn; openSearch, type and search all read it, so they need signIn to have run
     * first.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        Phone.start();
    }

    @After
    public void tearDown() {
        Phone.stop();
    }

    /** Signs up and verifies as the login screens do, saves the config as the splash does, opens the main screen. */
    private void signIn() throws Exception {
        main = Phone.openMain(Phone.logIn(NUMBER));
    }

    private void openSearch() {
        main.findViewById(R.id.btn_home_cellphone_search).performClick();
        // Idling runs the work the click posted, such as the fragment transaction or a toast,
        // before the test looks for them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types and taps search (ButterKnife takes one click per main-looper turn, as a finger would). */
    private void type(String firstName, String lastName, String city, String address) {
        ((EditText) main.findViewById(R.id.edt_firstname)).setText(firstName);
        ((EditText) main.findViewById(R.id.edt_lastname)).setText(lastName);
        ((EditText) main.findViewById(R.id.txt_state)).setText(city);
        ((EditText) main.findViewById(R.id.edt_address)).setText(address);
        // In the loop of refusedSearchesShowPaymentDialogAndToasts this idle also separates each
        // row's click from the previous row's, so every repeated call has its click taken.
        shadowOf(Looper.getMainLooper()).idle();
        // No waiting here: search waits for the loading dialog, while leavingBeforeTheReplyDropsIt
        // needs to act before the reply comes.
        main.findViewById(R.id.btn_search_cellphone).performClick();
    }

    private void search(String firstName, String lastName, String city, String address) throws InterruptedException {
        type(firstName, lastName, city, address);
        // Taken right after the click, the latest dialog is the loading one; it is held because
        // later dialogs such as the payment dialog replace what getLatestDialog answers.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(Phone.waitFor(() -> !loading.isShowing()));
    }

    @Test
    public void foundPersonIsListedOnce() throws Exception {
        signIn();
        // Paying before the search makes the request return results rather than the payment dialog
        // that the unpaid search opens in refusedSearchesShowPaymentDialogAndToasts.
        ApiServer.setPaid(NUMBER, true);
        openSearch();
        RecyclerView list = main.findViewById(R.id.recycler_cellphone_list);
        search("Ali", "Rezaei", "Tehran", "Azadi Street");
        // Results arrive asynchronously, so the test waits for the first row to be bound before
        // reading it.
        assertTrue(Phone.waitFor(() -> list.findViewById(R.id.txt_item_name) != null));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Ali Rezaei", ((TextView) list.findViewById(R.id.txt_item_name)).getText().toString());
        assertEquals("9121234567", ((TextView) list.findViewById(R.id.txt_item_cellphone)).getText().toString());
        search("Ali", "Rezaei", "Tehran", "Azadi Street");
        // The identical search returns the same person, and the count stays 1, so a repeated
        // result is not appended twice.
        assertEquals(1, list.getAdapter().getItemCount());
        search("Reza", "Karimi", "Mashhad", "Imam Reza Street");
        // A different person adds a second row, so distinct results accumulate across searches
        // instead of replacing the list.
        assertTrue(Phone.waitFor(() -> list.getAdapter().getItemCount() == 2));
    }

    @Test
    public void leavingBeforeTheReplyDropsIt() throws Exception {
        signIn();
        ApiServer.setPaid(NUMBER, true);
        openSearch();
        // Passes only if Phone.goneBeforeTheReply answers true for this fragment tag after the
        // typed search; the reply must then show no toast.
        assertTrue(Phone.goneBeforeTheReply(main, "SearchCellphoneFragment", () -> type("Ali", "Rezaei", "Shiraz", "Azadi Street")));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void refusedSearchesShowPaymentDialogAndToasts() throws Exception {
        signIn();
        openSearch();
        // Rows one to three each leave one field empty, and the last gives a one-word address;
        // messages[i] is the toast expected for row i, so both arrays keep the same order.
        String[][] wrong = {{"", "Rezaei", "Tehran", "Azadi Street"}, {"Ali", "", "Tehran", "Azadi Street"},
                {"Ali", "Rezaei", "", "Azadi Street"}, {"Ali", "Rezaei", "Tehran", "Azadi"}};
        int[] messages = {R.string.firstname_validation_error, R.string.lastname_validation_error,
                R.string.city_validation_error, R.string.address_validation_error};
        for (int i = 0; i < wrong.length; i++) {
            // Resetting makes toasted check only this row's toast.
            ShadowToast.reset();
            type(wrong[i][0], wrong[i][1], wrong[i][2], wrong[i][3]);
            assertTrue(Phone.toasted(messages[i]));
        }
        // Remembered so the next assertion proves the payment dialog is a new dialog.
        Dialog mainDialog = ShadowDialog.getLatestDialog();
        // NUMBER is unpaid in this test, so a valid search opens the payment dialog instead of
        // listing results.
        search("Ali", "Rezaei", "Tehran", "Azadi Street");
        Dialog payment = ShadowDialog.getLatestDialog();
        assertNotSame(mainDialog, payment);
        assertTrue(payment.isShowing());
        assertTrue(payment.findViewById(R.id.payment_button).isShown());
        // the payment link request fails: its loading dialog closes
        ApiServer.respondNext(500);
        payment.findViewById(R.id.payment_button).performClick();
        // Taken right after the click, this is the loading dialog of the payment link request.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(Phone.waitFor(() -> !loading.isShowing()));

        ApiServer.setPaid(NUMBER, true);
        // Same name and street as the found person but in Shiraz: the stub has no match, and the
        // app shows cellphone_not_found.
        search("Ali", "Rezaei", "Shiraz", "Azadi Street");
        assertTrue(Phone.toasted(R.string.cellphone_not_found));
        // the phone now reports another device id than the one it signed up with
        TelephonyManager telephony = (TelephonyManager) main.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setImei("356938035643810");
        search("Ali", "Rezaei", "Tehran", "Azadi Street");
        assertTrue(Phone.toasted(R.string.device_mismatch_error));
        // Neither the not-found search nor the mismatched one adds a row.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recycler_cellphone_list)).getAdapter().getItemCount());
    }

    @Test
    public void disabledByConfigOrWithoutPhoneStatePermission() throws Exception {
        // Set before signIn, so the config saved during sign-in already has the search disabled.
        ApiServer.setCellphoneSearch(false);
        signIn();
        openSearch();
        assertTrue(Phone.toasted(R.string.cellphone_search_is_disabled));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("SearchCellphoneFragment"));

        // The server flag is followed by fetching the config again and saving it into the
        // preference store, so the next openSearch gets past the disabled check and reaches the
        // permission check.
        ApiServer.setCellphoneSearch(true);
        ((SimMapApplication) main.getApplication()).getMainComponent().preferenceStore()
                .saveObject(Phone.api().fetchUserConfig().execute().body().getData(), false);
        // With READ_PHONE_STATE denied, opening the search only toasts, and no fragment is added.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowToast.reset();
        openSearch();
        assertTrue(Phone.toasted(R.string.read_phone_state_permission_denied));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("SearchCellphoneFragment"));

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        openSearch();
        // Once the permission is granted, the fragment is added under its tag.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("SearchCellphoneFragment") instanceof SearchCellphoneFragment);
    }
}
