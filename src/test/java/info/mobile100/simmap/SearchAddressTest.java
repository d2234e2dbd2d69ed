/*
 * Tests the address search on the main screen. openSearch sets up a logged-in session through
 * Phone.logIn, opens MainActivity and taps the home search button. tap fills in a number and taps
 * search; search also waits for the loading dialog to close. The tests cover a paid user finding a
 * number, whose address shows in the map's info window and is followed by one interstitial ad.
 * They also cover a reply dropped after leaving the screen, and refused searches: malformed
 * numbers, the payment dialog for an unpaid user, an unknown number and a changed device id.
 */
package info.mobile100.simmap;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import info.mobile100.simmap.activities.MainActivity;
import simmap.stubs.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchAddressTest {
    static final String NUMBER = "9121110004";
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        Phone.start();
    }

    @After
    public void tearDown() {
        Phone.stop();
    }

    /** Signs up and verifies as the login screens do, saves the config as the splash does, opens the address search. */
    private void openSearch() throws Exception {
        // openMain returns only after the main screen has fetched the user, so the search button
        // is tapped on a loaded screen.
        main = Phone.openMain(Phone.logIn(NUMBER));
        main.findViewById(R.id.btn_home_address_search).performClick();
        // Idling runs the transaction that shows the search screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps search (ButterKnife takes one click per main-looper turn, as a finger would). */
    private void tap(String number) {
        ((EditText) main.findViewById(R.id.edt_cellphone)).setText(number);
        // Idling first lets ButterKnife re-enable clicks, so the tap below is not dropped.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btn_search).performClick();
    }

    private void search(String number) throws InterruptedException {
        tap(number);
        // The latest dialog right after the tap is taken to be the loading dialog, and the search
        // counts as done once it closes.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(Phone.waitFor(() -> !loading.isShowing()));
    }

    @Test
    public void foundNumberShowsMarkerWithAddressThenAd() throws Exception {
        openSearch();
        // Marks the searching user as paid on the stub server. Without this the search shows the
        // payment dialog, as the last test shows.
        ApiServer.setPaid(NUMBER, true);
        // Counts the times the application's interstitial ad opens, through its listener.
        int[] adsShown = {0};
        ((SimMapApplication) main.getApplication()).interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                adsShown[0]++;
            }
        });
        // Ali Rezaei reported his location at Azadi Square
        search("9121234567");
        // Waits for the info window's address view to exist, then reads it from inside the map
        // view.
        assertTrue(Phone.waitFor(() -> main.findViewById(R.id.txt_info_address) != null));
        TextView info = main.findViewById(R.id.mapView).findViewById(R.id.txt_info_address);
        assertEquals("Azadi Square, Tehran", info.getText().toString());
        // Exactly one ad opens after the result.
        assertTrue(Phone.waitFor(() -> adsShown[0] == 1));
    }

    @Test
    public void leavingBeforeTheReplyDropsIt() throws Exception {
        openSearch();
        ApiServer.setPaid(NUMBER, true);
        // The search screen must be gone before the reply arrives, and the late reply must show no
        // toast.
        assertTrue(Phone.goneBeforeTheReply(main, "SearchAddressFragment", () -> tap("9350000000")));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void refusedSearchesShowPaymentDialogAndToasts() throws Exception {
        openSearch();
        // Nine digits, eleven digits, and ten digits starting with 8: each must show the
        // validation toast.
        for (String wrong : new String[]{"912345678", "09123456789", "8123456789"}) {
            ShadowToast.reset();
            tap(wrong);
            assertTrue(wrong, Phone.toasted(R.string.cellphone_validation_error));
        }
        // Kept so the dialog after the next search can be shown to be a new one.
        Dialog mainDialog = ShadowDialog.getLatestDialog();
        search("9121234567");
        Dialog payment = ShadowDialog.getLatestDialog();
        // The user is not paid yet, so the search opens a new dialog that shows the payment
        // button.
        assertNotSame(mainDialog, payment);
        assertTrue(payment.isShowing());
        assertTrue(payment.findViewById(R.id.payment_button).isShown());

        ApiServer.setPaid(NUMBER, true);
        search("9350000000");
        assertTrue(Phone.toasted(R.string.cellphone_not_found));
        // the phone now reports another device id than the one it signed up with
        TelephonyManager telephony = (TelephonyManager) main.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // An IMEI different from the Phone.IMEI used at sign-up, so the next search shows
        // device_mismatch_error and no address appears.
        shadowOf(telephony).setImei("356938035643810");
        search("9121234567");
        assertTrue(Phone.toasted(R.string.device_mismatch_error));
        assertNull(main.findViewById(R.id.txt_info_address));
    }
}
