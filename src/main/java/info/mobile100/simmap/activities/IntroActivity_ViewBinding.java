/*
 * Connects IntroActivity to its layout for ButterKnife.bind: it fills the activity's four view
 * fields from the source view and routes clicks on Skip and Next to skipIntro and nextPage. The
 * two button views are kept so unbind can detach their listeners. unbind clears the fields and
 * listeners and can succeed only once.
 */
package info.mobile100.simmap.activities;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.mobile100.simmap.R;

public class IntroActivity_ViewBinding implements Unbinder {
  private IntroActivity target;

  private View btnSkipView;

  private View btnNextView;

  public IntroActivity_ViewBinding(final IntroActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with the given description if the id is absent from the layout.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.btn_skip, "field 'btnSkip' and method 'skipIntro'");
    target.btnSkip = Utils.castView(view, R.id.btn_skip, "field 'btnSkip'", Button.class);
    // Kept so unbind can remove the click listener from the same view.
    btnSkipView = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks before forwarding to the
    // activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.skipIntro(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'nextPage'");
    target.btnNext = Utils.castView(view, R.id.btn_next, "field 'btnNext'", Button.class);
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.nextPage(v);
      }
    });
    target.dotsLayout = Utils.findRequiredViewAsType(source, R.id.layoutDots, "field 'dotsLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    IntroActivity target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.btnSkip = null;
    target.btnNext = null;
    target.dotsLayout = null;

    // Detaching the listeners stops them from calling into the activity after unbinding.
    btnSkipView.setOnClickListener(null);
    btnSkipView = null;
    btnNextView.setOnClickListener(null);
    btnNextView = null;
  }
}
