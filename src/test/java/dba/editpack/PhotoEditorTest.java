/*
 * Robolectric tests of how photo edits reach the thumbnails in dba_SelectImageActivity's grid.
 * openSelectScreen puts one photo in the static Utils.selectImageList, and optionally one
 * IEditImageInfo in Utils.editImageList at the same index, then starts the screen and returns the
 * first rendered thumbnail. The first test opens PhotoEditorActivity from a cell corner, edits
 * brightness and text there, hands the result back and compares the new thumbnail with the old;
 * the second checks how a preset matrix, saturation and contrast are rendered.
 */
package dba.editpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import dba.minimovie.activity.dba_SelectImageActivity;
import dba.minimovie.object.ImageSelect;
import dba.minimovie.slideshow.R;
import dba.minimovie.utils.PreferenceManager;
import dba.minimovie.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditorTest {

    /**
     * Kept so the tests can deliver results to the screen and reach its inner CreateImage class.
     */
    dba_SelectImageActivity select;

    /** Square frames of 200 px; one picked photo, a 300x200 JPEG of one colour; the grid rendered. */
    Bitmap openSelectScreen(int color, IEditImageInfo edit) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.setContext(context);
        PreferenceManager.setImageMode("square");
        PreferenceManager.setSquareWidth(200);
        PreferenceManager.setShowCaseCounter(2);
        File photo = new File(context.getFilesDir(), "photo.jpg");
        Bitmap bm = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ImageSelect item = new ImageSelect();
        item.isDropBox = true;
        item.imgUri = photo.getPath();
        Utils.selectImageList = new ArrayList<>();
        Utils.selectImageList.add(item);
        // A fresh list each time; when an edit is given it sits at index 0, beside the only photo.
        Utils.editImageList = new ArrayList<>();
        if (edit != null)
            Utils.editImageList.add(edit);
        select = Robolectric.buildActivity(dba_SelectImageActivity.class).setup().get();
        return waitForThumbnail(null);
    }

    /** The render loads on the loader's threads and posts with 120 ms delays. */
    Bitmap waitForThumbnail(View old) throws Exception {
        // Up to 250 rounds of 40 ms looper time and a 10 ms sleep, about 10 s of looper time in
        // all.
        for (int i = 0; i < 250; i++) {
            View cell = dba_SelectImageActivity.dragGridView.getChildAt(0);
            // A rebuilt grid has a new view at index 0, so passing the old cell waits for the
            // render after an edit.
            if (cell != null && cell != old)
                return ((BitmapDrawable) cell.getBackground()).getBitmap();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            Thread.sleep(10);
        }
        fail("no thumbnail rendered");
        return null;
    }

    @Test
    public void editedPhotoShowsInTheGrid() throws Exception {
        Bitmap before = openSelectScreen(Color.rgb(30, 60, 90), null);
        View cell = dba_SelectImageActivity.dragGridView.getChildAt(0);
        int w = cell.getWidth();
        // A single DOWN at (4, w-4) in the grid's coordinates lands in the first cell's
        // bottom-left corner, which starts the editor for a result.
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 4, w - 4, 0));
        ShadowActivity.IntentForResult started = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(PhotoEditorActivity.class.getName(), started.intent.getComponent().getClassName());

        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, started.intent).setup().get();
        ((SeekBar) editor.findViewById(R.id.sbBrightness)).setProgress(160);
        editor.findViewById(R.id.btnText).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Hello");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the dialog's positive button posted before Done is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.btnDone).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(60, Utils.editImageList.get(0).brightness);
        assertEquals("Hello", Utils.editImageList.get(0).textarr.get(0).usertext);

        // RESULT_OK with no data Intent; the edits travel in Utils.editImageList.
        shadowOf(select).receiveResult(started.intent, Activity.RESULT_OK, null);
        Bitmap after = waitForThumbnail(cell);
        // brighter by 60, and the white text is drawn over the photo
        assertEquals(Color.red(before.getPixel(100, 20)) + 60, Color.red(after.getPixel(100, 20)), 8);
        boolean white = false;
        // The brightened photo's red is about 90, so any pixel here with red above 240 can only
        // come from the white text.
        for (int y = 100; y < 160 && !white; y++)
            for (int x = 25; x < 100 && !white; x++)
                white = after.getPixel(x, y) == Color.WHITE || Color.red(after.getPixel(x, y)) > 240;
        assertTrue("text in the thumbnail", white);
    }

    @Test
    public void renderRules() throws Exception {
        IEditImageInfo edit = new IEditImageInfo();
        edit.matrix = new Matrix();
        // At 0.25 the 300x200 photo becomes 75x50 px.
        edit.matrix.postScale(0.25f, 0.25f);
        edit.saturation = 0;
        // A copy, so the assertion can show the stored matrix was not changed by the render.
        Matrix placed = new Matrix(edit.matrix);
        Bitmap thumb = openSelectScreen(Color.rgb(40, 120, 200), edit);

        // the edited matrix is kept: the photo covers only 75x50 px at the top left
        assertEquals(placed, Utils.editImageList.get(0).matrix);
        // Outside the scaled photo nothing is drawn, so alpha is 0.
        assertEquals(0, Color.alpha(thumb.getPixel(150, 150)));
        // saturation 0 gives grey
        int p = thumb.getPixel(30, 20);
        // Guards against a black pixel, which would pass the grey checks trivially.
        assertTrue(Color.green(p) > 50);
        assertEquals(Color.red(p), Color.green(p), 6);
        assertEquals(Color.blue(p), Color.green(p), 6);

        // contrast scales red, green and blue alike and keeps mid-grey
        float[] a = select.new CreateImage().setContrast(1).getArray();
        for (int ch = 0; ch < 3; ch++) {
            // Index ch*6 is 0, 6, 12: the red, green and blue scales on the diagonal.
            assertEquals(2f, a[ch * 6], 0f);
            // Index ch*5+4 is 4, 9, 14: the offsets. With scale 2 an offset of -127.5 maps 127.5
            // to 2*127.5-127.5 = 127.5.
            assertEquals(127.5f, a[ch * 6] * 127.5f + a[ch * 5 + 4], 0.01f);
        }
    }
}
