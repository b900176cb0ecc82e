/*
 * Counts the numbered frames in the temp folder, sizes every output frame from the first one, and
 * cycles them in a preview driven by a Handler runnable that lives between onResume and onPause.
 * The theme, filter and music choices only change shared state (themeBitmap, Utils.filterIndex,
 * musicPath, musicStart), which makeFrame and makeVideo read later. Theme and device-music picks
 * come back through onActivityResult, and the public methods let other objects change that state.
 * Saving runs makeVideo on an AsyncTask behind a non-cancelable dialog, then opens the viewer on
 * the new file and closes this screen.
 */
package com.video.maker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import dba.minimovie.activity.dba_AudioSelectActivity;
import dba.minimovie.activity.dba_ThemeTabActivity;
import dba.minimovie.activity.dba_VideoViewActivity;
import dba.minimovie.drawtext.PhotoThumb;
import dba.minimovie.slideshow.R;
import dba.minimovie.utils.PreferenceManager;
import dba.minimovie.utils.Utils;
import dba.previewpack.PreviewFilterLayoutMenu;
import dba.previewpack.PreviewMusicLayoutMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Previews the frames that dba_SelectImageActivity wrote (QyzxcTmp/0.jpg, 1.jpg…) with the chosen
 * filter, theme and music, and saves them as an .mp4 made by the ffmpeg program (its path is the
 * system property "ffmpeg.path").
 */
public class CreateVideoActivity extends Activity {

    /**
     * Read from the launching intent's "instaidx" extra, 0 when absent; the value 2 makes
     * loadTheme use the "n" theme asset whatever the image mode.
     */
    public static int instaidx;

    /**
     * Request codes that onActivityResult uses to tell which picker answered.
     */
    static final int RESULT_FROM_THEME = 101;
    static final int RESULT_FROM_MUSIC_OFFLINE = 102;
    static final int RESULT_FROM_MUSIC_ONLINE = 103;
    // Each photo is shown this long, in the preview and in the video.
    static final int PHOTO_DURATION_MS = 2000;

    Context mContext;
    ImageView ivPreview;
    FrameLayout flMenuPanel;
    PreviewFilterLayoutMenu previewFilterLayoutMenu;
    PreviewMusicLayoutMenu previewMusicLayoutMenu;
    View filterView, musicView;
    ProgressDialog pdProcess;
    /**
     * Created on the main thread, so rpreview runs on the UI thread and may touch ivPreview.
     */
    Handler handler = new Handler();

