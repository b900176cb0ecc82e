/*
 * Keeps a working copy of one photo's edit and writes it back only when Done is pressed. The
 * photo's matrix, the three colour values, the drawn paths and the text views all live in a frame
 * of render pixels, scaled down on screen when needed. Touches on the photo move or zoom the
 * working matrix; the seek bars rebuild a colour filter; the drawing layer shares the working path
 * list and adds strokes to it while in draw mode. Done copies all of it into the photo's
 * IEditImageInfo, rebuilding the text list from the text views.
 */
package dba.editpack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.nostra13.universalimageloader.core.ImageLoader;

import dba.minimovie.slideshow.R;
import dba.minimovie.utils.PreferenceManager;
import dba.minimovie.utils.Utils;
import dba.minimovie.view.MySeekBar;

import esc.dragtextview.DragTextView;

import java.util.ArrayList;

/**
 * Edits the photo at extra "position": its place and zoom in the frame (drag, pinch), brightness,
 * contrast, saturation, texts and drawing. The frame has the size the select screen renders at,
 * so the edit is stored in the same pixels. Done stores the edit into Utils.editImageList and
 * finishes; back leaves it unchanged.
 */
public class PhotoEditorActivity extends Activity {

    Context mContext;
    int position;
    /**
     * Frame size in render pixels; an image mode other than the three handled keeps both at 0.
     */
    int layoutwidth, layoutheight;
    /**
     * Working colour values; brightness is shown on its seek bar as progress minus 100, so
     * progress 100 means no change.
     */
    int brightness, contrast, saturation;
    boolean isDrawing = false;
    /**
     * Working copy of the placement, changed by PhotoTouchListener and copied out only on Done.
     */
    Matrix matrix;
    /**
     * The same list instance is given to mDrawLayer, so its strokes land here and Done stores
     * them.
     */
    ArrayList<IPathInfo> patharr;
    Button btnBack, btnDone, btnText, btnDraw;
    MySeekBar sbBrightness, sbContrast, sbSaturation;
    FrameLayout flEditArea, flEditFrame, flTextLayer;
    ImageView ivEditPhoto;
    DrawingView mDrawLayer;
    EditText edText;

