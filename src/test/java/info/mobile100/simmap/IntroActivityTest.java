/*
 * Robolectric tests of the intro pager. The first steps through three pages with the next button,
 * checking on each page which dot is highlighted, the button's label and whether skip is visible.
 * It also checks that the first-launch flag is written only when the last page is left. The second
 * checks that skip writes the flag and opens the main screen for a logged-in user.
 */
package info.mobile100.simmap;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import info.mobile100.simmap.activities.IntroActivity;
import info.mobile100.simmap.activities.MainActivity;
import info.mobile100.simmap.activities.MobileLoginActivity;
import info.mobile100.simmap.device.PreferenceStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    PreferenceStore prefs;

    @Before
    public void setUp() {
        // Taken from the running application's component, so the test reads the same store the
        // activity writes to.
        prefs = ((SimMapApplication) RuntimeEnvironment.getApplication()).getMainComponent().preferenceStore();
    }

    @Test
    public void nextPagesOnWithDotsReadsStartOnLastPageThenOpensLogin() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.view_pager);
        LinearLayout dots = intro.findViewById(R.id.layoutDots);
        Button next = intro.findViewById(R.id.btn_next);
        // A dot counts as highlighted only when its text colour equals this active colour.
        int active = intro.getResources().getColor(R.color.dot_active);
        // Pages 0 and 1 show the next label with skip visible; page 2 shows the start_app label
        // with skip GONE, and the third click leaves the pager.
        for (int page = 0; page < 3; page++) {
            assertEquals(page, pager.getCurrentItem());
            assertEquals(3, dots.getChildCount());
            for (int i = 0; i < 3; i++) {
                assertEquals(i == page, ((TextView) dots.getChildAt(i)).getCurrentTextColor() == active);
            }
            assertEquals(intro.getString(page == 2 ? R.string.start_app : R.string.next), next.getText().toString());
            assertEquals(page == 2 ? View.GONE : View.VISIBLE, intro.findViewById(R.id.btn_skip).getVisibility());
            // Checked before each click, so the flag is still unset on every page including the
            // last; only the third click may set it.
            assertFalse(prefs.getBoolean("FIRST_LAUNCH_PREF_KEY"));
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle(); // lets the click debouncer (static, shared by all tests) take the next tap
        }
        assertTrue(prefs.getBoolean("FIRST_LAUNCH_PREF_KEY"));
        // With no login flag set in this test, leaving the pager opens the login screen and
        // finishes the intro.
        assertEquals(MobileLoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void skipRecordsFirstLaunchAndOpensMainWhenLoggedIn() {
        // The user is marked logged in before the activity starts, and the test expects skip then
        // to open MainActivity instead of the login screen.
        prefs.putBoolean("USER_LOGIN", true, false);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.btn_skip).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // lets the click debouncer take taps again in later tests
        assertTrue(prefs.getBoolean("FIRST_LAUNCH_PREF_KEY"));
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }
}
