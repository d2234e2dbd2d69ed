/*
 * Home screen with buttons for address search, cellphone search, about and sharing the APK, plus a
 * banner ad. Dagger injection in onCreate supplies AppHelper, PreferenceStore and
 * FirebaseAnalytics, and ButterKnife binding in onCreateView wires the views and click handlers.
 * Each screen opens by adding a new fragment to fl_container with slide animations and a
 * back-stack entry under its tag, skipped when a visible fragment with that tag exists. Both
 * search screens need READ_PHONE_STATE already granted; otherwise a toast is shown instead.
 */
package info.mobile100.simmap.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import info.mobile100.simmap.R;
import info.mobile100.simmap.SimMapApplication;
import info.mobile100.simmap.device.AppHelper;
import info.mobile100.simmap.device.PreferenceStore;
import info.mobile100.simmap.network.api.response.AppConfigResponse;

import javax.inject.Inject;

public class MainFragment extends Fragment {

    Unbinder unbinder;


    @BindView(R.id.btn_home_address_search)
    Button btnSearchAddress;

    @BindView(R.id.btn_home_cellphone_search)
    Button btnCellphoneSearch;

    @BindView(R.id.btn_home_about)
    Button btnAbout;

    @BindView(R.id.btn_share_app)
    Button btnShareApp;

    @BindView(R.id.adView)
    AdView admobAdView;

    @Inject
    AppHelper appHelper;

    @Inject
    PreferenceStore preferenceStore;

    @Inject
    FirebaseAnalytics firebaseAnalytics;

    @OnClick(R.id.btn_home_cellphone_search)
    public void onCellphoneSearchClick() {
        // A cached config whose cellphone-search flag is false shows a toast; true opens the
        // search screen.
        AppConfigResponse appConfig = preferenceStore.getObject(AppConfigResponse.class);
        if (appConfig != null) {
            if (!appConfig.isCellphoneSearch()) {
                appHelper.showToast(getString(R.string.cellphone_search_is_disabled));
            } else if (appConfig.isCellphoneSearch()) {
                openCellphoneSearch();
            }
        }
    }

    private void openCellphoneSearch() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            SearchCellphoneFragment searchCellphoneFragment = new SearchCellphoneFragment();
            // The new fragment is created before this check and dropped if a visible one is
            // already shown.
            if (!isFragmentShown("SearchCellphoneFragment")) {
                // commitAllowingStateLoss lets the commit run even after the activity saved its
                // state, at the cost that the transaction may be lost on restore.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.slide_in, R.anim.slide_out)
                        .add(R.id.fl_container, searchCellphoneFragment, "SearchCellphoneFragment")
                        .addToBackStack("SearchCellphoneFragment")
                        .commitAllowingStateLoss();
            }
        } else {
            appHelper.showToast(getString(R.string.read_phone_state_permission_denied));
        }

    }

    /**
     * True only when a fragment with the tag exists and isVisible; one that is added but hidden or
     * without a view counts as not shown, so another copy can be added.
     */
    private boolean isFragmentShown(String fragmentTag) {
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (fragment != null && fragment.isVisible()) {
            return true;
        }
        return false;
    }


    @OnClick(R.id.btn_home_address_search)
    public void showAddressSearchFragment(View view) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            SearchAddressFragment searchAddressFragment = new SearchAddressFragment();
            if (!isFragmentShown("SearchAddressFragment")) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.slide_in, R.anim.slide_out)
                        .add(R.id.fl_container, searchAddressFragment, "SearchAddressFragment")
                        .addToBackStack("SearchAddressFragment")
                        .commitAllowingStateLoss();
            }
        } else {
            appHelper.showToast(getString(R.string.read_phone_state_permission_denied));
        }


    }

    @OnClick(R.id.btn_home_about)
    public void showAboutFragment() {
        // The about screen uses the tag "FragmentAbout" both here and in add, so the two strings
        // must stay the same.
        if (!isFragmentShown("FragmentAbout")) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.slide_in, R.anim.slide_out)
                    .add(R.id.fl_container, new AboutFragment(), "FragmentAbout")
                    .addToBackStack("FragmentAbout")
                    .commitAllowingStateLoss();
        }
    }


    @OnClick(R.id.btn_share_app)
    public void shareApplication() {
        // Sharing is skipped when the fragment is detached or the activity is finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            appHelper.shareApp(getActivity(), getActivity().getString(R.string.share_app_message));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((SimMapApplication) getActivity().getApplication()).getMainComponent().inject(this);
        firebaseAnalytics.setCurrentScreen(getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // The Unbinder is kept so the ButterKnife bindings can be released.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        loadAdView();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    private void loadAdView() {
        // Replaces the ButterKnife-bound reference with the first view of that id found in the
        // activity's hierarchy.
        admobAdView = getActivity().findViewById(R.id.adView);
        // Requests from the listed test device receive test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("7153260591EF86485E0824E4AF830B5E")
                .build();
        admobAdView.loadAd(adRequest);
    }

}
