/*
 * Holds a context together with the Google Play services fused location client and the
 * TelephonyManager, both obtained from that context at construction; getSystemService may return
 * null for telephony.
 */
package info.mobile100.simmap.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

public class LocationHelper {

    Context context;
    TelephonyManager telephonyManager;
    FusedLocationProviderClient fusedLocationClient;


    public LocationHelper(Context context) {
        this.context = context;
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

}
