package dba.minimovie.dbhelper;

import android.content.Context;

import java.io.IOException;

// SKELETON
public class AssetsDataBaseHelper {
    public AssetsDataBaseHelper(Context context) throws IOException {
    }

    public void updateImgPos(int indexId, int pos) {
    }

    public void getAllImageDetail() {
    }

    public void close() {
    }
}
