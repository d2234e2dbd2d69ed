package info.mobile100.simmap.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.mobile100.simmap.R;

/**
 * Binds SplashActivity's logo, loading image, name, restart and retry buttons; unbind() clears
 * them once.
 */
public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  private View btnRestartAppView;

  private View btnRetryView;

  /**
   * Each required view must exist in source, or binding fails here before any listener is set.
   */
  public SplashActivity_ViewBinding(final SplashActivity target, View source) {
    this.target = target;

    View view;
    target.imgSplashLogo = Utils.findRequiredViewAsType(source, R.id.img_logo, "field 'imgSplashLogo'", ImageView.class);
    target.imgAnimatedLoading = Utils.findRequiredViewAsType(source, R.id.img_loading_animation, "field 'imgAnimatedLoading'", ImageView.class);
    target.txtAppname = Utils.findRequiredViewAsType(source, R.id.txt_app_name, "field 'txtAppname'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_restart_app, "field 'btnRestartApp' and method 'restartApp'");
    target.btnRestartApp = Utils.castView(view, R.id.btn_restart_app, "field 'btnRestartApp'", Button.class);
    // Kept so unbind can remove the listener from this exact view.
    btnRestartAppView = view;
    // The debouncing listener drops a further click that comes before the first one is handled, so
    // restartApp runs once per burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.restartApp();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_retry, "field 'btnRetry' and method 'retryConfigRequest'");
    target.btnRetry = Utils.castView(view, R.id.btn_retry, "field 'btnRetry'", Button.class);
    btnRetryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.retryConfigRequest();
      }
    });
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    // The target is cleared right after this check, so a second unbind always throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgSplashLogo = null;
    target.imgAnimatedLoading = null;
    target.txtAppname = null;
    target.btnRestartApp = null;
    target.btnRetry = null;

    // Listeners are removed so the views no longer call back into the activity after unbind.
    btnRestartAppView.setOnClickListener(null);
    btnRestartAppView = null;
    btnRetryView.setOnClickListener(null);
    btnRetryView = null;
  }
}
