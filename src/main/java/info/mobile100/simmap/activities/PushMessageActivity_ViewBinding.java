/*
 * Connects PushMessageActivity's annotated fields to the views found in a given root view. It also
 * routes clicks on the action button to launchPushAction. unbind nulls those fields and removes
 * the click listener. A second call to unbind throws, because the first one clears target.
 */
package info.mobile100.simmap.activities;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.mobile100.simmap.R;

public class PushMessageActivity_ViewBinding implements Unbinder {
  private PushMessageActivity target;

  private View actionView;

  /**
   * Each lookup throws if the id is missing from source or the view has the wrong type; the quoted
   * text only names the field in that error.
   */
  public PushMessageActivity_ViewBinding(final PushMessageActivity target, View source) {
    this.target = target;

    target.txtPushTitle = Utils.findRequiredViewAsType(source, R.id.txt_push_title, "field 'txtPushTitle'", TextView.class);
    target.txtPushMessageBody = Utils.findRequiredViewAsType(source, R.id.txt_push_message_body, "field 'txtPushMessageBody'", TextView.class);
    actionView = Utils.findRequiredView(source, R.id.btn_push_action, "field 'btnPushAction' and method 'launchPushAction'");
    target.btnPushAction = Utils.castView(actionView, R.id.btn_push_action, "field 'btnPushAction'", Button.class);
        // The debouncing listener drops taps that arrive in quick succession, so a burst of taps
        // calls launchPushAction once.
        actionView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.launchPushAction();
            }
      });
      target.imgPushIcon = Utils.findRequiredViewAsType(source, R.id.img_push_icon, "field 'imgPushIcon'", AppCompatImageView.class);
      target.clPushMessage = Utils.findRequiredViewAsType(source, R.id.cl_push_root, "field 'clPushMessage'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    PushMessageActivity target = this.target;
    // target doubles as the bound flag: once it is null, the bindings have already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtPushTitle = null;
    target.txtPushMessageBody = null;
    target.btnPushAction = null;
    target.imgPushIcon = null;
    target.clPushMessage = null;

    actionView.setOnClickListener(null);
    actionView = null;
  }
}
