// Small working replacement for the DragTextView library (esc.dragtextview), which no registry
// serves: a text box with a border, a delete icon (top right) and a zoom/rotate icon (bottom
// right). Dragging the box moves it; dragging the zoom icon scales and turns it about its centre.
// Its place and size are its FrameLayout.LayoutParams (margins in the parent), its turn is the
// view's rotation. It tells a TextManagerListener (the Context, if it is one) what happens.
package esc.dragtextview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class DragTextView extends FrameLayout {

    TextView tvText;
    ImageView ivZoom, ivDelete;
    TextManagerListener listener;
    String fontName = "";
    int iconSize;
    // text size per pixel of text height: with a set box height the text size follows it
    float textRatio;
    float downX, downY, downDist, downAngle, downRotation, centerX, centerY;
    int downLeft, downTop, downWidth, downHeight;
    long lastTapTime;
    boolean moved;

    public DragTextView(Context context, String text) {
        super(context);
        if (context instanceof TextManagerListener)
            listener = (TextManagerListener) context;
        tvText = new TextView(context);
        tvText.setText(text);
        tvText.setSingleLine(true);
        tvText.setGravity(Gravity.CENTER);
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        addView(tvText);
    }

    public void intializeview(int zoomIcon, int deleteIcon, int border, int iconSize) {
        this.iconSize = iconSize;
        // the icons sit on the border's corners, half outside it
        LayoutParams tparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        tparams.setMargins(iconSize / 2, iconSize / 2, iconSize / 2, iconSize / 2);
        tvText.setLayoutParams(tparams);
        tvText.setBackgroundResource(border);
        tvText.setPadding(iconSize / 2, 0, iconSize / 2, 0);
        tvText.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        textRatio = tvText.getTextSize() / tvText.getMeasuredHeight();

        ivDelete = new ImageView(getContext());
        ivDelete.setImageResource(deleteIcon);
        ivDelete.setLayoutParams(new LayoutParams(iconSize, iconSize, Gravity.TOP | Gravity.RIGHT));
        ivDelete.setOnClickListener(new DeleteClickListener());
        addView(ivDelete);

        ivZoom = new ImageView(getContext());
        ivZoom.setImageResource(zoomIcon);
        ivZoom.setLayoutParams(new LayoutParams(iconSize, iconSize, Gravity.BOTTOM | Gravity.RIGHT));
        ivZoom.setOnTouchListener(new ZoomTouchListener());
        addView(ivZoom);
    }

    public void SetTextString(String text) {
        tvText.setText(text);
    }

    public String GetTextString() {
        return tvText.getText().toString();
    }

    public void SetTextColor(int color) {
        tvText.setTextColor(color);
    }

    public int GetTextColor() {
        return tvText.getCurrentTextColor();
    }

    public void SetTextFontStyle(Typeface typeface, String fontName) {
        tvText.setTypeface(typeface);
        this.fontName = fontName;
    }

    public String GetTextFontName() {
        return fontName;
    }

    /**
     * Takes a copy of params, so the caller's object is never moved.
     */
    public void setLayoutParmasExistView(FrameLayout.LayoutParams params, float rotation) {
        setBoxParams(new LayoutParams(params));
        setRotation(rotation);
    }

    public void HideBorderView() {
        tvText.setBackgroundResource(0);
        ivZoom.setVisibility(INVISIBLE);
        ivDelete.setVisibility(INVISIBLE);
    }

    private void setBoxParams(LayoutParams params) {
        setLayoutParams(params);
        if (params.height > 0)
            tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (params.height - iconSize) * textRatio);
        if (listener != null)
            listener.onLayoutParamsTvModified(params);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null)
            listener.onAddViewListener(this);
    }

    /**
     * A point of this view (x, y) in the parent's pixels, through this view's rotation.
     */
    private float[] inParent(float x, float y) {
        float[] pt = {x, y};
        getMatrix().mapPoints(pt);
        pt[0] += getLeft();
        pt[1] += getTop();
        return pt;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] pt = inParent(event.getX(), event.getY());
        LayoutParams params = (LayoutParams) getLayoutParams();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = pt[0];
                downY = pt[1];
                downLeft = params.leftMargin;
                downTop = params.topMargin;
                moved = false;
                if (listener != null)
                    listener.onTapListener(this);
                break;
            case MotionEvent.ACTION_MOVE:
                params.leftMargin = downLeft + (int) (pt[0] - downX);
                params.topMargin = downTop + (int) (pt[1] - downY);
                moved = true;
                setBoxParams(params);
                break;
            case MotionEvent.ACTION_UP:
                if (!moved && listener != null) {
                    if (event.getEventTime() - lastTapTime < 300)
                        listener.onDoubleTapOnTextView();
                    else
                        listener.onSingleTapOnTextView();
                    lastTapTime = event.getEventTime();
                }
                break;
            default:
                break;
        }
        return true;
    }

    class ZoomTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float[] pt = inParent(event.getX() + v.getLeft(), event.getY() + v.getTop());
            LayoutParams params = (LayoutParams) getLayoutParams();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downWidth = getWidth();
                    downHeight = getHeight();
                    centerX = getLeft() + downWidth / 2f;
                    centerY = getTop() + downHeight / 2f;
                    downDist = (float) Math.hypot(pt[0] - centerX, pt[1] - centerY);
                    downAngle = (float) Math.toDegrees(Math.atan2(pt[1] - centerY, pt[0] - centerX));
                    downRotation = getRotation();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float scale = (float) Math.hypot(pt[0] - centerX, pt[1] - centerY) / downDist;
                    if (downHeight * scale > iconSize * 2) {
                        params.width = (int) (downWidth * scale);
                        params.height = (int) (downHeight * scale);
                        params.leftMargin = (int) (centerX - params.width / 2f);
                        params.topMargin = (int) (centerY - params.height / 2f);
                        setBoxParams(params);
                    }
                    setRotation(downRotation + (float) Math.toDegrees(Math.atan2(pt[1] - centerY, pt[0] - centerX)) - downAngle);
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    class DeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ((ViewGroup) getParent()).removeView(DragTextView.this);
            if (listener != null)
                listener.onTextDeleteTapListener();
        }
    }
}
