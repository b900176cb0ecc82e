package dba.editpack;

import android.widget.FrameLayout;

/**
 * One text of an edit: its words, colour, font asset ("" keeps the default), and the place, size
 * and rotation of its box in the frame's text layer.
 */
public class ITextInfo {
    public String usertext;
    public int usercolor;
    public String userfont = "";
    public FrameLayout.LayoutParams params;
    public float paramsRotation;
}