    View.OnClickListener onclickBack = new BackClickListener();
    View.OnClickListener onclickDone = new DoneClickListener();
    View.OnClickListener onclickText = new TextClickListener();
    View.OnClickListener onclickDraw = new DrawClickListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dba_activity_photo_editor);
        mContext = this;
        position = getIntent().getIntExtra("position", 0);

        // Same sizes as the render (dba_SelectImageActivity.CreateImage): landscape is the portrait
        // size turned.
        if (PreferenceManager.getImageMode().equals("square")) {
            layoutwidth = PreferenceManager.getSquareWidth();
            layoutheight = PreferenceManager.getSquareWidth();
        } else if (PreferenceManager.getImageMode().equals("portrait")) {
            layoutwidth = PreferenceManager.getPortraitWidth();
            layoutheight = PreferenceManager.getPortraitHeight();
        } else if (PreferenceManager.getImageMode().equals("landscape")) {
            layoutwidth = PreferenceManager.getPortraitHeight();
            layoutheight = PreferenceManager.getPortraitWidth();
        }

        FindByID();
        setEditInfo();
    }

    private void FindByID() {
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(onclickBack);
        btnDone = (Button) findViewById(R.id.btnDone);
        btnDone.setOnClickListener(onclickDone);
        btnText = (Button) findViewById(R.id.btnText);
        btnText.setOnClickListener(onclickText);
        btnDraw = (Button) findViewById(R.id.btnDraw);
        btnDraw.setOnClickListener(onclickDraw);

        sbBrightness = (MySeekBar) findViewById(R.id.sbBrightness);
        sbContrast = (MySeekBar) findViewById(R.id.sbContrast);
        sbSaturation = (MySeekBar) findViewById(R.id.sbSaturation);

        flEditArea = (FrameLayout) findViewById(R.id.flEditArea);
        flEditFrame = (FrameLayout) findViewById(R.id.flEditFrame);
        flTextLayer = (FrameLayout) findViewById(R.id.flTextLayer);
        ivEditPhoto = (ImageView) findViewById(R.id.ivEditPhoto);
        ivEditPhoto.setOnTouchListener(new PhotoTouchListener());
    }

    /**
     * Shows the photo with its stored edit. The frame keeps the render's pixel size and is scaled
     * down on screen when the space is smaller.
     */
    private void setEditInfo() {
        flEditFrame.setLayoutParams(new FrameLayout.LayoutParams(layoutwidth, layoutheight, Gravity.CENTER));
        flEditArea.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout, when the edit area has its size. For an area of 720 x 900 and
                // a frame of 1080 x 1080 the scale is min(0.667, 0.833) = 0.667; the outer min
                // with 1 means the frame is never enlarged.
                float scale = Math.min(1f, Math.min((float) flEditArea.getWidth() / layoutwidth, (float) flEditArea.getHeight() / layoutheight));
                flEditFrame.setScaleX(scale);
                flEditFrame.setScaleY(scale);
            }
        });

        String imageUri;
        if (Utils.selectImageList.get(position).isDropBox) {
            imageUri = "file://" + Utils.selectImageList.get(position).imgUri;
        } else {
            imageUri = Utils.selectImageList.get(position).imgUri;
        }
        // The render's loader and options, so the bitmap has the size the stored matrix was made
        // for.
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imageUri);
        if (bitmap == null) {
            // Without a bitmap the screen closes at once and the stored edit stays unchanged.
            finish();
            return;
        }
        ivEditPhoto.setImageBitmap(bitmap);

        IEditImageInfo editobj = Utils.editImageList.get(position);
        if (editobj.matrix == null) {
            // The render's centre-crop.
            float imgWh = bitmap.getWidth(), imgHh = bitmap.getHeight();
            // Largest scale that covers the frame: a 800 x 600 bitmap in a 1080 x 1080 frame gives
            // max(1.35, 1.8) = 1.8, so 1440 x 1080, shifted by (540 - 720, 540 - 540) = (-180, 0).
            float scale = Math.max((float) layoutwidth / imgWh, (float) layoutheight / imgHh);
            matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postTranslate((int) ((layoutwidth / 2) - (imgWh * scale) / 2.0f), (int) ((layoutheight / 2) - (imgHh * scale) / 2.0f));
        } else {
            // A copy, so dragging does not change the stored matrix before Done.
            matrix = new Matrix(editobj.matrix);
        }
        ivEditPhoto.setImageMatrix(matrix);

        brightness = editobj.brightness;
        contrast = editobj.contrast;
        saturation = editobj.saturation;
        sbBrightness.setProgress(brightness + 100);
        // Contrast and saturation use the progress value as it is, with no offset.
        sbContrast.setProgress(contrast);
        sbSaturation.setProgress(saturation);
        SeekBar.OnSeekBarChangeListener adjustListener = new AdjustSeekListener();
        // Listeners are set after the initial progress values so that setting them triggers no
        // callback; setAdjustPreview then applies the stored values once.
        sbBrightness.setOnSeekBarChangeListener(adjustListener);
        sbContrast.setOnSeekBarChangeListener(adjustListener);
        sbSaturation.setOnSeekBarChangeListener(adjustListener);
        setAdjustPreview();

        // A copy, so back leaves the stored list as it was.
        patharr = new ArrayList<IPathInfo>();
        if (editobj.patharr != null)
            patharr.addAll(editobj.patharr);
        mDrawLayer = new DrawingView(mContext, 0, layoutwidth, layoutheight);
        mDrawLayer.setPathArr(patharr);
        // Child index 1 puts the drawing above the first child of the frame and below any later
        // children.
        flEditFrame.addView(mDrawLayer, 1);

        if (editobj.textarr != null) {
            for (ITextInfo textinfo : editobj.textarr) {
                DragTextView tview = newTextView(textinfo.usertext, textinfo.usercolor);
                // An empty font name keeps the default typeface; if the asset cannot be loaded,
                // the exception is ignored and the default stays.
                if (!textinfo.userfont.equals("")) {
                    try {
                        tview.SetTextFontStyle(Typeface.createFromAsset(getAssets(), textinfo.userfont), textinfo.userfont);
                    } catch (Exception e) {
                    }
                }
                tview.setLayoutParmasExistView(textinfo.params, textinfo.paramsRotation);
                flTextLayer.addView(tview);
            }
        }
    }

    private DragTextView newTextView(String text, int color) {
        DragTextView tview = new DragTextView(mContext, text);
        tview.intializeview(R.drawable.ic_photo_tview_zoom, R.drawable.ic_photo_tview_delete, R.drawable.border_textview, Utils.dpToPx(24));
        tview.SetTextColor(color);
        return tview;
    }

    /**
     * The render's colour rules (CreateImage.setAdjustPreviewInfo): brightness, then contrast / 20,
     * then saturation / 256.
     */
    private void setAdjustPreview() {
        ColorMatrix colormatrix = new ColorMatrix(new float[]{1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness,
                0, 0, 1, 0, brightness, 0, 0, 0, 1, 0});

        // contrast / 20 is integer division, so values 0 to 19 leave scale at 1 and 40 gives 3.
        float scale = contrast / 20 + 1;
        // This offset keeps mid-grey fixed: at 127.5, 127.5 * scale + (0.5 - 0.5 * scale) * 255 is
        // again 127.5. For scale 3 the offset is -255.
        float translate = (-.5f * scale + .5f) * 255f;
        colormatrix.postConcat(new ColorMatrix(new float[]{scale, 0, 0, 0, translate, 0, scale, 0, 0, translate,
                0, 0, scale, 0, translate, 0, 0, 0, 1, 0}));

        ColorMatrix saturationmatrix = new ColorMatrix();
        // 256 keeps the colours as they are and 0 turns the photo grey.
        saturationmatrix.setSaturation((float) saturation / 256f);
        colormatrix.postConcat(saturationmatrix);

        ivEditPhoto.setColorFilter(new ColorMatrixColorFilter(colormatrix));
    }

    class AdjustSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // All three bars are read whichever one moved, so the fields always match the bars.
            brightness = sbBrightness.getProgress() - 100;
            contrast = sbContrast.getProgress();
            saturation = sbSaturation.getProgress();
            setAdjustPreview();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * One finger moves the photo, two fingers zoom it about their midpoint.
     */
    class PhotoTouchListener implements View.OnTouchListener {
        Matrix savedMatrix = new Matrix();
        PointF start = new PointF();
        PointF mid = new PointF();
        float oldDist = 1f;
        /**
         * 0 is idle, 1 is dragging with one finger, 2 is zooming with two.
         */
        int touchmode = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Every move starts again from this snapshot and applies the whole offset
                    // since the touch began, so the steps do not add up on each other.
                    savedMatrix.set(matrix);
                    start.set(event.getX(), event.getY());
                    touchmode = 1;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    oldDist = spacing(event);
                    // Fingers 10 px apart or closer do not start a zoom, because a tiny starting
                    // distance would make the scale ratio jump.
                    if (oldDist > 10f) {
                        savedMatrix.set(matrix);
                        mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                        touchmode = 2;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchmode == 1) {
                        matrix.set(savedMatrix);
                        matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                    } else if (touchmode == 2) {
                        // Ratio of the current finger spacing to the starting one: fingers that
                        // started 200 px apart and are now 300 px apart give 1.5.
                        float scale = spacing(event) / oldDist;
                        matrix.set(savedMatrix);
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting either finger of a zoom stops the gesture; the finger left on the
                    // screen does nothing until a new touch begins.
                    touchmode = 0;
                    break;
                default:
                    break;
            }
            // Applied on every event, so the view always shows the working matrix.
            ivEditPhoto.setImageMatrix(matrix);
            return true;
        }

        private float spacing(MotionEvent event) {
            return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        }
    }

    class TextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            edText = new EditText(mContext);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AppDialogTheme);
            builder.setTitle("Add Text");
            builder.setView(edText);
            builder.setPositiveButton("OK", new AddTextListener());
            builder.setNegativeButton("Cancel", null);
            builder.create().show();
        }
    }

    class AddTextListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            String text = edText.getText().toString();
            if (!text.equals("")) {
                DragTextView tview = newTextView(text, Color.WHITE);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // A new text starts an eighth of the width from the left and halfway down: in a
                // 1080 x 1080 frame at (135, 540).
                params.setMargins(layoutwidth / 8, layoutheight / 2, 0, 0);
                tview.setLayoutParmasExistView(params, 0);
                flTextLayer.addView(tview);
            }
            dialog.dismiss();
        }
    }

    class DrawClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // While drawing, a finger on the photo draws instead of moving it.
            isDrawing = !isDrawing;
            mDrawLayer.setMode(isDrawing ? 1 : 0);
            btnDraw.setText(isDrawing ? "Move" : "Draw");
        }
    }

    class DoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            IEditImageInfo editobj = Utils.editImageList.get(position);
            // Copied, so later changes to the working matrix cannot reach the stored edit.
            editobj.matrix = new Matrix(matrix);
            editobj.brightness = brightness;
            editobj.contrast = contrast;
            editobj.saturation = saturation;
            // The working list now belongs to the stored edit; a later edit of this photo starts
            // from a copy of it.
            editobj.patharr = patharr;
            editobj.textarr = new ArrayList<ITextInfo>();
            // The text list is rebuilt from the views in child order, so texts deleted in the
            // editor disappear and every remaining child is cast to DragTextView.
            for (int i = 0; i < flTextLayer.getChildCount(); i++) {
                DragTextView tview = (DragTextView) flTextLayer.getChildAt(i);
                ITextInfo textinfo = new ITextInfo();
                textinfo.usertext = tview.GetTextString();
                textinfo.usercolor = tview.GetTextColor();
                textinfo.userfont = tview.GetTextFontName();
                // The layout params are copied so the stored text does not share them with a view
                // that is about to be dropped.
                textinfo.params = new FrameLayout.LayoutParams((FrameLayout.LayoutParams) tview.getLayoutParams());
                textinfo.paramsRotation = tview.getRotation();
                editobj.textarr.add(textinfo);
            }
            // RESULT_OK tells the caller that the stored edit changed.
            setResult(RESULT_OK);
            finish();
        }
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Goes through onBackPressed, so the screen closes without writing the working edit.
            onBackPressed();
        }
    }
}
