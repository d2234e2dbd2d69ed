/*
 * Collects a person's first name, last name, city and address, sends them to the server and
 * appends each returned cellphone profile to a RecyclerView list. A search tap validates the four
 * fields in order, encrypts the device IMEI and enqueues the request with a callback that reacts
 * to the HTTP status: 200 adds a profile, 402 opens the payment dialog, and 403 and 204 show
 * toasts. Payment, loading-dialog and keyboard handling follow the same pattern as the address
 * search, with the dialogs held in fields so callbacks can close them. The interstitial ad is
 * created and loaded in onCreate, and its reload-on-close listener is attached at each search.
 */
package info.mobile100.simmap.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.ads.AdListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import info.mobile100.simmap.R;
import info.mobile100.simmap.SimMapApplication;
import info.mobile100.simmap.activities.MainActivity;
import info.mobile100.simmap.adapters.CellphoneListAdapter;
import info.mobile100.simmap.device.AppHelper;
import info.mobile100.simmap.device.PreferenceStore;
import info.mobile100.simmap.device.RsaCipher;
import info.mobile100.simmap.network.api.SimMapApi;
import info.mobile100.simmap.network.api.response.AppConfigResponse;
import info.mobile100.simmap.network.api.response.DataResponse;
import info.mobile100.simmap.network.api.response.RedirectResponse;
import info.mobile100.simmap.network.api.response.UserProfile;
import info.mobile100.simmap.network.api.client.NetworkCallHandler;
import info.mobile100.simmap.network.callback.ApiCallback;

import javax.inject.Inject;

import retrofit2.Call;

public class SearchCellphoneFragment extends Fragment {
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

    @BindView(R.id.edt_firstname)
    EditText edtFirstName;

    @BindView(R.id.edt_lastname)
    EditText edtLastName;

    @BindView(R.id.txt_state)
    EditText edtCity;

    @BindView(R.id.edt_address)
    EditText edtAddress;

    @BindView(R.id.recycler_cellphone_list)
    RecyclerView recyclerCellphoneList;

    Unbinder unbinder;
    MainActivity mainActivity;
    AlertDialog loadingDialog;
    AlertDialog paymentDialog;
    TelephonyManager telephonyManager;
    InputMethodManager inputMethodManager;
    /**
     * Loaded in onCreate. While it is null the search button does nothing, and it supplies the
     * payment dialog text.
     */
    AppConfigResponse appConfig;

    Call<DataResponse<UserProfile>> searchCall;
    Call<DataResponse<RedirectResponse>> paymentCall;
    /**
     * Recreated with every view in setupRecyclerView, so results from an earlier view are not
     * carried over.
     */
    CellphoneListAdapter cellphoneListAdapter;
    private SimMapApplication app;


