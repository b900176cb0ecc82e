package dba.minimovie.activity;

import android.app.Activity;

// SKELETON
public class dba_AudioSelectActivity extends Activity {
}
