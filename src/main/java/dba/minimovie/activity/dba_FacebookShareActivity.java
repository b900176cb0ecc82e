/*
 * Plays a locally stored video, whose path arrives in the "videourl" intent extra, in a square
 * preview with play/pause, a seek bar and elapsed and total time labels, and posts it to Facebook
 * with the text typed in edFbContent. Playback state is shared through videoview, seekVideo and
 * handler: the prepared listener sets the seek bar range in milliseconds, SeekRunnable moves it
 * while playing, and completion or error stops the updates. Posting goes through postVideo, which
 * either shares at once through ShareApi or starts a login asking for publish permission, and the
 * login callback calls postVideo again. onActivityResult must forward results to callbackManager
 * for those Facebook callbacks to fire.
 */
package dba.minimovie.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;

import dba.minimovie.slideshow.R;
import dba.minimovie.utils.Utils;
import dba.minimovie.view.CustomTextView;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class dba_FacebookShareActivity extends Activity implements SeekBar.OnSeekBarChangeListener {

    String videoPath;
    CallbackManager callbackManager;
    EditText edFbContent;
    CustomTextView tvSeekLeft, tvSeekRight;
    RelativeLayout rlScreenView;
    VideoView videoview;
    ImageButton ivBtnBack, ivBtnPreview;
    Button ivBtnPost;
    SeekBar seekVideo;
    /**
     * Total video length in milliseconds, read from the player once it is prepared; it stays 0
     * until then.
     */
    int duration = 0;
    Context mContext;
    Toolbar mToolBar;
    /**
     * Progress dialog for posting, created lazily in postVideo or in LoginCallback.onSuccess and
     * dismissed by ShareCallback or when the publish permission is missing.
     */
    ProgressDialog fbPDialog = null;
    /**
     * Created on the UI thread, so SeekRunnable posted here runs on the main thread and may touch
     * views.
     */
    Handler handler = new Handler();
    /**
     * The same permission name is requested at login and looked for in the current token by
     * hasPublishPermission.
     */
    private static final String PERMISSION = "publish_actions";

    View.OnClickListener onclickBack = new BackClickListener();
    View.OnClickListener onclickPost = new PostClickListener();
    View.OnClickListener onclickPreview = new PreviewClickListener();
    /**
     * One shared instance, so removeCallbacks cancels exactly the callback that postDelayed
     * queued.
     */
    Runnable seekrunnable = new SeekRunnable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dba_activity_share_facebook);
        mContext = this;
        // Keeps the display awake during preview and upload; the flag is cleared again in
        // onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoPath = getIntent().getStringExtra("videourl");

        // The SDK is initialized before the CallbackManager is created and before any LoginManager
        // or ShareApi call.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        FindByID();
        // Square preview box, screen width minus a 32 dp total margin; if that margin came to 96
        // px on a 1080 px wide screen, the box would be 984 by 984 px.
        int width = Utils.getScreenWidth() - Utils.dpToPx(32);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        params.setMargins(0, Utils.dpToPx(16), 0, 0);
        rlScreenView.setLayoutParams(params);

        // Pins the VideoView to all four edges of the square container, so the preview fills the
        // box.
        RelativeLayout.LayoutParams ivparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        ivparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ivparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ivparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ivparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        videoview.setLayoutParams(ivparams);
        // Runs after FindByID because it needs videoview to be assigned.
        initVideoView();
    }

    private void FindByID() {

        ivBtnBack = (ImageButton) findViewById(R.id.ivBtnBack);
        ivBtnBack.setOnClickListener(onclickBack);
        ivBtnPost = (Button) findViewById(R.id.ivBtnPost);
        ivBtnPost.setOnClickListener(onclickPost);
        rlScreenView = (RelativeLayout) findViewById(R.id.rlScreenView);
        videoview = (VideoView) findViewById(R.id.vvScreen);
        ivBtnPreview = (ImageButton) findViewById(R.id.ivBtnPreview);
        ivBtnPreview.setOnClickListener(onclickPreview);
        seekVideo = (SeekBar) findViewById(R.id.seekVideo);
        seekVideo.setOnSeekBarChangeListener(this);
        tvSeekLeft = (CustomTextView) findViewById(R.id.tvSeekLeft);
        tvSeekRight = (CustomTextView) findViewById(R.id.tvSeekRight);
        edFbContent = (EditText) findViewById(R.id.edFbContent);
        edFbContent.setText("VideoMaker...");
    }

    private void initVideoView() {
        videoview.setVideoPath(videoPath);
        videoview.setOnPreparedListener(new PreparedListener());
        videoview.setOnErrorListener(new ErrorListener());
        videoview.setOnCompletionListener(new CompletionListener());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // SeekRunnable's setProgress calls also reach this method with fromUser false, so skipping
        // them keeps the player from seeking to its own position every 100 ms.
        if (fromUser) {
            // Progress is in milliseconds because the seek bar max was set to the video duration.
            videoview.seekTo(progress);
            try {
                tvSeekLeft.setText(formatTimeUnit(progress));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public static String formatTimeUnit(long millis) throws ParseException {
        // Minutes are total whole minutes and seconds are the remainder; 125000 ms gives 2 and 125
        // - 120 = 5, so "02:05". Minutes are not capped at 60, so 3725000 ms gives "62:05".
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    class CompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Moves the player to the 100 ms mark and resets the button, seek bar and elapsed
            // label to their start state, then stops the periodic updates.
            videoview.seekTo(100);
            ivBtnPreview.setImageResource(R.drawable.video_play);
            seekVideo.setProgress(0);
            tvSeekLeft.setText("00:00");
            handler.removeCallbacks(seekrunnable);
        }
    }

    class PreparedListener implements MediaPlayer.OnPreparedListener {
        public void onPrepared(MediaPlayer mp) {
            videoview.seekTo(100);
            ivBtnPreview.setImageResource(R.drawable.video_play);
            seekVideo.setProgress(0);
            tvSeekLeft.setText("00:00");
            // The seek bar range becomes 0..duration, so its progress maps one to one onto player
            // positions in milliseconds.
            duration = mp.getDuration();
            seekVideo.setMax(duration);
            try {
                tvSeekRight.setText(formatTimeUnit(duration));
            } catch (Exception e) {

            }

        }
    }

    class ErrorListener implements MediaPlayer.OnErrorListener {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Toast.makeText(mContext, "Video Player Supporting issue.", Toast.LENGTH_LONG).show();
            try {
                handler.removeCallbacks(seekrunnable);
            } catch (Exception e) {

            }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        }
    }

    class SeekRunnable implements Runnable {
        @Override
        public void run() {
            // The loop ends by itself once playback is paused or finished, because it reschedules
            // only while playing.
            if (videoview != null && videoview.isPlaying()) {
                int curPos = videoview.getCurrentPosition();
                seekVideo.setProgress(curPos);
                try {
                    tvSeekLeft.setText(formatTimeUnit(curPos));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Reschedules the same instance, giving about ten label and seek bar updates per
                // second.
                handler.postDelayed(seekrunnable, 100);
            }
        }
    }

    class PreviewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (videoview != null) {
                if (videoview.isPlaying()) {
                    videoview.pause();
                    ivBtnPreview.setImageResource(R.drawable.video_play);
                    // Cancels any queued tick so the seek bar stops where playback paused.
                    handler.removeCallbacks(seekrunnable);
                } else {
                    videoview.start();
                    ivBtnPreview.setImageResource(R.drawable.video_pause);
                    // The first tick runs 100 ms after start, and SeekRunnable keeps itself going
                    // from there.
                    handler.postDelayed(seekrunnable, 100);
                }
            }
        }
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }


    class PostClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            postVideo(String.valueOf(edFbContent.getText()));
        }

    }

    private void postVideo(String description) {
        ShareVideo sharevideo = new ShareVideo.Builder().setLocalUrl(Uri.parse("file://" + videoPath)).build();

        ShareVideoContent content = new ShareVideoContent.Builder().setContentDescription(description).setVideo(sharevideo).build();

        // With a token present the share is attempted directly; without one, login is started and
        // posting resumes from LoginCallback.
        if ((AccessToken.getCurrentAccessToken() != null)) {
            // The dialog is built and shown only while fbPDialog is null, so on the LoginCallback
            // path, which creates it first, no second dialog appears.
            if (fbPDialog == null) {
                fbPDialog = new ProgressDialog(mContext, R.style.AppDialogTheme);
                fbPDialog.setCancelable(false);
                fbPDialog.setMessage("Posting video on Facebook...");
                fbPDialog.show();
            }

            // A token without the publish permission cannot share, so the dialog is closed and the
            // user is told instead.
            if (hasPublishPermission()) {
                ShareApi.share(content, new ShareCallback());
            } else {
                fbPDialog.dismiss();
                Toast.makeText(mContext, "Permission not Granted it", Toast.LENGTH_LONG).show();
            }
        } else {
            // Login results come back through onActivityResult to callbackManager, which then
            // calls LoginCallback.
            LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList(PERMISSION));
            LoginManager.getInstance().registerCallback(callbackManager, new LoginCallback());
        }

    }


    private boolean hasPublishPermission() {

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // True only when a token exists and its granted permissions include PERMISSION.
        return accessToken != null && accessToken.getPermissions().contains(PERMISSION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, neither LoginCallback nor ShareCallback would receive the login
        // or share result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    class ShareCallback implements FacebookCallback<Sharer.Result> {

        @Override
        public void onSuccess(Sharer.Result result) {

            // Each outcome closes the dialog only if it exists and is showing, since a share can
            // complete after it was already dismissed.
            if (fbPDialog != null && fbPDialog.isShowing()) {
                fbPDialog.dismiss();
            }
            Toast.makeText(mContext, "You can now watch your video on Facebook Wall.", Toast.LENGTH_LONG).show();
            // Closes the activity only after a successful share; error and cancel keep it open so
            // the user can retry.
            finish();
        }

        @Override
        public void onError(FacebookException error) {
            if (fbPDialog != null && fbPDialog.isShowing()) {
                fbPDialog.dismiss();
            }
            Toast.makeText(mContext, "Authorization error...", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            if (fbPDialog != null && fbPDialog.isShowing()) {
                fbPDialog.dismiss();
            }
            Toast.makeText(mContext, "Authorization reason post be Cancelled.", Toast.LENGTH_LONG).show();
        }
    }

    class LoginCallback implements FacebookCallback<LoginResult> {

        @Override
        public void onSuccess(LoginResult loginResult) {
            // Created before re-entering postVideo, so postVideo finds fbPDialog non-null and does
            // not build another one.
            fbPDialog = new ProgressDialog(mContext, R.style.AppDialogTheme);
            fbPDialog.setCancelable(false);
            fbPDialog.setMessage("Posting video on Facebook...");
            fbPDialog.show();
            // Re-enters postVideo now that a token exists, with the text in edFbContent.
            postVideo(String.valueOf(edFbContent.getText()));
        }

        @Override
        public void onCancel() {
            Toast.makeText(mContext, "Authorization reason login be Cancelled.", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(FacebookException error) {
            Toast.makeText(mContext, "Authorization error in login.", Toast.LENGTH_LONG).show();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the keep-awake flag added in onCreate.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

}
