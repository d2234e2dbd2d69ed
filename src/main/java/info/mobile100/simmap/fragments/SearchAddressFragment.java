/*
 * Lets the user type a cellphone number, asks the server for that number's location and shows the
 * result as a marker on an embedded Google map. Each lifecycle callback is forwarded to the
 * MapView, and the GoogleMap itself arrives asynchronously in onMapReady; addMarker does nothing
 * until it has. A search tap validates the number, encrypts the device IMEI and enqueues the
 * request with the shared searchCallback, which reacts to the HTTP status: a marker for 200, a
 * payment dialog for 402, a toast for 403 or 404. The payment dialog's button calls
 * openPaymentPage, which fetches a redirect URL and opens it in another activity, and the loading
 * and payment dialogs live in fields so any callback can close them.
 */
package info.mobile100.simmap.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import info.mobile100.simmap.R;
import info.mobile100.simmap.SimMapApplication;
import info.mobile100.simmap.activities.MainActivity;
import info.mobile100.simmap.adapters.CustomInfoWindowAdapter;
import info.mobile100.simmap.device.AppHelper;
import info.mobile100.simmap.device.GeocoderWrapper;
import info.mobile100.simmap.device.PreferenceStore;
import info.mobile100.simmap.device.RsaCipher;
import info.mobile100.simmap.network.api.SimMapApi;
import info.mobile100.simmap.network.api.response.AddressDetail;
import info.mobile100.simmap.network.api.response.AppConfigResponse;
import info.mobile100.simmap.network.api.response.DataResponse;
import info.mobile100.simmap.network.api.response.RedirectResponse;
import info.mobile100.simmap.network.api.response.SearchStatusResponse;
import info.mobile100.simmap.network.api.client.NetworkCallHandler;
import info.mobile100.simmap.network.callback.ApiCallback;

import java.util.Locale;

import javax.inject.Inject;

import retrofit2.Call;

public class SearchAddressFragment extends Fragment implements GoogleMap.OnMarkerClickListener, OnMapReadyCallback {


    /**
     * Set in onCreateView and used in onDestroyView, where unbinding also nulls mapView and
     * edtCellphone.
     */
    Unbinder unbinder;

    /**
     * Null until onMapReady delivers a map, and null again after onDestroyView; searchAddress and
     * addMarker check it before use.
     */
    GoogleMap googleMap;
    @BindView(R.id.mapView)
    MapView mapView;

    @BindView(R.id.edt_cellphone)
    EditText edtCellphone;

    Geocoder geocoder;
    CustomInfoWindowAdapter markerInfoAdapter;
    TelephonyManager telephonyManager;
    InputMethodManager inputMethodManager;

    @Inject
    SimMapApi apiService;

    @Inject
    PreferenceStore preferenceStore;

    @Inject
    AppHelper deviceHelper;

    @Inject
    FirebaseAnalytics analytics;

    @Inject
    NetworkCallHandler requestExecutor;

    @Inject
    RsaCipher cryptoHelper;
    @Inject
    GeocoderWrapper geocoderWrapper;

    MainActivity mainActivity;
    /**
     * Read from PreferenceStore in onCreate. While it is null the search button does nothing, and
     * it supplies the text of the payment dialog.
     */
    AppConfigResponse appConfig;
    SearchStatusResponse searchStatus;
    /**
     * Hold the most recent Call of each kind; every new search or payment request overwrites the
     * field.
     */
    Call<DataResponse<AddressDetail>> searchCall;
    Call<DataResponse<RedirectResponse>> paymentCall;
    /**
     * Kept as fields so the network callbacks and the dismiss helpers can close whichever dialog
     * is currently open.
     */
    AlertDialog loadingDialog;
    AlertDialog paymentDialog;
    Handler handler = new Handler();
    /**
     * Supplies the dependency component used for injection and the shared interstitial ad.
     */
    SimMapApplication app;

    /**
     * Bound to the search button. Earlier markers are cleared before validation runs, so even a
     * rejected number empties the map.
     */
    @OnClick(R.id.btn_search)
    public void searchAddress(View view) {
        if (appConfig == null) return;
        if (googleMap != null) {
            googleMap.clear();
        }

        hideKeyboard();
        // Accepts only text of at least ten characters that starts with 9: 9121234567 passes,
        // while 09121234567 and 912345 are rejected with a toast. The length is checked on the
        // untrimmed text.
        if (edtCellphone.getText() == null || edtCellphone.getText().length() < 10 || edtCellphone.getText().toString().startsWith("09") || !edtCellphone.getText().toString().startsWith("9")) {
            deviceHelper.showToast(getActivity().getResources().getString(R.string.cellphone_validation_error));
            return;
        }
        // The device IMEI is sent encrypted by cryptoHelper; if reading or encrypting it throws,
        // the failure is only logged and no request is enqueued.
        try {
            String deviceId = deviceHelper.getDeviceImei();
            String encryptedDeviceId = cryptoHelper.encrypt(deviceId);
            searchCall = apiService.fetchLocation(encryptedDeviceId, edtCellphone.getText().toString().trim());
            // Progress and results come back through searchCallback, whose onStart opens the
            // loading dialog.
            requestExecutor.enqueue(searchCall, searchCallback);
        } catch (Exception ex) {
            Log.d("SearchAddressFragment", ex.getMessage() == null ? "encrypt deviceId Failed" : ex.getMessage());
        }
    }


