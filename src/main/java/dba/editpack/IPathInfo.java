package dba.editpack;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One drawn stroke, in frame pixels, with the paint it is drawn with.
 */
public class IPathInfo {
    public Path path;
    public Paint paint;
}
