/*
 * Robolectric tests of the video viewer and the Facebook share screen. The FrameworkShowDialog
 * shadow sends showDialog(int, Bundle) to the framework code, so the activities' onCreateDialog
 * runs. Each test first writes an empty MiniMovie/Square/v.mp4 to external storage and registers a
 * 120000 ms duration for it with ShadowMediaPlayer. open then starts a screen with the video
 * extras and hands a prepared MediaPlayer to the VideoView's prepared listener. back() sets the
 * preference counters, opens the viewer as if from the maker, presses back and reports which
 * dialog header appears. This drives the rate, share and create-more rules.
 */
package dba.minimovie.activity;

import static dba.minimovie.utils.PreferenceManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.*;
import android.content.Intent;
import android.content.pm.*;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import com.facebook.AccessToken;

import dba.minimovie.slideshow.R;
import dba.minimovie.slideshow.dba_MainActivity;
import dba.minimovie.utils.PreferenceManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.reflector.ForType;

import java.io.*;
import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoViewTest.FrameworkShowDialog.class)
public class VideoViewTest {
    /** Host part: the framework's showDialog, which calls onCreateDialog(int, Bundle) (Robolectric's doesn't). */
    @Implements(Activity.class)
    public static class FrameworkShowDialog extends ShadowActivity {
        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            // reflector with @Direct calls Activity's own showDialog and bypasses this shadow, so
            // the call does not come back here.
            return reflector(Real.class, realActivity).showDialog(id, args);
        }

