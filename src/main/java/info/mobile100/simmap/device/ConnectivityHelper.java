/*
 * Holds a context and the system ConnectivityManager obtained from it when constructed, plus a
 * connected flag that starts false.
 */
package info.mobile100.simmap.device;

import android.content.Context;
import android.net.ConnectivityManager;

public class ConnectivityHelper {

    private Context context;
    private ConnectivityManager connectivityManager;
    private boolean connected = false;


    public ConnectivityHelper(Context context) {
        this.context = context;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
