/*
 * First step of phone login: checks that the typed number is 11 characters starting with "09" and
 * that the host MobileLoginActivity has its permissions. It then sends a sign-up request with the
 * number, minus its leading zero, and a device id. A 201 or 205 reply with a body replaces this
 * fragment with MobileConfirmFragment for that number. The confirm button and the keyboard's Next
 * action both go through submitCellphone, and loginCallback shows the spinner while the request
 * runs.
 */
package info.mobile100.simmap.fragments;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.firebase.analytics.FirebaseAnalytics;

import info.mobile100.simmap.R;
import info.mobile100.simmap.SimMapApplication;
import info.mobile100.simmap.activities.MobileLoginActivity;
import info.mobile100.simmap.device.AppHelper;
import info.mobile100.simmap.network.api.SimMapApi;
import info.mobile100.simmap.network.api.client.NetworkCallHandler;
import info.mobile100.simmap.network.api.request.LoginRequest;
import info.mobile100.simmap.network.api.response.DataResponse;
import info.mobile100.simmap.network.api.response.MessageResponse;
import info.mobile100.simmap.network.callback.ApiCallback;

import javax.inject.Inject;

import retrofit2.Call;

/**
 * Acts as its own editor-action listener; setupMobileInput registers it on the number field.
 */
public class MobileLoginFragment extends Fragment implements TextView.OnEditorActionListener{

    @BindView(R.id.edt_mobile) EditText edtMobile;
    @BindView(R.id.img_login_loading) ImageView imgLoading;
    /**
     * Set to the host activity in onCreate and used for strings and system services.
     */
    Context context;
    InputMethodManager inputMethodManager;
    TelephonyManager telephonyManager;

    Unbinder unbinder;
    Call<DataResponse<MessageResponse>> loginCall;
    @Inject SimMapApi apiService;
    @Inject NetworkCallHandler callExecutor;
    @Inject AppHelper messageDisplayer;
    @Inject FirebaseAnalytics analytics;
    /**
     * Kept after the request is sent because loginCallback reads the number back from it.
     */
    LoginRequest loginRequest;

    public MobileLoginFragment() {
        // Required empty public constructor
    }

    @OnClick(R.id.btn_confirm_code)
    public void submitCellphone() {
        // Empty input and input that fails the format check show the same validation toast.
        if (edtMobile.getText() != null && !edtMobile.getText().toString().isEmpty()) {

            // Only numbers of 11 characters that start with "09" are accepted.
            if (edtMobile.getText().toString().length() == 11 && edtMobile.getText().toString().startsWith("09")) {
                if (getActivity() != null && !getActivity().isFinishing()) {

                    // From API 23 a missing permission opens the activity's dialog and stops here;
                    // on older versions checkPermissions decides. Both paths assume the host is a
                    // MobileLoginActivity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (getActivity() == null || getActivity().isFinishing())
                            return;
                        if (!((MobileLoginActivity) getActivity()).hasAllPermissions()) {
                            ((MobileLoginActivity) getActivity()).permissionDialog = ((MobileLoginActivity) getActivity()).showPermissionDialog();
                            return;
                        }
                    } else {
                        if (!((MobileLoginActivity) getActivity()).checkPermissions())
                            return;
                    }

                    // Reached only when the format and permission checks have passed.
                    requestLogin(edtMobile.getText().toString().trim());
                }
            } else {
                messageDisplayer.showToast(context.getString(R.string.cellphone_validation_error));
            }
        } else {
            messageDisplayer.showToast(context.getString(R.string.cellphone_validation_error));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((SimMapApplication) getActivity().getApplication()).getMainComponent().inject(this);
        // Runs after the inject call above, because analytics and the other injected fields are
        // null until it returns.
        analytics.setCurrentScreen(getActivity(), getClass().getSimpleName(), getClass().getSimpleName());

        context = getActivity();
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mobile_login, container, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupMobileInput();
    }

    private void setupMobileInput() {
        edtMobile.setOnEditorActionListener(this);
        edtMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reaching 11 characters only hides the keyboard; sending still needs the button
                // or the Next action.
                if (s.toString().length() == 11 && inputMethodManager != null)
                    inputMethodManager.hideSoftInputFromWindow(edtMobile.getWindowToken(), 0);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views and the button listener; the fragment must not touch edtMobile
        // or imgLoading afterwards.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void requestLogin(String cellphone) {
        // The server expects the number without its leading zero
        if (cellphone.length() == 11 && cellphone.startsWith("09")) {
            // replaceFirst swaps the first "09", which startsWith shows is the prefix:
            // "09123456789" becomes "9123456789".
            cellphone = cellphone.replaceFirst("09", "9");
        }

        loginRequest = new LoginRequest();
        loginRequest.setCellphone(cellphone);
        // The same device id the searches send: the IMEI, or the Android id where it can't be read.
        loginRequest.setDeviceId(messageDisplayer.getDeviceImei());

        loginCall = apiService.signUpUser(loginRequest);

        // loginCallback's onStart shows the spinner and its other methods hide it.
        callExecutor.enqueue(loginCall, loginCallback);
    }

    /**
     * One callback shared by every login request; onSuccess depends on requestLogin having set
     * loginRequest before enqueueing.
     */
    ApiCallback loginCallback = new ApiCallback<MessageResponse>() {
        @Override
        public void onStart() {
            showLoading(imgLoading);
        }

        @Override
        public void onSuccess(MessageResponse message, int httpStatusCode) {
            hideLoading(imgLoading);
            if (message == null) {
                return;
            }
            // Only 201 and 205 move on to code entry; any other status, or a null body, only hides
            // the spinner.
            switch (httpStatusCode) {
                case 201:
                case 205:
                    // The confirm screen receives the number as sent, without the leading zero.
                    navigateToConfirm(loginRequest.getCellphone());
                    break;
            }
        }

        @Override
        public void onError(int code, String... messages) {
            hideLoading(imgLoading);
        }
    };

    public void navigateToConfirm(String cellphone) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            Fragment mobileConfirm = MobileConfirmFragment.newInstance(cellphone);
            // commitAllowingStateLoss lets a reply that arrives after the activity saved its state
            // still swap fragments instead of throwing.
            getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in, R.anim.slide_out).replace(R.id.fl_container, mobileConfirm, "MobileConfirmFragment").commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // This field submits on Next rather than Done; other actions return false and are left to
        // the framework.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            submitCellphone();
            if (inputMethodManager != null)
                inputMethodManager.hideSoftInputFromWindow(edtMobile.getWindowToken(), 0);

            handled = true;
        }

        return handled;
    }

    /**
     * Stopping first makes the animation restart; a drawable that is not Animatable leaves the
     * spinner hidden.
     */
    private void showLoading(ImageView imgLoading) {
        Drawable loadingDrawable = imgLoading.getDrawable();
        if (loadingDrawable instanceof Animatable) {
            Animatable loadingAnimation = (Animatable) loadingDrawable;
            loadingAnimation.stop();
            imgLoading.setVisibility(View.VISIBLE);
            loadingAnimation.start();
        }
    }

    /**
     * Tolerates a null view or drawable, since the callback may run when no view is bound.
     */
    private void hideLoading(ImageView imgLoading) {
        if (imgLoading != null && imgLoading.getDrawable() != null) {
            Drawable loadingDrawable = imgLoading.getDrawable();
            if (loadingDrawable != null && loadingDrawable instanceof Animatable) {
                Animatable loadingAnimation = (Animatable) loadingDrawable;
                loadingAnimation.stop();
                imgLoading.setVisibility(View.INVISIBLE);
            }
        }
    }


}
