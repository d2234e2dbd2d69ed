/*
 * Exercises the splash activity's start: fetching the app config from the stub API, routing to
 * intro, main or login, retry and restart after a failed fetch, and update dialogs. Those dialogs
 * enqueue an APK with DownloadManager and open the installer once the download completes. setUp
 * starts Phone, then keeps the application, its preference store and its download manager, which
 * the tests use to preset flags and inspect enqueued requests. Three helpers are shared:
 * routeOfSplash launches and reads the route, updateDialog launches and taps the dialog button,
 * and installerAfterDownload simulates a finished download and reads what it started.
 */
package info.mobile100.simmap;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import info.mobile100.simmap.activities.IntroActivity;
import info.mobile100.simmap.activities.MainActivity;
import info.mobile100.simmap.activities.MobileLoginActivity;
import info.mobile100.simmap.activities.SplashActivity;
import info.mobile100.simmap.device.PreferenceStore;
import info.mobile100.simmap.network.api.response.AppConfigResponse;
import simmap.stubs.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    Application app;
    /**
     * The same store the splash reads, so values put here before a launch change where that launch
     * routes.
     */
    PreferenceStore prefs;
    DownloadManager downloads;

    @Before
    public void setUp() throws Exception {
        Phone.start();
        app = RuntimeEnvironment.getApplication();
        prefs = ((SimMapApplication) app).getMainComponent().preferenceStore();
        downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @After
    public void tearDown() {
        Phone.stop();
    }

    /** Launches the splash and waits until it starts an activity; answers that activity's class name. */
    String routeOfSplash() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The config fetch runs asynchronously after setup, so the route is only known once an
        // activity has been started.
        assertTrue(Phone.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstLaunchFetchesConfigAndOpensIntro() throws Exception {
        assertEquals(IntroActivity.class.getName(), routeOfSplash());
        // The logo URL comes from the stub server, so this shows that the fetched config was saved
        // into the preference store.
        assertEquals("http://127.0.0.1:8765/logo.png", prefs.getObject(AppConfigResponse.class).getAppLogoUrl());
    }

    @Test
    public void afterIntroRoutesToMainWhenLoggedInElseToLogin() throws Exception {
        // With the first-launch flag true the splash skips the intro, so the login flag alone
        // chooses between main and login.
        prefs.putBoolean("FIRST_LAUNCH_PREF_KEY", true, false);
        prefs.putBoolean("USER_LOGIN", true, false);
        assertEquals(MainActivity.class.getName(), routeOfSplash());
        prefs.putBoolean("USER_LOGIN", false, false);
        assertEquals(MobileLoginActivity.class.getName(), routeOfSplash());
    }

    @Test
    public void failedFetchShowsRetryWhichResendsAndRestartRelaunches() throws Exception {
        // Only the next reply fails, so the first config fetch fails and the later retry succeeds.
        ApiServer.respondNext(500);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View retry = splash.findViewById(R.id.btn_retry);
        assertTrue(Phone.waitFor(() -> retry.getVisibility() == View.VISIBLE));
        // A failed fetch shows retry and starts no activity.
        assertNull(shadowOf(splash).peekNextStartedActivity());

        splash.findViewById(R.id.btn_restart_app).performClick();
        Intent restart = shadowOf(splash).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // Restart relaunches the splash itself with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        shadowOf(Looper.getMainLooper()).idle(); // lets the buttons' click debouncer take clicks again
        // Retry sends the fetch again; it succeeds now, so the splash routes to the intro and
        // hides retry as INVISIBLE rather than GONE.
        retry.performClick();
        assertTrue(Phone.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        assertEquals(IntroActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.INVISIBLE, retry.getVisibility());
    }

    @Test
    public void requiredUpdateShowsDialogWhoseButtonDownloadsTheApkAndInstallsIt() throws Exception {
        // A phone has had earlier downloads; Robolectric numbers them from 0, which the splash
        // screen takes for "nothing enqueued". This one must not open the installer either.
        long earlier = downloads.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1:8765/other.pdf")));
        // With these version codes the update is required: the dialog replaces routing, unlike the
        // (2, 1) case in optionalUpdateLetsTheAppRunOn.
        ApiServer.setVersionCodes(2, 2);
        Dialog dialog = updateDialog(R.string.app_update_title);

        long id = prefs.getLong("APP_UPDATE_REF_ID_KEY");
        // The update download is enqueued right after the earlier one, so its id is earlier + 1,
        // and the splash saves it under APP_UPDATE_REF_ID_KEY.
        assertEquals(earlier + 1, id);
        assertEquals("http://127.0.0.1:8765/download/simmap.apk", shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString());
        // Tapping the button closes the dialog as well as enqueuing the download.
        assertFalse(dialog.isShowing());
        // Completing the unrelated earlier download starts no installer; only the completion of
        // the saved id does.
        assertNull(installerAfterDownload(earlier));
        assertNotNull(installerAfterDownload(id));
    }

    @Test
    public void optionalUpdateLetsTheAppRunOn() throws Exception {
        ApiServer.setVersionCodes(2, 1);
        assertEquals(IntroActivity.class.getName(), routeOfSplash());
    }

    @Test
    public void missingPlayServicesShowsDialogWhoseButtonDownloadsItAndInstallsIt() throws Exception {
        // Removing the Play services package makes the splash show the Play services dialog
        // instead of routing.
        shadowOf(app.getPackageManager()).deletePackage("com.google.android.gms");
        updateDialog(R.string.play_service_update_title);

        // The Play services download is saved under its own key, separate from the app update's.
        long id = prefs.getLong("PLAY_UPDATE_REF_ID_KEY");
        assertEquals("http://127.0.0.1:8765/download/google-play-services.apk", shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString());
        assertNotNull(installerAfterDownload(id));

        // once the file is there, the button hands it to the installer through the app's provider
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "google-play-service.apk");
        // Makes sure the downloads directory exists before the file is written into it.
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), "play services apk".getBytes());
        // On this second launch the file already exists, so the button starts the installer
        // directly.
        updateDialog(R.string.play_service_update_title);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("content", installer.getData().getScheme());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the content resolver shows that the provider URI leads to the bytes
        // written above.
        try (InputStream in = app.getContentResolver().openInputStream(installer.getData())) {
            assertEquals("play services apk", new String(in.readAllBytes()));
        }
    }

    /** Launches the splash, checks it shows the dialog with this title instead of routing, and taps its button. */
    Dialog updateDialog(int title) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The dialog only appears after the asynchronous config fetch, so the test waits for any
        // dialog first.
        assertTrue(Phone.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(title), ((TextView) dialog.findViewById(R.id.txt_message_title)).getText().toString());
        // While the dialog shows, the splash must not have routed anywhere.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        dialog.findViewById(R.id.btn_message).performClick();
        return dialog;
    }

    /** Marks the download successful, broadcasts its completion as the system does, and answers the installer started then. */
    Intent installerAfterDownload(long id) {
        // The status is set before the broadcast so that a query on this id reports success when
        // the broadcast is handled.
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Idling delivers the broadcast to the app's receiver before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        // A null result means no installer was started; the checks apply only when one was.
        if (started != null) {
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            // The installer must open the URI DownloadManager gives for this very download.
            assertEquals(downloads.getUriForDownloadedFile(id), started.getData());
            assertEquals("application/vnd.android.package-archive", started.getType());
        }
        return started;
    }
}
