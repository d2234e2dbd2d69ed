/*
 * Shows the about screen: text and logo URL from the AppConfigResponse cached in PreferenceStore,
 * plus the installed version name. onCreate takes the context and config from the application's
 * main component, onCreateView inflates and binds the views, and onViewCreated fills them, so the
 * config is read before any view is populated. The logo loads asynchronously with Picasso and its
 * view is hidden if loading fails.
 */
package info.mobile100.simmap.fragments;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import info.mobile100.simmap.R;
import info.mobile100.simmap.SimMapApplication;
import info.mobile100.simmap.activities.MainActivity;
import info.mobile100.simmap.device.PreferenceStore;
import info.mobile100.simmap.network.api.response.AppConfigResponse;

public class AboutFragment extends Fragment {

    @BindView(R.id.txt_about_content)
    TextView tvAboutContent;
    @BindView(R.id.img_about_logo)
    ImageView imgAboutLogo;
    @BindView(R.id.txt_app_version)
    TextView txtAppVersion;

    Context context;
    PreferenceStore preferenceStore;
    MainActivity mainActivity;
    AppConfigResponse appConfig;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity; populateViews uses it to set the screen title.
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = ((SimMapApplication) getActivity().getApplicationContext()).getMainComponent().context();
        preferenceStore = ((SimMapApplication) getActivity().getApplicationContext()).getMainComponent().preferenceStore();
        // getObject falls back to an instance parsed from "{}", so appConfig is set here even when
        // nothing was cached, though its fields may be empty.
        appConfig = preferenceStore.getObject(AppConfigResponse.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        // Binding fills the @BindView fields, which populateViews needs; the returned Unbinder is
        // not kept.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        populateViews();
    }

    private void populateViews() {
        mainActivity.setAppTitle(getString(R.string.about_app_title));
        tvAboutContent.setText(appConfig.getAboutSimmapText());
        // Lets long about text scroll inside the TextView itself.
        tvAboutContent.setMovementMethod(new ScrollingMovementMethod());

        // The error callback below hides the logo, so it is made visible again before each load.
        if (imgAboutLogo.getVisibility() != View.VISIBLE) {
            imgAboutLogo.setVisibility(View.VISIBLE);
        }

        Picasso.get()
                .load(appConfig.getAppLogoUrl())
                .into(imgAboutLogo, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        // A failed load, such as a bad URL or no network, hides the logo instead
                        // of leaving an empty image.
                        imgAboutLogo.setVisibility(View.GONE);
                    }
                });

        showAppVersion();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Shows the Persian label "نسخه: " followed by versionName, e.g. "نسخه: 1.2"; any exception
     * leaves the text as the layout set it.
     */
    private void showAppVersion() {
        try {
            PackageInfo pInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = "نسخه: " + pInfo.versionName;
            txtAppVersion.setText(version);
        } catch (Exception ignored) {
        }
    }


}
