/*
 * Entry screen that stores the chosen image mode and launches the album picker. onCreate hands
 * PreferenceManager the application context, records the orientation in Utils and passes the
 * toolbar height to AdjustImagePreviewSize. It then wires the three format buttons to one listener
 * and the gift button to dba_GiftAppsListActivity. With "createmore" set to 1 the format step is
 * skipped, and the mode already stored is kept.
 */
package dba.minimovie.slideshow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import dba.minimovie.activity.dba_AlbumListActivity;
import dba.minimovie.activity.dba_GiftAppsListActivity;
import dba.minimovie.utils.AdjustImagePreviewSize;
import dba.minimovie.utils.PreferenceManager;
import dba.minimovie.utils.Utils;

/**
 * The start: picks the video format, then opens the album picker. Extra "createmore" = 1 starts
 * another video of the last format at once.
 */
public class dba_MainActivity extends Activity {

    View.OnClickListener onclickFormat = new FormatClickListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dba_activity_main);
        // Set before any button is wired, so the listener's setImageMode always runs after it.
        PreferenceManager.setContext(getApplicationContext());
        Utils.orientation = getResources().getConfiguration().orientation;

        Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // The height comes from the layout params, which are readable before the toolbar has been
        // laid out.
        AdjustImagePreviewSize.initParameters(mToolBar.getLayoutParams().height);

        findViewById(R.id.btnSquare).setOnClickListener(onclickFormat);
        findViewById(R.id.btnPortrait).setOnClickListener(onclickFormat);
        findViewById(R.id.btnLandscape).setOnClickListener(onclickFormat);
        findViewById(R.id.btnGiftApps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(dba_MainActivity.this, dba_GiftAppsListActivity.class));
            }
        });

        // Runs after the views are set up, so coming back to this screen still works normally.
        if (getIntent().getIntExtra("createmore", 0) == 1) {
            openAlbumList();
        }
    }

    class FormatClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The button's tag is the image mode: "square", "portrait" or "landscape".
            PreferenceManager.setImageMode(String.valueOf(v.getTag()));
            openAlbumList();
        }
    }

    private void openAlbumList() {
        Intent intent = new Intent(this, dba_AlbumListActivity.class);
        // No "isadd" extra is sent, so the album list clears the previous selection and starts a
        // new video.
        intent.putExtra("instaidx", 0);
        startActivity(intent);
    }
}
