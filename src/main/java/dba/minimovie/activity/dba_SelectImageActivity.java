/*
 * Lets the user arrange, edit and delete the photos chosen for a slideshow, then renders every
 * photo into a fixed-size frame image. Utils.selectImageList and Utils.editImageList are shared
 * lists kept index-aligned: each grid tile's tag, each database image position and each entry in
 * both lists refer to the same slot. The inner CreateImage class loads one image at a time by
 * index and draws it with its saved matrix, colour adjustments, drawing paths and text. After a
 * 120 ms delay it hands off to one of three continuations, chosen by isdraft and isnext: fill the
 * grid, write draft frames and go home, or write preview frames and open CreateVideoActivity. Each
 * continuation bumps processCnt and requests the next image until length is reached, so these run
 * as a single chain of callbacks on the main thread.
 */
package dba.minimovie.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.animoto.android.views.DraggableGridView;
import com.animoto.android.views.OnRearrangeListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.video.maker.CreateVideoActivity;

import dba.editpack.DrawingView;
import dba.editpack.IEditImageInfo;
import dba.editpack.IPathInfo;
import dba.editpack.PhotoEditorActivity;
import dba.minimovie.dbhelper.AssetsDataBaseHelper;
import dba.minimovie.object.ImageSelect;
import dba.minimovie.slideshow.R;
import dba.minimovie.slideshow.dba_MainActivity;
import dba.minimovie.theme.notify.NotifyThemeListActivity;
import dba.minimovie.utils.PreferenceManager;
import dba.minimovie.utils.Utils;
import dba.minimovie.view.CustomTextView;

