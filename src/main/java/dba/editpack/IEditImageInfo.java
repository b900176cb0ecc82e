package dba.editpack;

import android.graphics.Matrix;

import java.util.ArrayList;

// SKELETON
public class IEditImageInfo {
    public Matrix matrix;
    public ArrayList<IPathInfo> patharr;
    public int brightness;
    public int contrast;
    public int saturation;
    public ArrayList<ITextInfo> textarr;
}