    /**
     * A single callback instance shared by every search. Status codes other than 200 are also
     * delivered to onSuccess, so its switch turns each one into its own UI reaction.
     */
    ApiCallback<AddressDetail> searchCallback = new ApiCallback<AddressDetail>() {
        @Override
        public void onStart() {
            loadingDialog = showLoadingDialog(getActivity().getResources().getString(R.string.loading_message));
        }

        @Override
        public void onSuccess(AddressDetail response, int statusCode) {
            // A reply that arrives after the fragment is detached, or while its activity is
            // finishing, is dropped.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // Both dialogs are closed and an interstitial ad is shown for every delivered reply,
            // before the body is even checked.
            dismissPaymentDialog();
            dismissLoadingDialog();
            app.showInterstitialAd();
            // With a null body the status switch is never reached, so no toast or payment dialog
            // appears.
            if (response == null) return;
            switch (statusCode) {
                case 200:
                    String addressType = response.getAddressType();
                    // For 200 only the address types user and data produce a marker; any other
                    // type, or a missing location, leaves the map empty.
                    if (addressType == null || addressType.isEmpty()) break;
                    if (response.getLocation() == null) return;
                    switch (addressType) {
                        case "user":
                        case "data":
                            // Without address info the marker is shown with no snippet.
                            addMarker(new LatLng(response.getLocation().getLatitude(), response.getLocation().getLongitude()), response.getAddressInfo() == null ? null : response.getAddressInfo().getAddress());
                            break;
                    }

                    break;
                case 402:
                    // The returned dialog is stored so that its own button and
                    // dismissPaymentDialog can reach it.
                    paymentDialog = showPaymentDialog(appConfig.getMainPaymentDialogText());
                    break;
                case 403:
                    deviceHelper.showToast(getActivity().getResources().getString(R.string.device_mismatch_error));
                    break;
                case 404:
                    deviceHelper.showToast(getActivity().getResources().getString(R.string.cellphone_not_found));
                    break;
            }
        }

        // A failed request only closes the loading dialog; the user gets no message.
        @Override
        public void onError(int statusCode, String... errors) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            dismissLoadingDialog();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (SimMapApplication) getActivity().getApplication();
        // Injection must come first, because analytics and the other @Inject fields stay null
        // until it runs.
        app.getMainComponent().inject(this);
        // Reports the screen under the fragment's simple class name, used both as screen name and
        // as class override.
        analytics.setCurrentScreen(getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());
        geocoder = new Geocoder(getActivity(), new Locale("fa"));
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        mainActivity = (MainActivity) getActivity();
        appConfig = preferenceStore.getObject(AppConfigResponse.class);
        searchStatus = preferenceStore.getObject(SearchStatusResponse.class);
        app.createInterstitialAd();
        app.loadInterstitialAd();
        // Reloading after each close keeps an interstitial ready for the next successful search to
        // show.
        app.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                app.loadInterstitialAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClicked() {
            }
        });
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_address_search, container, false);
        unbinder = ButterKnife.bind(this, view);
        // onDestroyView clears googleMap, so a new view takes this branch: the MapView receives
        // its create call with the saved state and requests a map, which arrives in onMapReady.
        if (savedInstanceState == null || googleMap == null) {
            mapView.onCreate(savedInstanceState);
            mapView.getMapAsync(this);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    /**
     * MapView needs each host lifecycle event forwarded to it; start and resume are passed on
     * after super, stop after super as well.
     */
    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map belongs to this view; the next view gets its own in onMapReady.
        mapView.onDestroy();
        googleMap = null;
        // Unbinding nulls mapView and edtCellphone and removes the click listeners, so nothing may
        // touch those views after this point.
        unbinder.unbind();
    }

    /**
     * Runs from onViewCreated because it needs the views bound in onCreateView.
     */
    private void setupViews() {
        mainActivity.setAppTitle(getString(R.string.address_search_title));
        edtCellphone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Hides the keyboard once the text is exactly ten characters long, for example
                // when the tenth digit of 9121234567 is typed; shorter or longer text leaves it
                // open.
                if (editable != null && !editable.toString().isEmpty() && editable.toString().length() == 10) {
                    if (inputMethodManager.isAcceptingText()) {
                        inputMethodManager.hideSoftInputFromWindow(edtCellphone.getWindowToken(), 0);
                    }
                }
            }
        });
        edtCellphone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
            }
        });
    }

    @OnClick(R.id.mapView)
    public void onclick() {
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // Pause is forwarded to the MapView before super, the reverse of the order used for
        // resume.
        mapView.onPause();
        super.onPause();
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Setup runs only for the first map delivered to the current view. A later callback keeps
        // the existing instance and its settings.
        if (this.googleMap == null) {
            this.googleMap = googleMap;
            // Marker clicks go to onMarkerClick. The custom info window adapter is installed only
            // while the activity is alive; otherwise the map keeps its default info window.
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            this.googleMap.getUiSettings().setMapToolbarEnabled(false);
            this.googleMap.setOnMarkerClickListener(this);
            if (getActivity() != null && !getActivity().isFinishing()) {
                markerInfoAdapter = new CustomInfoWindowAdapter(getActivity());
                googleMap.setInfoWindowAdapter(markerInfoAdapter);
            }
        }
    }


    /**
     * Builds and shows the payment dialog with its description rendered from HTML markup. The
     * button dismisses through the paymentDialog field, so it relies on the caller storing the
     * returned dialog there.
     */
    public AlertDialog showPaymentDialog(String dialogDescription) {

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_payment, null);
        TextView description = dialogView.findViewById(R.id.payment_dialog_content);
        TextView dialogTitle = dialogView.findViewById(R.id.dialog_title);
        dialogTitle.setText(R.string.main_payment_title);
        description.setText(Html.fromHtml(dialogDescription));
        Button paymentButton = dialogView.findViewById(R.id.payment_button);
        paymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paymentDialog.dismiss();
                openPaymentPage();
            }
        });
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setView(dialogView);
        dialog.show();
        return dialog;
    }


    /**
     * Requests a payment redirect URL and, on 200 with a non-empty URL, opens it with an
     * ACTION_VIEW intent. Any other reply, or a failure, only closes the loading dialog.
     */
    public void openPaymentPage() {
        paymentCall = apiService.fetchOnlinePayment();
        requestExecutor.enqueue(paymentCall, new ApiCallback<RedirectResponse>() {
            @Override
            public void onStart() {
                // The payment button has normally dismissed the dialog already; this check closes
                // it if it is still showing.
                if (paymentDialog != null && paymentDialog.isShowing())
                    paymentDialog.dismiss();
                loadingDialog = showLoadingDialog(getActivity().getResources().getString(R.string.loading_message));
            }

            @Override
            public void onSuccess(RedirectResponse paymentUrl, int statusCode) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                dismissLoadingDialog();
                if (statusCode == 200 && paymentUrl != null && !TextUtils.isEmpty(paymentUrl.getRedirectUrl())) {
                    Intent openPaymentPage = new Intent(Intent.ACTION_VIEW, Uri.parse(paymentUrl.getRedirectUrl()));
                    startActivity(openPaymentPage);
                }
            }

            @Override
            public void onError(int errorCode, String... errorMessage) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                dismissLoadingDialog();
            }
        });

    }

    /**
     * Uses the window token of the activity's content view, so it works whichever view holds
     * focus. It returns early when that view is missing or no input method is accepting text.
     */
    public void hideKeyboard() {
        View view = getActivity().findViewById(android.R.id.content);
        if (view == null) return;
        if (inputMethodManager.isAcceptingText()) {
            inputMethodManager.hideSoftInputFromWindow(
                    view.getWindowToken(), 0);
        }
    }


    /**
     * Stores the new dialog in loadingDialog as well as returning it, so dismissLoadingDialog can
     * reach it even if the caller drops the result. The title feature is requested before the
     * content view is set, as Android requires, and the zero spacing removes padding around the
     * custom layout.
     */
    public AlertDialog showLoadingDialog(String dialogDescription) {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_loading, null);
        loadingDialog = new AlertDialog.Builder(getActivity()).create();
        TextView description = dialogView.findViewById(R.id.loading_text);
        description.setText(dialogDescription);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setView(dialogView, 0, 0, 0, 0);
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * Does nothing when no dialog exists or it is already hidden, so the callbacks can call it
     * unconditionally.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Same guard as dismissLoadingDialog, applied to the payment dialog.
     */
    public void dismissPaymentDialog() {
        if (paymentDialog != null && paymentDialog.isShowing()) {
            paymentDialog.dismiss();
        }
    }


    /**
     * Returns silently when no map is ready, for example for a reply that arrives after
     * onDestroyView. Otherwise it places the map_marker pin, animates the camera to zoom level 12
     * centred on it and opens its info window right away. A null snippet leaves the window without
     * body text.
     */
    public void addMarker(LatLng location, String addressInfo) {
        if (googleMap == null) return;
        MarkerOptions markerOptions = new MarkerOptions().position(location).snippet(addressInfo).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker));
        if (addressInfo != null)
            markerOptions.snippet(addressInfo);
        Marker marker = googleMap.addMarker(markerOptions);
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(location, 12.0f);
        googleMap.animateCamera(update);
        marker.showInfoWindow();
    }

    /**
     * Returning true consumes the click and suppresses the map's default camera move and info
     * window, so the info window is opened here explicitly.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.showInfoWindow();
        return true;
    }
}
