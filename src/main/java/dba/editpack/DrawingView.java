package dba.editpack;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import dba.minimovie.utils.Utils;

import java.util.ArrayList;

/**
 * The drawing layer of a frame, width x height pixels. It draws the IPathInfo list given by
 * setPathArr (null draws nothing). Mode 0 only shows it; mode 1 adds each finger stroke to that
 * list as a new IPathInfo.
 */
public class DrawingView extends View {

    int mode;
    int width, height;
    ArrayList<IPathInfo> patharr;
    IPathInfo currentpath;

    public DrawingView(Context context, int mode, int width, int height) {
        super(context);
        this.mode = mode;
        this.width = width;
        this.height = height;
    }

    public void setPathArr(ArrayList<IPathInfo> patharr) {
        this.patharr = patharr;
        invalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (patharr != null) {
            for (IPathInfo info : patharr) {
                canvas.drawPath(info.path, info.paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In mode 0 touches go on to the views below.
        if (mode == 0)
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.RED);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeWidth(Utils.dpToPx(4));
                currentpath = new IPathInfo();
                currentpath.path = new Path();
                currentpath.path.moveTo(event.getX(), event.getY());
                currentpath.paint = paint;
                patharr.add(currentpath);
                break;
            case MotionEvent.ACTION_MOVE:
                currentpath.path.lineTo(event.getX(), event.getY());
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }
}
