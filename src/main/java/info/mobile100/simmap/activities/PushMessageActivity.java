/*
 * Shows an incoming push message as a full-screen page that can appear over the lock screen and
 * wake the display. onCreate binds the views, then showPushContent reads the "PUSH_EXTRA" bundle
 * and plays a sound. Each optional key in the bundle sets the icon, background colour, title,
 * body, button label or button URL. The action button opens the stored URL with an ACTION_VIEW
 * intent. Views are unbound and the media player released in onDestroy.
 */
package info.mobile100.simmap.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import info.mobile100.simmap.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PushMessageActivity extends AppCompatActivity {

    @BindView(R.id.cl_push_root)
    ConstraintLayout clPushMessage;
    @BindView(R.id.img_push_icon)
    AppCompatImageView imgPushIcon;
    @BindView(R.id.txt_push_title)
    TextView txtPushTitle;
    @BindView(R.id.txt_push_message_body)
    TextView txtPushMessageBody;

    /**
     * Does nothing while pushActionUrl is empty, which is its value unless the bundle carried
     * "PUSH_ACTION_BUTTON_URL". If no installed app can handle the URL, the
     * ActivityNotFoundException is caught and the tap has no effect.
     */
    @OnClick(R.id.btn_push_action)
    public void launchPushAction(){
        if(pushActionUrl!=null && !pushActionUrl.isEmpty()){
            try {
                Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pushActionUrl));
                startActivity(openUrlIntent);
            } catch (ActivityNotFoundException e){

            }
        }
    }
    @BindView(R.id.btn_push_action)
    Button btnPushAction;
    String pushActionUrl;

    /**
     * Holds the binding created in onCreate; onDestroy calls unbind on it.
     */
    Unbinder unbinder;

    MediaPlayer mediaPlayer;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_message);
        Intent startedIntent = getIntent();
        // The starting intent must carry this bundle, because showPushContent calls containsKey on
        // it without a null check.
        Bundle startedBundle = startedIntent.getBundleExtra("PUSH_EXTRA");
        // Passing the same bits as both value and mask turns these four flags on and leaves the
        // other window flags unchanged.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                                WindowManager.LayoutParams.FLAG_FULLSCREEN|
                                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|
                                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN|
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Binding has to come before showPushContent, which writes to the bound views.
        unbinder = ButterKnife.bind(PushMessageActivity.this);
        showPushContent(startedBundle);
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
        unbinder.unbind();
        if (mediaPlayer != null) mediaPlayer.release();
    }

    /**
     * Each key is optional; a missing key leaves that view as the layout defined it. pushActionUrl
     * is reset to empty first, so a message without a URL leaves the button inert.
     */
    public void showPushContent(Bundle args){

        pushActionUrl = "";
        playPushSound();
        getResources().getDrawable(R.drawable.avd_loading);

        // load push icon from url if provided
        if(args.containsKey("PUSH_IMAGE_URL")){
            // Picasso loads the image asynchronously. On success the icon becomes visible; on
            // error it is hidden so no empty icon space remains.
            Picasso.get()
                .load(args.getString("PUSH_IMAGE_URL"))
                .into(imgPushIcon, new Callback() {
                    @Override
                    public void onSuccess() {
                        imgPushIcon.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Exception e) {
                        imgPushIcon.setVisibility(View.GONE);
                    }
                });
        }

        if(args.containsKey("PUSH_BACKGROUND_COLOR")){
            // Color.parseColor accepts forms like "#RRGGBB" (for example "#FF0000"). It throws
            // IllegalArgumentException for a string it cannot parse.
            clPushMessage.setBackgroundColor(Color.parseColor(args.getString("PUSH_BACKGROUND_COLOR")));
        }

        if(args.containsKey("PUSH_TITLE")){
            txtPushTitle.setText(args.getString("PUSH_TITLE"));
        }


        String pushBodyType;

        // The body is set only when both the body and its type are present. "html" is rendered
        // with clickable links; "text" is shown as is; any other type leaves the body view
        // unchanged.
        if(args.containsKey("PUSH_BODY") && args.containsKey("PUSH_BODY_TYPE")){
            pushBodyType = args.getString("PUSH_BODY_TYPE");

            if(pushBodyType.equals("html")){
                txtPushMessageBody.setText(Html.fromHtml(args.getString("PUSH_BODY")));
                txtPushMessageBody.setMovementMethod(LinkMovementMethod.getInstance());
            } else if(pushBodyType.equals("text")){
                txtPushMessageBody.setText(args.getString("PUSH_BODY"));
            }
        }

        if(args.containsKey("PUSH_ACTION_BUTTON_TEXT")){
            btnPushAction.setText(args.getString("PUSH_ACTION_BUTTON_TEXT"));
        }
        if(args.containsKey("PUSH_ACTION_BUTTON_URL")){
           pushActionUrl = args.getString("PUSH_ACTION_BUTTON_URL");
       }
    }




    /**
     * Creates a new player for the bundled sound each time it is called and starts it at once. The
     * completion listener stops and releases it, so the sound plays once.
     */
    public void playPushSound(){
        mediaPlayer = MediaPlayer.create(PushMessageActivity.this, R.raw.push_message_sound);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        });
        mediaPlayer.start();
    }
}