    /**
     * Validation stops at the first failing field, in the order first name, last name, city,
     * address, and shows that field's error toast.
     */
    @OnClick(R.id.btn_search_cellphone)
    public void searchCellphone() {
        if (appConfig == null) return;
        hideKeyboard();
        if (edtFirstName.getText().toString().isEmpty()) {
            deviceHelper.showToast(getString(R.string.firstname_validation_error));
            return;
        } else if (edtLastName.getText().toString().isEmpty()) {
            deviceHelper.showToast(getString(R.string.lastname_validation_error));
            return;
        } else if (edtCity.getText().toString().isEmpty()) {
            deviceHelper.showToast(getString(R.string.city_validation_error));
            return;
        } else if (edtAddress.getText().toString().isEmpty() || !edtAddress.getText().toString().matches(".*\\p{L}+\\s\\p{L}.*")) {
            deviceHelper.showToast(getString(R.string.address_validation_error));
            return;
        }
        String imei = null;
        try {
            imei = deviceHelper.getDeviceImei();
            imei = cryptoHelper.encrypt(imei);
        } catch (Exception ex) {
            Log.d("SearchCellphoneFragment", ex.getMessage() == null ? "encrypt deviceId Failed" : ex.getMessage());
        }
        searchCall = apiService.submitCellphoneLocation(imei, edtFirstName.getText().toString(), edtLastName.getText().toString(), edtCity.getText().toString(), edtAddress.getText().toString());
        // The listener reloads the interstitial after it closes, so the next reply has an ad
        // ready; it is attached again on every search.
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
        // Status codes other than 200 are also delivered to onSuccess, and the switch maps each
        // one to its UI reaction.
        requestExecutor.enqueue(searchCall, new ApiCallback<UserProfile>() {
            @Override
            public void onStart() {
                loadingDialog = showLoadingDialog(getString(R.string.cellphone_search_loading));
            }

            @Override
            public void onSuccess(UserProfile response, int statusCode) {
                // A reply that arrives after the fragment is detached, or while its activity is
                // finishing, is dropped.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // An interstitial is shown and both dialogs are closed for every delivered reply,
                // whatever its status.
                app.showInterstitialAd();
                dismissLoadingDialog();
                dismissPaymentDialog();
                switch (statusCode) {
                    case 200:
                        // For 200, a profile without a cellphone number is ignored and one the
                        // adapter already contains is not added twice; if no adapter exists,
                        // nothing is added.
                        if (response.getCellphone() == null || response.getCellphone().isEmpty())
                            return;
                        if (cellphoneListAdapter != null) {
                            if (cellphoneListAdapter.containsItem(response))
                                return;
                            if (!cellphoneListAdapter.containsItem(response)) {
                                cellphoneListAdapter.addItem(response);
                            }

                        }
                        break;
                    case 403:
                        deviceHelper.showToast(getActivity().getResources().getString(R.string.device_mismatch_error));
                        break;
                    case 402:
                        // The returned dialog is stored so its button and dismissPaymentDialog can
                        // reach it.
                        paymentDialog = showPaymentDialog(appConfig.getMainPaymentDialogText());
                        break;
                    // Here 204, not 404 as in the address search, means that nothing matched.
                    case 204:
                        deviceHelper.showToast(getActivity().getResources().getString(R.string.cellphone_not_found));
                        break;
                }
                dismissLoadingDialog();
            }

            // Failures only close the loading dialog, with no activity check and no message.
            @Override
            public void onError(int statusCode, String... errors) {
                dismissLoadingDialog();
            }
        });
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
     * Same guard, applied to the payment dialog.
     */
    public void dismissPaymentDialog() {
        if (paymentDialog != null && paymentDialog.isShowing()) {
            paymentDialog.dismiss();
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (SimMapApplication) getActivity().getApplication();
        ((SimMapApplication) getActivity().getApplicationContext()).getMainComponent().inject(this);
        analytics.setCurrentScreen(getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        mainActivity = (MainActivity) getActivity();
        appConfig = preferenceStore.getObject(AppConfigResponse.class);
        // The ad is created and loaded here, but its close listener is attached later, in
        // searchCellphone.
        app.createInterstitialAd();
        app.loadInterstitialAd();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cellphone_search, container, false);
        // The bindings are released in onDestroyView, which also nulls the bound fields.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Runs from onViewCreated because it needs the views bound in onCreateView.
     */
    private void setupViews() {
        mainActivity.setAppTitle(getString(R.string.search_cellphone_title));
        setupRecyclerView();
        edtAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
            }
        });
    }

    private void setupRecyclerView() {
        RecyclerView.LayoutManager layoutManager =
                new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        cellphoneListAdapter = new CellphoneListAdapter(getActivity());
        recyclerCellphoneList.setLayoutManager(layoutManager);
        recyclerCellphoneList.setAdapter(cellphoneListAdapter);
    }

    /**
     * Stores the new dialog in loadingDialog as well as returning it. The title feature is
     * requested before the content is set, and the zero spacing removes padding around the layout.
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
     * Uses the content view's window token, so it works whichever view has focus; it returns early
     * when that view is missing or no input method is accepting text.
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
     * The description is rendered from HTML markup. The button dismisses through the paymentDialog
     * field, so it relies on the caller storing the returned dialog there.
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
     * Fetches a payment redirect URL and opens it with an ACTION_VIEW intent. A non-200 reply, a
     * missing body or an empty URL only closes the loading dialog.
     */
    public void openPaymentPage() {
        paymentCall = apiService.fetchOnlinePayment();
        requestExecutor.enqueue(paymentCall, new ApiCallback<RedirectResponse>() {
            @Override
            public void onStart() {
                // The payment button has normally dismissed the dialog already; this closes it if
                // it is still showing.
                if (paymentDialog != null && paymentDialog.isShowing())
                    paymentDialog.dismiss();
                loadingDialog = showLoadingDialog(getActivity().getResources().getString(R.string.loading_message));
            }

            @Override
            public void onSuccess(RedirectResponse paymentUrl, int statusCode) {
                dismissLoadingDialog();
                // Starting an activity needs the fragment to be attached, so a reply arriving
                // after detach is ignored.
                if (statusCode == 200 && paymentUrl != null && !TextUtils.isEmpty(paymentUrl.getRedirectUrl()) && getActivity()!=null && isAdded()) {
                    Intent openPaymentPage = new Intent(Intent.ACTION_VIEW, Uri.parse(paymentUrl.getRedirectUrl()));
                    startActivity(openPaymentPage);
                }
            }

            @Override
            public void onError(int errorCode, String... errorMessage) {
                dismissLoadingDialog();
            }
        });
    }
}
