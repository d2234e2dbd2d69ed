package info.mobile100.simmap;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import androidx.core.content.FileProvider;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import info.mobile100.simmap.activities.MainActivity;
import info.mobile100.simmap.device.PreferenceStore;
import info.mobile100.simmap.network.api.SimMapApi;
import info.mobile100.simmap.network.api.client.NetworkCallHandler;
import info.mobile100.simmap.network.api.request.LoginRequest;
import info.mobile100.simmap.network.api.request.OtpVerifyRequest;
import info.mobile100.simmap.network.api.response.RefreshTokenResponse;

import simmap.stubs.AdServer;
import simmap.stubs.ApiServer;
import simmap.stubs.CellLookupServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the run sets up as a phone would have it: the server replacements on this machine, the
 * Google Play services package, an IMEI, an Android id, a GSM cell (in the cell-tower lookup's
 * table), the permissions granted and the manifest's provider created; a wait that runs the main
 * looper while the servers answer; and the state a phone login leaves.
 */
public final class Phone {
    /**
     * Tests compare device ids against this value. SearchAddressTest reports one with a different
     * last digit to act as another device.
     */
    public static final String IMEI = "356938035643809";

    private Phone() {
    }

    /**
     * Call before launching any activity in a test. The stubs run on fixed ports 8765 to 8767, and
     * PushMessageActivityTest's icon URL names 8765. Tests call ApiServer.start(8765) again to get
     * a server with no users.
     */
    public static void start() throws Exception {
        // Android's VM name: Retrofit then answers its callbacks on the main thread, as on a phone.
        System.setProperty("java.vm.name", "Dalvik");
        ApiServer.start(8765);
        CellLookupServer.start(8766);
        AdServer.start(8767);
        Context context = RuntimeEnvironment.getApplication();
        // A bare PackageInfo with only the name is enough to make Play services count as
        // installed.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(context.getPackageManager()).installPackage(playServices);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setImei(IMEI);
        // Both getters are set, so either way of reading the id gives IMEI.
        shadowOf(telephony).setDeviceId(IMEI);
        // The operator and cell must stay in step with the entries in CellLookupServer's table.
        shadowOf(telephony).setNetworkOperator("43211");
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(1020, 21021);
        shadowOf(telephony).setCellLocation(cell);
        shadowOf((android.app.Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // shared storage laid out as a phone's: the public Downloads folder inside the storage root
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // Picasso takes its context from this provider, so it must be created before any image
        // load.
        Robolectric.buildContentProvider(PicassoProvider.class).create();
        // a fresh start of the app, as a new process would be: no Picasso left from an earlier test,
        // whose dispatcher would wait for that test's clock
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        // and no FileProvider folders kept from an earlier test's storage
        Field fileRoots = FileProvider.class.getDeclaredField("sCache");
        // FileProvider keeps its path strategies in this static map.
        fileRoots.setAccessible(true);
        ((Map<?, ?>) fileRoots.get(null)).clear();
    }

    /** The app's own SimMapApi, as its component injects it. */
    public static SimMapApi api() throws Exception {
        // Reads the handler's private "api" field, so renaming that field breaks every test using
        // this.
        Field field = NetworkCallHandler.class.getDeclaredField("api");
        field.setAccessible(true);
        return (SimMapApi) field.get(new NetworkCallHandler(RuntimeEnvironment.getApplication()));
    }

    /**
     * The state after the splash and a phone login, through the app's SimMapApi: the config saved as
     * SplashActivity saves it, the tokens and login flag stored as MobileConfirmFragment stores them.
     */
    public static PreferenceStore logIn(String cellphone) throws Exception {
        // The order matters: sign-up makes the server issue the code that verify then reads
        // through ApiServer.codeOf. Every call runs synchronously on this thread.
        SimMapApi api = api();
        PreferenceStore prefs = ((SimMapApplication) RuntimeEnvironment.getApplication()).getMainComponent().preferenceStore();
        prefs.saveObject(api.fetchUserConfig().execute().body().getData(), false);
        LoginRequest signup = new LoginRequest();
        signup.setCellphone(cellphone);
        signup.setDeviceId(IMEI);
        api.signUpUser(signup).execute();
        OtpVerifyRequest verify = new OtpVerifyRequest();
        verify.setCellphone(cellphone);
        verify.setCode(ApiServer.codeOf(cellphone));
        RefreshTokenResponse tokens = api.verifyUser(verify).execute().body().getData();
        prefs.saveObject(tokens, false);
        prefs.putBoolean("USER_LOGIN", true, false);
        prefs.putString("LATEST_ACCESS_TOKEN", tokens.getAccessToken(), true);
        return prefs;
    }

    /** Waits for the app's toast (AppHelper shows it in a custom view) with this message. */
    public static boolean toasted(int message) throws InterruptedException {
        return waitFor(() -> ShadowToast.showedCustomToast(RuntimeEnvironment.getApplication().getString(message), R.id.custom_toast_text));
    }

    /** Opens the main screen and waits until it has fetched the user. */
    public static MainActivity openMain(PreferenceStore prefs) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The user counts as fetched once the stored "SearchStatusResponse" string is non-empty;
        // this gives up after ten seconds.
        if (!waitFor(() -> !prefs.getString("SearchStatusResponse").isEmpty())) {
            throw new AssertionError("the main screen did not fetch the user");
        }
        return main;
    }

    public static void stop() {
        // ButterKnife re-enables clicks from a task on the main looper: run it before the next test.
        shadowOf(Looper.getMainLooper()).idle();
        ApiServer.stop();
        CellLookupServer.stop();
        AdServer.stop();
    }

    /** Lets replies already on their way arrive, and runs what they post to the main looper (half a second). */
    public static void settle() throws InterruptedException {
        // Ten rounds of 50 ms real sleep (half a second) let server threads answer, and each idle
        // runs what they posted.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The user taps, cancels the loading dialog and goes back while the API server holds its answer
     * (it answers one request at a time); then the answer arrives, toasts counted afresh. Answers
     * whether the screen with this tag was gone before the answer.
     */
    public static boolean goneBeforeTheReply(MainActivity main, String tag, Runnable tap) throws InterruptedException {
        boolean gone;
        // Holding ApiServer's class lock keeps the server from answering until the block ends.
        synchronized (ApiServer.class) {
            tap.run();
            ShadowDialog.getLatestDialog().cancel();
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            gone = main.getSupportFragmentManager().findFragmentByTag(tag) == null;
            // Reset inside the lock, so only toasts caused by the late reply are counted
            // afterwards.
            ShadowToast.reset();
        }
        settle();
        return gone;
    }

    /** Runs the main looper, its clock moving on, until the condition holds (ten seconds at most). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // The limit is wall-clock time. Each turn moves the looper clock 100 ms while sleeping
        // only 10 ms, so looper time runs about ten times faster.
        long end = System.currentTimeMillis() + 10_000;
        // Checked first: a condition that already holds returns true without running the looper.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return true;
    }
}
