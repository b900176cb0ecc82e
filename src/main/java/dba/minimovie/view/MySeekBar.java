/*
 * A SeekBar subclass whose two constructors only pass through to SeekBar; the second lets layout
 * XML inflate it.
 */
package dba.minimovie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class MySeekBar extends SeekBar {

    public MySeekBar(Context context) {
        super(context);
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
