/*
 * Connects AboutFragment to its layout: the constructor looks up three views by id and assigns
 * them to the fragment's fields, throwing if one is missing or of the wrong type.
 */
package info.mobile100.simmap.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.mobile100.simmap.R;

public class AboutFragment_ViewBinding implements Unbinder {
  private AboutFragment target;

  public AboutFragment_ViewBinding(AboutFragment target, View source) {
    this.target = target;

    target.tvAboutContent = Utils.findRequiredViewAsType(source, R.id.txt_about_content, "field 'tvAboutContent'", TextView.class);
    target.imgAboutLogo = Utils.findRequiredViewAsType(source, R.id.img_about_logo, "field 'imgAboutLogo'", ImageView.class);
    target.txtAppVersion = Utils.findRequiredViewAsType(source, R.id.txt_app_version, "field 'txtAppVersion'", TextView.class);
  }

  @Override
  public void unbind() {
    AboutFragment target = this.target;
    // unbind may run only once; a second call finds target cleared and throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAboutContent = null;
    target.imgAboutLogo = null;
    target.txtAppVersion = null;
  }
}
