package dba.minimovie.activity;

import android.app.Activity;

// SKELETON
public class dba_AlbumListActivity extends Activity {
    public void callBucketDisplay(int position) {
    }

    public static void startAlubmListFromLocationAdd(int[] startingLocation, Activity startingActivity, int requestCode, int instaidx) {
    }
}
