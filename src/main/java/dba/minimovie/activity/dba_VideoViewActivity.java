/*
 * Plays a finished slideshow video from the path in the "videourl" extra and offers actions on it:
 * play and pause with a seek bar, delete, share through a bottom sheet or straight to the
 * Instagram app, and a back path that can lead to rating and share-app prompts. onCreate picks the
 * screen orientation and container size from the path, wires the buttons, sets up a banner and two
 * interstitials when DBA_Const.isActive_adMob is set, then hands the path to the VideoView, whose
 * prepared listener parks playback on the frame at one second. A shared Handler runs a 100 ms
 * runnable that copies the player position into the seek bar and left time label while playing,
 * and each pause path removes it. Most exits return to dba_MainActivity with a cleared task:
 * directly, after an activity started with RESULT_FROM_SHARE returns, or two seconds after a
 * delete.
 */
package dba.minimovie.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.cocosw.bottomsheet.BottomSheet;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import dba.minimovie.slideshow.R;
import dba.minimovie.slideshow.dba_MainActivity;
import dba.minimovie.utils.PreferenceManager;
import dba.minimovie.utils.Utils;
import dba.minimovie.view.CustomTextView;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class dba_VideoViewActivity extends Activity implements SeekBar.OnSeekBarChangeListener,View.OnClickListener{
	VideoView videoview;
	String videoPath;
	private AdView adView;
	private InterstitialAd interstitialAd;
	private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
	RelativeLayout rlScreenView;
	SeekBar seekVideo;
	/**
	 * Clip length in milliseconds, set when the player is prepared; it also becomes the seek bar
	 * maximum, so every progress value is a position in milliseconds.
	 */
	int duration=0;
	Context ctx;
	CustomTextView tvSeekLeft,tvSeekRight;
	/**
	 * Compared with "vmaker" in onBackPressed and openRateusDialog to choose between the rating
	 * flow and a direct return to the main screen.
	 */
	String fromActivity="";
	Handler handler=new Handler();
	/**
	 * Cleared by the error listener and set again on prepare; while false, back goes straight to
	 * the main screen and skips the rating flow.
	 */
	boolean isVgood=true;
	/**
	 * Set only when onPause stopped a video that was playing, so onResume restarts playback in
	 * that case but not when the user had paused it.
	 */
	boolean ispause=false;
	/**
	 * Request code shared by the Instagram share, the store page and the app-share text intent;
	 * whichever returns, onActivityResult sends the user to the main screen.
	 */
	private static final int RESULT_FROM_SHARE = 99;
	ImageButton ivBtnPreview,ivBtnDelete,ivBtnShare,ivBtnBack,ivBtnShareOnInstagram;
	 Context mContext;
	 Toolbar mToolBar;
	 ProgressDialog pd=null;
	 /**
	  * Loads the AdMob interstitial. It runs at startup when ads are active, and again when the
	  * Instagram path finds no app installed, so a fresh ad can be ready for the next tap.
	  */
	 private void requestNewInterstitial() {
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
					.build();

			mInterstitialAd.loadAd(adRequest);
		}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// onDestroy clears this flag again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		videoPath=getIntent().getStringExtra("videourl");
		ctx=this;
		fromActivity=getIntent().getStringExtra("fromactivity");
			// Folder names in the path decide first; when none matches, the character five places
			// from the end decides. For "clip_l.mp4" that index holds the 'l' just before ".mp4",
			// giving landscape; anything else gives portrait.
			if(videoPath.indexOf("/Square/")!=-1 || videoPath.indexOf("/Portrait/")!=-1)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			else if(videoPath.indexOf("/Landscape/")!=-1)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			else if(videoPath.charAt(videoPath.length()-5)=='l')
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			else
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		
		setContentView(R.layout.dba_activity_view_share);
		
		this.mContext = this;
		mToolBar=(Toolbar)findViewById(R.id.maintoolbar);
		// Must run before setvideoview and initVideoView, which both use the views looked up here.
		FindByID();
		// Both interstitial objects are created even when ads are off. InstagramClickListener
		// calls isLoaded on this one unconditionally; when nothing was loaded it reports false and
		// the listener goes straight to the share.
		mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
		interstitialAd = new InterstitialAd(dba_VideoViewActivity.this, DBA_Const.FB_INTRESTITIAL_AD_PUB_ID);
		
		if (DBA_Const.isActive_adMob) {
				// Find the Ad Container
				RelativeLayout adViewContainer = (RelativeLayout) findViewById(R.id.adViewContainer);

				// Add the ad view to your activity layout
				adView = new AdView(this, DBA_Const.FB_BANNER_AD_PUB_ID, AdSize.BANNER_320_50);
				adViewContainer.addView(adView);

				// Initiate a generic request to load it with an ad
				adView.loadAd();

				// Any exception while setting up the Facebook interstitial is swallowed, so the
				// AdMob setup below still runs.
				try {
					
					interstitialAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
						@Override
						public void onInterstitialDisplayed(Ad arg0) {
						}
						@Override
						public void onInterstitialDismissed(Ad arg0) {
							// Loads the next ad so a later share tap can show one again, then
							// opens the share sheet the user asked for before the ad appeared.
							interstitialAd.loadAd();
							if(videoview!=null && videoview.isPlaying())
							{
								videoview.pause();
							}
							openBottomSheetShare();
						}
						@Override
						public void onError(Ad ad, AdError adError) {	
						}
						@Override
						public void onAdLoaded(Ad arg0) {        			
						}
						@Override
						public void onAdClicked(Ad arg0) {
						}
						@Override
						public void onLoggingImpression(Ad arg0) {
						}
					});

					interstitialAd.loadAd();

				} catch (Exception e) {
				}

				mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
			    mInterstitialAd.setAdListener(new AdListener() {
			        @Override
			        public void onAdClosed() {
			        	
			        	// After the ad closes, the same Instagram share as
			        	// InstagramClickListener's no-ad path runs, so the ad only delays the
			        	// action.
			        	if(videoview!=null && videoview.isPlaying())
						{
			        		videoview.pause();
			        		ivBtnPreview.setImageResource(R.drawable.video_play);
						}
			        	
						PackageManager pm = getPackageManager();
						// getLaunchIntentForPackage returns null when the package is not
						// installed; the intent is used only as that presence check.
						Intent launchIntent = pm.getLaunchIntentForPackage("com.instagram.android");
						if (launchIntent != null) {
							Intent shareIntent = new Intent();
							shareIntent.setAction(Intent.ACTION_SEND);
							shareIntent.setPackage("com.instagram.android");
							try {
								shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + videoPath));	
							} catch (Exception e) {
								e.printStackTrace();
							}
							shareIntent.setType("video/*");
							// Using RESULT_FROM_SHARE means that coming back from Instagram lands
							// in onActivityResult, which moves on to the main screen.
							startActivityForResult(shareIntent, RESULT_FROM_SHARE);
						} else {
							Toast.makeText(getApplicationContext(),"Please download Instagram App", Toast.LENGTH_LONG).show();
							requestNewInterstitial();
						}
						
			        }
			        
			        @Override
					public void onAdLoaded() {
					}
			    });
					    
			    // Begin loading your interstitial.
			    requestNewInterstitial();
		}
		
		// The view sizes are set before initVideoView gives the player its path.
		setvideoview();
		initVideoView();
	}
	private void FindByID()
	{
		ivBtnBack=(ImageButton)findViewById(R.id.ivBtnBack);
		
		ivBtnBack.setOnClickListener(onclickBack);
		
		
		ivBtnShare=(ImageButton)findViewById(R.id.ivBtnShare);
		ivBtnShare.setOnClickListener(onclickShare);
		ivBtnDelete=(ImageButton)findViewById(R.id.ivBtnDelete);
		ivBtnDelete.setOnClickListener(onclickDelete);
		rlScreenView=(RelativeLayout)findViewById(R.id.rlScreenView);
		
		rlScreenView.setOnClickListener(onclickPreview);
		videoview=(VideoView)findViewById(R.id.vvScreen);
		ivBtnPreview=(ImageButton)findViewById(R.id.ivBtnPreview);
		
		ivBtnPreview.setOnClickListener(onclickPreview);
		seekVideo=(SeekBar)findViewById(R.id.seekVideo);
		seekVideo.setOnSeekBarChangeListener(this);
		tvSeekLeft=(CustomTextView)findViewById(R.id.tvSeekLeft);
		tvSeekRight=(CustomTextView)findViewById(R.id.tvSeekRight);
		
		ivBtnShareOnInstagram=(ImageButton)findViewById(R.id.ivBtnShareOnInstagram);
		ivBtnShareOnInstagram.setOnClickListener(onclickShareOnInstagram);
	}
	class PreviewClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			// Pausing shows the overlay button with the play icon and stops the position polling;
			// starting hides the button and begins polling after 100 ms.
			if(videoview!=null)
			{
				if(videoview.isPlaying())
				{
					videoview.pause();
					ivBtnPreview.setVisibility(View.VISIBLE);
					ivBtnPreview.setImageResource(R.drawable.video_play);
					handler.removeCallbacks(seekrunnable);
				}
				else
				{
					videoview.start();
					ivBtnPreview.setImageResource(R.drawable.video_pause);
					ivBtnPreview.setVisibility(View.GONE);
					handler.postDelayed(seekrunnable, 100);
				}	
			}
		
			
		}
		
	}
	class BackClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
		
	};
	/**
	 * Setting the path starts asynchronous preparation; PreparedListener finishes the control
	 * setup once the duration is known, and ErrorListener records a failure.
	 */
	private void initVideoView()
	{
		videoview.setVideoPath(videoPath);
		videoview.setOnPreparedListener(new PreparedListener());
		
	videoview.setOnErrorListener(new ErrorListener());
		
		videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer arg0) {
				// show the frame at one second and reset the controls
				videoview.start();
				videoview.seekTo(1*1000);
				videoview.pause();
				
				ivBtnPreview.setVisibility(View.VISIBLE);
				ivBtnPreview.setImageResource(R.drawable.video_play);
				seekVideo.setProgress(0);
				tvSeekLeft.setText("00:00");
				// The runnable would also stop on its own once the player is not playing; removing
				// it drops any pending post straight away.
				handler.removeCallbacks(seekrunnable);
			}
		});
	}
	class PreparedListener implements MediaPlayer.OnPreparedListener
	{

		@Override
		public void onPrepared(MediaPlayer mp) {

								
				// Starting, seeking to 1000 ms and pausing leaves the still frame at one second on
				// screen instead of an empty view.
				videoview.start();
				videoview.seekTo(1*1000);
				videoview.pause();
				ivBtnPreview.setImageResource(R.drawable.video_play);
				seekVideo.setProgress(0);
				tvSeekLeft.setText("00:00");
				// For a 45,300 ms clip the seek bar maximum becomes 45300 and the right label
				// reads "00:45".
				duration=mp.getDuration();
				seekVideo.setMax(duration);
				// Catches the ParseException that formatTimeUnit declares, leaving the label
				// unchanged if it is ever thrown.
				try {
					tvSeekRight.setText(formatTimeUnit(duration));
				} catch (Exception e) {
				}
				isVgood=true;
		}
		
	}
	class ErrorListener implements MediaPlayer.OnErrorListener
	{

		@Override
		public boolean onError(MediaPlayer mp, int arg1, int arg2) {
			
			// Returning true reports the error as handled, so MediaPlayer does not go on to call
			// the completion listener.
			isVgood=false;
			Toast.makeText(mContext, "Video Player Supporting issue.", Toast.LENGTH_LONG).show();
			try {
				handler.removeCallbacks(seekrunnable);
			} catch (Exception e) {
			}
			return true;
		}
		
	}
	
	private void setvideoview()
	{
		// Matches "Square" anywhere in the path. The container becomes a square whose sides equal
		// the screen width, and only this case shows the Instagram button.
		if(videoPath.indexOf("Square")!=-1)
		{
			rlScreenView.setLayoutParams(new LinearLayout.LayoutParams(Utils.getScreenWidth(), Utils.getScreenWidth()));

			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);	
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

			videoview.setLayoutParams(params);
			ivBtnShareOnInstagram.setVisibility(View.VISIBLE);
		}
		else
		{
			// The Portrait branch and the final branch set the same layout: the container fills
			// its parent and the video view fills the container.
			if(videoPath.indexOf("Portrait")!=-1)
			{
				rlScreenView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				
				videoview.setLayoutParams(params);
			}
			else
			{
				rlScreenView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				
				videoview.setLayoutParams(params);
			}
		}
	
		
	}
	 /**
	  * Gives whole minutes and leftover seconds: 125,000 ms is 2 minutes and 125 - 120 = 5
	  * seconds, so "02:05". Minutes are not capped, so 3,725,000 ms gives "62:05".
	  */
	 public static String formatTimeUnit(long millis)  throws ParseException {
	     return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
	 }
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// The rating dialogs reuse this request code for the store page and the app share.
			// Returning from Instagram, the store or the share goes back to the main screen with a
			// cleared task.
			if (requestCode == RESULT_FROM_SHARE) {
				Intent in=new Intent(this, dba_MainActivity.class);
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(in);
				finish();
			}
		}
	 
	 @Override
		public void onBackPressed() {
		 
		 	// Only a playing video is paused here, and the seek bar is reset to zero in that case.
		 	if(videoview!=null && videoview.isPlaying())
			{
		 		videoview.pause();
		 		seekVideo.setProgress(0);
			}
		 	try {
				handler.removeCallbacks(seekrunnable);
			} catch (Exception e) {
			}
		 	// fromActivity is read straight from the "fromactivity" extra and dereferenced here,
		 	// so callers must supply that extra. After a player error every caller goes to main.
		 	if(!fromActivity.equals("vmaker") || !isVgood)
			{
		 		if(videoview!=null)
				{
					videoview.suspend();
				}
				Intent in=new Intent(this, dba_MainActivity.class);
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(in);
				finish();
			}
			else
			{
				// Coming from the maker screen, leaving goes through the rating flow when the
				// player reported no error.
				if (isVgood == true) {
						openRateusDialog();
				}
			}
	 	 
		}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		// ispause is set only here and only when the video was playing, which is what lets
		// onResume restart just this kind of pause.
		if(videoview!=null && videoview.isPlaying())
		{
			videoview.pause();
			ispause=true;
			handler.removeCallbacks(seekrunnable);
			ivBtnPreview.setImageResource(R.drawable.video_play);
		}
	
	}
	@Override
	protected void onResume() {
		
		super.onResume();
		
		// Restarts the video, hides the overlay button and restarts the 100 ms position polling.
		if(videoview!=null && ispause)
		{
			ispause=false;
			videoview.start();
			ivBtnPreview.setImageResource(R.drawable.video_pause);
			ivBtnPreview.setVisibility(View.GONE);
			handler.postDelayed(seekrunnable, 100);
		}
		
	}
	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekbar) {
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
	}
	@Override
	public void onProgressChanged(SeekBar seekbar, int progress,
			boolean fromUser) {
		// The seek runnable's own setProgress calls arrive with fromUser false, so they do not
		// feed back into seekTo.
		if(fromUser)
		{
			videoview.seekTo(progress);
			try {
				tvSeekLeft.setText(formatTimeUnit(progress));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Posted two seconds after a confirmed delete to return to the main screen.
	 */
	Runnable runnable=new AutoExitRunnable();
	class AutoExitRunnable implements Runnable
	{

		@Override
		public void run() {
			// Removes any other pending copy of this runnable, so one run navigates only once.
			handler.removeCallbacks(runnable);
			Intent in=new Intent(dba_VideoViewActivity.this, dba_MainActivity.class);
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(in);
			finish();
		}
		
	}
	    
	    Runnable seekrunnable=new SeekUpdateRunnable();
		class SeekUpdateRunnable implements Runnable
		{

			@Override
			public void run() {
				// The runnable posts itself again only while the video is playing, so a pause or
				// the end of the clip ends the loop even without removeCallbacks.
				if (videoview != null && videoview.isPlaying()) 
				{             
		            int curPos=videoview.getCurrentPosition();
		            
		            seekVideo.setProgress(curPos);
		            try {
		            	tvSeekLeft.setText(formatTimeUnit(curPos));
		            } catch (ParseException e) {
		            	e.printStackTrace();
		            }
		            
	            	handler.postDelayed(seekrunnable, 100);  
	       		}
		}
			
	}
		class DeleteClickListener implements View.OnClickListener
		{

			@Override
			public void onClick(View v) {
				// Playback is stopped and the player suspended before the confirmation, so the
				// file is no longer in use if OK deletes it. Cancelling resumes the player.
				if(videoview!=null)
				{
					if(videoview.isPlaying())
					{
						videoview.pause();
					}
					
					handler.removeCallbacks(seekrunnable);
					videoview.suspend();
					
				}
				// Captured for the OK handler, which runs after the dialog closes.
				final File appmusic = new File(videoPath);
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.AppDialogTheme);
				builder.setMessage("Are you sure to delete this video?");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// Deletes the file, then the MediaStore row whose DATA column equals the
						// path, so media queries stop listing it; exceptions are ignored, and the
						// two-second exit is scheduled even when the file was already gone.
						if (appmusic.exists())
						{
							try {
								appmusic.delete();
								getContentResolver()
										.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?",
												new String[]{videoPath});
							} catch (Exception e)
							{

							}
						}
						dialog.dismiss();
						handler.postDelayed(runnable, 2*1000);
					}

				});
				builder.setNegativeButton("Cancel",new CancelClickListener());
				// Dismissing the dialog with back resumes the player, the same as the Cancel
				// button.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						videoview.resume();
					}
				});
				Dialog alertDialog=builder.create();
				alertDialog.show();
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(alertDialog.getWindow().getAttributes());
				////////////////////////////////changes in width
				
				if (Utils.getScreenWidth() >= 720) {
					lp.width = Utils.dpToPx(320);
				} else {
					lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
					lp.horizontalMargin = Utils.dpToPx(8);
				}
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				alertDialog.getWindow().setAttributes(lp);
				
			}
			
			class CancelClickListener implements DialogInterface.OnClickListener
			{

				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
					videoview.resume();
				}
				
			}
		}
		class ShareClickListener implements View.OnClickListener
		{

			@Override
			public void onClick(View v) {
				// When the Facebook interstitial is ready it is shown, and its dismissal listener
				// opens the share sheet; otherwise the video pauses and the sheet opens at once.
				if (interstitialAd != null && interstitialAd.isAdLoaded()) {
		        	 interstitialAd.show();
		        } else {
		        	if(videoview!=null && videoview.isPlaying())
					{
						videoview.pause();
					}
					openBottomSheetShare();
		        }
			}
			
		}
		class InstagramClickListener implements View.OnClickListener
		{

			@Override
			public void onClick(View v) {
				// When the AdMob ad is ready it is shown, and onAdClosed performs the share.
				// Unlike onAdClosed's no-app branch, this no-app branch does not request a new ad.
				if (mInterstitialAd.isLoaded()) {
		        	 mInterstitialAd.show();
		        } else {
		        	if(videoview!=null && videoview.isPlaying())
					{
						videoview.pause();
						ivBtnPreview.setImageResource(R.drawable.video_play);
					}
					PackageManager pm = getPackageManager();
					Intent launchIntent = pm.getLaunchIntentForPackage("com.instagram.android");
					if (launchIntent != null) {
						Intent shareIntent = new Intent();
						shareIntent.setAction(Intent.ACTION_SEND);
						shareIntent.setPackage("com.instagram.android");
						try {
							shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + videoPath));
						} catch (Exception e) {
							e.printStackTrace();
						}
						shareIntent.setType("video/*");
						startActivityForResult(shareIntent, RESULT_FROM_SHARE);
					} else {
						Toast.makeText(getApplicationContext(),"Please download Instagram App", Toast.LENGTH_LONG).show();
					}
		        }
				
			}
			
		}
		/**
		 * Field initializers run before onCreate, so these listeners already exist when FindByID
		 * attaches them.
		 */
		View.OnClickListener onclickBack=new BackClickListener();
		View.OnClickListener onclickDelete=new DeleteClickListener();
		View.OnClickListener onclickPreview=new PreviewClickListener();
		View.OnClickListener onclickShare=new ShareClickListener();
		View.OnClickListener onclickShareOnInstagram=new InstagramClickListener();
		
		private void openRateusDialog() {
			// Reads the counter and stores it plus one; the rating branch runs only when the old
			// value is a multiple of 5. A stored 7 gives remainder 2 and saves 8, so a user coming
			// from the maker screen gets the create-more dialog.
			int countRate = PreferenceManager.getVideoCounter();
			int rem = countRate % 5;
			PreferenceManager.setVideoCounter(countRate + 1);
			if (rem == 0) {
				
				// After three YES taps (more than 2) or four NOT NOW taps (more than 3), the
				// share-app prompt replaces the rating prompt.
				if (PreferenceManager.getRateYesCounter() > 2 ) {
					shareappDialog();
				} else if (PreferenceManager.getRateNoCounter() > 3 ) {
					shareappDialog();
				} else {
				Dialog dialog = new Dialog(mContext);
			
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				dialog.setContentView(R.layout.dba_dialog_rate_us);

				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				Window window = dialog.getWindow();
				lp.copyFrom(window.getAttributes());
				////////////////////////////////changes in width
				if (Utils.getScreenWidth() >= 720) {
					lp.width = Utils.dpToPx(320);
				} else {
					lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				}
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				lp.gravity = Gravity.CENTER_HORIZONTAL;
				window.setAttributes(lp);


				final CustomTextView tvHeader = (CustomTextView) dialog.findViewById(R.id.tvHeader);

				final CustomTextView tvCancel = (CustomTextView) dialog.findViewById(R.id.tvCancel);
				
				final CustomTextView tvSave = (CustomTextView) dialog.findViewById(R.id.tvSave);

				
				
				tvHeader.setText("Rate our App?");
				tvCancel.setText("NOT NOW");
				tvSave.setText("YES");

				tvCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PreferenceManager.setRateNoCounter(PreferenceManager.getRateNoCounter()+1);
						dialog.dismiss();
						Intent in=new Intent(dba_VideoViewActivity.this, dba_MainActivity.class);
						in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(in);
						finish();
					}
				});
				tvSave.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PreferenceManager.setRateYesCounter(PreferenceManager.getRateYesCounter()+1);
						// The store page opens with RESULT_FROM_SHARE, so coming back leads to the
						// main screen through onActivityResult.
						startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=images.minimovie.slideshow")), RESULT_FROM_SHARE);
						dialog.dismiss();
					}
				});

				dialog.show();
			}
		} else if (fromActivity.equals("vmaker")) {
				openMoreVideoDialog();
			} else {
				Intent in=new Intent(this, dba_MainActivity.class);
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(in);
				finish();
			}
			
		}
		/**
		 * Both buttons return to the main screen with a cleared task; only YES adds the
		 * "createmore" extra set to 1.
		 */
		private void openMoreVideoDialog() {
			
			Dialog dialog = new Dialog(mContext);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.setContentView(R.layout.dba_dialog_ask_morecreate);
			
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			////////////////////////////////changes in width
			if (Utils.getScreenWidth()>= 720) {
				lp.width = Utils.dpToPx(320);
			} else {
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			window.setAttributes(lp);
			
			
			CustomTextView view=(CustomTextView)dialog.findViewById(R.id.tvHeader);
			
			final CustomTextView tvCancel = (CustomTextView) dialog.findViewById(R.id.tvCancel);
			tvCancel.setText("NOT NOW");
			final CustomTextView tvSave = (CustomTextView) dialog.findViewById(R.id.tvSave);
			tvSave.setText("YES");
			
			tvCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent in=new Intent(dba_VideoViewActivity.this, dba_MainActivity.class);
					in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(in);
					finish();
					
				}
			});
			tvSave.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent in=new Intent(dba_VideoViewActivity.this, dba_MainActivity.class);
					in.putExtra("createmore", 1);
					in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(in);
					finish();
				
					
					
				}
			});
			
			
			dialog.show();
			
		}
		
		private void shareappDialog() {
			// Once more than four YES or more than six NOT NOW taps have been counted (the
			// counters are shared with the rating dialog), the activity just finishes without
			// starting the main screen.
			if (PreferenceManager.getRateYesCounter() > 4) {
				finish();
			} else if (PreferenceManager.getRateNoCounter() > 6) {
				finish();
			} else {
			Dialog dialog = new Dialog(mContext);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.setContentView(R.layout.dba_dialog_rate_us);

			// The dialog cannot be dismissed with back, so the user must pick one of the two
			// buttons.
			dialog.setCancelable(false);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			////////////////////////////////changes in width

			if (Utils.getScreenWidth() >= 720) {
				lp.width = Utils.dpToPx(320);
			} else {
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			window.setAttributes(lp);

			final CustomTextView tvHeader = (CustomTextView) dialog.findViewById(R.id.tvHeader);

			final CustomTextView tvCancel = (CustomTextView) dialog.findViewById(R.id.tvCancel);

			final CustomTextView tvSave = (CustomTextView) dialog.findViewById(R.id.tvSave);


			tvHeader.setText("Share App to Friend ?");

			tvCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PreferenceManager.setRateNoCounter(PreferenceManager.getRateNoCounter()+1);
					dialog.dismiss();
							Intent in=new Intent(dba_VideoViewActivity.this, dba_MainActivity.class);
							in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(in);
							finish();
				}
			});
			tvSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PreferenceManager.setRateYesCounter(PreferenceManager.getRateYesCounter()+1);
					// Sends a plain-text share of the store link with RESULT_FROM_SHARE, so coming
					// back goes to the main screen.
					startActivityForResult(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
							"https://play.google.com/store/apps/details?id=images.minimovie.slideshow"), RESULT_FROM_SHARE);
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}
		BottomSheet sheet;
		@Override
		@Deprecated
		protected Dialog onCreateDialog(int id, Bundle args) {
			sheet = getShareActions(new BottomSheet.Builder(this).grid().title("Share"),"Share with")
																  .limit(R.integer.bs_initial_grid_row).build();
			return sheet;
		}
		
		private void openBottomSheetShare()
		{
			
			// The icon is reset to play because every caller pauses the video, or finds it already
			// stopped, before opening the sheet.
			ivBtnPreview.setImageResource(R.drawable.video_play);
			showDialog(0);
			
		}
		private BottomSheet.Builder getShareActions(BottomSheet.Builder builder, String text){
	        PackageManager pm = getPackageManager();
	        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
	        sharingIntent.setType("video/*");
	        sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
	        	        
	        // The Facebook entry uses id 0 and opens dba_FacebookShareActivity; each resolved app
	        // uses its list index plus one.
	        builder.sheet(0,getResources().getDrawable(R.drawable.ic_fb_share), "Facebook");
	        
	        List<ResolveInfo> list = pm.queryIntentActivities(sharingIntent, 0);
	        for (int i = 0; i < list.size(); i++) {
	        	// Skipped Facebook packages keep their index, so ids stay aligned with the list:
	        	// for [A, a Facebook app, B] the ids are 1 and 3, and tapping 3 reads list.get(2),
	        	// which is B.
	        	if(!list.get(i).activityInfo.packageName.contains("facebook"))
	        	{
	        		  builder.sheet(i+1, list.get(i).loadIcon(pm), list.get(i).loadLabel(pm));
	        	}
	        }
	        
	        builder.listener(new DialogInterface.OnClickListener() {
	            @Override public void onClick(DialogInterface dialog, int which) {
	            	 if(which==0)
	            	  {
	            		 Intent intent=new Intent(dba_VideoViewActivity.this,dba_FacebookShareActivity.class);
	            		 intent.putExtra("videourl", videoPath);
	            		 startActivity(intent);
	            	 }
	            	 else
	            	 {
	            		 
	            		 ActivityInfo activity =list.get(which-1).activityInfo;
						ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
						// The clone keeps the video type and stream extra, and setting the
						// component sends it to the activity the user picked.
						Intent newIntent = (Intent) sharingIntent.clone();
						newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						newIntent.setComponent(name);
						startActivity(newIntent);
	            	 }
	             
                  }
	        });
	        return builder;
	    }
		@Override
		public void onClick(View v) {
			// Shows the overlay button when the view passed in is the screen container and the
			// video is playing; it never pauses the player.
			if(v==rlScreenView)
			{
				if(videoview.isPlaying())
				{
					ivBtnPreview.setVisibility(View.VISIBLE);
				}
			}
		}
		
}
