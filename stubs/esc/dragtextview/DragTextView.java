package esc.dragtextview;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.FrameLayout;

// SKELETON
public class DragTextView extends FrameLayout {
    public DragTextView(Context context, String text) {
        super(context);
    }

    public void intializeview(int zoomIcon, int deleteIcon, int border, int iconSize) {
    }

    public void SetTextString(String text) {
    }

    public void SetTextColor(int color) {
    }

    public void SetTextFontStyle(Typeface typeface, String fontName) {
    }

    public void setLayoutParmasExistView(FrameLayout.LayoutParams params, float rotation) {
    }

    public void HideBorderView() {
    }
}