import esc.dragtextview.DragTextView;
import esc.dragtextview.TextManagerListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class dba_SelectImageActivity extends Activity implements View.OnTouchListener, TextManagerListener {

	/**
	 * Request code for PhotoEditorActivity; when it returns, onActivityResult rebuilds every grid
	 * tile so the edits show.
	 */
	private static final int RESULT_FROM_MOVE_ACTIVITY = 99;
	/**
	 * Request code for the album list started by the add-photo button; onActivityResult appends
	 * default edit data for new selections.
	 */
	private static final int RESULT_FROM_ADD_ACTIVITY = 98;
	AssetsDataBaseHelper db = null;
	private AdView adView;
	private LinearLayout nativeAdView;
	ProgressDialog pdProcess;
	Context mContext;
	/**
	 * Static so the grid can be reached without an activity reference; its child order and tags
	 * must match the list indices.
	 */
	public static DraggableGridView dragGridView;
	CustomTextView toolbarTitle;
	ImageButton ivBtnBack, ivBtnNext, ivBtnAddPhoto;
	FrameLayout fl_tmanager, flcontainer, flview;
	ImageView ivMatrix;
	Toolbar mToolBar;
	private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
	/**
	 * Index waiting for delete confirmation; set by deleteImageClick and read later by
	 * deletePerform once the user presses OK.
	 */
	int delPos = 0;
	/**
	 * Next frame number for written frames. It starts at 1, so draft frames begin at
	 * frame_00001.jpg and SaveExtraBitmap can copy that file to frame 0. The preview path resets
	 * it to 0.
	 */
	int frameIndex = 1;
	ImageLoader imageLoader = null;
	String savePath;
	private static String folderPath = null;
	private NativeAd nativeAd;
	private LinearLayout nativeAdContainer;
	/**
	 * Launch mode passed in through the intent. 0 makes back open the save-draft dialog, any other
	 * value opens the start-again dialog, and 11 also keeps Utils.themeName and leads to
	 * NotifyThemeListActivity.
	 */
	int instaidx = 0;
	/**
	 * Set only by saveStory. It makes PreviewRunnable take the draft path (callFurtherLoop) and
	 * wins over isnext.
	 */
	boolean isdraft = false;
	/**
	 * Set by the Next flow so PreviewRunnable writes preview frames and ends in
	 * CreateVideoActivity instead of filling the grid.
	 */
	boolean isnext = false;
	/**
	 * Output frame size in pixels, set by each CreateImage constructor from the image mode. All
	 * render bitmaps and the three container layouts use this size.
	 */
	int layoutheight = 0;
	int layoutwidth = 0;
	/**
	 * Tile index saved by editImageClick so the interstitial dismissal callback can open the
	 * editor at the same image.
	 */
	int pos;
	/**
	 * Loop bound and cursor shared with CreateImage. Each constructor sets length to the current
	 * selection size and resets processCnt to 0.
	 */
	int length;
	int processCnt = 0;
	/**
	 * Draft folder name, from the "foldername" extra or the save dialog; null means the work has
	 * no draft name yet. callDraftSaveIntent only returns to the main screen when it is non-null.
	 */
	String saveFolder = null;

	View.OnClickListener onShowCaseClick = new ShowCaseClickListener();
	private com.facebook.ads.InterstitialAd interstitialAd;

	View.OnClickListener onclickAddPhoto = new AddPhotoClickListener();
	View.OnClickListener onclickBack = new BackClickListener();
	View.OnClickListener onclickNext = new NextClickListener();

	/**
	 * Loads a fresh AdMob interstitial. Once an ad has been shown it cannot be reused, so this
	 * runs at start-up and again after each close.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
				.build();
		mInterstitialAd.loadAd(adRequest);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Builds the native ad at load time only. The listener inflates ad_unit into
	 * native_ad_container when the ad arrives, so nothing is added if loading fails.
	 */
	private void showFBNativeAd() {

		nativeAd = new NativeAd(dba_SelectImageActivity.this, DBA_Const.FB_NATIVE_AD_PUB_ID);

		nativeAd.setAdListener(new AdListener() {
			@Override
			public void onError(Ad ad, AdError error) {

			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Unregisters views tied to an earlier load before this ad is registered again at
				// the end of the callback.
				if (nativeAd.isAdLoaded()) {
					nativeAd.unregisterView();
				}
				nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
				LayoutInflater inflater = LayoutInflater.from(dba_SelectImageActivity.this);
				nativeAdView = (LinearLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);
				nativeAdContainer.addView(nativeAdView);

				ImageView nativeAdIcon = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
				TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
				MediaView nativeAdMedia = (MediaView) nativeAdView.findViewById(R.id.native_ad_media);
				TextView nativeAdSocialContext = (TextView) nativeAdView.findViewById(R.id.native_ad_social_context);
				TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
				Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);

				// Setting the Text
				nativeAdTitle.setText(nativeAd.getAdTitle());
				nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
				nativeAdBody.setText(nativeAd.getAdBody());
				nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

				// Downloading and setting the ad icon.
				NativeAd.Image adIcon = nativeAd.getAdIcon();
				NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

				// Download and setting the cover image.
				nativeAdMedia.setNativeAd(nativeAd);

				// Add adChoices icon
				LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
				// The AdChoices icon goes into its own container, separate from the inflated unit.
				AdChoicesView adChoicesView = new AdChoicesView(dba_SelectImageActivity.this, nativeAd, true);
				adChoicesContainer.addView(adChoicesView);

				// Register the Title and CTA button to listen for clicks.
				List<View> clickableViews = new ArrayList<View>();
				clickableViews.add(nativeAdTitle);
				clickableViews.add(nativeAdCallToAction);
				// Only the title and call-to-action button respond to clicks; the body, icon and
				// media stay passive.
				nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
			}

			@Override
			public void onAdClicked(Ad ad) {

			}

			@Override
			public void onLoggingImpression(Ad ad) {

			}
		});
		nativeAd.loadAd();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while frames render; onDestroy clears the flag again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.dba_activity_edit_photo);
		mContext = this;
		// The loader must exist before addViewToGrid or any CreateImage run calls getImage.
		initImageLoader();

		// When the ad flag is off, both AdMob fields stay null, so Next goes straight to the else
		// branch of NextClickListener.
		if (DBA_Const.isActive_adMob) {
			RelativeLayout ll = (RelativeLayout) findViewById(R.id.adViewContainer);
			adView = new AdView(this, DBA_Const.FB_BANNER_AD_PUB_ID, AdSize.BANNER_320_50);
			ll.addView(adView);
			adView.loadAd();

			try {

				mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
				mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
				mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
					// Runs the same preview preparation as NextClickListener's no-ad branch, so
					// pressing Next still continues once the user closes the ad. It then asks for
					// a new ad for the next press.
					@Override
					public void onAdClosed() {
						saveFolder = null;
						Utils.filterIndex = -1;
						if (instaidx != 11)
							Utils.themeName = null;
						if (Utils.editImageList.size() <= 0)
							prepareEditData();

						if (Utils.selectImageList.size() <= 1) {
							Toast.makeText(mContext, "Select at Least 2 images", Toast.LENGTH_LONG).show();
						} else {
							pdProcess = new ProgressDialog(mContext, R.style.AppDialogTheme);
							pdProcess.setMessage("Preparing Preview.. ");
							pdProcess.setCancelable(false);
							pdProcess.show();

							if (imageLoader != null) {
								imageLoader.clearDiskCache();
								imageLoader.clearMemoryCache();
							}
							// CreateImage must be built before savePath is assigned, because its
							// constructor sets savePath from folderPath and saveFolder. The next
							// line then replaces it with the temporary preview folder.
							CreateImage c = new CreateImage();

							savePath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/" + "QyzxcTmp";
							// Old frames are cleared first; otherwise a shorter selection would
							// leave stale higher-numbered frames in the folder.
							removeFrameImage(savePath);
							isnext = true;
							frameIndex = 0;
							File f = new File(savePath);
							if (!f.exists()) {
								f.mkdirs();
							}
							try {
								// An empty .nomedia file tells the Android media scanner to skip
								// the folder, so the temporary frames stay out of the gallery.
								new File(f, ".nomedia").createNewFile();
							} catch (Exception e) {
								e.printStackTrace();
							}

							c.prepareImage();
							requestNewInterstitial();
						}


					}
				});
				requestNewInterstitial();

			} catch (Exception e) {
				// Admob not loaded
			}

		}

		if (DBA_Const.isActive_adMob) {
			showFBNativeAd();
		}
		// The Facebook interstitial is created whatever the flag says, but it only gets a listener
		// and a load when ads are on. Without a load, isAdLoaded stays false and editImageClick
		// opens the editor directly.
		interstitialAd = new InterstitialAd(this, DBA_Const.FB_INTRESTITIAL_AD_PUB_ID);
		if (DBA_Const.isActive_adMob) {
			try {
				// Set listeners for the Interstitial Ad
				interstitialAd.setAdListener(new InterstitialAdListener() {
					@Override
					public void onInterstitialDisplayed(Ad ad) {
					}

					@Override
					public void onInterstitialDismissed(Ad ad) {
						// FB Interstitial dismissed
						Intent intent = new Intent(dba_SelectImageActivity.this, PhotoEditorActivity.class);
						intent.putExtra("position", pos);
						intent.putExtra("viewsave", 0);
						startActivityForResult(intent, RESULT_FROM_MOVE_ACTIVITY);
						interstitialAd.loadAd();
					}

					@Override
					public void onError(Ad ad, AdError adError) {
					}

					@Override
					public void onAdLoaded(Ad ad) {
					}

					@Override
					public void onAdClicked(Ad ad) {
					}

					@Override
					public void onLoggingImpression(Ad ad) {
					}
				});

				interstitialAd.loadAd();


			} catch (Exception e) {
				// FB Int ad not loaded
			}
		}
		Utils.noOfPics = 0;

		// Extras are optional; with none, saveFolder stays null and instaidx stays 0, which
		// selects the save-draft back flow.
		if (getIntent() != null && getIntent().getExtras() != null) {
			saveFolder = getIntent().getStringExtra("foldername");
			instaidx = getIntent().getIntExtra("instaidx", 0);
		}

		folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);

		mToolBar = (Toolbar) findViewById(R.id.toolbar);

		// The add-photo button is built in code and added to the toolbar: a 24 dp square,
		// vertically centred, right-aligned, with an 8 dp right margin.
		ivBtnAddPhoto = new ImageButton(mContext);
		int btnwidth = Utils.dpToPx(24);

		Toolbar.LayoutParams params = new Toolbar.LayoutParams(btnwidth, btnwidth);
		params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		params.setMargins(0, 0, Utils.dpToPx(8), 0);

		ivBtnAddPhoto.setLayoutParams(params);

		ivBtnAddPhoto.setBackgroundResource(R.drawable.ic_insert_photo);

		ivBtnAddPhoto.setOnClickListener(onclickAddPhoto);

		mToolBar.addView(ivBtnAddPhoto);
		// Views must be bound before prepareEditData, ShowCaseView and addViewToGrid, which all
		// use them. addViewToGrid starts rendering only if the selection is already filled.
		FindBYID();

		prepareEditData();
		ShowCaseView();
		addViewToGrid();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The database helper is opened lazily here, not in onCreate, and is reused across resumes
		// until onDestroy closes it.
		try {
			if (db == null)
				db = new AssetsDataBaseHelper(getApplicationContext());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// draft selected
		if (Utils.selectImageList.size() <= 0) {
			new loadDBcursor().execute();
		}
		if (Utils.editImageList.size() <= 0) {
			prepareEditData();
		}
		if (folderPath == null)
			folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
		// Runs on every resume and deletes loose .jpg files in the app folder root; subfolders
		// such as draft folders are left alone.
		createimagesdir();
	}

	private void FindBYID() {
		dragGridView = (DraggableGridView) findViewById(R.id.dragView);
		// Every drag-and-drop reorder in the grid goes through draggableRearrangeAdapter, which
		// keeps lists, tags and database positions aligned.
		dragGridView.setOnRearrangeListener(new RearrangeListener());
		// Clearing the grid here means onCreate always starts with no tiles before they are
		// rebuilt.
		if (dragGridView.getChildCount() > 0) {
			dragGridView.removeAllViews();
		}

		toolbarTitle = (CustomTextView) findViewById(R.id.toolbar_title);

		setHeaderText();
		ivBtnBack = (ImageButton) findViewById(R.id.ivBtnBack);
		ivBtnBack.setOnClickListener(onclickBack);
		// The back button stays hidden; back navigation goes through onBackPressed, which opens a
		// dialog.
		ivBtnBack.setVisibility(View.GONE);
		ivBtnNext = (ImageButton) findViewById(R.id.ivBtnNext);
		ivBtnNext.setOnClickListener(onclickNext);


		fl_tmanager = (FrameLayout) findViewById(R.id.fl_tmanager);
		flcontainer = (FrameLayout) findViewById(R.id.flcontainer);
		flview = (FrameLayout) findViewById(R.id.fl_view);
		ivMatrix = (ImageView) findViewById(R.id.iv_matrix);
	}

	void setHeaderText() {
		toolbarTitle.setPadding(Utils.dpToPx(16), 0, 0, 0);
		// The title shows the current selection count, for example "(5)" after the title text for
		// five photos, so it must be refreshed after any add or delete.
		toolbarTitle.setText(getResources().getString(R.string.editphoto_title) + " (" + Utils.selectImageList.size() + ")");
	}

	/**
	 * Bridges the grid's rearrange callback to draggableRearrangeAdapter.
	 */
	private class RearrangeListener implements OnRearrangeListener {
		public void onRearrange(int oldIndex, int newIndex) {
			draggableRearrangeAdapter(oldIndex, newIndex);
		}
	};

	/**
	 * Each tile has two hot corners, each touchRange (32 dp) square: bottom-left opens the editor
	 * and bottom-right asks to delete. y is compared with the width, which treats the tile as
	 * square. For example, with touchRange 96 px and a 300 px tile, a touch at x 40, y 250 edits
	 * and a touch at x 260, y 250 deletes. Returning true only for a corner leaves other touches
	 * free to start a drag.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		int touchRange = Utils.dpToPx(32);
		boolean isIconTouched = false;
		int w = v.getWidth();
		int x = (int) event.getX();
		int y = (int) event.getY();

		if (x < touchRange && y > w - touchRange) {
			isIconTouched = true;
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The tile's tag holds its list index, set in dragViewInflate and updated on
					// every rearrange or delete.
					editImageClick(Integer.parseInt(v.getTag().toString()));
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					break;
				default:
					break;
			}
		}

		else if (x > w - touchRange && y > w - touchRange) {
			isIconTouched = true;
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					deleteImageClick(Integer.parseInt(v.getTag().toString()));
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					break;
				default:
					break;
			}
		}
		return isIconTouched;
	}

	/**
	 * Renders every selected image and adds one tile per decoded image. Both flags are false on
	 * this path, so CreateImage ends in callFurtherLoopInflate.
	 */
	private void addViewToGrid() {
		setHeaderText();

		// Loader caches are emptied first so images edited or replaced since the last pass are
		// loaded again rather than served from cache.
		if (imageLoader != null) {
			imageLoader.clearDiskCache();
			imageLoader.clearMemoryCache();
		}

		if (Utils.selectImageList.size() > 0) {
			pdProcess = new ProgressDialog(mContext, R.style.AppDialogTheme);
			pdProcess.setMessage("Loading images.. ");
			pdProcess.setCancelable(false);
			pdProcess.show();

			CreateImage c = new CreateImage();
			c.prepareImage();
		}

	}

	/**
	 * The rendered frame is the tile background and drag_image_frame is drawn on top as the
	 * foreground image. The tag records the list index that onTouch parses back.
	 */
	private void dragViewInflate(Bitmap mbitmap, int index) {
		ImageView iview = new ImageView(mContext);
		iview.setScaleType(ImageView.ScaleType.FIT_XY);
		iview.setBackground(new BitmapDrawable(getResources(), mbitmap));
		iview.setImageResource(R.drawable.drag_image_frame);
		iview.setOnTouchListener(this);
		iview.setTag(index);
		dragGridView.addView(iview);
		dragGridView.invalidate();
	}

	/**
	 * Same rendering pass as addViewToGrid, but without the title refresh. onActivityResult calls
	 * it after removing all tiles.
	 */
	private void dragViewUpdate() {
		if (imageLoader != null) {
			imageLoader.clearDiskCache();
			imageLoader.clearMemoryCache();
		}

		if (Utils.selectImageList.size() > 0) {
			pdProcess = new ProgressDialog(mContext, R.style.AppDialogTheme);
			pdProcess.setMessage("Loading images.. ");
			pdProcess.setCancelable(false);
			pdProcess.show();

			CreateImage c = new CreateImage();
			c.prepareImage();
		}
	}

	/**
	 * Moves one slot and shifts the ones in between by one, updating both lists, tile tags and
	 * database positions together. For example, moving from 3 to 1 shifts items 1 and 2 to 2 and
	 * 3, then puts the old item 3 at 1. Moving from 1 to 3 shifts items 2 and 3 down to 1 and 2.
	 * Equal indices change nothing.
	 */
	void draggableRearrangeAdapter(int oldIndex, int newIndex) {

		if (oldIndex != newIndex) {
			// moved towards the start
			if (oldIndex > newIndex) {
				ArrayList<ImageSelect> temp = new ArrayList<ImageSelect>();
				ArrayList<IEditImageInfo> etemp = new ArrayList<IEditImageInfo>();
				// The moved entries are held aside first because the shift loop overwrites their
				// slot before they are written back at newIndex.
				temp.add(Utils.selectImageList.get(oldIndex));
				etemp.add(Utils.editImageList.get(oldIndex));

				// This tile's tag is set before the loop changes the neighbouring tags, while
				// getChildAt(oldIndex) still refers to the dragged tile.
				dragGridView.getChildAt(oldIndex).setTag(newIndex);
				for (int i = oldIndex; i > newIndex; i--) {
					// Each shifted item gets its new position in memory and in the database, keyed
					// by indexId, so a draft reloads in the new order.
					Utils.selectImageList.get(i - 1).imgPos = i;
					db.updateImgPos(Utils.selectImageList.get(i - 1).indexId, i);

					Utils.selectImageList.set(i, Utils.selectImageList.get(i - 1));
					Utils.editImageList.set(i, Utils.editImageList.get(i - 1));
					dragGridView.getChildAt(i - 1).setTag(i);
				}
				temp.get(0).imgPos = newIndex;
				db.updateImgPos(temp.get(0).indexId, newIndex);

				Utils.selectImageList.set(newIndex, temp.get(0));
				Utils.editImageList.set(newIndex, etemp.get(0));
			}
			// moved towards the end
			else {
				ArrayList<ImageSelect> temp = new ArrayList<ImageSelect>();
				ArrayList<IEditImageInfo> etemp = new ArrayList<IEditImageInfo>();
				temp.add(Utils.selectImageList.get(oldIndex));
				etemp.add(Utils.editImageList.get(oldIndex));
				dragGridView.getChildAt(oldIndex).setTag(newIndex);
				for (int i = oldIndex; i < newIndex; i++) {
					Utils.selectImageList.get(i + 1).imgPos = i;
					db.updateImgPos(Utils.selectImageList.get(i + 1).indexId, i);

					Utils.selectImageList.set(i, Utils.selectImageList.get(i + 1));
					Utils.editImageList.set(i, Utils.editImageList.get(i + 1));
					dragGridView.getChildAt(i + 1).setTag(i);
				}
				temp.get(0).imgPos = newIndex;
				db.updateImgPos(temp.get(0).indexId, newIndex);

				Utils.selectImageList.set(newIndex, temp.get(0));
				Utils.editImageList.set(newIndex, etemp.get(0));
			}
		}

	}

	/**
	 * Opens the editor for one image, showing the Facebook interstitial first when one is loaded;
	 * dismissing the ad then starts the editor.
	 */
	public void editImageClick(int position) {

		pos = position;
		if (interstitialAd != null && interstitialAd.isAdLoaded()) {
			interstitialAd.show();
		} else {
			Intent intent = new Intent(this, PhotoEditorActivity.class);
			intent.putExtra("position", position);
			intent.putExtra("viewsave", 0);
			startActivityForResult(intent, RESULT_FROM_MOVE_ACTIVITY);
		}

	}

	/**
	 * Only records the index and shows a confirmation; removal happens in deletePerform when OK is
	 * pressed.
	 */
	public void deleteImageClick(int position) {
		delPos = position;
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppDialogTheme);
		builder.setMessage("Are you sure to delete this photo?");
		builder.setPositiveButton("OK", new ConfirmDeleteListener());
		builder.setNegativeButton("Cancel", new CancelDeleteListener());
		Dialog alertDialog = builder.create();
		alertDialog.show();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(alertDialog.getWindow().getAttributes());
		// Dialogs are 320 dp wide when Utils.getScreenWidth() returns 720 or more; otherwise they
		// fill the width with an 8 dp horizontal margin.
		if (Utils.getScreenWidth() >= 720) {
			lp.width = Utils.dpToPx(320);
		} else {
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.horizontalMargin = Utils.dpToPx(8);
		}
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		alertDialog.getWindow().setAttributes(lp);
	}

	class ConfirmDeleteListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int id) {
			deletePerform();
			dialog.dismiss();
		}
	}

	class CancelDeleteListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
		}
	}

	/**
	 * Removes the slot from the database, both lists and the grid. Tiles after it then get tags
	 * one lower. For example, deleting index 1 of 4 retags the former tiles 2 and 3 as 1 and 2.
	 */
	public void deletePerform() {
		db.deleteImage(Utils.selectImageList.get(delPos).indexId);
		Utils.selectImageList.remove(delPos);
		Utils.editImageList.remove(delPos);

		setHeaderText();
		dragGridView.removeViewAt(delPos);
		dragGridView.invalidate();

		// remaining views have to get their tags updated
		if (Utils.selectImageList.size() > 0) {
			for (int i = delPos; i < Utils.selectImageList.size(); i++) {
				dragGridView.getChildAt(i).setTag(i);
			}
			dragGridView.invalidate();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On a non-OK result from the album list, the grid is rebuilt if it is empty, since
		// AddPhotoClickListener removes all tiles before leaving. Default edit entries are then
		// added for any new selections.
		if (resultCode != RESULT_OK && requestCode == RESULT_FROM_ADD_ACTIVITY) {
			if (dragGridView.getChildCount() <= 0)
				addViewToGrid();
			prepareEditDataonAdd();
		}

		// Returning from the editor always redraws every tile from the lists so edits appear,
		// provided at least one image is selected.
		if (requestCode == RESULT_FROM_MOVE_ACTIVITY) {
			if (Utils.selectImageList.size() > 0) {
				dragGridView.removeAllViews();
				dragViewUpdate();
			}
		}

	}

	class ShowCaseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Hide
			findViewById(R.id.panel_import).setVisibility(View.GONE);
			// Counter value 2 stops ShowCaseView from showing the tutorial again; onBackPressed
			// sets the same value.
			PreferenceManager.setShowCaseCounter(2);
		}
	}

	class AddPhotoClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Tiles are removed before leaving so that onActivityResult can detect an empty grid
			// and rebuild it with the new selection.
			if (dragGridView.getChildCount() > 0) {
				dragGridView.removeAllViews();
			}
			int[] startingLocation = new int[2];
			ivBtnAddPhoto.getLocationOnScreen(startingLocation);
			// The animation origin is the button's horizontal centre at its top edge on screen.
			startingLocation[0] += ivBtnAddPhoto.getWidth() / 2;

			dba_AlbumListActivity.startAlubmListFromLocationAdd(startingLocation, dba_SelectImageActivity.this, RESULT_FROM_ADD_ACTIVITY, instaidx);
			overridePendingTransition(0, 0);
		}

	}

	class NextClickListener implements View.OnClickListener {
		public void onClick(View v) {

			// When an AdMob interstitial is ready, it is shown and its onAdClosed callback does
			// the work; otherwise the preview is prepared right away.
			if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();

			} else {
				// Clearing saveFolder makes callDraftSaveIntent skip its return to the main
				// screen, and resetting filterIndex starts the video screen with no filter.
				// themeName is kept only when instaidx is 11.
				saveFolder = null;
				Utils.filterIndex = -1;
				if (instaidx != 11)
					Utils.themeName = null;
				if (Utils.editImageList.size() <= 0)
					prepareEditData();

				// At least two images are needed; with one or none, only a toast is shown and
				// nothing renders.
				if (Utils.selectImageList.size() <= 1) {
					Toast.makeText(mContext, "Select at Least 2 images", Toast.LENGTH_LONG).show();
				} else {
					pdProcess = new ProgressDialog(mContext, R.style.AppDialogTheme);
					pdProcess.setMessage("Preparing Preview.. ");
					pdProcess.setCancelable(false);
					pdProcess.show();

					if (imageLoader != null) {
						imageLoader.clearDiskCache();
						imageLoader.clearMemoryCache();
					}
					// Built before the savePath line for the same reason as in onAdClosed: the
					// constructor sets savePath, and the next line replaces it with the temporary
					// folder.
					CreateImage c = new CreateImage();

					savePath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/" + "QyzxcTmp";
					removeFrameImage(savePath);
					// isnext sends each rendered frame to callFurtherLoopVmaker, and frameIndex 0
					// names the first file 0.jpg.
					isnext = true;
					frameIndex = 0;
					File f = new File(savePath);
					if (!f.exists()) {
						f.mkdirs();
					}
					try {
						new File(f, ".nomedia").createNewFile();
					} catch (Exception e) {
						e.printStackTrace();
					}

					c.prepareImage();
				}
			}

		}
	}

	class BackClickListener implements View.OnClickListener {
		public void onClick(View v) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {

		// Leaving this screen also marks the tutorial as seen.
		PreferenceManager.setShowCaseCounter(2);
		if (instaidx == 0)
			openSaveProjectDialog();
		else
			openStartAgainDialog();

	}

	@Override
	protected void onDestroy() {
		// Caches are emptied on exit to release the loaded bitmaps. The database is closed after
		// super.onDestroy, and a close failure is ignored.
		if (imageLoader != null) {
			imageLoader.clearDiskCache();
			imageLoader.clearMemoryCache();
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
		if (db != null) {
			try {
				db.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reads the stored draft images off the main thread. Any exception counts as failure, and
	 * failure or an empty result sends the user back to a fresh main task.
	 */
	class loadDBcursor extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				db.getAllImageDetail();

			} catch (Exception e) {
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!result) {
				Intent in = new Intent(dba_SelectImageActivity.this, dba_MainActivity.class);
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(in);
				finish();
			} else {
				if (Utils.selectImageList.size() > 0) {
					// filter edit info array
					if (Utils.editImageList.size() <= 0)
						prepareEditData();
					addViewToGrid();
				} else {
					Intent in = new Intent(dba_SelectImageActivity.this, dba_MainActivity.class);
					in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(in);
					finish();
				}
			}
		}
	}

	/**
	 * A single rendering pass over the selection. Each instance owns a handler and one
	 * PreviewRunnable, and shares the activity's counters, flags, layout size and savePath. Only
	 * one pass is meant to run at a time, because every new instance resets processCnt and length.
	 */
	public class CreateImage {

		Canvas drawcanvas;
		Bitmap previewbitmap;
		Handler handler;
		Runnable rcanvas;

		/**
		 * Fixes the frame size before any image is drawn. For example, a portrait width of 720 and
		 * height of 1280 gives 720×1280 in portrait and 1280×720 in landscape. If the mode matches
		 * none of the three strings, the previous size is kept.
		 */
		public CreateImage() {
			handler = new Handler();
			rcanvas = new PreviewRunnable();
			length = Utils.selectImageList.size();
			processCnt = 0;

			if (PreferenceManager.getImageMode().equals("square")) {
				layoutwidth = PreferenceManager.getSquareWidth();
				layoutheight = PreferenceManager.getSquareWidth();
			} else if (PreferenceManager.getImageMode().equals("portrait")) {
				layoutwidth = PreferenceManager.getPortraitWidth();
				layoutheight = PreferenceManager.getPortraitHeight();
			} else if (PreferenceManager.getImageMode().equals("landscape")) {
				layoutwidth = PreferenceManager.getPortraitHeight();
				layoutheight = PreferenceManager.getPortraitWidth();
			}

			// The text and drawing layers must have exactly the frame size, because getTextBitmap
			// draws fl_tmanager straight onto a bitmap of that size.
			fl_tmanager.setLayoutParams(new RelativeLayout.LayoutParams(layoutwidth, layoutheight));
			flcontainer.setLayoutParams(new RelativeLayout.LayoutParams(layoutwidth, layoutheight));
			flview.setLayoutParams(new RelativeLayout.LayoutParams(layoutwidth, layoutheight));
			savePath = folderPath + "/" + saveFolder;
		}

		/**
		 * Starts or continues the chain at processCnt; each continuation increments the counter
		 * before calling this again.
		 */
		void prepareImage() {
			getImage(processCnt);
		}

		/**
		 * Draft continuation: writes the frame as JPEG quality 70, named with five-digit padding,
		 * so frameIndex 3 gives frame_00003.jpg. A missing bitmap or a write failure still
		 * advances processCnt, so one bad image never stops the chain. After the last image,
		 * SaveExtraBitmap runs.
		 */
		private void callFurtherLoop() {

			if (previewbitmap == null) {
				// Skip Image
				processCnt++;
				if (processCnt < length) {
					prepareImage();
				} else {
					new SaveExtraBitmap().execute();
				}
			} else {

				File file = new File(savePath, "frame_" + String.format(Locale.US, "%05d", frameIndex) + ".jpg");
				frameIndex++;

				try {
					FileOutputStream fos = new FileOutputStream(file);
					try {

						previewbitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
						fos.flush();
						fos.close();

					} catch (Exception e) {
						e.printStackTrace();
						fos.close();
						processCnt++;
						if (processCnt >= length) {
							new SaveExtraBitmap().execute();
						} else {
							prepareImage();
						}
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					processCnt++;
					if (processCnt < length) {
						prepareImage();
					} else {
						new SaveExtraBitmap().execute();
					}
					return;
				}

				processCnt++;
				if (processCnt < length) {
					prepareImage();
				} else {
					new SaveExtraBitmap().execute();
				}

			}
		}

		/**
		 * Preview continuation: writes frames named by plain number (0.jpg, 1.jpg, ...) at quality
		 * 70. After the last image, whether it rendered or failed, it dismisses the progress
		 * dialog and opens CreateVideoActivity as a new task with instaidx.
		 */
		private void callFurtherLoopVmaker() {

			if (previewbitmap == null) {
				// Skip Image
				processCnt++;
				if (processCnt < length) {
					prepareImage();
				} else {
					if (pdProcess != null)
						pdProcess.dismiss();
					Intent in = new Intent(dba_SelectImageActivity.this, CreateVideoActivity.class);
					in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					in.putExtra("instaidx", instaidx);
					startActivity(in);
					finish();
				}
			} else {

				File file = new File(savePath, String.valueOf(frameIndex) + ".jpg");
				frameIndex++;

				try {
					FileOutputStream fos = new FileOutputStream(file);
					try {
						previewbitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
						fos.flush();
						fos.close();

					} catch (Exception e) {
						e.printStackTrace();
						fos.close();
						processCnt++;
						if (processCnt >= length) {
							if (pdProcess != null)
								pdProcess.dismiss();
							Intent in = new Intent(dba_SelectImageActivity.this, CreateVideoActivity.class);
							in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							in.putExtra("instaidx", instaidx);
							startActivity(in);
							finish();
						} else
							prepareImage();
						return;

					}
				} catch (Exception e) {
					e.printStackTrace();
					processCnt++;
					if (processCnt < length) {
						prepareImage();
						return;
					}
					if (pdProcess != null)
						pdProcess.dismiss();
					Intent in = new Intent(dba_SelectImageActivity.this, CreateVideoActivity.class);
					in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					in.putExtra("instaidx", instaidx);
					startActivity(in);
					finish();
					return;
				}

				processCnt++;
				if (processCnt < length) {
					prepareImage();
				} else {
					if (pdProcess != null)
						pdProcess.dismiss();
					Intent in = new Intent(dba_SelectImageActivity.this, CreateVideoActivity.class);
					in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					in.putExtra("instaidx", instaidx);
					startActivity(in);
					finish();
				}

			}
		}

		/**
		 * Grid continuation: adds a tile tagged with processCnt, so tags keep matching list
		 * indices even after a skipped image. The progress dialog closes after the last image.
		 */
		private void callFurtherLoopInflate() {

			if (previewbitmap == null) {
				// Skip Image
				processCnt++;
				if (processCnt < length) {
					prepareImage();
				} else if (pdProcess != null) {
					pdProcess.dismiss();
				}
			} else {
				dragViewInflate(previewbitmap, processCnt);
				processCnt++;
				if (processCnt < length) {
					prepareImage();
				} else if (pdProcess != null) {
					pdProcess.dismiss();
				}
			}
		}

		/**
		 * Copies frame_00001.jpg to frame_00000.jpg in savePath, so the draft has a frame 0 equal
		 * to its first frame. If the folder is missing, file stays null and the stream constructor
		 * throws, which the inner catch absorbs. callDraftSaveIntent runs in every case.
		 */
		class SaveExtraBitmap extends AsyncTask<Void, Void, Boolean> {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					File f = new File(savePath);
					File file = null;
					if (f.exists())
						file = new File(f, "frame_" + String.format(Locale.US, "%05d", 0) + ".jpg");

					try {
						FileOutputStream fos = new FileOutputStream(file);
						try {
							// the first frame is copied as frame 0
							Bitmap previewbitmapReviewimage = BitmapFactory.decodeFile(savePath + "/frame_00001.jpg");
							previewbitmapReviewimage.compress(Bitmap.CompressFormat.JPEG, 70, fos);
							fos.flush();
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				} catch (Exception e2) {
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				callDraftSaveIntent();
			}
		}

		public void getImage(int pos) {
			String imageUri = "";

			if (Utils.selectImageList.get(pos).isDropBox) {
				imageUri = "file://" + Utils.selectImageList.get(pos).imgUri;
			} else {
				imageUri = Utils.selectImageList.get(pos).imgUri;
			}
			final int position = pos;
			imageLoader.loadImage(imageUri, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String arg0, View arg1) {

				}

				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					ImageLoaderCallBack(null, position);
				}

				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
					ImageLoaderCallBack(bitmap, position);
				}

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
					ImageLoaderCallBack(null, position);
				}
			});
		}

		/**
		 * Draws one frame. If the loader gave no bitmap, the image is decoded again directly:
		 * first bounds only, then with calculateInSampleSize at the frame size, from a file path
		 * for isDropBox entries or through the content resolver otherwise. A still-missing bitmap
		 * leaves previewbitmap null, and the continuation skips it.
		 */
		public void ImageLoaderCallBack(Bitmap mbitmap, int posindex) {

			int position = posindex;
			Bitmap bitmap = mbitmap;
			// Check ImageLoading
			if (bitmap == null) {
				if (Utils.selectImageList.get(position).isDropBox) {
					String path = Utils.selectImageList.get(position).imgUri;

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, options);

					// Calculate inSampleSize
					options.inSampleSize = calculateInSampleSize(options, layoutwidth, layoutheight);
					// Decode bitmap with inSampleSize set
					options.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(path, options);
				} else {
					String path = Utils.selectImageList.get(position).imgUri;

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					try {
						BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.parse(path)), null, options);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
					// Calculate inSampleSize
					options.inSampleSize = calculateInSampleSize(options, layoutwidth, layoutheight);
					// Decode bitmap with inSampleSize set
					options.inJustDecodeBounds = false;
					try {
						bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.parse(path)), null, options);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}

			ivMatrix.setImageBitmap(bitmap);
			// An image that could not be decoded leaves no frame, so the continuations skip it.
			previewbitmap = null;

			if (bitmap != null) {
				Matrix matrix = null;
				// With no saved matrix, the image is centre-cropped: it is scaled by the larger of
				// the two width and height ratios and centred. For example, a 720×720 frame and a
				// 1440×960 image give ratios 0.5 and 0.75, so the scale is 0.75. The result is
				// 1080×720, shifted by (360−540, 360−360) = (−180, 0). The matrix is stored so
				// later passes and the editor start from it.
				if (Utils.editImageList.get(position).matrix == null) {
					float vwidth = 0, vheight = 0, imgWh = bitmap.getWidth(), imgHh = bitmap.getHeight();

					vwidth = (float) layoutwidth / imgWh;
					vheight = (float) layoutheight / imgHh;

					float scale = 1;
					if (vwidth >= vheight)
						scale = vwidth;
					else
						scale = vheight;

					matrix = new Matrix();
					matrix.postScale(scale, scale);
					matrix.postTranslate((int) ((layoutwidth / 2) - (imgWh * scale) / 2.0f), (int) ((layoutheight / 2) - (imgHh * scale) / 2.0f));
					Utils.editImageList.get(position).matrix = new Matrix(matrix);
				} else {
					// The saved matrix is copied so drawing never changes the stored one.
					matrix = new Matrix(Utils.editImageList.get(position).matrix);
				}
				previewbitmap = Bitmap.createBitmap(layoutwidth, layoutheight, Bitmap.Config.ARGB_8888);
				Paint paint = new Paint();
				// Brightness, contrast and saturation are applied while drawing the photo, not as
				// a separate pass.
				paint.setColorFilter(new ColorMatrixColorFilter(setAdjustPreviewInfo(position)));
				drawcanvas = new Canvas(previewbitmap);

				drawcanvas.drawBitmap(bitmap, matrix, paint);
				// The previous image's text and drawing layers are cleared before this image's
				// layers are added.
				if (fl_tmanager != null)
					fl_tmanager.removeAllViews();
				setTextPreviewInfo(position, layoutwidth, layoutheight, Utils.editImageList.get(position).patharr);
			}
			// The 120 ms delay lets the main thread lay out the views just added to fl_tmanager.
			// Views that are not yet laid out have no size and would draw nothing into the text
			// bitmap.
			handler.postDelayed(rcanvas, 120);

		}

		class PreviewRunnable implements Runnable {
			@Override
			public void run() {
				// The text and drawing overlay is drawn over the photo only when a frame exists.
				// Pending posts are removed before the next step so the runnable does not fire
				// twice for one image.
				if (previewbitmap != null)
					drawcanvas.drawBitmap(getTextBitmap(layoutwidth, layoutheight), 0, 0, null);
				handler.removeCallbacks(rcanvas);
				if (isdraft) {
					callFurtherLoop();
				} else {
					if (isnext)
						callFurtherLoopVmaker();
					else
						callFurtherLoopInflate();
				}
			}

		}

		/**
		 * Joins the three adjustments in order: brightness, then contrast, then saturation. With
		 * the defaults 0, 0 and 256, each step is the identity, so the photo is unchanged.
		 */
		private ColorMatrix setAdjustPreviewInfo(int position) {
			ColorMatrix mBrightnessValue, mContrastValue, mSaturationValue;

			ColorMatrix finalcolormatrix = new ColorMatrix();
			mBrightnessValue = setBrightness(Utils.editImageList.get(position).brightness);
			finalcolormatrix.postConcat(mBrightnessValue);

			// Integer division by 20 maps the stored contrast to a small whole step. For example,
			// 45 gives 2, so setContrast scales the colour channels by 3.
			mContrastValue = setContrast(Utils.editImageList.get(position).contrast / 20);
			finalcolormatrix.postConcat(mContrastValue);

			mSaturationValue = setSaturation(Utils.editImageList.get(position).saturation);
			finalcolormatrix.postConcat(mSaturationValue);

			return finalcolormatrix;
		}

		/**
		 * Draws the whole fl_tmanager layer (drawing paths plus text views) onto a transparent
		 * bitmap the size of the frame, ready to be laid over the photo.
		 */
		private Bitmap getTextBitmap(int width, int height) {
			Bitmap textbm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(textbm);
			fl_tmanager.draw(canvas);
			return textbm;
		}

		private void setTextPreviewInfo(int position, int layoutwidth, int layoutheight, ArrayList<IPathInfo> patharr) {

			// The drawing layer goes in first so the text layer added next sits above it; saved
			// paths are replayed from patharr.
			DrawingView mDrawLayer = new DrawingView(mContext, 0, layoutwidth, layoutheight);
			mDrawLayer.setDrawingCacheEnabled(true);
			fl_tmanager.addView(mDrawLayer);
			mDrawLayer.setPathArr(patharr);

			FrameLayout flTextManager = new FrameLayout(mContext);
			FrameLayout.LayoutParams layoutParamsTextManager = new FrameLayout.LayoutParams(layoutwidth, layoutheight);
			flTextManager.setLayoutParams(layoutParamsTextManager);

			fl_tmanager.addView(flTextManager);

			if (flTextManager != null) {
				flTextManager.removeAllViews();
				// Rebuilds each saved text item with its string, colour, font and stored layout
				// and rotation. Borders are hidden so only the text appears in the frame.
				if (Utils.editImageList.get(position).textarr != null) {
					int length = Utils.editImageList.get(position).textarr.size();
					for (int i = 0; i < length; i++) {
						DragTextView tview = new DragTextView(mContext, "Some Text Here...");
						tview.intializeview(R.drawable.ic_photo_tview_zoom, R.drawable.ic_photo_tview_delete, R.drawable.border_textview, Utils.dpToPx(24));
						tview.SetTextString(Utils.editImageList.get(position).textarr.get(i).usertext);
						tview.SetTextColor(Utils.editImageList.get(position).textarr.get(i).usercolor);
						String fontstring = Utils.editImageList.get(position).textarr.get(i).userfont;
						// An empty font name keeps the default typeface. A font asset that fails
						// to load is ignored, and the text keeps its current typeface.
						if (!fontstring.equals("")) {
							try {
								tview.SetTextFontStyle(Typeface.createFromAsset(getAssets(), fontstring), fontstring);
							} catch (Exception e) {
							}
						}

						tview.setLayoutParmasExistView(Utils.editImageList.get(position).textarr.get(i).params, Utils.editImageList.get(position).textarr.get(i).paramsRotation);

						flTextManager.addView(tview);
						tview.HideBorderView();
					}
				}
			}
		}

		/**
		 * Adds value to the red, green and blue offsets on the 0..255 scale, e.g. 20 lifts each
		 * of those channels by 20. Alpha is unchanged.
		 */
		public ColorMatrix setBrightness(int value) {
			float brightness = value;
			ColorMatrix cMatrix = new ColorMatrix(new float[]{1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, // bright

					0, 0, 1, 0, brightness, 0, 0, 0, 1, 0});
			return cMatrix;
		}

		/**
		 * scale = contrast + 1 on R, G and B; translate keeps mid-grey fixed. Example: contrast 1 gives
		 * scale 2 and translate (-0.5*2 + 0.5)*255 = -127.5. Contrast 0 gives scale 1 and
		 * translate 0.
		 */
		public ColorMatrix setContrast(int contrast) {
			float scale = contrast + 1;
			float translate = (-.5f * scale + .5f) * 255f;
			ColorMatrix cMatrix = new ColorMatrix(new float[]{scale, 0, 0, 0, translate, 0, scale, 0, 0, translate, // Contrast
					0, 0, scale, 0, translate, 0, 0, 0, 1, 0});

			return cMatrix;
		}

		public ColorMatrix setSaturation(int progress) {

			// The progress value is divided by 256, so the default 256 gives saturation 1
			// (unchanged), 0 gives greyscale and 128 gives half saturation.
			float prog = progress / 256f;
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(prog);

			return cm;
		}
	}

	/**
	 * Makes sure the app folder exists and removes .jpg files directly inside it; files in
	 * subfolders are untouched.
	 */
	private String createimagesdir() {

		String path = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
		File appimages = new File(path);
		if (appimages.exists()) {
			String jpgPattern = ".jpg";

			File[] listFiles = appimages.listFiles();
			if (listFiles != null)
				for (File file : listFiles) {
					if (file.getName().endsWith(jpgPattern)) {
						file.delete();
					}
				}
		}
		if (!appimages.exists())
			appimages.mkdirs();

		return path;

	}

	/**
	 * Sets up the shared ImageLoader singleton once per activity instance. RGB_565 bitmaps use 2
	 * bytes per pixel instead of 4, and the weak memory cache lets the system reclaim cached
	 * bitmaps.
	 */
	private void initImageLoader() {
		if (imageLoader == null) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(
					new DisplayImageOptions.Builder().cacheInMemory(true)
							.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build()).build();

			imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);
		}
	}

	/**
	 * End of the draft and preview-frame paths: it closes the progress dialog and empties loader
	 * caches. A named draft then returns to a fresh main screen.
	 */
	public void callDraftSaveIntent() {
		if (pdProcess != null)
			pdProcess.dismiss();
		if (imageLoader != null) {
			imageLoader.clearDiskCache();
			imageLoader.clearMemoryCache();
		}

		if (saveFolder != null) {
			Intent intent = new Intent(this, dba_MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
		onDestroy();

	}

	/**
	 * Returns a power-of-two decode divisor that is at least 2, even for images smaller than the
	 * frame. For example, a 4000×3000 image and a 720×720 frame give halves of 2000 and 1500:
	 * divisor 2 leaves 1000 and 750, both above 720, so it doubles to 4. At 4, 375 is not above
	 * 720, so 4 is returned.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 2;
		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}


	// ShowCase
	private void ShowCaseView() {
		// 1st Time User case
		if (PreferenceManager.getShowCaseCounter() == 1) {

			// import stub
			ViewStub stubImport = (ViewStub) findViewById(R.id.stub_import);
			// The tutorial overlay is inflated from its stub only on first use, and
			// ShowCaseClickListener hides it later.
			stubImport.inflate();

			ImageView ivHand = (ImageView) findViewById(R.id.ivHandImage);

			ImageView ivCenter = (ImageView) findViewById(R.id.ivCenter);
			ImageView ivLeft = (ImageView) findViewById(R.id.ivLeft);
			ImageView ivRight = (ImageView) findViewById(R.id.ivRight);

			ImageView ivTop = (ImageView) findViewById(R.id.ivTop);
			ImageView ivBottom = (ImageView) findViewById(R.id.ivBottom);

			// Load main Animations
			Animation animationZoomOut = AnimationUtils.loadAnimation(this, R.anim.scale_zoom_out);
			Animation animationZoom = AnimationUtils.loadAnimation(this, R.anim.scale_zoom);
			Animation animationLeft = AnimationUtils.loadAnimation(this, R.anim.shake_left);
			Animation animationTop = AnimationUtils.loadAnimation(this, R.anim.shake_top);

			// Animate center
			Animation animationZoomOutCenter = AnimationUtils.loadAnimation(this, R.anim.scale_zoom_out);
			// The closing centre animation uses its own instance so its shorter 500 ms duration
			// does not affect the opening zoom animation.
			animationZoomOutCenter.setDuration(500);

			// animate Hand
			ivHand.startAnimation(animationZoomOut);

			// Chain Animations
			animationZoomOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					ivCenter.startAnimation(animationZoom);
				}
			});

			animationZoom.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// ivLeft and ivRight share animationLeft, whose end listener continues the
					// chain; animationTop has no listener, so the top and bottom shakes do not
					// drive the next step.
					ivLeft.startAnimation(animationLeft);
					ivRight.startAnimation(animationLeft);
					ivTop.startAnimation(animationTop);
					ivBottom.startAnimation(animationTop);
				}
			});

			animationLeft.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					ivCenter.startAnimation(animationZoomOutCenter);
				}
			});

			animationZoomOutCenter.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Restarting the hand with a 2000 ms offset turns the chain into a loop with a
					// pause between rounds, until OK hides the panel.
					animationZoomOut.setStartOffset(2000);
					ivHand.startAnimation(animationZoomOut);
				}
			});


			// SET onClick Listener
			ImageButton ivBtnOk = (ImageButton) findViewById(R.id.ivBtnOk);
			ivBtnOk.setOnClickListener(onShowCaseClick);
		}

	}

	/**
	 * Keeps Utils.editImageList the same length as the selection. An empty list is recreated with
	 * one default entry per image; otherwise defaults are added only for the extra images, and
	 * existing edits are kept. Defaults are no matrix, no paths, brightness 0, contrast 0 and
	 * saturation 256.
	 */
	void prepareEditData() {

		if (Utils.editImageList.size() <= 0) {
			Utils.editImageList = new ArrayList<IEditImageInfo>();// clear old and Use Again
			int length = Utils.selectImageList.size();
			for (int i = 0; i < length; i++) {
				IEditImageInfo editobj = new IEditImageInfo();
				editobj.matrix = null;
				editobj.patharr = null;
				editobj.brightness = 0;
				editobj.contrast = 0;
				editobj.saturation = 256;
				Utils.editImageList.add(editobj);
			}
		} else {
			int c = Utils.editImageList.size();
			int length = Utils.selectImageList.size();
			for (int i = c; i < length; i++) {
				IEditImageInfo editobj = new IEditImageInfo();
				editobj.matrix = null;
				editobj.patharr = null;
				editobj.brightness = 0;
				editobj.contrast = 0;
				editobj.saturation = 256;
				Utils.editImageList.add(editobj);
			}
		}
	}

	/**
	 * Asks for a draft name. The field shows the current saveFolder, or "Draft " with the current
	 * date and time. Save rejects an empty name or one matching an existing entry under
	 * folderPath, and resets saveFolder to null in either case. Discard starts a fresh main task.
	 */
	private void openSaveProjectDialog() {
		final Dialog dialog = new Dialog(mContext, R.style.AppDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(R.layout.dba_dialog_ask_savedrafts);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		lp.copyFrom(window.getAttributes());

		if (Utils.getScreenWidth() >= 720) {
			lp.width = Utils.dpToPx(320);
		} else {
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.horizontalMargin = Utils.dpToPx(8);
		}

		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		window.setAttributes(lp);

		final EditText edName = (EditText) dialog.findViewById(R.id.edDraftName);

		// Prepare view information
		if (saveFolder != null) {
			edName.setText(saveFolder);
		} else {
			long timeInMillis = System.currentTimeMillis();

			Calendar cal = Calendar.getInstance();

			cal.setTimeInMillis(timeInMillis);
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy HH mm ss");
			edName.setText("Draft " + sdf.format(cal.getTime()));
		}

		edName.requestFocus();
		edName.selectAll();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		CustomTextView tvDiscard = (CustomTextView) dialog.findViewById(R.id.tvDiscard);
		CustomTextView tvSave = (CustomTextView) dialog.findViewById(R.id.tvSave);
		CustomTextView tvCancel = (CustomTextView) dialog.findViewById(R.id.tvCancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tvDiscard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(dba_SelectImageActivity.this, dba_MainActivity.class);
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(in);
				finish();
				dialog.dismiss();
			}
		});

		tvSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (folderPath == null)
					folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);

				boolean isContinue = true;
				saveFolder = String.valueOf(edName.getText());
				if (saveFolder.equals("")) {
					Toast.makeText(mContext, "Please Enter Story Name.", Toast.LENGTH_LONG).show();
					edName.setFocusable(true);
					edName.setSelected(true);
					isContinue = false;
					saveFolder = null;
				} else {
					// check the name is not taken
					File f = new File(folderPath, saveFolder);
					if (f.exists()) {
						Toast.makeText(mContext, "Story Name Already Exist.", Toast.LENGTH_LONG).show();
						edName.setFocusable(true);
						edName.setSelected(true);
						isContinue = false;
						saveFolder = null;
					}
				}

				if (isContinue) {
					saveStory(dialog);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Needs at least two images. It sets isdraft, creates the draft folder with a .nomedia file,
	 * and only then builds CreateImage, so its savePath points at the new folder. The dialog
	 * closes while rendering continues.
	 */
	private void saveStory(Dialog dialog) {
		int loopcount = Utils.selectImageList.size();
		if (loopcount == 0) {
			Toast.makeText(mContext, "Select At Least 1 Images.", Toast.LENGTH_LONG).show();
		} else if (loopcount == 1) {
			Toast.makeText(mContext, "Select At Least 2 Images For Good Video Story.", Toast.LENGTH_LONG).show();
		} else {
			isdraft = true;
			if (Utils.selectImageList.size() > 0) {
				pdProcess = new ProgressDialog(mContext, R.style.AppDialogTheme);
				pdProcess.setMessage("Saving Draft.. ");
				pdProcess.setCancelable(false);
				pdProcess.show();

				folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);

				// make dir
				File f;
				if (saveFolder == null) {
					f = new File(folderPath + "/" + "tmp");
				} else {
					f = new File(folderPath + "/" + saveFolder);
				}
				if (!f.exists()) {
					f.mkdirs();
				}
				try {
					new File(f, ".nomedia").createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
				CreateImage c = new CreateImage();
				c.prepareImage();
			}
			dialog.dismiss();
		}
	}

	/**
	 * Adds default edit entries only for images beyond the current edit list length, so existing
	 * edits keep their indices.
	 */
	void prepareEditDataonAdd() {
		int length = Utils.selectImageList.size();
		for (int i = Utils.editImageList.size(); i < length; i++) {
			IEditImageInfo editobj = new IEditImageInfo();
			editobj.matrix = null;
			editobj.patharr = null;
			editobj.brightness = 0;
			editobj.contrast = 0;
			editobj.saturation = 256;
			Utils.editImageList.add(editobj);
		}
	}

	/**
	 * Required by TextManagerListener; like the other callbacks below, it is empty here.
	 */
	@Override
	public void onSingleTapOnTextView() {

	}

	@Override
	public void onDoubleTapOnTextView() {

	}

	@Override
	public void onAddViewListener(DragTextView drageditText) {

	}

	@Override
	public void onTextDeleteTapListener() {

	}

	@Override
	public void onTapListener(View view) {

	}

	@Override
	public void onLayoutParamsTvModified(FrameLayout.LayoutParams params) {

	}

	/**
	 * Deletes .jpg and .png files directly in the folder so a new frame run starts with no
	 * leftover frames; a missing folder is left as is.
	 */
	private void removeFrameImage(String filepath) {
		File appimages = new File(filepath);
		if (appimages.exists()) {
			File[] listFiles = appimages.listFiles();
			if (listFiles != null) {
				for (File file : listFiles) {
					if (file.getName().endsWith(".jpg") || file.getName().endsWith(".png"))
						file.delete();
				}
			}
		}
	}

	/**
	 * Reuses the rate-us layout as a yes/no prompt. YES opens NotifyThemeListActivity as a new
	 * task only when instaidx is 11; any other value just closes the dialog.
	 */
	private void openStartAgainDialog() {
		final Dialog dialog = new Dialog(mContext, R.style.AppDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(R.layout.dba_dialog_rate_us);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		lp.copyFrom(window.getAttributes());

		if (Utils.getScreenWidth() >= 720) {
			lp.width = Utils.dpToPx(320);
		} else {
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.horizontalMargin = Utils.dpToPx(8);
		}
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		CustomTextView tvHeader = (CustomTextView) dialog.findViewById(R.id.tvHeader);
		tvHeader.setText(getResources().getString(R.string.action_startagain));

		CustomTextView tvCancel = (CustomTextView) dialog.findViewById(R.id.tvCancel);
		tvCancel.setText("NO");
		CustomTextView tvSave = (CustomTextView) dialog.findViewById(R.id.tvSave);
		tvSave.setText("YES");

		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		tvSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (instaidx == 11) {
					Intent intent = new Intent(dba_SelectImageActivity.this, NotifyThemeListActivity.class);
					intent.putExtra("message", Utils.notifymessege);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
				}
				dialog.dismiss();

			}
		});
		dialog.show();
	}

}
