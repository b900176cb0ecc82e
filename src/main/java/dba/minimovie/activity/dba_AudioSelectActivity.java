/*
 * Lists the device's music tracks in a RecyclerView. A single MediaStore query in FindByID feeds
 * AudioListAdapter directly, and the activity keeps that cursor open until onDestroy closes it.
 */
package dba.minimovie.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import dba.minimovie.adapter.AudioListAdapter;
import dba.minimovie.slideshow.R;

/**
 * The device's music tracks; AudioListAdapter returns the tapped one ("audiopath", "audioname")
 * as this activity's result.
 */
public class dba_AudioSelectActivity extends Activity {

    Context mContext;
    RecyclerView rvAudio;
    AudioListAdapter audioListAdapter;
    Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dba_activity_audio_select);
        mContext = this;
        FindByID();
    }

    private void FindByID() {
        rvAudio = (RecyclerView) findViewById(R.id.rvAudio);
        rvAudio.setLayoutManager(new LinearLayoutManager(mContext));
        // AudioListAdapter reads the name from column 2, so TITLE stays third here.
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE};
        // IS_MUSIC != 0 leaves out audio not flagged as music, and the ascending title sort fixes
        // the row order the adapter shows.
        cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE + " ASC");
        audioListAdapter = new AudioListAdapter(mContext, cursor);
        rvAudio.setAdapter(audioListAdapter);
    }

    @Override
    protected void onDestroy() {
        // Closed only here because the adapter reads rows from it for the whole life of the
        // screen.
        cursor.close();
        super.onDestroy();
    }
}
