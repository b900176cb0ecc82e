/*
 * A FrameLayout that, on every touch event it receives, plays a circular reveal that shrinks from
 * a radius of its full width to zero around its centre, then hides itself. Because onTouchEvent
 * always returns true, it consumes the whole gesture, and each event such as down, move or up
 * starts another animation.
 */
package dba.minimovie.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;

public class RevelFrameLayout extends FrameLayout {

    public RevelFrameLayout(Context context) {
        super(context);
    }

    public RevelFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RevelFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RevelFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Centre is the view's midpoint; the radius goes from getWidth() to 0, so the visible area
        // collapses into the centre.
        Animator anim = ViewAnimationUtils.createCircularReveal(
                this,
                getWidth() / 2,
                getHeight() / 2, getWidth(), 0f);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // INVISIBLE keeps the view's layout space, unlike GONE.
                setVisibility(INVISIBLE);
            }
        });
        anim.start();
        return true;
    }
}
