/*
 * Tests PushMessageActivity, which shows a push bundle passed in the intent's PUSH_EXTRA extra,
 * under Robolectric with the stubs that Phone starts. setUp replaces the media lookup so that each
 * sound the activity prepares is recorded and reported as lasting 300 ms. One test checks an HTML
 * push: its title, its rendered body, its background colour, an icon loaded from the stub server,
 * and an action button that opens its URL. The other checks a text push: its body shown with the
 * markup as written, an icon hidden when the image cannot load, and a button that opens nothing
 * without a URL.
 */
package info.mobile100.simmap;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import info.mobile100.simmap.activities.PushMessageActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushMessageActivityTest {
    // a URL of its own, so Picasso's memory cache shared with other tests can't answer it
    static final String ICON = "http://127.0.0.1:8765/logo.png?push";
    /**
     * Filled by the media info provider once for each media source the activity prepares; the HTML
     * test expects exactly one entry.
     */
    final List<Object> sounds = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Phone.start();
        // the host's media: the push sound lasts 300 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Records each source that is queried. MediaInfo(300, 0) gives a 300 ms length with no
            // preparation delay.
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
    }

    @After
    public void tearDown() {
        Phone.stop();
    }

    /**
     * Builds the activity with the push bundle as PUSH_EXTRA and takes it through setup, so its
     * creation reads the bundle.
     */
    private PushMessageActivity show(Bundle push) {
        return Robolectric.buildActivity(PushMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PushMessageActivity.class).putExtra("PUSH_EXTRA", push)).setup().get();
    }

    @Test
    public void htmlPushShowsIconColourAndOpensAction() throws Exception {
        Bundle push = new Bundle();
        push.putString("PUSH_TITLE", "New offer");
        push.putString("PUSH_BODY_TYPE", "html");
        push.putString("PUSH_BODY", "Search <b>free</b> today");
        push.putString("PUSH_IMAGE_URL", ICON);
        push.putString("PUSH_BACKGROUND_COLOR", "#1E88E5");
        push.putString("PUSH_ACTION_BUTTON_TEXT", "Open");
        push.putString("PUSH_ACTION_BUTTON_URL", "https://example.com/offer");
        PushMessageActivity activity = show(push);
        // Showing the push plays its sound exactly once.
        assertEquals(1, sounds.size());
        assertEquals("New offer", ((TextView) activity.findViewById(R.id.txt_push_title)).getText().toString());
        // With body type html the <b> tags are rendered, so the visible text holds no markup.
        assertEquals("Search free today", ((TextView) activity.findViewById(R.id.txt_push_message_body)).getText().toString());
        // The hex colour is applied as a ColorDrawable background on the root view.
        assertEquals(Color.parseColor("#1E88E5"), ((ColorDrawable) activity.findViewById(R.id.cl_push_root).getBackground()).getColor());
        ImageView icon = activity.findViewById(R.id.img_push_icon);
        // The icon loads asynchronously through Picasso from the stub server, so the test waits
        // for a drawable to appear.
        assertTrue(Phone.waitFor(() -> icon.getDrawable() != null));
        assertEquals(View.VISIBLE, icon.getVisibility());
        TextView action = activity.findViewById(R.id.btn_push_action);
        assertEquals("Open", action.getText().toString());
        action.performClick();
        // The action button starts an ACTION_VIEW intent whose data is the action URL.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/offer", opened.getDataString());
    }

    @Test
    public void textPushShowsBodyAsWrittenAndHidesMissingIcon() throws Exception {
        Bundle push = new Bundle();
        push.putString("PUSH_BODY_TYPE", "text");
        push.putString("PUSH_BODY", "Search <b>free</b> today");
        push.putString("PUSH_IMAGE_URL", "http://127.0.0.1:8765/missing.png");
        PushMessageActivity activity = show(push);
        // With body type text the markup stays as literal characters.
        assertEquals("Search <b>free</b> today", ((TextView) activity.findViewById(R.id.txt_push_message_body)).getText().toString());
        ImageView icon = activity.findViewById(R.id.img_push_icon);
        // The stub server has no missing.png, so the icon is expected to become GONE once the load
        // fails.
        assertTrue(Phone.waitFor(() -> icon.getVisibility() == View.GONE));
        // no action URL: the button opens nothing
        activity.findViewById(R.id.btn_push_action).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
