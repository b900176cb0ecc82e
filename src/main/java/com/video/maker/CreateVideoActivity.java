package com.video.maker;

import android.app.Activity;

// SKELETON
public class CreateVideoActivity extends Activity {
    public static int instaidx;

    public void applyFilterMenuUpdation() {
    }

    public void callMusicIntent(int type) {
    }

    public void removeMusic() {
    }

    public void setMusicStartPosition(int position) {
    }
}
