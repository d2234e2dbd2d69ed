/*
 * Connects MainActivity to its layout for ButterKnife.bind: it fills the container, back button
 * and title fields, and routes back-button clicks through a debouncing listener to navigateBack.
 * unbind clears those fields and the listener and can succeed only once.
 */
package info.mobile100.simmap.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.mobile100.simmap.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View btnBackView;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.flContainer = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'flContainer'", FrameLayout.class);
    // A required lookup fails with this description if the back button id is absent.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'navigateBack'");
    target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", ImageButton.class);
    // Kept so unbind can remove the click listener from the same view.
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navigateBack();
      }
    });
    target.tvAppTitle = Utils.findRequiredViewAsType(source, R.id.txt_app_title, "field 'tvAppTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flContainer = null;
    target.btnBack = null;
    target.tvAppTitle = null;

    // Removing the listener stops clicks from reaching the activity after unbinding.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