    /**
     * frameCount is the number of consecutive frames found from 0.jpg; previewIndex is the frame
     * on screen, from 0 to frameCount - 1.
     */
    File tmpFolder;
    int frameCount, frameWidth, frameHeight, previewIndex;
    Bitmap themeBitmap;
    /**
     * Null means no music, and makeVideo then adds no audio input.
     */
    String musicPath;
    /**
     * Offset into the track in milliseconds; makeVideo turns it into seconds.
     */
    int musicStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dba_activity_create_video);
        mContext = this;
        instaidx = getIntent().getIntExtra("instaidx", 0);

        tmpFolder = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name), "QyzxcTmp");
        // Counting stops at the first missing number: with 0.jpg, 1.jpg, 2.jpg and 4.jpg present,
        // frameCount is 3 and 4.jpg is never used.
        while (new File(tmpFolder, frameCount + ".jpg").exists()) {
            frameCount++;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so the size is known without decoding the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(tmpFolder, "0.jpg").getPath(), options);
        // Every frame takes the first one's size, cut to even sides for H.264 in yuv420p.
        frameWidth = options.outWidth / 2 * 2;
        // For example 1081 x 721 becomes 1080 x 720.
        frameHeight = options.outHeight / 2 * 2;

        // The theme must be loaded and the views found before the first showPreview, because
        // makeFrame reads themeBitmap and showPreview writes to ivPreview.
        loadTheme();
        FindByID();
        showPreview();
    }

    private void FindByID() {
        ivPreview = (ImageView) findViewById(R.id.ivPreview);
        flMenuPanel = (FrameLayout) findViewById(R.id.flMenuPanel);
        previewFilterLayoutMenu = new PreviewFilterLayoutMenu(mContext);
        filterView = previewFilterLayoutMenu.getLayoutView();
        previewMusicLayoutMenu = new PreviewMusicLayoutMenu(mContext);
        musicView = previewMusicLayoutMenu.getLayoutView();
        findViewById(R.id.btnFilter).setOnClickListener(onclickFilter);
        findViewById(R.id.btnMusic).setOnClickListener(onclickMusic);
        findViewById(R.id.btnTheme).setOnClickListener(onclickTheme);
        findViewById(R.id.btnSave).setOnClickListener(onclickSave);
    }

    View.OnClickListener onclickFilter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPanel(filterView);
        }
    };

    View.OnClickListener onclickMusic = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPanel(musicView);
        }
    };

    View.OnClickListener onclickTheme = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivityForResult(new Intent(mContext, dba_ThemeTabActivity.class), RESULT_FROM_THEME);
        }
    };

    View.OnClickListener onclickSave = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new SaveVideo().execute();
        }
    };

    private void showPanel(View view) {
        // Emptying the panel first keeps one menu on screen, and lets the same cached view be
        // added again without it still having a parent.
        flMenuPanel.removeAllViews();
        flMenuPanel.addView(view);
    }

    // moves the preview on to the next photo every PHOTO_DURATION_MS
    Runnable rpreview = new Runnable() {
        @Override
        public void run() {
            // Wraps to the first photo: with 4 frames, index 3 goes back to 0.
            previewIndex = (previewIndex + 1) % frameCount;
            showPreview();
            // Reschedules itself, so the cycle runs until onPause removes it.
            handler.postDelayed(rpreview, PHOTO_DURATION_MS);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Posted here and removed in onPause, so the slideshow only runs while the screen is
        // visible.
        handler.postDelayed(rpreview, PHOTO_DURATION_MS);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(rpreview);
        super.onPause();
    }

    private void showPreview() {
        // Builds a new bitmap from the file each time, so a new filter or theme shows on the next
        // call.
        ivPreview.setImageBitmap(makeFrame(previewIndex));
    }

    public void applyFilterMenuUpdation() {
        showPreview();
    }

    /**
     * Photo number index with the chosen filter, and the theme frame drawn over it.
     */
    Bitmap makeFrame(int index) {
        // The whole photo is decoded at its stored size before it is scaled into the frame.
        Bitmap bitmap = BitmapFactory.decodeFile(new File(tmpFolder, index + ".jpg").getPath());
        if (Utils.filterIndex != -1) {
            bitmap = new PhotoThumb(mContext, bitmap).ApplyEfffectToImg(Utils.filterIndex, false);
        }
        Bitmap frame = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        Rect rect = new Rect(0, 0, frameWidth, frameHeight);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // The photo is stretched to the frame rectangle, so a photo of another shape is distorted,
        // not cropped.
        canvas.drawBitmap(bitmap, null, rect, paint);
        if (themeBitmap != null) {
            // The theme overlay is stretched over the same rectangle, above the photo.
            canvas.drawBitmap(themeBitmap, null, rect, paint);
        }
        return frame;
    }

    private void loadTheme() {
        // Cleared first, so choosing no theme, or a theme whose asset fails to open, leaves no
        // overlay.
        themeBitmap = null;
        if (Utils.themeName != null) {
            // the same suffix as the theme list shows (dba_ThemeTabActivity)
            String imgmode = PreferenceManager.getImageMode();
            // Any image mode other than "square" or "portrait" gives the "l" suffix; the asset
            // read is theme/<themeName>_<suffix>.png.
            String sufixstr = imgmode.equals("square") ? "n" : imgmode.equals("portrait") ? "p" : "l";
            if (instaidx == 2)
                sufixstr = "n";
            try {
                InputStream is = getAssets().open("theme/" + Utils.themeName + "_" + sufixstr + ".png");
                themeBitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 1: a track of the device (dba_AudioSelectActivity); 0: a track another app supplies.
     */
    public void callMusicIntent(int type) {
        if (type == 1) {
            startActivityForResult(new Intent(mContext, dba_AudioSelectActivity.class), RESULT_FROM_MUSIC_OFFLINE);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("audio/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(intent, RESULT_FROM_MUSIC_ONLINE);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mContext, "No app to pick music", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers change nothing.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == RESULT_FROM_THEME) {
            loadTheme();
            showPreview();
        } else if (requestCode == RESULT_FROM_MUSIC_OFFLINE) {
            setMusic(data.getStringExtra("audiopath"), data.getStringExtra("audioname"));
        } else if (requestCode == RESULT_FROM_MUSIC_ONLINE) {
            copyMusic(data.getData());
        }
    }

    /**
     * The other app's track is copied into the cache, so that ffmpeg reads it as a plain file.
     */
    private void copyMusic(Uri uri) {
        // The last path segment is used as the name when the query returns no row.
        String name = uri.getLastPathSegment();
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                name = cursor.getString(0);
            cursor.close();
        }
        // The copy is named after the track, so picking a track with the same name again
        // overwrites the earlier copy.
        File file = new File(getCacheDir(), "music_" + name);
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            Toast.makeText(mContext, "Music could not be read", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only reached after a full copy; a read error returns before the music changes.
        setMusic(file.getPath(), name);
    }

    private void setMusic(String path, String name) {
        // The player only reads the track's length for the music menu, then is released.
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            mp.prepare();
            // The path is kept only when prepare succeeds, so an unreadable track leaves the
            // earlier choice in place.
            musicPath = path;
            musicStart = 0;
            previewMusicLayoutMenu.setMusicView(path, name, 0, mp.getDuration());
        } catch (IOException e) {
            Toast.makeText(mContext, "Music could not be read", Toast.LENGTH_SHORT).show();
        }
        mp.release();
    }

    public void setMusicStartPosition(int position) {
        // Milliseconds from the start of the track, passed to ffmpeg's -ss.
        musicStart = position;
    }

    public void removeMusic() {
        musicPath = null;
        musicStart = 0;
    }

    class SaveVideo extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            // Kept in the field so onPostExecute can dismiss it.
            pdProcess = new ProgressDialog(mContext, R.style.AppDialogTheme);
            pdProcess.setMessage("Saving Video.. ");
            pdProcess.setCancelable(false);
            pdProcess.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Any exception while rendering or encoding becomes null, which onPostExecute
                // reports as a failed save.
                return makeVideo();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String videoPath) {
            pdProcess.dismiss();
            if (videoPath == null) {
                Toast.makeText(mContext, "Video could not be saved", Toast.LENGTH_LONG).show();
                return;
            }
            // Has the media scanner index the file so that other apps can list it.
            MediaScannerConnection.scanFile(mContext, new String[]{videoPath}, null, null);
            Intent in = new Intent(mContext, dba_VideoViewActivity.class);
            in.putExtra("videourl", videoPath);
            in.putExtra("fromactivity", "vmaker");
            startActivity(in);
            finish();
        }
    }

    /**
     * Writes the finished frames to a work folder and has ffmpeg encode them (and the music from
     * its start position) into <app folder>/Square|Portrait|Landscape/. Returns the .mp4 path, or
     * null when ffmpeg fails.
     */
    String makeVideo() throws IOException, InterruptedException {
        File workFolder = new File(getCacheDir(), "videoframes");
        workFolder.mkdirs();
        // Stale frames are deleted because the %d input pattern reads consecutive numbers from 0:
        // a leftover 5.jpg from a longer earlier save would be added after frames 0 to 4.
        for (File f : workFolder.listFiles()) {
            f.delete();
        }
        for (int i = 0; i < frameCount; i++) {
            FileOutputStream fos = new FileOutputStream(new File(workFolder, i + ".jpg"));
            // Each frame is rendered again with the current filter and theme, at JPEG quality 90.
            makeFrame(i).compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
        }

        String imgmode = PreferenceManager.getImageMode();
        String folder = imgmode.equals("square") ? "Square" : imgmode.equals("portrait") ? "Portrait" : "Landscape";
        File videoFolder = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name), folder);
        videoFolder.mkdirs();
        // Locale.US keeps the digits of the timestamp in ASCII whatever the device language.
        File videoFile = new File(videoFolder, "Video_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4");

        // Input rate is frames per second from the photo time: 1000 / 2000 ms gives 0.5, one photo
        // every 2 s; -y lets ffmpeg overwrite an existing output.
        ArrayList<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("ffmpeg.path", "ffmpeg"),
                "-y", "-loglevel", "error",
                "-framerate", String.valueOf(1000f / PHOTO_DURATION_MS), "-i", workFolder.getPath() + "/%d.jpg"));
        if (musicPath != null) {
            // -ss before -i seeks in the music input; musicStart 12500 gives "12.5" seconds. Video
            // comes from input 0 and audio from input 1, and -shortest ends at the shorter stream:
            // 5 photos give 10 s, so a longer track is cut there.
            cmd.addAll(Arrays.asList("-ss", String.valueOf(musicStart / 1000f), "-i", musicPath,
                    "-map", "0:v", "-map", "1:a", "-c:a", "aac", "-shortest"));
        }
        // Output is 25 fps, so each photo is repeated as 50 frames over its 2 s.
        cmd.addAll(Arrays.asList("-c:v", "libx264", "-pix_fmt", "yuv420p", "-r", "25", videoFile.getPath()));

        // stderr is merged into stdout, so the single read loop below drains both.
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        InputStream is = process.getInputStream();
        byte[] buffer = new byte[8192];
        while (is.read(buffer) != -1) {
            // ffmpeg's messages are only drained, so that it never blocks on a full pipe
        }
        // Any non-zero exit code is treated as failure and gives null.
        return process.waitFor() == 0 ? videoFile.getPath() : null;
    }
}
