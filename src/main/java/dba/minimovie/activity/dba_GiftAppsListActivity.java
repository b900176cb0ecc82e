/*
 * Lists apps from a remotely fetched package-name list that are not installed on the device, shown
 * as banners in a vertical RecyclerView. onCreate sets up the image loader, views and layout
 * manager, then, only when online, shows a progress dialog and runs GetImagebenner. That task
 * stores the app's own package name in Constants, fetches the list off the UI thread, filters it
 * through checkPackageExist into packArr, and on success binds a GiftBannerListAdapter that shares
 * this activity's imageLoader. onDestroy clears the loader's caches.
 */
package dba.minimovie.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import dba.minimovie.adapter.GiftBannerListAdapter;
import dba.minimovie.adsbanner.Constants;
import dba.minimovie.adsbanner.URLsearch;
import dba.minimovie.slideshow.R;
import dba.minimovie.utils.Utils;
import dba.minimovie.view.CustomTextView;

import java.util.ArrayList;

public class dba_GiftAppsListActivity extends Activity {

	CustomTextView toolbarTitle;
	ImageButton ivBtnBack, ivBtnNext;
	Context mContext;
	ProgressDialog pDialog;
	ImageLoader imageLoader;
	RecyclerView recyclerView;
	/**
	 * Filtered package names, rebuilt on each task run and handed to the adapter.
	 */
	ArrayList<String> packArr;
	GiftBannerListAdapter giftBannerAdapter;

	View.OnClickListener onclickBack = new BackClickListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.dba_activity_giftapps_list);
		mContext = this;

		initImageLoader();
		FindByID();
		setupRecyclerFeed();

		// When offline, no task runs and the list keeps no adapter, so the screen stays empty
		// apart from the toast.
		if (Utils.isInternetConnected(mContext)) {
			pDialog = new ProgressDialog(mContext, R.style.AppDialogTheme);
			pDialog.setMessage("Loading...");
			pDialog.setCancelable(false);
			pDialog.show();
			new GetImagebenner().execute();
		} else {
			Toast.makeText(mContext, "Please Connect to Internet...", Toast.LENGTH_LONG).show();
		}
	}

	private void FindByID() {
		toolbarTitle = (CustomTextView) findViewById(R.id.toolbar_title);
		toolbarTitle.setText("Apps Suggestion");
		ivBtnBack = (ImageButton) findViewById(R.id.ivBtnBack);
		ivBtnBack.setOnClickListener(onclickBack);
		ivBtnNext = (ImageButton) findViewById(R.id.ivBtnNext);
		ivBtnNext.setVisibility(View.GONE);
	}

	private void setupRecyclerFeed() {
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		LinearLayoutManager llm = new LinearLayoutManager(mContext) {
			@Override
			protected int getExtraLayoutSpace(RecyclerView.State state) {
				// Lays out 300 extra pixels beyond the visible area, so rows just off screen are
				// built ahead of scrolling.
				return 300;
			}
		};
		recyclerView.setLayoutManager(llm);

	}

	public class GetImagebenner extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {

			try {
				// Set on the UI thread before the background fetch starts; if reading the package
				// name throws, a fixed fallback name is used.
				Constants.PACKAGE_NAME = getApplicationContext().getPackageName();
			} catch (Exception e) {

				Constants.PACKAGE_NAME = "images.minimovie.slideshow";
			}
		}

		@Override
		public Boolean doInBackground(Void... params) {
			// Runs on a background thread; a null result means the fetch failed and the task
			// reports false.
			Constants.apppackagtenamelistbenner = new URLsearch().get_app_packagename_listbanner();
			packArr = new ArrayList<>();

			if (Constants.apppackagtenamelistbenner == null) {
				return false;
			} else {

				// keep only the apps that are not installed yet
				for (int i = 0; i < Constants.apppackagtenamelistbenner.length; i++) {
					if (!checkPackageExist(Constants.apppackagtenamelistbenner[i])) {
						packArr.add(Constants.apppackagtenamelistbenner[i]);
					}
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog is closed whatever the result, so a failed fetch does not leave the
			// screen blocked.
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			// On false no adapter is set and no message is shown.
			if (result) {
				giftBannerAdapter = new GiftBannerListAdapter(mContext, packArr, imageLoader);
				recyclerView.setAdapter(giftBannerAdapter);
			}
		}

	}
	@Override
	public void onBackPressed() {
		onDestroy();
		finish();
	}

	class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}

	}

	private boolean checkPackageExist(String packagename) {
		boolean isPackaeExist = false;
		try {
			// getPackageInfo throws when the package is not installed; any exception here counts
			// as not installed.
			getPackageManager().getPackageInfo(packagename, PackageManager.GET_META_DATA);
			isPackaeExist = true;
		} catch (Exception e) {
			isPackaeExist = false;
		}
		return isPackaeExist;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (imageLoader != null) {
			// Both disk and memory image caches are emptied each time the activity is destroyed.
			imageLoader.clearDiskCache();
			imageLoader.clearMemoryCache();
		}
	}

	private void initImageLoader() {
		// A weak memory cache lets the garbage collector reclaim bitmaps, RGB_565 stores 2 bytes
		// per pixel instead of 4, and images fade in over 400 ms.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build()).build();
		// ImageLoader is a process-wide singleton, so the configuration set here also applies to
		// the adapter that receives it.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}


}
