package info.mobile100.simmap;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import simmap.stubs.AdServer;
import simmap.stubs.ApiServer;
import simmap.stubs.CellLookupServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the run sets up as a phone would have it: the server replacements on this machine, the
 * Google Play services package, an IMEI, a GSM cell (in the cell-tower lookup's table) and the
 * permissions granted; and a wait that runs the main looper while the servers answer.
 */
public final class Phone {
    public static final String IMEI = "356938035643809";

    private Phone() {
    }

    public static void start() throws Exception {
        // Android's VM name: Retrofit then answers its callbacks on the main thread, as on a phone.
        System.setProperty("java.vm.name", "Dalvik");
        ApiServer.start(8765);
        CellLookupServer.start(8766);
        AdServer.start(8767);
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(context.getPackageManager()).installPackage(playServices);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setImei(IMEI);
        shadowOf(telephony).setDeviceId(IMEI);
        shadowOf(telephony).setNetworkOperator("43211");
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(1020, 21021);
        shadowOf(telephony).setCellLocation(cell);
        shadowOf((android.app.Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void stop() {
        // ButterKnife re-enables clicks from a task on the main looper: run it before the next test.
        shadowOf(Looper.getMainLooper()).idle();
        ApiServer.stop();
        CellLookupServer.stop();
        AdServer.stop();
    }

    /** Runs the main looper, its clock moving on, until the condition holds (ten seconds at most). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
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
