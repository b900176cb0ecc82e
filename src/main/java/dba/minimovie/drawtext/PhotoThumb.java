package dba.minimovie.drawtext;

import android.content.Context;
import android.graphics.Bitmap;

// SKELETON
public class PhotoThumb {
    Bitmap bitmap;

    public PhotoThumb(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap ApplyEfffectToImg(int effect, boolean thumb) {
        return bitmap;
    }
}
