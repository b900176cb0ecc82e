/*
 * Drives the music panel of the video screen, which shows one of two states. The menu state offers
 * buttons that ask CreateVideoActivity to pick music; after setMusicView the track state shows the
 * name and a seek bar whose maximum is the track length in milliseconds and whose progress is the
 * start offset. Moving the bar places a mm:ss label under the thumb and reports the new start to
 * the activity; removing music returns to the menu. getLayoutView must run first because it binds
 * every view field, and the Context must be a CreateVideoActivity.
 */
package dba.previewpack;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.video.maker.CreateVideoActivity;

import dba.minimovie.slideshow.R;
import dba.minimovie.view.CustomTextView;
import dba.minimovie.view.MySeekBar;

import java.text.ParseException;
import java.util.concurrent.TimeUnit;

public class PreviewMusicLayoutMenu implements SeekBar.OnSeekBarChangeListener {
    Context cContext;
    LayoutInflater inflater;
    LinearLayout llMusicMenu, llMusicView;
    CustomTextView tvThumbView, tvMusicName;
    RelativeLayout.LayoutParams tvThumbViewParams;
    MySeekBar seekMusic;
    /**
     * Bound to the Looper of the thread that builds this object, so construction must happen on a
     * Looper thread such as the main one.
     */
    Handler handler = new Handler();

    public PreviewMusicLayoutMenu(Context icContext) {
        this.cContext = icContext;
        inflater = (LayoutInflater) cContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @SuppressLint("InflateParams")
    public View getLayoutView() {
        View convertView = inflater.inflate(R.layout.dba_view_preview_music, null);
        llMusicMenu = (LinearLayout) convertView.findViewById(R.id.ll_music_menu);
        llMusicView = (LinearLayout) convertView.findViewById(R.id.ll_music_view);
        ImageButton ivbtn_preview_music_offline = (ImageButton) convertView.findViewById(R.id.ivbtn_preview_music_offline);
        // The offline button requests source 1 and the online button source 0 from
        // callMusicIntent.
        ivbtn_preview_music_offline.setOnClickListener(onclickMyMusic);
        ImageButton ivbtn_preview_music_online = (ImageButton) convertView.findViewById(R.id.ivbtn_preview_music_online);
        ivbtn_preview_music_online.setOnClickListener(onclickFindMusic);
        tvMusicName = (CustomTextView) convertView.findViewById(R.id.tv_music_name);
        tvThumbView = (CustomTextView) convertView.findViewById(R.id.tv_thumb_view);
        // The cast assumes the label sits in a RelativeLayout; this one params object is mutated
        // and reapplied on each move.
        tvThumbViewParams = (RelativeLayout.LayoutParams) tvThumbView.getLayoutParams();
        ImageButton btn_remove_music = (ImageButton) convertView.findViewById(R.id.btn_remove_music);
        btn_remove_music.setOnClickListener(onclickRemoveMusic);
        seekMusic = (MySeekBar) convertView.findViewById(R.id.seek_music);
        seekMusic.setOnSeekBarChangeListener(this);
        // Hiding both panels, then showing the menu, sets the starting state before any track is
        // chosen.
        HidePanel();
        llMusicMenu.setVisibility(View.VISIBLE);
        return convertView;
    }


    View.OnClickListener onclickFindMusic = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((CreateVideoActivity) cContext).callMusicIntent(0);
        }
    };

    View.OnClickListener onclickMyMusic = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((CreateVideoActivity) cContext).callMusicIntent(1);
        }
    };

    View.OnClickListener onclickRemoveMusic = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns to the menu state before the activity drops the track.
            HidePanel();
            llMusicMenu.setVisibility(View.VISIBLE);
            ((CreateVideoActivity) cContext).removeMusic();
        }
    };

    public void ShowInnerBottomView() {

    }

    public void HideInnerBottomView() {

    }


    /**
     * Hides both panels; each caller then shows the one it needs.
     */
    void HidePanel() {
        llMusicMenu.setVisibility(View.GONE);
        llMusicView.setVisibility(View.GONE);
    }

    public void setMusicView(String audioname, String name, int start, int mpduration) {
        HidePanel();
        llMusicView.setVisibility(View.VISIBLE);
        tvMusicName.setText(name);
        // The maximum is set first because SeekBar clamps progress to the current maximum, which
        // would cut a start beyond the old range.
        seekMusic.setMax(mpduration);
        // If the value changes this fires onProgressChanged, which also reports the start to the
        // activity.
        seekMusic.setProgress(start);
        // The 100ms delay gives layout time to set the thumb bounds and label width used below.
        handler.postDelayed(rthumbset, 100);
    }

    // positions the time label under the seek bar thumb once layout has happened
    Runnable rthumbset = new Runnable() {
        @Override
        public void run() {
            tvThumbViewParams.addRule(RelativeLayout.BELOW, seekMusic.getId());
            // Centers the label on the thumb: a thumb centre at 240 and a label 80 wide give a
            // left margin of 200.
            tvThumbViewParams.setMargins(seekMusic.getThumb().getBounds().centerX() - tvThumbView.getWidth() / 2, 0, 0, 0);
            tvThumbView.setLayoutParams(tvThumbViewParams);
            try {
                tvThumbView.setText(PreviewMusicLayoutMenu.formatTimeUnit(seekMusic.getProgress()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The Runnable has already run; this drops any further queued copies from repeated
            // setMusicView calls.
            handler.removeCallbacks(rthumbset);
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for both user and programmatic changes, since fromUser is not checked, so every
        // change is sent to setMusicStartPosition.
        tvThumbViewParams.addRule(RelativeLayout.BELOW, seekBar.getId());
        tvThumbViewParams.setMargins(seekBar.getThumb().getBounds().centerX() - tvThumbView.getWidth() / 2, 0, 0, 0);
        tvThumbView.setLayoutParams(tvThumbViewParams);
        try {
            tvThumbView.setText(PreviewMusicLayoutMenu.formatTimeUnit(progress));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        ((CreateVideoActivity) cContext).setMusicStartPosition(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Prints whole minutes and leftover seconds, e.g. 125000 ms gives 02:05; minutes don't wrap at
     * an hour, so 3720000 ms gives 62:00.
     */
    public static String formatTimeUnit(long millis) throws ParseException {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }
}
