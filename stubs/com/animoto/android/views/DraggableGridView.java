// Small working replacement for the DraggableGridView library (not served by any registry): a
// grid of square cells; a long press then a drag moves a child to another cell.
package com.animoto.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Lays its children out in a fixed three columns of square cells, with rows growing downward.
 * After a long press, the touched child follows the finger. On release it is reinserted at the
 * cell underneath and the move is reported. The other children jump to their new cells at once,
 * with no animation, unlike the DraggableGridView library, which slides them into place.
 */
public class DraggableGridView extends ViewGroup {

    private static final int COLUMNS = 3;
    private OnRearrangeListener onRearrangeListener;
    private int cell;
    private int dragged = -1;
    private float downX, downY;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            dragged = indexAt(downX, downY);
            if (dragged != -1) {
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    };

    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
    }

    public void setOnRearrangeListener(OnRearrangeListener listener) {
        onRearrangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        cell = width / COLUMNS;
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        setMeasuredDimension(width, Math.max(rows * cell, MeasureSpec.getSize(heightMeasureSpec)));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            if (i == dragged)
                continue;
            int x = (i % COLUMNS) * cell;
            int y = (i / COLUMNS) * cell;
            getChildAt(i).layout(x, y, x + cell, y + cell);
        }
    }

    /**
     * The dragged child is drawn last, above the other cells.
     */
    @Override
    protected int getChildDrawingOrder(int count, int i) {
        if (dragged == -1 || dragged >= count)
            return i;
        if (i == count - 1)
            return dragged;
        return i < dragged ? i : i + 1;
    }

    /**
     * The child under x, y, or -1.
     */
    private int indexAt(float x, float y) {
        if (cell <= 0 || x < 0 || y < 0 || x >= cell * COLUMNS)
            return -1;
        int index = ((int) y / cell) * COLUMNS + (int) x / cell;
        return index < getChildCount() ? index : -1;
    }

    /**
     * Children see the touches first (their own listeners may take a corner); once a long press
     * started a drag, the grid takes the gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        track(event);
        return dragged != -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        track(event);
        if (dragged != -1) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_MOVE) {
                View v = getChildAt(dragged);
                int x = (int) event.getX() - cell / 2;
                int y = (int) event.getY() - cell / 2;
                v.layout(x, y, x + cell, y + cell);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                int target = indexAt(event.getX(), event.getY());
                int from = dragged;
                dragged = -1;
                if (action == MotionEvent.ACTION_UP && target != -1 && target != from) {
                    // Reported first: the listener renumbers the children by their old places.
                    if (onRearrangeListener != null)
                        onRearrangeListener.onRearrange(from, target);
                    View v = getChildAt(from);
                    removeViewAt(from);
                    addView(v, target);
                }
                requestLayout();
            }
        }
        return true;
    }

    private void track(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                removeCallbacks(longPress);
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged == -1 && Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop())
                    removeCallbacks(longPress);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                break;
        }
    }
}
