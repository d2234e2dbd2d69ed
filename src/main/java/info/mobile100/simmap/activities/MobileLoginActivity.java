/*
 * Hosts the mobile login screen and manages the runtime permissions the app needs. On creation it
 * injects helpers, puts a fresh MobileLoginFragment in the container and looks up location and
 * telephony services. Five permissions are checked together: two location permissions, phone
 * state, and external storage read and write. The first tap on the permission dialog's button asks
 * the system for them and sets permissionsRequested. A later tap opens the app's settings page
 * instead if the system would no longer show its own request dialog for at least one of them.
 */
package info.mobile100.simmap.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import info.mobile100.simmap.R;
import info.mobile100.simmap.SimMapApplication;
import info.mobile100.simmap.device.AppHelper;
import info.mobile100.simmap.device.LocationHelper;
import info.mobile100.simmap.fragments.MobileLoginFragment;

import javax.inject.Inject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MobileLoginActivity extends AppCompatActivity {

    FragmentManager fragmentManager;
    @Inject
    AppHelper appHelper;
    private LocationHelper locationHelper;
    /**
     * Read by onCreate and by the grant button's click handler, but showPermissionDialog never
     * assigns it. A caller must store the dialog that method returns here, or the reuse check and
     * the dismiss on click never see it.
     */
    public AlertDialog permissionDialog;
    // Set once the system has been asked for the permissions while this screen is open.
    boolean permissionsRequested;
    TelephonyManager telephonyManager;

    /**
     * Wrapping the base context with Calligraphy lets the custom fonts apply to every view this
     * activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_login);
        ((SimMapApplication) getApplication()).getAppComponent().inject(this);
        fragmentManager = getSupportFragmentManager();
        // This call must come after fragmentManager is assigned; with a null manager
        // addLoginFragment returns without adding anything.
        addLoginFragment();
        locationHelper = ((SimMapApplication) getApplication()).getHelperComponent().getLocationHelper();
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if(permissionDialog!=null && permissionDialog.isShowing()){
            permissionDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onAfterResume();

    }

    private void onAfterResume() {
    }


    /**
     * Uses replace rather than add, so on a recreated activity the new fragment takes the place of
     * whatever the container already holds instead of stacking on top of it. The tag is the
     * fragment's simple class name, so it can be found later by that name.
     */
    private void addLoginFragment() {
        if (fragmentManager == null) {
            return;
        }

        MobileLoginFragment fragment = new MobileLoginFragment();
        fragmentManager
                .beginTransaction()
                .replace(R.id.fl_container, fragment, MobileLoginFragment.class.getSimpleName())
                .commit();
    }


    /**
     * Sends the whole task to the background instead of finishing, so Back never closes the login
     * screen or returns to an earlier screen.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    /**
     * Opens the system's details page for this package, the page where the user can grant
     * permissions by hand. NEW_TASK lets the settings screen start in its own task.
     */
    public void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * Returns true only when all five permissions are granted and then has no side effects. If any
     * one is missing it shows a toast, schedules the settings page and returns false.
     */
    public boolean checkPermissions() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                &&
                androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                &&
                androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                &&
                androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                &&
                androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            appHelper.showToast("\u0634\u0645\u0627 \u062f\u0633\u062a\u0631\u0633\u06cc \u0647\u0627\u06cc \u0644\u0627\u0632\u0645 \u0628\u0631\u0627\u06cc \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0627\u0632 \u0628\u0631\u0646\u0627\u0645\u0647 \u0631\u0627 \u062a\u0627\u06cc\u06cc\u062f \u0646\u06a9\u0631\u062f\u0647 \u0627\u06cc\u062f");

            // Handler() binds to the calling thread's looper, so this method must run on a thread
            // that has one, such as the main thread. Settings open 500 ms after the toast is
            // shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openAppSettings();
                }
            }, 500);
        }

        return false;
    }

    /**
     * Returns the dialog that is already showing instead of building a second one. Otherwise it
     * inflates the shared dialog layout, replaces its title, body and button text with the
     * permission strings, and shows it.
     */
    public AlertDialog showPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return permissionDialog;
        }
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_payment,null);
        TextView txtContent = (TextView) view.findViewById(R.id.payment_dialog_content);
        TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);

        dialogTitle.setText(R.string.permission_dialog_title);
        txtContent.setText(R.string.permission_dialog_content);

        Button paymentButton = (Button) view.findViewById(R.id.payment_button);

        paymentButton.setText(getString(R.string.grant_permission));

        paymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(permissionDialog != null && permissionDialog.isShowing()) {
                    permissionDialog.dismiss();
                }
                // Settings only once the system has been asked and would no longer show its dialog.
                if(permissionsRequested && lacksPermissionRationale()) {
                    openAppSettings();
                    return;
                }
                requestAppPermissions();
            }
        });

        AlertDialog alert = new AlertDialog.Builder(this).create();
        // Not cancelable, so Back and outside taps cannot close it; the grant button is the only
        // way out.
        alert.setCancelable(false);
        alert.setView(view);
        alert.show();
        return alert;
    }

    /**
     * The flag is set before the request so the dialog's next tap can tell a first request from a
     * repeat one. Results come back with request code 103.
     */
    public void requestAppPermissions() {
        permissionsRequested = true;
        // Below API 23 permissions are granted at install time, so no runtime request is made
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 103);
        }
    }

    /**
     * Checks the same five permissions as checkPermissions but without the toast or the settings
     * redirect.
     */
    public boolean hasAllPermissions() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }
    // true when the system would not show a rationale for at least one required permission
    public boolean lacksPermissionRationale() {
        // shouldShowRequestPermissionRationale is false both before the first request and after
        // the user picked "don't ask again". That is why the click handler only trusts this result
        // once permissionsRequested is set. Example: the location permission is denied with "don't
        // ask again", so its call returns false, this method returns true, and the next tap opens
        // settings.
        if (!androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                !androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                !androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                !androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                !androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
        return true;
        }
        return false;
    }
}
