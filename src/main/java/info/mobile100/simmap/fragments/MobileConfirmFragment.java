/*
 * Second step of phone login: takes the SMS code for the number stored under "CELLPHONE" in the
 * arguments and sends it with the number to the verify endpoint. On a 200 reply with a body it
 * saves the token and login flag, records the number on the Parse installation, opens MainActivity
 * and finishes the host activity. A 30-second countdown starts when the view is created and again
 * after each successful resend, and its onFinish reveals the resend link. The confirm button, the
 * keyboard's Done action and typing the fifth character all go through confirmSmsCode. Views are
 * bound in onCreateView and released in onDestroyView, after the timer is cancelled.
 */
package info.mobile100.simmap.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.parse.ParseInstallation;

import info.mobile100.simmap.R;
import info.mobile100.simmap.SimMapApplication;
import info.mobile100.simmap.activities.MainActivity;
import info.mobile100.simmap.device.AppHelper;
import info.mobile100.simmap.device.PreferenceStore;
import info.mobile100.simmap.network.api.SimMapApi;
import info.mobile100.simmap.network.api.client.NetworkCallHandler;
import info.mobile100.simmap.network.api.request.OtpVerifyRequest;
import info.mobile100.simmap.network.api.response.DataResponse;
import info.mobile100.simmap.network.api.response.NoticeResponse;
import info.mobile100.simmap.network.api.response.RefreshTokenResponse;
import info.mobile100.simmap.network.callback.ApiCallback;

import javax.inject.Inject;

import retrofit2.Call;

public class MobileConfirmFragment extends Fragment {
    InputMethodManager inputMethodManager;

    @Inject SimMapApi apiService;
    @Inject NetworkCallHandler callExecutor;
    /**
     * Non-null while a verify request is outstanding; verifySmsCode returns early until the shared
     * callback sets it back to null.
     */
    Call<DataResponse<RefreshTokenResponse>> confirmCall;
    Call<DataResponse<NoticeResponse>> resendCall;
    @Inject PreferenceStore userSession;
    /**
     * The injected Context, not this fragment's activity, is used for strings and the input method
     * service.
     */
    @Inject Context context;
    @Inject AppHelper messageDisplayer;
    @Inject FirebaseAnalytics analytics;
    FirebaseJobDispatcher jobDispatcher;

    TelephonyManager telephonyManager;


    Unbinder unbinder;
    FragmentManager fragmentManager;
    /**
     * Holds the most recent countdown so onDestroyView can stop it before the views it writes to
     * are unbound.
     */
    CountDownTimer resendTimer;

    /**
     * The resend link, which countdowns reveal when they finish and resendVerifyCode hides again.
     */
    @BindView(R.id.txt_resend_verify_code) TextView txtResendCode;
    @BindView(R.id.img_login_loading) ImageView imgLoading;
    @BindView(R.id.edt_smsvalidation_code) EditText edtSmsCode;
    @BindView(R.id.txt_resend_counter) TextView txtSmsCodeCounter;
    @BindView(R.id.txt_resend_counter_label) TextView txtResendCounterLabel;

    public MobileConfirmFragment() {

    }

