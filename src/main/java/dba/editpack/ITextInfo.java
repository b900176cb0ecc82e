package dba.editpack;

import android.widget.FrameLayout;

// SKELETON
public class ITextInfo {
    public String usertext;
    public int usercolor;
    public String userfont = "";
    public FrameLayout.LayoutParams params;
    public float paramsRotation;
}
