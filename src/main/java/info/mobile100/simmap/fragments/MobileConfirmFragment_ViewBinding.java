/*
 * Connects MobileConfirmFragment's annotated fields and click handlers to the views under a given
 * root. Each lookup fails at once with the quoted field or method name if an id is missing or has
 * the wrong type. Clicks on the resend link, the change-number link and the confirm button go
 * through debouncing listeners, which drop rapid repeat taps, to resendVerifyCode, changeCellphone
 * and confirmSmsCode. unbind clears the fields and listeners once.
 */
package info.mobile100.simmap.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.mobile100.simmap.R;

public class MobileConfirmFragment_ViewBinding implements Unbinder {
  private MobileConfirmFragment target;

  private View resendCodeView;

  private View changeMobileView;

  private View confirmCodeView;

  public MobileConfirmFragment_ViewBinding(final MobileConfirmFragment target, View source) {
    this.target = target;

    View view;
    target.txtSmsCodeCounter = Utils.findRequiredViewAsType(source, R.id.txt_resend_counter, "field 'txtSmsCodeCounter'", TextView.class);
    target.edtSmsCode = Utils.findRequiredViewAsType(source, R.id.edt_smsvalidation_code, "field 'edtSmsCode'", EditText.class);
    // The resend link is both a field and a click target, so it is looked up once, cast for the
    // field and kept for its listener.
    view = Utils.findRequiredView(source, R.id.txt_resend_verify_code, "field 'txtResendCode' and method 'resendVerifyCode'");
    target.txtResendCode = Utils.castView(view, R.id.txt_resend_verify_code, "field 'txtResendCode'", TextView.class);
    resendCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.resendVerifyCode();
      }
    });
    target.imgLoading = Utils.findRequiredViewAsType(source, R.id.img_login_loading, "field 'imgLoading'", ImageView.class);
    target.txtResendCounterLabel = Utils.findRequiredViewAsType(source, R.id.txt_resend_counter_label, "field 'txtResendCounterLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.txt_change_mobile, "method 'changeCellphone'");
    changeMobileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeCellphone();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_confirm_code, "method 'confirmSmsCode'");
    confirmCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirmSmsCode();
      }
    });
  }

  @Override
  public void unbind() {
    MobileConfirmFragment target = this.target;
    // target also acts as the cleared flag: a second unbind finds it null and throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtSmsCodeCounter = null;
    target.edtSmsCode = null;
    target.txtResendCode = null;
    target.imgLoading = null;
    target.txtResendCounterLabel = null;

    // Listeners are removed so the views no longer hold references back into the fragment.
    resendCodeView.setOnClickListener(null);
    resendCodeView = null;
    changeMobileView.setOnClickListener(null);
    changeMobileView = null;
    confirmCodeView.setOnClickListener(null);
    confirmCodeView = null;
  }
}