    @OnClick(R.id.txt_resend_verify_code)
    public void resendVerifyCode() {
        // The link stays hidden while the request is in flight. A 200 reply with a body, or a 204
        // reply, starts a new countdown, and that countdown shows the link again; a failed request
        // shows it at once.
        txtResendCode.setVisibility(View.INVISIBLE);
        // The number comes from the bundle newInstance sets; if it is missing or empty nothing is
        // sent and the link stays hidden.
        String cellphone = getArguments().getString("CELLPHONE");
        if (cellphone != null && !cellphone.isEmpty()) {
            resendCall = apiService.fetchOtp(cellphone);
            callExecutor.enqueue(resendCall, new ApiCallback<NoticeResponse>(){

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(NoticeResponse noticeResponse, int httpStatusCode) {
                    // A reply can arrive after the fragment is removed, when getString and the
                    // bound views are no longer usable.
                    if (!isAdded()) return;
                    if (noticeResponse != null || httpStatusCode == 204) {
                        switch (httpStatusCode) {
                            case 200:
                                messageDisplayer.showToast(getString(R.string.verify_code_send_success));
                                startResendCountdown(30, txtSmsCodeCounter);
                                break;
                            case 204:
                                // A 204 shows the failure text, yet it still restarts the
                                // 30-second wait like a 200.
                                messageDisplayer.showToast(getString(R.string.verify_code_send_failure));
                                startResendCountdown(30, txtSmsCodeCounter);
                                break;
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String... errorMessages) {
                    if (!isAdded()) return;
                    txtResendCode.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @OnClick(R.id.txt_change_mobile)
    public void changeCellphone() {
        // Skips the swap when the activity is gone or closing, because there is no container left
        // to replace into.
        if(getActivity() != null && !getActivity().isFinishing()) {
            Fragment mobileFragment = new MobileLoginFragment();
            // commit() throws if the activity has already saved its state, unlike the
            // commitAllowingStateLoss used in MobileLoginFragment.
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in, R.anim.slide_out).replace(R.id.fl_container, mobileFragment, "MobileLoginFragment").commit();
       }
    }

    @OnClick(R.id.btn_confirm_code)
    public void confirmSmsCode() {
        // The length test alone decides: "12345" passes, while "1234" or an empty field shows the
        // validation toast.
        if (!edtSmsCode.getText().toString().isEmpty() && edtSmsCode.getText().toString().length() >= 5) {
            // Without a number nothing is sent and no message is shown.
            if (getArguments() != null && getArguments().getString("CELLPHONE") != null &&
                    !getArguments().getString("CELLPHONE").isEmpty()) {
                verifySmsCode(getArguments().getString("CELLPHONE"), edtSmsCode.getText().toString());
            }
        } else {
            messageDisplayer.showToast(context.getString(R.string.sms_code_validation_error));
        }
    }

    /**
     * Puts the number in the arguments bundle that resendVerifyCode, confirmSmsCode and the verify
     * callback read back under "CELLPHONE".
     */
    public static MobileConfirmFragment newInstance(String cellphone) {
        MobileConfirmFragment mobileConfirmFragment = new MobileConfirmFragment();
        Bundle args = new Bundle();
        args.putString("CELLPHONE", cellphone);
        mobileConfirmFragment.setArguments(args);
        return mobileConfirmFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for changeCellphone, which swaps fragments in the activity's container.
        fragmentManager = getActivity().getSupportFragmentManager();

        ((SimMapApplication) getActivity().getApplication()).getMainComponent().inject(this);
        // Runs after the inject call above, because analytics, context and the other injected
        // fields are null until it returns.
        analytics.setCurrentScreen(getActivity(), getClass().getSimpleName(), getClass().getSimpleName());


        // Either service may be null; the keyboard-hiding code checks inputMethodManager before
        // using it.
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        jobDispatcher =  ((SimMapApplication) getActivity().getApplication()).getMainComponent().getJobDispatcher();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mobile_confirm, container, false);
        // Fills the @BindView fields and wires the @OnClick methods; the returned Unbinder must be
        // released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached before focus is requested, so any text typed from here on is
        // watched.
        setupSmsInput();
        edtSmsCode.requestFocus();

        // First 30-second wait on entering the screen, written as "0:29  " down to "0:1  ".
        startResendCountdown(30, txtSmsCodeCounter);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelled before unbinding so a pending onTick or onFinish does not run against views
        // that unbind has set to null.
        if (resendTimer != null) resendTimer.cancel();
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // Shows the remaining time until the code can be requested again, then reveals the resend link
    public void startResendCountdown(int seconds, final TextView counterView) {

        txtResendCounterLabel.setVisibility(View.VISIBLE);
        // Every caller passes txtSmsCodeCounter as counterView, so this line and the tick updates
        // affect the same view.
        txtSmsCodeCounter.setVisibility(View.VISIBLE);
        // Counts down seconds*1000 ms in 1000 ms steps; for 30 that is 30000 ms.
        CountDownTimer timer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, split into minutes and seconds: 75000 ms gives 75, then min
                // 1 and sec 15, shown as "1:15  "; seconds are not zero-padded, so 65 s reads "1:5
                // ".
                int time = (int) (millisUntilFinished / 1000);
                int min = time / 60;
                int sec = time % 60;
                String text = String.format("%d:%d  ", min, sec);
                counterView.setText(text);
            }

            @Override
            public void onFinish() {
                this.cancel();
                counterView.setVisibility(View.INVISIBLE);
                txtResendCounterLabel.setVisibility(View.INVISIBLE);
                txtResendCode.setVisibility(View.VISIBLE);
            }
        };
        resendTimer = timer;
        timer.start();
    }

    public void setupSmsInput() {
        // Makes the counter visible before the first countdown writes to it.
        txtSmsCodeCounter.setVisibility(View.VISIBLE);

        edtSmsCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Submit automatically once the full code has been typed
                if (s.toString().length() == 5) {
                    // At exactly five characters confirmSmsCode's length check passes; a sixth
                    // character does not submit again here, but the button or Done still does.
                    confirmSmsCode();
                    if (inputMethodManager != null)
                        inputMethodManager.hideSoftInputFromWindow(edtSmsCode.getWindowToken(), 0);
                }
            }
        });

        edtSmsCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action submits; returning true tells the framework the action was
                // consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    confirmSmsCode();
                    if (inputMethodManager != null)
                        inputMethodManager.hideSoftInputFromWindow(edtSmsCode.getWindowToken(), 0);
                    handled = true;
                }

                // False for any other action, so the framework handles it as usual.
                return handled;
            }
        });
    }

    public void navigateToMain() {
        Intent intent = new Intent(context, MainActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        // Finishing the host removes the login screens, so Back from MainActivity does not return
        // to them.
        getActivity().finish();
    }

    public void verifySmsCode(String cellphone, String smscode) {
        // One verify request at a time; the callback clears confirmCall when its reply arrives.
        if (confirmCall != null) return;

        OtpVerifyRequest request = new OtpVerifyRequest();
        request.setCellphone(cellphone);
        request.setCode(smscode);

        confirmCall = apiService.verifyUser(request);

        // Runs the call through the shared confirmCallback, whose onStart shows the spinner.
        callExecutor.enqueue(confirmCall, confirmCallback);
    }


    /**
     * This one callback object is shared by every verify request. Each request's outcome goes
     * through it, and a reply that comes after the user has left the screen is dropped.
     */
    ApiCallback confirmCallback = new ApiCallback<RefreshTokenResponse>() {

        @Override
        public void onStart() {
            // No isAdded check here; the spinner view is read when NetworkCallHandler reports the
            // start.
            showLoading(imgLoading);
        }

        @Override
        public void onSuccess(RefreshTokenResponse tokenResponse, int httpStatusCode) {
            // Cleared before the isAdded check, so even a reply that is dropped unlocks later
            // verify attempts.
            confirmCall = null;
            if (!isAdded()) return;
            hideLoading(imgLoading);

            if (tokenResponse != null) {
                switch (httpStatusCode) {

                    case 200: {
                        // The session is written before navigateToMain finishes the activity; the
                        // token object is saved both before and after the two preference writes.
                        userSession.saveObject(tokenResponse, false);

                        userSession.putBoolean("USER_LOGIN", true, false);
                        userSession.putString("LATEST_ACCESS_TOKEN", tokenResponse.getAccessToken(), true);
                        userSession.saveObject(tokenResponse, false);
                        // The number MobileLoginFragment passes is the one it read back from its
                        // LoginRequest, after requestLogin dropped the leading zero.
                        saveCellphone(getArguments().getString("CELLPHONE"));

                        navigateToMain();
                        break;
                    }

                    // confirmCall is already null, so the user can correct the code and submit
                    // again.
                    case 401:
                        messageDisplayer.showToast(context.getString(R.string.sms_code_is_invalid));
                        break;

                    // A null body, or any status other than 200, 401 or 404, only hides the
                    // spinner.
                    case 404: {
                        messageDisplayer.showToast(context.getString(R.string.cellphone_not_registered));
                        break;
                    }
                }
            }
        }

        @Override
        public void onError(int code, String... messages) {
            confirmCall = null;
            if (!isAdded()) return;
            hideLoading(imgLoading);

            // no internet connection
            if (code == -300) {
                // Any other error code only hides the spinner, with no message.
                messageDisplayer.showToast(context.getString(R.string.internet_access_error));
            }
        }
    };


    /**
     * Stopping first makes the animation restart from its beginning; a drawable that is not
     * Animatable leaves the spinner hidden.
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
     * Unlike MobileLoginFragment's version there is no null check on the view, so this relies on
     * the isAdded checks made before it is called.
     */
    private void hideLoading(ImageView imgLoading) {
        Drawable loadingDrawable = imgLoading.getDrawable();
        if (loadingDrawable instanceof Animatable) {
            Animatable loadingAnimation = (Animatable) loadingDrawable;
            loadingAnimation.stop();
            imgLoading.setVisibility(View.INVISIBLE);
        }
    }


    public void saveCellphone(String  cellphone) {
        ParseInstallation parseInstallation = ParseInstallation.getCurrentInstallation();
        parseInstallation.put("cellphone", cellphone);
        // saveEventually lets Parse store the change once a connection is available, so nothing
        // here waits for the result.
        parseInstallation.saveEventually();
    }


}
