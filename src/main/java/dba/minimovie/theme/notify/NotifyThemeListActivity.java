package dba.minimovie.theme.notify;

import android.app.Activity;

// SKELETON
public class NotifyThemeListActivity extends Activity {
}
