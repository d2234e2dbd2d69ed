/*
 * Puts edt_mobile and img_login_loading into MobileLoginFragment's fields and sends confirm-button
 * clicks through a debouncing listener to submitCellphone. Lookups fail at once if an id is
 * missing. unbind clears the fields and the listener; a second call throws.
 */
package info.mobile100.simmap.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.mobile100.simmap.R;

public class MobileLoginFragment_ViewBinding implements Unbinder {
  private MobileLoginFragment target;

  private View confirmCodeView;

  public MobileLoginFragment_ViewBinding(final MobileLoginFragment target, View source) {
    this.target = target;

    View view;
    target.edtMobile = Utils.findRequiredViewAsType(source, R.id.edt_mobile, "field 'edtMobile'", EditText.class);
    target.imgLoading = Utils.findRequiredViewAsType(source, R.id.img_login_loading, "field 'imgLoading'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm_code, "method 'submitCellphone'");
    confirmCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submitCellphone();
      }
    });
  }

  @Override
  public void unbind() {
    MobileLoginFragment target = this.target;
    // target also acts as the cleared flag: a second unbind finds it null and throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtMobile = null;
    target.imgLoading = null;

    confirmCodeView.setOnClickListener(null);
    confirmCodeView = null;
  }
}
