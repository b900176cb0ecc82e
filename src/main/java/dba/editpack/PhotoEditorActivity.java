package dba.editpack;

import android.app.Activity;

// SKELETON
public class PhotoEditorActivity extends Activity {
}
