/*
 * Robolectric test of the About screen opened from the main screen. It checks the about text
 * against the config stored at sign-in, checks the version label, and checks that the logo stays
 * hidden while its server is stopped and shows once the server is back. Phone.start and Phone.stop
 * run around each test to set up and tear down the shared environment.
 */
package info.mobile100.simmap;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import info.mobile100.simmap.activities.MainActivity;
import info.mobile100.simmap.network.api.response.AppConfigResponse;
import simmap.stubs.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {
    static final String NUMBER = "9121110006";

    @Before
    public void setUp() throws Exception {
        Phone.start();
    }

    @After
    public void tearDown() {
        Phone.stop();
    }

    /** Signs up and verifies as the login screens do, saves the config as the splash does, opens the main screen. */
    private MainActivity signIn() throws Exception {
        return Phone.openMain(Phone.logIn(NUMBER));
    }

    @Test
    public void showsAboutTextVersionAndLogoHiddenWhileUnreachable() throws Exception {
        MainActivity main = signIn();
        AppConfigResponse config = ((SimMapApplication) main.getApplication()).getMainComponent().preferenceStore().getObject(AppConfigResponse.class);
        // the logo's server is gone
        ApiServer.stop();
        main.findViewById(R.id.btn_home_about).performClick();
        // Idling the main looper runs the queued fragment transaction, so the About views exist
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(config.getAboutSimmapText(), ((TextView) main.findViewById(R.id.txt_about_content)).getText().toString());
        assertEquals("نسخه: 1.0", ((TextView) main.findViewById(R.id.txt_app_version)).getText().toString());
        ImageView logo = main.findViewById(R.id.img_about_logo);
        // The logo load fails in the background, so the test polls with Phone.waitFor until the
        // view is GONE instead of asserting at once.
        assertTrue(Phone.waitFor(() -> logo.getVisibility() == View.GONE));

        // back on the main screen; the server is reachable again
        ApiServer.start(8765);
        // Going back and clicking again opens the About screen a second time, now with the server
        // running.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btn_home_about).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The logo is found through the fragment tagged FragmentAbout, so the check reads the
        // reopened fragment's view rather than the one from the first visit.
        ImageView shown = main.getSupportFragmentManager().findFragmentByTag("FragmentAbout").getView().findViewById(R.id.img_about_logo);
        assertTrue(Phone.waitFor(() -> shown.getDrawable() != null));
        assertEquals(View.VISIBLE, shown.getVisibility());
    }
}