        @ForType(Activity.class)
        interface Real {
            @org.robolectric.util.reflector.Direct
            boolean showDialog(int id, Bundle args);
        }
    }

    /**
     * The video file, recreated before every test.
     */
    File video;
    /**
     * The activity opened by the most recent back() call, used afterwards for its started intents.
     */
    Activity last;

    @Before
    public void saveVideo() throws Exception {
        PreferenceManager.setContext(RuntimeEnvironment.getApplication());
        // Each test starts with no Facebook access token, that is, signed out.
        AccessToken.setCurrentAccessToken(null);
        File dir = new File(Environment.getExternalStorageDirectory(), "MiniMovie/Square");
        dir.mkdirs();
        video = new File(dir, "v.mp4");
        new FileOutputStream(video).close();
        // Without this registration ShadowMediaPlayer cannot prepare the path. 120000 ms is two
        // minutes, shown later as "02:00".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(120000, 0));
    }

    <T extends Activity> T open(Class<T> cls, String from) throws Exception {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("videourl", video.getPath()).putExtra("fromactivity", from);
        T a = Robolectric.buildActivity(cls, in).setup().get();
        MediaPlayer mp = new MediaPlayer(); // the player VideoView prepares, handed to its listener
        mp.setDataSource(video.getPath());
        mp.prepare();
        // Calls the listener the activity registered on the VideoView, passing the prepared player
        // the way the view itself would.
        shadowOf((VideoView) a.findViewById(R.id.vvScreen)).getOnPreparedListener().onPrepared(mp);
        return a;
    }

    Activity watch() throws Exception {
        // "vmaker" as the source is what makes back() bring up the rate, share and create-more
        // dialogs.
        return open(dba_VideoViewActivity.class, "vmaker");
    }

    static String text(Window w, int id) {
        return ((TextView) w.findViewById(id)).getText().toString();
    }

    static void idle(long ms) {
        // Advances the main looper clock by ms, running the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Intent wentHome(Activity a) {
        Intent in = shadowOf(a).getNextStartedActivity();
        assertEquals(dba_MainActivity.class.getName(), in.getComponent().getClassName());
        return in;
    }

    static void playPauseAndSeek(Activity a) {
        VideoView vv = (VideoView) a.findViewById(R.id.vvScreen);
        SeekBar seek = (SeekBar) a.findViewById(R.id.seekVideo);
        // The seek bar's maximum equals the 120000 ms duration.
        assertEquals(120000, seek.getMax());
        assertEquals("02:00", text(a.getWindow(), R.id.tvSeekRight));
        a.findViewById(R.id.ivBtnPreview).performClick();
        assertTrue(vv.isPlaying());
        // After 100 ms of looper time the seek bar must match the player position.
        idle(100);
        assertEquals(vv.getCurrentPosition(), seek.getProgress());
        // On the viewer a tap on the screen area pauses. On the Facebook screen the preview button
        // toggles.
        a.findViewById(a instanceof dba_VideoViewActivity ? R.id.rlScreenView : R.id.ivBtnPreview).performClick();
        assertFalse(vv.isPlaying());
        assertEquals(R.drawable.video_play, shadowOf(((ImageButton) a.findViewById(R.id.ivBtnPreview)).getDrawable()).getCreatedFromResId());
        float x = seek.getWidth() / 2f, y = seek.getHeight() / 2f; // a touch in the middle: half the video
        seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // Half of 120000 is 60000; 3000 ms of tolerance allows for where the middle of the bar
        // falls on the track.
        assertEquals(60000, seek.getProgress(), 3000);
        assertEquals(seek.getProgress(), vv.getCurrentPosition());
        assertEquals(dba_VideoViewActivity.formatTimeUnit(seek.getProgress()), text(a.getWindow(), R.id.tvSeekLeft));
    }

    static ResolveInfo app(String pkg) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.applicationInfo = new ApplicationInfo();
        ri.activityInfo.packageName = ri.activityInfo.applicationInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Send";
        // The label drops the first four characters, so "com.mail" shows as "mail".
        ri.nonLocalizedLabel = pkg.substring(4);
        return ri;
    }

    static Intent pick(Activity a, String title) {
        a.findViewById(R.id.ivBtnShare).performClick();
        GridView grid = (GridView) getLatestDialog().findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        List<String> titles = new ArrayList<>();
        for (int p = 0; p < grid.getCount(); p++)
            titles.add(((MenuItem) grid.getItemAtPosition(p)).getTitle().toString());
        // The sheet has a Facebook entry followed by "mail", with no separate "facebook.katana"
        // item.
        assertEquals(Arrays.asList("Facebook", "mail"), titles);
        int p = titles.indexOf(title);
        grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, p);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Back on a video from the maker with these counters: the dialog's header, or "finish". */
    String back(int videos, int yes, int no) throws Exception {
        // Dismissing the previous dialog matters because getLatestDialog returns the last dialog
        // ever created. Without this, a back that shows no dialog would still see an old one.
        if (getLatestDialog() != null) getLatestDialog().dismiss();
        setVideoCounter(videos);
        setRateYesCounter(yes);
        setRateNoCounter(no);
        last = watch();
        last.findViewById(R.id.ivBtnBack).performClick();
        Dialog d = getLatestDialog();
        // With no shown dialog, the result is "finish" if the activity is closing, otherwise null.
        if (d == null || !d.isShowing()) return last.isFinishing() ? "finish" : null;
        return text(d.getWindow(), R.id.tvHeader);
    }

    static void answer(int id) {
        getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void playsPausesAndSeeks() throws Exception {
        playPauseAndSeek(watch());
    }

    @Test
    public void deleteCancelResumesPlayerOkRemovesFileAndRowThenGoesHome() throws Exception {
        Activity a = watch();
        a.findViewById(R.id.ivBtnDelete).performClick();
        ((AlertDialog) getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // idle(0) runs the tasks posted by the dialog button.
        idle(0);
        // Cancelling the delete resumes the paused player.
        assertEquals(ShadowVideoView.RESUME, shadowOf((VideoView) a.findViewById(R.id.vvScreen)).getCurrentVideoState());
        a.findViewById(R.id.ivBtnDelete).performClick();
        ((AlertDialog) getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(video.exists());
        ShadowContentResolver.DeleteStatement row = shadowOf(a.getContentResolver()).getDeleteStatements().get(0);
        // The MediaStore row is deleted by its _data path; the three parts are joined into one
        // string for a single comparison.
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + " _data=? " + video, row.getUri() + " " + row.getWhere() + " " + row.getSelectionArgs()[0]);
        // Nothing starts within 1900 ms, and the home screen starts by 2000 ms.
        idle(1900);
        assertNull(shadowOf(a).getNextStartedActivity());
        idle(100);
        wentHome(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void shareSheetOffersFacebookThenVideoApps() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("video/*"), Arrays.asList(app("com.facebook.katana"), app("com.mail")));
        Activity a = watch();
        Intent mail = pick(a, "mail");
        assertEquals("com.mail.Send", mail.getComponent().getClassName());
        assertEquals(Uri.fromFile(video), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        Intent fb = pick(a, "Facebook");
        // The Facebook entry opens the in-app share screen with the video path, not an external
        // app.
        assertEquals(dba_FacebookShareActivity.class.getName(), fb.getComponent().getClassName());
        assertEquals(video.getPath(), fb.getStringExtra("videourl"));
    }

    @Test
    public void instagramShareNeedsTheApp() throws Exception {
        Activity a = watch();
        View insta = a.findViewById(R.id.ivBtnShareOnInstagram);
        assertEquals(View.VISIBLE, insta.getVisibility());
        insta.performClick();
        // With no launcher activity for Instagram, a toast is shown instead of a share.
        assertEquals("Please download Instagram App", getTextOfLatestToast());
        // The app counts as present once a launcher activity resolves for its package.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.instagram.android"), app("com.instagram.android"));
        insta.performClick();
        Intent share = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.instagram.android", share.getPackage());
        assertEquals("video/*", share.getType());
        // A RESULT_OK from the share goes back to the home screen.
        shadowOf(a).receiveResult(share, Activity.RESULT_OK, null);
        wentHome(a);
    }

    @Test
    public void backFromMakerAsksToRateShareOrCreateMore() throws Exception {
        // Counters 0,0,0 give the rate dialog, and showing it raises the video counter to 1.
        assertEquals("Rate our App?", back(0, 0, 0));
        assertEquals(1, getVideoCounter());
        // Cancel raises the "no" counter and goes home.
        answer(R.id.tvCancel);
        assertEquals(1, getRateNoCounter());
        wentHome(last);
        // A video counter of 5 brings up the rate dialog again; Save raises "yes" and opens the
        // store page for a result.
        assertEquals("Rate our App?", back(5, 0, 0));
        answer(R.id.tvSave);
        assertEquals(1, getRateYesCounter());
        assertEquals("market://details?id=images.minimovie.slideshow", shadowOf(last).getNextStartedActivityForResult().intent.getDataString());
        // With yes at 3 the share dialog appears, and Save raises yes to 4.
        assertEquals("Share App to Friend ?", back(0, 3, 0));
        answer(R.id.tvSave);
        assertEquals(4, getRateYesCounter());
        Intent share = shadowOf(last).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=images.minimovie.slideshow"));
        // A video counter of 1 gives "Create another video?", and Save goes home with createmore
        // 1.
        assertEquals("Create another video?", back(1, 0, 0));
        answer(R.id.tvSave);
        assertEquals(1, wentHome(last).getIntExtra("createmore", 0));
    }

    @Test
    public void backAfterPlayerErrorGoesHome() throws Exception {
        Activity a = watch();
        // After a player error, back goes straight home and closes.
        shadowOf((VideoView) a.findViewById(R.id.vvScreen)).getOnErrorListener().onError(null, 1, 0);
        a.findViewById(R.id.ivBtnBack).performClick();
        wentHome(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void rateDialogCounterRules() throws Exception {
        // With yes and no at 0, video counters 0, 5 and 10 give the rate dialog, and every other
        // value up to 11 gives create-more.
        for (int n = 0; n <= 11; n++)
            assertEquals("back " + (n + 1), n % 5 == 0 ? "Rate our App?" : "Create another video?", back(n, 0, 0));
        // yes 2 and no 3 still give the rate dialog, no 4 gives the share dialog, and yes 5 or no
        // 7 close the screen with no dialog.
        assertEquals("Rate our App?", back(0, 2, 3));
        assertEquals("Share App to Friend ?", back(0, 0, 4));
        assertEquals("finish", back(0, 5, 0));
        assertEquals("finish", back(0, 0, 7));
    }

    @Test
    public void facebookScreenPlaysSeeksAndPostsAfterSignIn() throws Exception {
        // No "fromactivity" extra is passed for the Facebook screen.
        Activity a = open(dba_FacebookShareActivity.class, null);
        playPauseAndSeek(a);
        assertEquals("VideoMaker...", text(a.getWindow(), R.id.edFbContent));
        a.findViewById(R.id.ivBtnPost).performClick();
        idle(0);
        assertEquals("Authorization error in login.", getTextOfLatestToast());
        // A token without publish_actions is rejected.
        AccessToken.setCurrentAccessToken(new AccessToken(Collections.<String>emptySet()));
        a.findViewById(R.id.ivBtnPost).performClick();
        assertEquals("Permission not Granted it", getTextOfLatestToast());
        assertFalse(getLatestDialog().isShowing());
        // With publish_actions granted, the post still fails here with an authorization toast and
        // the dialog closed.
        AccessToken.setCurrentAccessToken(new AccessToken(Collections.singleton("publish_actions")));
        a.findViewById(R.id.ivBtnPost).performClick();
        assertEquals("Authorization error...", getTextOfLatestToast());
        assertFalse(getLatestDialog().isShowing());
    }
}
