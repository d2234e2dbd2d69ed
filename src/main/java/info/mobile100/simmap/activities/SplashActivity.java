/*
 * Runs the splash screen. It animates the logo and the app name, then fetches the app
 * configuration and saves it. It checks Play Services and the minimum supported version, then
 * routes to the intro, main or login screen. The config request starts only after the name's
 * fade-in finishes; its callback shows and hides the spinner and retry button. If Play Services
 * are missing or the installed version is too old, a non-cancelable dialog offers a download and
 * the splash stays open.
 */
package info.mobile100.simmap.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import info.mobile100.simmap.R;
import info.mobile100.simmap.SimMapApplication;
import info.mobile100.simmap.device.AppHelper;
import info.mobile100.simmap.device.PreferenceStore;
import info.mobile100.simmap.network.api.SimMapApi;
import info.mobile100.simmap.network.api.client.NetworkCallHandler;
import info.mobile100.simmap.network.api.response.AppConfigResponse;
import info.mobile100.simmap.network.api.response.DataResponse;
import info.mobile100.simmap.network.callback.ApiCallback;

import ir.mobile100.customdialog.MessageDialog;

import java.io.File;

import javax.inject.Inject;

import retrofit2.Call;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SplashActivity extends AppCompatActivity {

    boolean loading = true;
    boolean retryEnabled = true;

    @BindView(R.id.img_logo)
    ImageView imgSplashLogo;
    Unbinder unbinder;

    @BindView(R.id.img_loading_animation)
    ImageView imgAnimatedLoading;

    /**
     * Reuses the configRequest and responseCallback built in onCreate, but runs them through
     * executeCall where the first attempt uses enqueue.
     */
    @OnClick(R.id.btn_retry)
    public void retryConfigRequest(){
        configRequester.executeCall(configRequest, responseCallback);
    }

    SimMapApplication app;

    @Inject
    SimMapApi configApi;
    Call<DataResponse<AppConfigResponse>> configRequest;

    @Inject
    NetworkCallHandler configRequester;

    @Inject
    PreferenceStore prefsManager;

    @Inject
    com.securepreferences.SecurePreferences prefs;

    @Inject
    Context context;

    @Inject
    AppHelper downloadHelper;

    @BindView(R.id.txt_app_name)
    TextView txtAppname;

    @BindView(R.id.btn_restart_app)
    Button btnRestartApp;

    @BindView(R.id.btn_retry)
    Button btnRetry;

    @OnClick(R.id.btn_restart_app)
    public void restartApp(){
        Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mStartActivity);
    }


    /**
     * Shared by the first attempt and every retry. onStart shows the spinner and hides the retry
     * button; onError does the reverse.
     */
    ApiCallback<AppConfigResponse> responseCallback = new ApiCallback<AppConfigResponse>() {
        @Override
        public void onStart() {
            showLoading();
            hideRetry();
        }

        @Override
        public void onSuccess(AppConfigResponse response, int code) {
            // disable loading
            hideLoading();

            // save response to local storage
            prefsManager.saveObject(response,false);

            // config response was received successfully
            configReceived = true;

            // Without Play Services no routing happens: only the update dialog is shown and the
            // splash stays open.
            if(downloadHelper.isGooglePlayServicesAvailable()) {
                // A compulsory update also stops routing here, so the user cannot reach any other
                // screen from the splash.
                if (isUpdateRequired(response)) {
                    showAppUpdateDialog(response.getAppData().getAppUpdateUrl());
                    return;
                }
                // no update required - run the app
                btnRestartApp.setVisibility(View.GONE);


                // The first launch goes to the intro. After that, the USER_LOGIN flag chooses
                // between the main screen and login.
                if(!prefsManager.getBoolean("FIRST_LAUNCH_PREF_KEY")){
                    // if it's the first time that user is opening the app
                    openIntro();
                } else {
                    if(prefsManager.getBoolean("USER_LOGIN")){
                        openMain();
                    } else {
                        openLogin();
                    }
                }

            } else {
                // update Google Play Service
                showPlayServiceUpdateDialog(response.getAppData().getPlayServiceUpdateUrl());

            }
        }

        @Override
        public void onError(int code, String... messages) {
            // disable loading
            hideLoading();

            // show retry if failed
            showRetry();
        }
    };



    boolean configReceived = false;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

            onAfterResume();
        Log.d("SplashActivity","onResume");
    }


    private void onAfterResume() {
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (SimMapApplication) getApplication();
        setContentView(R.layout.activity_splash);
        unbinder = ButterKnife.bind(this);

        ((SimMapApplication) getApplication()).getAppComponent().inject(this);
        animateLogo();
        // animateLogo runs first, but its callback fires at least 3000 ms later, long after this
        // assignment, so configRequest is set by the time it is enqueued.
        configRequest = configApi.fetchUserConfig();


        String[] possibleDownloadTargets = new String[]{
                "content://downloads/public_downloads",
                "content://downloads/my_downloads",
                "content://downloads/all_downloads"
        };
        for (String downloadTarget : possibleDownloadTargets) {
            try {
                File file = new File(downloadTarget);
                if (file.exists() && file.isDirectory()) {
                    return;
                }
            }catch(Exception ignored){

            }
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

    /**
     * The logo animation is posted so it starts after the view is laid out. The name waits 3000 ms
     * and then fades in over 2000 ms. Only when the fade ends is the config request enqueued,
     * about 5000 ms after this call.
     */
    public void animateLogo() {
        imgSplashLogo.post(new Runnable() {
            @Override
            public void run() {

                final Animation anim = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.slide_down);
                DisplayMetrics dM = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dM);
                imgSplashLogo.startAnimation(anim);
            }
        });

        txtAppname.postDelayed(new Runnable() {
            @Override
            public void run() {
                txtAppname.animate().alpha(1f).setDuration(2000)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                        configRequester.enqueue(configRequest, responseCallback);
                            }
                        });
            }
        }, 3000);
    }



    public void showLoading(){

        if(!(imgAnimatedLoading.getVisibility() ==  View.VISIBLE)){
            imgAnimatedLoading.setVisibility(View.VISIBLE);
        }

        // Rotates a full 360 degrees around the view's centre, since both pivots are 0.5 of its
        // own size. Each turn takes 1000 ms and it repeats until hideLoading clears it.
        RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(1000);

        // Make infinite
        anim.setRepeatCount(Animation.INFINITE);

        imgAnimatedLoading.startAnimation(anim);
    }

    public void hideLoading(){
        // The animation is cleared only when the spinner is visible. A spinner already hidden
        // keeps whatever animation it has.
        if(imgAnimatedLoading.getVisibility() == View.VISIBLE){
            imgAnimatedLoading.setVisibility(View.GONE);
            imgAnimatedLoading.clearAnimation();
        }
    }

    public void showRetry(){
        if(!(btnRetry.getVisibility() ==  View.VISIBLE)){
            btnRetry.setVisibility(View.VISIBLE);
        }
    }

    public void hideRetry(){
        if(btnRetry.getVisibility() == View.VISIBLE){
            // INVISIBLE rather than GONE keeps the button's space in the layout, so the other
            // views do not shift when it hides or reappears.
            btnRetry.setVisibility(View.INVISIBLE);
        }
    }
    private boolean isUpdateRequired(AppConfigResponse appConfig) {
        int versionCode = 0;
        try {
            // Worked case: installed versionCode 41 with a minimum of 42 returns true and blocks
            // the app; 42 or higher returns false. If the package lookup fails, the method returns
            // false and the app runs on.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            /* only a compulsory update, below the lowest supported version, is required; below the
               recommended version the update is optional and the app runs on */
            return versionCode < appConfig.getAppData().getMinSupportedVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Each of these routes calls finish right after starting the next screen, so Back cannot
     * return to the splash. The transition override sets the slide animation for this switch.
     */
    public void openLogin(){
        Intent intent = new Intent(context,MobileLoginActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    public void openIntro(){
        Intent intent = new Intent(context,IntroActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    public void openMain(){
        Intent main = new Intent(context,MainActivity.class);
        startActivity(main);
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    private void showAppUpdateDialog(final String url) {
        final MessageDialog dialog = new MessageDialog(this)
                .setBackground(R.drawable.bg_dialog_info)
                .setTitle(R.string.app_update_title)
                .setCancelable(false)
                .setContent(R.string.app_update_content);
        dialog.setButton(R.string.update, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no URL the dialog just closes; routing has already been skipped, so the
                // splash stays on screen.
                if(url == null || url.isEmpty()){
                    dialog.dismiss();
                    return;
                }
                // url to apk file is available - download and install apk from server
                long serverDownloadId = downloadHelper.enqueueDownload(url,getString(R.string.app_name),getString(R.string.update_app_desc));
                // A download id of 0 is not saved; any other id is stored so the finished download
                // can be matched to this update.
                if(serverDownloadId != 0L){
                    // save server app download id to shared preference
                    prefsManager.putLong("APP_UPDATE_REF_ID_KEY",serverDownloadId,true);
                }
                dialog.dismiss();
            }
        }).show();
    }

    public void showPlayServiceUpdateDialog(final String url) {
        try {
            final MessageDialog dialog = new MessageDialog(this)
                    .setBackground(R.drawable.bg_dialog_info)
                    .setTitle(R.string.play_service_update_title)
                    .setCancelable(false)
                    .setContent(R.string.play_service_update_content);
            dialog.setButton(R.string.update, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // check if Play Service update file exists
                            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                            File f = new File(path.getAbsolutePath() + "/google-play-service.apk");
                            if (f.exists()) {
                                // APK has been downloaded - launch APK
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);
                                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                context.startActivity(intent);
                            } else {
                                if (url == null || url.isEmpty()) {
                                    // Play Service update url is not provided in app config - dismiss dialog and do nothing
                                    dialog.dismiss();
                                    return;
                                }
                                // Unlike the app update, this id is saved without checking it
                                // against 0, and the dialog is not dismissed after the download is
                                // queued.
                                long playUpdateDownload = downloadHelper.enqueueDownload(url, getString(R.string.app_name), getString(R.string.play_service_update_title));
                                prefsManager.putLong("PLAY_UPDATE_REF_ID_KEY", playUpdateDownload, true);
                            }
                        }
                    }).show();
        } catch (Exception e){
        }
    }

}
