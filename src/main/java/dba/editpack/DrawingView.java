package dba.editpack;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

// SKELETON
public class DrawingView extends View {
    public DrawingView(Context context, int mode, int width, int height) {
        super(context);
    }

    public void setPathArr(ArrayList<IPathInfo> patharr) {
    }
}
