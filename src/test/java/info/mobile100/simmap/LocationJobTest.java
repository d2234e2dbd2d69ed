/*
 * Robolectric tests of the cell-location job. With a logged-in user, opening the main screen or a
 * cell change should start SimmapJobService, whose run sends the cell's position to the stub
 * ApiServer. A CDMA cell starts no job, a GSM cell the stub cannot place makes the service stop
 * itself with no location stored, and a denied fine-location permission starts nothing. runJobs
 * plays the system's part by starting each queued service intent by hand.
 */
package info.mobile100.simmap;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import info.mobile100.simmap.activities.MainActivity;
import info.mobile100.simmap.services.SimmapJobService;
import simmap.stubs.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationJobTest {
    static final String CELLPHONE = "9127654321";
    Application app;
    TelephonyManager telephony;

    @Before
    public void setUp() throws Exception {
        Phone.start();
        app = RuntimeEnvironment.getApplication();
        telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Every test starts with this user logged in, and the tests read the user's location back
        // from the stub server.
        Phone.logIn(CELLPHONE);
    }

    @After
    public void tearDown() {
        Phone.stop();
    }

    /** Runs the jobs the dispatcher started, as the system runs a started service. */
    int runJobs() {
        // Drains Robolectric's queue of started services: each getNextStartedService removes one
        // intent, the loop ends at null, and the count of jobs run is returned, e.g. 2 when two
        // intents were queued.
        int count = 0;
        for (Intent job; (job = shadowOf(app).getNextStartedService()) != null; count++) {
            assertEquals(SimmapJobService.class.getName(), job.getComponent().getClassName());
            // create followed by startCommand(0, 0) runs the service as the system would, with
            // zero flags and start id.
            Robolectric.buildService(SimmapJobService.class, job).create().startCommand(0, 0);
        }
        return count;
    }

    static GsmCellLocation cell(int lac, int cid) {
        GsmCellLocation cell = new GsmCellLocation();
        // setLacAndCid takes the location area code first and the cell id second.
        cell.setLacAndCid(lac, cid);
        return cell;
    }

    @Test
    public void mainScreenAndCellChangeSendTheCellPosition() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(runJobs() > 0);
        // The position is sent in the background, so waitFor polls the stub's record for the user
        // until it holds the expected position string.
        assertTrue(Phone.waitFor(() -> "35.8048,51.434".equals(ApiServer.user(CELLPHONE).location)));

        // The test expects the cell change alone, with no new activity, to queue another job.
        shadowOf(telephony).setCellLocation(cell(1010, 21011));
        assertTrue(runJobs() > 0);
        assertTrue(Phone.waitFor(() -> "35.6997,51.338".equals(ApiServer.user(CELLPHONE).location)));
    }

    @Test
    public void cdmaCellIsSkippedAndAnUnknownCellEndsTheJob() throws Exception {
        shadowOf(telephony).setCellLocation(new CdmaCellLocation());
        Robolectric.buildActivity(MainActivity.class).setup();
        // No intent is queued, so a CDMA location did not start the job.
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(telephony).setCellLocation(cell(1, 1));
        Intent job = shadowOf(app).getNextStartedService();
        // This time the cell is one the stub cannot place; the job still starts and is run by
        // hand.
        SimmapJobService service = Robolectric.buildService(SimmapJobService.class, job).create().startCommand(0, 0).get();
        // The service must stop itself, and the user's location must stay null, because nothing
        // was sent.
        assertTrue(Phone.waitFor(() -> shadowOf(service).isStoppedBySelf()));
        assertNull(ApiServer.user(CELLPHONE).location);
    }

    @Test
    public void noJobWithoutLocationPermission() {
        // Denied before the activity starts, so neither opening the main screen nor the cell
        // change below may queue a job.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(telephony).setCellLocation(cell(1010, 21011));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
