/*
 * Runs under native graphics at a fixed 360x640dp xhdpi size, so the decor view has real pixels
 * and a known size to draw.
 */
package info.mobile100.simmap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import info.mobile100.simmap.activities.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): runs the app in its host, Robolectric, on a phone set up by {@link Phone}:
 * launches the launcher activity, lets the splash run its course, opens the activity it routes to,
 * then prints that activity with the texts that show and writes a screenshot (target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Phone.start();
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The result is ignored: if the splash starts nothing, next stays null and the splash
            // itself is what gets shown.
            Phone.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity shown = next == null ? splash
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // A condition that never holds makes waitFor use its whole wait, giving the shown
            // activity's background work time to finish before printing and drawing.
            Phone.waitFor(() -> false);
            View root = shown.getWindow().getDecorView();
            System.out.println("Activity: " + shown.getClass().getSimpleName());
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The screenshot system property overrides the output path.
            try (FileOutputStream out = new FileOutputStream(System.getProperty("screenshot", "target/start.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            Phone.stop();
        }
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with all its children, so only on-screen
        // texts are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are skipped; the ViewGroup check below still runs for the same view.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
