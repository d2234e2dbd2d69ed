/*
 * Hosts the app's fragment stack and reacts to payment links that use the simmap scheme and the
 * payment host, both at creation and when a new intent arrives. At startup it reads the current
 * GSM cell and schedules a one-off background job with its lac and cid; a phone-state listener
 * does the same on every cell change. It also fetches the user's status and, based on the stored
 * app config, shows or hides the payment and intro dialogs. These dialogs, plus loading and
 * success dialogs, live in shared fields that the callbacks and onDestroy check before dismissing.
 * While started, it is registered on the EventBus, and an EmptyModel event logs the user out to
 * the login screen.
 */
package info.mobile100.simmap.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.SaveCallback;

import info.mobile100.simmap.R;
import info.mobile100.simmap.SimMapApplication;
import info.mobile100.simmap.device.AppHelper;
import info.mobile100.simmap.device.GeocoderWrapper;
import info.mobile100.simmap.device.PreferenceStore;
import info.mobile100.simmap.fragments.MainFragment;
import info.mobile100.simmap.network.api.SimMapApi;
import info.mobile100.simmap.network.api.client.NetworkCallHandler;
import info.mobile100.simmap.network.api.response.AppConfigResponse;
import info.mobile100.simmap.network.api.response.DataResponse;
import info.mobile100.simmap.network.api.response.RedirectResponse;
import info.mobile100.simmap.network.api.response.SearchStatusResponse;
import info.mobile100.simmap.network.callback.ApiCallback;
import info.mobile100.simmap.network.base.EmptyModel;
import info.mobile100.simmap.services.SimmapJobService;

import javax.inject.Inject;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Listens to its own back stack so the back button and title follow the stack depth.
 */
public class MainActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener {

    @BindView(R.id.fl_container)
    FrameLayout flContainer;
    @BindView(R.id.txt_app_title)
    TextView tvAppTitle;

