// Small working replacement for the DragTextView library's listener (not served by any registry).
package esc.dragtextview;

import android.view.View;
import android.widget.FrameLayout;

public interface TextManagerListener {
    void onSingleTapOnTextView();

    void onDoubleTapOnTextView();

    void onAddViewListener(DragTextView drageditText);

    void onTextDeleteTapListener();

    void onTapListener(View view);

    void onLayoutParamsTvModified(FrameLayout.LayoutParams params);
}
