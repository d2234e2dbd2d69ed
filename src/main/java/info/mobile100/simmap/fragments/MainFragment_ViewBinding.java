/*
 * Wires MainFragment's layout: for each of the four buttons it finds the view by id, casts it into
 * the fragment's field, remembers the view and installs a debouncing click listener that calls the
 * matching fragment method; the ad view is only bound. Missing or wrongly typed views throw during
 * construction. unbind clears the fragment fields, detaches and forgets the listeners, and may run
 * only once.
 */
package info.mobile100.simmap.fragments;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;

import info.mobile100.simmap.R;

public class MainFragment_ViewBinding implements Unbinder {
  private MainFragment target;

  /**
   * Each button view is held so unbind can remove its click listener.
   */
  private View viewAddressSearch;

  private View viewCellphoneSearch;

  private View viewAbout;

  private View viewShareApp;

  public MainFragment_ViewBinding(final MainFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_home_address_search, "field 'btnSearchAddress' and method 'showAddressSearchFragment'");
    target.btnSearchAddress = Utils.castView(view, R.id.btn_home_address_search, "field 'btnSearchAddress'", Button.class);
    viewAddressSearch = view;
    // The debouncing listener ignores clicks arriving before its re-enable post runs, so a quick
    // double tap triggers the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showAddressSearchFragment(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_home_cellphone_search, "field 'btnCellphoneSearch' and method 'onCellphoneSearchClick'");
    target.btnCellphoneSearch = Utils.castView(view, R.id.btn_home_cellphone_search, "field 'btnCellphoneSearch'", Button.class);
    viewCellphoneSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCellphoneSearchClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_home_about, "field 'btnAbout' and method 'showAboutFragment'");
    target.btnAbout = Utils.castView(view, R.id.btn_home_about, "field 'btnAbout'", Button.class);
    viewAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showAboutFragment();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_share_app, "field 'btnShareApp' and method 'shareApplication'");
    target.btnShareApp = Utils.castView(view, R.id.btn_share_app, "field 'btnShareApp'", Button.class);
    viewShareApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.shareApplication();
      }
    });
    target.admobAdView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'admobAdView'", AdView.class);
  }

  @Override
  public void unbind() {
    MainFragment target = this.target;
    // A second unbind finds target cleared and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSearchAddress = null;
    target.btnCellphoneSearch = null;
    target.btnAbout = null;
    target.btnShareApp = null;
    target.admobAdView = null;

    // Removing the listeners drops their references to the fragment, which they captured as
    // target.
    viewAddressSearch.setOnClickListener(null);
    viewAddressSearch = null;
    viewCellphoneSearch.setOnClickListener(null);
    viewCellphoneSearch = null;
    viewAbout.setOnClickListener(null);
    viewAbout = null;
    viewShareApp.setOnClickListener(null);
    viewShareApp = null;
  }
}