    Unbinder unbinder;
    StringBuilder stringBuilder = new StringBuilder();
    String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,};

    /**
     * The injected fields are filled by the component's inject call in onCreate and are null
     * before it.
     */
    @Inject
    PreferenceStore prefs;
    @Inject
    AppHelper notifier;
    @Inject
    OkHttpClient httpClient;
    @Inject
    NetworkCallHandler requestHandler;
    @Inject
    SimMapApi apiService;
    @Inject
    GeocoderWrapper geocoderWrapper;

    @BindView(R.id.btn_back)
    public ImageButton btnBack;

    FragmentManager fragmentManager;
    FirebaseJobDispatcher jobDispatcher;
    TelephonyManager telephonyManager;
    /**
     * Each dialog field is null until first shown; code checks null and isShowing before
     * dismissing, so a dialog is never dismissed twice.
     */
    AlertDialog successDialog, loadingDialog, paymentDialog, introDialog;
    Call<DataResponse<RedirectResponse>> paymentLinkCall;

    @OnClick(R.id.btn_back)
    public void navigateBack() {
        onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Handles a payment link delivered to the running instance with the same steps as onCreate:
     * the success dialog always appears, and the toast only for status "1".
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri data = intent.getData();
        if (data != null && data.getScheme().equals("simmap")
                && data.getHost().equals("payment")) {
            trackEvent("PAYMENT_CATEGORY", "MAIN_PAYMENT_SUCCESS_ACTION", "payment success");
            if (paymentDialog != null && paymentDialog.isShowing()) {
                paymentDialog.dismiss();
            }

            successDialog = showPaymentSuccessDialog();

            String status = data.getQueryParameter("status");
            if (status != null && !status.isEmpty()) {
                // Only the exact value "1" shows the toast; any other non-empty status, e.g. "0",
                // leaves just the success dialog.
                if (status.equals("1")) {
                    notifier.showToast(getResources().getString(R.string.payment_success));
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind below finds the views.
        setContentView(R.layout.activity_main);
        ((SimMapApplication)getApplication()).getMainComponent().inject(this);
        // Redirect from simmap://payment
        Uri data = getIntent().getData();
        if (data != null && data.getScheme().equals("simmap")
                && data.getHost().equals("payment")) {
            trackEvent("PAYMENT_CATEGORY", "MAIN_PAYMENT_SUCCESS_ACTION", "payment success");
            if (paymentDialog != null && paymentDialog.isShowing()) {
                paymentDialog.dismiss();
            }

            successDialog = showPaymentSuccessDialog();

            String status = data.getQueryParameter("status");
            if (status != null && !status.isEmpty()) {
                if (status.equals("1")) {
                    notifier.showToast(getResources().getString(R.string.payment_success));
                }
            }
        }

        telephonyManager = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        SimMapApplication app = (SimMapApplication) getApplication();
        unbinder = ButterKnife.bind(this);
        fragmentManager = this.getSupportFragmentManager();

        app.getMainComponent().inject(this);
        jobDispatcher = app.getMainComponent().getJobDispatcher();

        // Read the current cell only when location and phone state permissions are granted
        boolean hasGrantedFine = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean hasGrantedPhoneState = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        boolean hasGrantedCoarse = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        // All three permissions are required; if any is missing there is no cell lookup and no
        // cell listener.
        if (hasGrantedFine && hasGrantedPhoneState && hasGrantedCoarse) {
            // Only a GSM cell location has the cid and lac the job needs; any other kind is skipped.
            CellLocation currentCell = telephonyManager.getCellLocation();
            GsmCellLocation cellLocation = currentCell instanceof GsmCellLocation ? (GsmCellLocation) currentCell : null;
            if (cellLocation != null) {
                int  cid = cellLocation.getCid();
                int  lac = cellLocation.getLac();
                // A value of -1 means the cell id or area code is unknown, so no job is scheduled.
                if (cid != -1 && lac != -1) {
                    scheduleLocationJob(lac, cid);
                }
            }
            // From here on, each reported cell change schedules a new job through cellListener.
            telephonyManager.listen(cellListener, PhoneStateListener.LISTEN_CELL_LOCATION);
        }

        // Read once here and captured by the callback below, which calls its methods in onSuccess.
        final AppConfigResponse appConfig = prefs.getObject(AppConfigResponse.class);
        Call<DataResponse<SearchStatusResponse>> userCall = apiService.fetchUser();
        requestHandler.enqueue(userCall, new ApiCallback<SearchStatusResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(SearchStatusResponse response, int status) {
                // Stores the fetched user status in preferences.
                prefs.saveObject(response, true);

                Request request = new Request.Builder()
                        .url("http://ip-api.com/json")
                        .build();

                // Backup user data to parse.com
                ParseInstallation installation = ParseInstallation.getCurrentInstallation();
                installation.setPushType("fcm");
                installation.put("androidId", Settings.Secure.getString(getApplication().getContentResolver(), Settings.Secure.ANDROID_ID));
                installation.put("has_valid_payment", response.isHasValidPayment());
                installation.saveEventually(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                    }
                });

                // Trial off: the payment dialog shows until a valid payment exists, e.g. no
                // payment and no dialog open gives a new dialog. Trial on: the intro dialog
                // replaces the payment gate.
                boolean allowTrial = appConfig.isAllowUseTrialVersion();

                if (!allowTrial) {
                    if (!response.isHasValidPayment()) {
                        // The isShowing check keeps a second payment dialog from stacking on one
                        // already open.
                        if (paymentDialog == null || !paymentDialog.isShowing()) {
                            paymentDialog = showPaymentDialog(appConfig.getMainPaymentDialogText());
                        }
                    } else {
                        if (paymentDialog != null && paymentDialog.isShowing()) {
                            paymentDialog.dismiss();
                        }
                    }
                }

                // Dismiss intro dialog if user has valid payment. Show intro dialog if user does not read it
                if (allowTrial) {
                    if (response.isHasValidPayment()) {
                        if (paymentDialog != null && paymentDialog.isShowing()) {
                            paymentDialog.dismiss();
                        }
                        if (introDialog != null && introDialog.isShowing()) {
                            introDialog.dismiss();
                        }
                    } else {
                        // The intro shows only until its Got it button stores this flag.
                        if (!prefs.getBoolean("READ_INTRO_DIALOG_PREF_KEY")) {
                            introDialog = showIntroDialog(appConfig.getAppIntroText());
                        }
                    }
                }
            }

            @Override
            public void onError(int status, String... errors) {
            }
        });

        // Only a fresh start adds MainFragment; after recreation the fragment manager restores the
        // existing stack.
        if (savedInstanceState == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.slide_in, R.anim.slide_out);
            // Putting the root fragment on the back stack makes its depth 1, which onBackPressed
            // and onBackStackChanged treat as the root.
            ft.add(R.id.fl_container, new MainFragment(), "MainFragment").addToBackStack("MainFragment").commit();
        }
        fragmentManager.addOnBackStackChangedListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here and unregistration in onStop limit event delivery to the started
        // state.
        EventBus.getDefault().register(this);
        trackScreen(getClass().getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Open dialogs are dismissed before the activity goes so their windows do not outlive it.
        if (paymentDialog != null && paymentDialog.isShowing()) {
            paymentDialog.dismiss();
        }
        if (introDialog != null && introDialog.isShowing()) {
            introDialog.dismiss();
        }
        if (successDialog != null && successDialog.isShowing()) {
            successDialog.dismiss();
        }
        dismissLoadingDialog();
        // Unbinding clears the bound views and the back-button listener.
        unbinder.unbind();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Depth 2 or more pops one fragment; at the root (depth 1) the task moves to the
        // background instead of finishing the activity.
        if (this.getSupportFragmentManager().getBackStackEntryCount() > 1) {
            this.getSupportFragmentManager().popBackStack();
        } else {
            this.moveTaskToBack(true);
        }
    }

    /**
     * Only a visible title view is updated; a missing or hidden one leaves the text unchanged.
     */
    public void setAppTitle(String title) {
        if (tvAppTitle != null && tvAppTitle.getVisibility() == View.VISIBLE) {
            tvAppTitle.setText(title);
        }
    }

    @Override
    public void onBackStackChanged() {
        // For example, depth 2 shows the back button; returning to depth 1 hides it and restores
        // the app name as title; depth 0 changes nothing.
        if(this.fragmentManager.getBackStackEntryCount() > 1){
            btnBack.setVisibility(View.VISIBLE);
        } else {
            if(this.fragmentManager.getBackStackEntryCount() == 1){
                btnBack.setVisibility(View.GONE);
                setAppTitle(getResources().getString(R.string.app_name));
            }
        }
    }

    /**
     * Runs on the main thread and only while registered between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EmptyModel token) {
        // Logout user
        prefs.putBoolean("USER_LOGIN", false, false);
        startActivity(new Intent(this, MobileLoginActivity.class));
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        // Finishing removes this screen, so Back from login does not return to it.
        finish();
    }

    /**
     * Called by the payment dialog's purchase button; the call is kept in paymentLinkCall.
     */
    public void requestPaymentLink() {
        paymentLinkCall = apiService.fetchOnlinePayment();
        // onStart swaps the payment dialog for the loading dialog; onSuccess and onError remove the
        // loading dialog.
        requestHandler.enqueue(paymentLinkCall, new ApiCallback<RedirectResponse>() {
            @Override
            public void onStart() {
                if (paymentDialog != null && paymentDialog.isShowing()) {
                    paymentDialog.dismiss();
                }
                loadingDialog = showLoadingDialog(getResources().getString(R.string.loading_message));
            }

            @Override
            public void onSuccess(RedirectResponse response, int status) {
                dismissLoadingDialog();
                // Only status 200 with a non-empty redirect URL opens a viewer for the link; a 200
                // without a URL does nothing further, and other statuses show an error toast.
                if (status == 200) {
                    if (response != null && !TextUtils.isEmpty(response.getRedirectUrl())) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.getRedirectUrl()));
                        startActivity(intent);
                    }
                } else {
                    notifier.showToast(getString(R.string.create_payment_link_error));
                }
            }

            @Override
            public void onError(int status, String... errors) {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Assigns loadingDialog as well as returning it, so dismissLoadingDialog can find it whether
     * or not the caller stores the result.
     */
    public AlertDialog showLoadingDialog(String text) {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_loading, null);
        loadingDialog = new AlertDialog.Builder(this).create();

        TextView loadingText = (TextView) dialogView.findViewById(R.id.loading_text);
        loadingText.setText(text);

        // The window feature has to be requested before show.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setView(dialogView, 0, 0, 0, 0);
        loadingDialog.show();
        return loadingDialog;
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The buttons read the paymentDialog field, not the local dialog built below, so they act on
     * it once the caller has stored the returned dialog in that field.
     */
    public AlertDialog showPaymentDialog(String content) {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_payment, null);
        TextView contentTV = (TextView) dialogView.findViewById(R.id.payment_dialog_content);

        TextView title = (TextView) dialogView.findViewById(R.id.dialog_title);
        title.setText(R.string.main_payment_title);

        // Content is treated as HTML, so markup in the config text is rendered.
        contentTV.setText(Html.fromHtml(content));
        Button purchaseBtn = (Button) dialogView.findViewById(R.id.payment_button);
        purchaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (paymentDialog != null && paymentDialog.isShowing()) {
                    paymentDialog.dismiss();
                }
                // Dismissing first means the payment dialog is already gone when the request's
                // onStart shows the loading dialog.
                requestPaymentLink();
            }
        });

        ImageButton close = (ImageButton) dialogView.findViewById(R.id.close_dialog_button);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (paymentDialog != null && paymentDialog.isShowing()) {
                    paymentDialog.dismiss();
                }
            }
        });

        // This local shares its name with the field; the caller copies the return value into the
        // field.
        final AlertDialog paymentDialog = new AlertDialog.Builder(this).create();
        paymentDialog.setCancelable(true);

        paymentDialog.setView(dialogView);
        paymentDialog.show();
        return paymentDialog;
    }

    /**
     * Reuses the payment dialog layout with the intro title and a Got it button; pressing it
     * stores READ_INTRO_DIALOG_PREF_KEY so onCreate's callback stops showing the intro.
     */
    public AlertDialog showIntroDialog(String content) {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_payment, null);
        TextView contentTV = (TextView) dialogView.findViewById(R.id.payment_dialog_content);

        TextView title = (TextView) dialogView.findViewById(R.id.dialog_title);
        title.setText(R.string.simmap_intro_dialog_title);

        contentTV.setText(Html.fromHtml(content));
        Button btnReadClicked = (Button) dialogView.findViewById(R.id.payment_button);
        btnReadClicked.setText(getString(R.string.got_it));
        btnReadClicked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (introDialog != null && introDialog.isShowing()) {
                    introDialog.dismiss();
                }
                prefs.putBoolean("READ_INTRO_DIALOG_PREF_KEY", true, true);
            }
        });

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);

        dialog.setView(dialogView);
        dialog.show();
        return dialog;
    }

    /**
     * Not cancellable, so only the Got it button, or onDestroy, closes it through the
     * successDialog field.
     */
    public AlertDialog showPaymentSuccessDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_payment, null);
        TextView contentTV = (TextView) dialogView.findViewById(R.id.payment_dialog_content);

        TextView title = (TextView) dialogView.findViewById(R.id.dialog_title);
        title.setText(R.string.payment_success_title);

        contentTV.setText(getString(R.string.payment_success_content));
        Button btnReadClicked = (Button) dialogView.findViewById(R.id.payment_button);
        btnReadClicked.setText(getString(R.string.got_it));
        btnReadClicked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (successDialog != null && successDialog.isShowing()) {
                    successDialog.dismiss();
                }
            }
        });

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);

        dialog.setView(dialogView);
        dialog.show();
        return dialog;
    }

    /**
     * Builds a one-off job for SimmapJobService with the area code and cell id in its extras, to
     * run 5 to 10 seconds from now with linear retries. The fixed tag with replaceCurrent means a
     * newer cell replaces a pending job, not a second one queued beside it.
     */
    private void scheduleLocationJob(int lac, int cid) {
        Bundle bundle = new Bundle();
        bundle.putInt("LAC", lac);
        bundle.putInt("CID", cid);

        Job job = jobDispatcher.newJobBuilder()
                .setLifetime(1)
                .setService(SimmapJobService.class)
                .setExtras(bundle)
                .setTag("JOB_TAG_GEO_LOCATION_JOB")
                .setReplaceCurrent(true)
                .setRecurring(false)
                .setTrigger(Trigger.executionWindow(5, 10))
                .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                .build();

        // mustSchedule throws if the dispatcher cannot schedule the job.
        jobDispatcher.mustSchedule(job);
    }

    public void trackEvent(String category, String action, String label) {

    }

    public void trackScreen(String name) {

    }

    final PhoneStateListener cellListener = new PhoneStateListener() {
        public void onCellLocationChanged(CellLocation location) {
            super.onCellLocationChanged(location);
            // Only GSM cells, like the onCreate lookup.
            if (location instanceof GsmCellLocation) {
                GsmCellLocation gsmCellLocation = (GsmCellLocation) location;
                // Both values must be known (not -1) before a job is scheduled.
                if (gsmCellLocation.getCid() != -1 && gsmCellLocation.getLac() != -1) {
                    int  cid = gsmCellLocation.getCid();
                    int  lac = gsmCellLocation.getLac();
                    scheduleLocationJob(lac, cid);
                }
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
    }

}
