/*
 * Robolectric tests that drive CreateVideoActivity from a filter choice to a saved MP4, plus the
 * PhotoThumb filter effects on their own. setUp resets the static Utils and preference state,
 * writes two one-colour JPEGs into the app folder's QyzxcTmp, makes a 5 s tone with the ffmpeg
 * command line and registers MediaProvider at authority "media" to serve it. Screens the activity
 * starts are caught as Intents and their results delivered back by hand. save() clicks Save and
 * polls the main looper until a new activity or a toast appears, and duration() measures the file
 * with ffprobe, so both tools must be on the PATH.
 */
package com.video.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import dba.minimovie.activity.dba_AudioSelectActivity;
import dba.minimovie.activity.dba_ThemeTabActivity;
import dba.minimovie.activity.dba_VideoViewActivity;
import dba.minimovie.drawtext.PhotoThumb;
import dba.minimovie.slideshow.R;
import dba.minimovie.utils.PreferenceManager;
import dba.minimovie.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CreateVideoTest {

    /**
     * Static because Robolectric creates MediaProvider on its own and the provider reads the path
     * from here; setUp assigns it before the provider is registered.
     */
    static File track;
    File appFolder;
    Application app;

    /** The device's media store: one track, at authority "media". */
    public static class MediaProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String sel, String[] args, String sort) {
            // The cursor has exactly the requested columns, so a caller must pass a projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Each column is filled by its name: "title" gives "Tone", "_data" the track's
                // path, "_display_name" "tone.wav", and any other column "1"; e.g. projection
                // {"_id", "title"} gives the row {"1", "Tone"}.
                row[i] = projection[i].equals("title") ? "Tone" : projection[i].equals("_data") ? track.getPath()
                        : projection[i].equals("_display_name") ? "tone.wav" : "1";
            }
            cursor.addRow(row);
            return cursor;
        }
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Any URI opens the same track read-only.
            return ParcelFileDescriptor.open(track, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Utils and the preferences are static and survive between tests in one JVM, so each test
        // starts from square mode, no filter and no theme.
        PreferenceManager.setContext(app);
        PreferenceManager.setImageMode("square");
        Utils.filterIndex = -1;
        Utils.themeName = null;
        appFolder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_folder_name));
        // The two numbered JPEGs in QyzxcTmp are the photos the video is made from.
        File tmp = new File(appFolder, "QyzxcTmp");
        tmp.mkdirs();
        // odd sides: the video needs them cut to even
        writeJpeg(new File(tmp, "0.jpg"), Color.RED);
        writeJpeg(new File(tmp, "1.jpg"), Color.BLUE);
        track = new File(Environment.getExternalStorageDirectory(), "tone.wav");
        // ffmpeg's lavfi sine source writes a 5 s, 440 Hz tone; -y overwrites the file an earlier
        // test left. The output is not checked here, so a missing ffmpeg only shows up later, in
        // the music assertions.
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=5", track.getPath());
        // Robolectric's MediaPlayer decodes nothing, so every source reports 5000 ms, matching the
        // tone; the seek bar's maximum below comes from this value.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    @Test
    public void makesVideoWithFilterThemeAndMusic() throws Exception {
        CreateVideoActivity activity = start();
        // start() passes instaidx 3 in the Intent, and the activity keeps it in a static field.
        assertEquals(3, CreateVideoActivity.instaidx);

        activity.findViewById(R.id.btnFilter).performClick();
        ViewGroup strip = (ViewGroup) activity.findViewById(R.id.ll_hs_container);
        // Nine filter cells, one for each effect index 0 to 8 that the PhotoThumb test checks.
        assertEquals(9, strip.getChildCount());
        strip.getChildAt(1).findViewById(R.id.llThumb).performClick();
        assertEquals(1, Utils.filterIndex);
        int centre = previewPixel(activity, 50, 50);
        // Photo 0 is pure red, so red and blue within 10 of each other at the centre shows filter
        // 1 has changed the preview's colours.
        assertEquals(Color.red(centre), Color.blue(centre), 10);

        activity.findViewById(R.id.btnTheme).performClick();
        Intent theme = shadowOf(activity).getNextStartedActivity();
        assertEquals(dba_ThemeTabActivity.class.getName(), theme.getComponent().getClassName());
        // dba_ThemeTabActivity is never run; the test sets Utils.themeName itself and then
        // delivers RESULT_OK, and the activity reads the theme from that field.
        Utils.themeName = "love_hearts";
        shadowOf(activity).receiveResult(theme, Activity.RESULT_OK, new Intent());
        int corner = previewPixel(activity, 1, 1);
        // The corner had about equal red and blue after the filter, so red ahead of blue by more
        // than 80 shows the theme's frame drawn over it.
        assertTrue(Color.red(corner) > Color.blue(corner) + 80);

        activity.findViewById(R.id.btnMusic).performClick();
        activity.findViewById(R.id.ivbtn_preview_music_offline).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(dba_AudioSelectActivity.class.getName(), pick.getComponent().getClassName());
        // The audio screen is built for real from the captured Intent and lists the provider's
        // single track; a tap on its cell finishes it with a result.
        dba_AudioSelectActivity audio = Robolectric.buildActivity(dba_AudioSelectActivity.class, pick).setup().get();
        audio.findViewById(R.id.rlGridCell).performClick();
        assertTrue(audio.isFinishing());
        // Robolectric does not route results between separately built activities, so the audio
        // screen's result code and Intent are handed back by hand.
        shadowOf(activity).receiveResult(pick, shadowOf(audio).getResultCode(), shadowOf(audio).getResultIntent());
        assertEquals("Tone", ((TextView) activity.findViewById(R.id.tv_music_name)).getText().toString());
        // The maximum is the track length in milliseconds, 5000 from the MediaInfo above.
        assertEquals(5000, ((SeekBar) activity.findViewById(R.id.seek_music)).getMax());

        Intent view = save(activity);
        assertEquals(dba_VideoViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("vmaker", view.getStringExtra("fromactivity"));
        File video = new File(view.getStringExtra("videourl"));
        // Square mode saves into the app folder's "Square" subfolder.
        assertEquals(new File(appFolder, "Square"), video.getParentFile());
        assertTrue(video.getName().endsWith(".mp4"));
        assertEquals(4.0, duration(video, "video"), 0.2);
        // Two photos give a 4 s video, and the 5 s tone is cut to the same 4 s.
        assertEquals(4.0, duration(video, "audio"), 0.2);
        // the saved frames carry the theme's frame too
        int saved = BitmapFactory.decodeFile(new File(activity.getCacheDir(), "videoframes/0.jpg").getPath()).getPixel(1, 1);
        assertTrue(Color.red(saved) > Color.blue(saved) + 80);
    }

    @Test
    public void filterEffectsDifferFromOriginalAndEachOther() {
        // A 32x32 gradient: red x*8, green y*8, blue 200-x*4, so pixel (31, 0) is rgb(248, 0, 76);
        // every pixel differs, so any colour change shows.
        Bitmap source = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 32; x++)
            for (int y = 0; y < 32; y++)
                source.setPixel(x, y, Color.rgb(x * 8, y * 8, 200 - x * 4));
        Bitmap[] effects = new Bitmap[9];
        for (int i = 0; i < 9; i++) {
            // Each effect is compared with all earlier ones, 36 pairs in all for indexes 0 to 8.
            effects[i] = new PhotoThumb(app, source).ApplyEfffectToImg(i, false);
            for (int j = 0; j < i; j++)
                assertFalse(i + " = " + j, effects[i].sameAs(effects[j]));
        }
        // Effect 0 leaves the bitmap unchanged.
        assertTrue(effects[0].sameAs(source));
    }

    @Test
    public void musicFromAnotherAppStartsAtItsPositionAndCanBeRemoved() throws Exception {
        CreateVideoActivity activity = start();
        activity.findViewById(R.id.btnMusic).performClick();
        activity.findViewById(R.id.ivbtn_preview_music_online).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("audio/*", pick.getType());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/audio/media/1")));
        assertEquals("tone.wav", ((TextView) activity.findViewById(R.id.tv_music_name)).getText().toString());

        // 2 s of music are left after 3 s, and the video stops with them (-shortest)
        ((SeekBar) activity.findViewById(R.id.seek_music)).setProgress(3000);
        File video = new File(save(activity).getStringExtra("videourl"));
        assertEquals(2.0, duration(video, "audio"), 0.3);

        activity.findViewById(R.id.btn_remove_music).performClick();
        // Removing the music brings the music menu back.
        assertTrue(activity.findViewById(R.id.ll_music_menu).isShown());
        video = new File(save(activity).getStringExtra("videourl"));
        assertEquals(4.0, duration(video, "video"), 0.2);
        // -1 is duration()'s value for a file without an audio stream.
        assertEquals(-1, duration(video, "audio"), 0);
    }

    private CreateVideoActivity start() {
        Intent intent = new Intent(app, CreateVideoActivity.class).putExtra("instaidx", 3);
        return Robolectric.buildActivity(CreateVideoActivity.class, intent).setup().get();
    }

    private static void writeJpeg(File file, int color) throws Exception {
        // 101 on each side, so both dimensions are odd.
        Bitmap bitmap = Bitmap.createBitmap(101, 101, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static int previewPixel(CreateVideoActivity activity, int x, int y) {
        ImageView preview = (ImageView) activity.findViewById(R.id.ivPreview);
        // x and y are bitmap pixels, not view pixels.
        return ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(x, y);
    }

    /** Clicks Save and waits for the background work to open the next screen (or fail). */
    private static Intent save(CreateVideoActivity activity) throws InterruptedException {
        // Cleared so that a toast from an earlier save does not end the wait at once.
        ShadowToast.reset();
        activity.findViewById(R.id.btnSave).performClick();
        // Waits at most 60 s; each round runs what the background work posted to the main looper,
        // then sleeps so that work can go on.
        long end = System.currentTimeMillis() + 60000;
        while (shadowOf(activity).peekNextStartedActivity() == null && ShadowToast.getLatestToast() == null
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A toast is taken as failure, and its text appears in the assertion message.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity consumes the Intent, so a second save waits for a new one.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The stream's length in seconds as ffprobe reads it, -1 when there is no such stream. */
    private static double duration(File video, String type) throws Exception {
        // With csv=p=0 each stream is one line of type then duration, e.g. "audio,2.000000", which
        // gives 2.0.
        String out = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,duration", "-of", "csv=p=0", video.getPath());
        for (String line : out.split("\n"))
            if (line.startsWith(type + ","))
                return Double.parseDouble(line.split(",")[1].trim());
        return -1;
    }

    private static String run(String... cmd) throws Exception {
        // Stderr is merged into the output, and all of it is read before waitFor so the process
        // cannot stall on a full pipe.
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        return out;
    }
}
