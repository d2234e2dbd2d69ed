/*
 * Runs a three-page onboarding pager with a row of dot indicators and Next/Skip buttons. onCreate
 * binds the views, gets the preference store from the application component, then calls
 * setupViewPager, which needs both of those. The page-change listener keeps the dots and button
 * labels in step with the current page. Skip, or Next on the last page, calls onIntroFinished,
 * which stores the first-launch flag and opens the main screen or the login screen depending on
 * the stored USER_LOGIN flag.
 */
package info.mobile100.simmap.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import info.mobile100.simmap.R;
import info.mobile100.simmap.SimMapApplication;
import info.mobile100.simmap.device.PreferenceStore;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class IntroActivity extends AppCompatActivity {
    Unbinder unbinder;
    /**
     * Set in onCreate from the application's component, which requires the application object to
     * be a SimMapApplication.
     */
    PreferenceStore prefs;

    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.btn_skip)
    Button btnSkip;
    @BindView(R.id.btn_next)
    Button btnNext;
    @BindView(R.id.layoutDots)
    LinearLayout dotsLayout;

    /**
     * Layout ids of the pages in display order; its length sets the adapter count, the number of
     * dots and which position counts as the last page.
     */
    private int[] pageLayouts;
    /**
     * Replaced with new TextViews on every updateDots call.
     */
    private TextView[] dots;
    private IntroPagerAdapter mAdapter;

    @OnClick(R.id.btn_next)
    public void nextPage(View view) {
        // With three pages, pressing Next on page 2 (index 2) gives next = 3, which is not below
        // the length 3, so the intro finishes instead of paging.
        int next = getPositionAfter(1);
        if (next < pageLayouts.length) {
            viewPager.setCurrentItem(next);
        } else {
            onIntroFinished();
        }
    }

    @OnClick(R.id.btn_skip)
    public void skipIntro(View view) {
        onIntroFinished();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets content draw behind the status bar; setTransparentStatusBar later clears the bar's
        // colour so the pages show through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        setContentView(R.layout.activity_intro);
        // Must run after setContentView so the bound ids exist in the inflated layout.
        unbinder = ButterKnife.bind(this);
        prefs = ((SimMapApplication) getApplicationContext()).getMainComponent().getPreferenceStore();
        setupViewPager();
    }

    private void setupViewPager() {
        // Must be filled before updateDots, which sizes its dot array from this length.
        pageLayouts = new int[]{
                R.layout.intro_page1,
                R.layout.intro_page2,
                R.layout.intro_page3};

        // The page listener is only attached below, so page 0's dots are drawn here directly.
        updateDots(0);
        setTransparentStatusBar();
        mAdapter = new IntroPagerAdapter();
        viewPager.setAdapter(mAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void setTransparentStatusBar() {
        // Transparent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Rebuilds every dot as inactive, then colours only currentPosition; e.g. position 1 with
     * three pages gives inactive, active, inactive.
     */
    private void updateDots(int currentPosition) {
        dots = new TextView[pageLayouts.length];

        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);
        int activeColor = getResources().getColor(R.color.dot_active);
        int inactiveColor = getResources().getColor(R.color.dot_inactive);

        // Clears the previous dots so each call leaves exactly pageLayouts.length children.
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(inactiveColor);
            dotsLayout.addView(dots[i]);
        }

        // Skips highlighting when there are no pages; otherwise currentPosition must be below the
        // page count or the index fails.
        if (dots.length > 0)
            dots[currentPosition].setTextColor(activeColor);
    }

    /**
     * Offset is relative to the pager's current item; nextPage passes 1.
     */
    private int getPositionAfter(int offset) {
        return viewPager.getCurrentItem() + offset;
    }

    /**
     * Held in a field initialised at construction, so it already exists when setupViewPager
     * registers it.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int i) {
        }

        // Called with the newly selected page
        @Override
        public void onPageSelected(int position) {
            updateDots(position);

            // On the last page (index 2 of 3), Next shows the start label and Skip is hidden; any
            // other page restores both.
            if (position == pageLayouts.length - 1) {
                btnNext.setText(getString(R.string.start_app));
                btnSkip.setVisibility(View.GONE);
            } else {
                btnNext.setText(getString(R.string.next));
                btnSkip.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }
    };

    void onIntroFinished() {
        // Recorded before navigating so the flag is stored whichever screen opens next.
        prefs.putBoolean("FIRST_LAUNCH_PREF_KEY", true, false);

        // The USER_LOGIN flag selects the main screen over the login screen.
        if (prefs.getBoolean("USER_LOGIN")) {
            openMainScreen();
        } else {
            openLoginScreen();
        }
    }

    void openLoginScreen() {
        Intent intent = new Intent(this, MobileLoginActivity.class);
        startActivity(intent);
        // Finishing removes the intro from the back stack, so Back from the next screen does not
        // return here.
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    void openMainScreen() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * Supplies one inflated page per layout id; instantiateItem returns the page view itself as
     * the key object.
     */
    public class IntroPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        private LayoutInflater inflater;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates without attaching, then adds the view explicitly so destroyItem can remove
            // the same view later.
            View view = inflater.inflate(pageLayouts[position], container, false);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return pageLayouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Identity check works because the key object from instantiateItem is the view.
            return view == obj;
        }

        // Removes the page view from the container
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
