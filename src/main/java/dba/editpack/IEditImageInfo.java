package dba.editpack;

import android.graphics.Matrix;

import java.util.ArrayList;

/**
 * The edit of one picked photo, kept in Utils.editImageList at the photo's index: its placement
 * in the frame (null until first placed), drawn paths, colour values and texts.
 */
public class IEditImageInfo {
    public Matrix matrix;
    public ArrayList<IPathInfo> patharr;
    public int brightness;
    public int contrast;
    public int saturation;
    public ArrayList<ITextInfo> textarr;
}
