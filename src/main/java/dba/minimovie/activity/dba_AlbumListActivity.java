/*
 * Lets the user pick photos for a video from the device's MediaStore image buckets. onCreate reads
 * the extras and, unless adding, empties the shared selection in Utils and the database. It then
 * builds the album list from one MediaStore query. callBucketDisplay swaps the album RecyclerView
 * for a grid of one bucket's photos. Each tap in that grid appends an ImageSelect to
 * Utils.selectImageList, stores it through AssetsDataBaseHelper and raises that album's
 * SelectBucketImage count. Back leaves the grid for the albums, and the next button either goes on
 * to dba_SelectImageActivity or just finishes.
 */
package dba.minimovie.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import dba.minimovie.adapter.AlbumListAdapter;
import dba.minimovie.dbhelper.AssetsDataBaseHelper;
import dba.minimovie.object.GallaryAlbum;
import dba.minimovie.object.ImageSelect;
import dba.minimovie.object.SelectBucketImage;
import dba.minimovie.slideshow.R;
import dba.minimovie.utils.Utils;
import dba.minimovie.view.CustomTextView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The device's photo albums (MediaStore buckets). An album opens as a grid of its photos; a tap
 * picks a photo. Opened from the start it begins a new selection and done goes on to
 * dba_SelectImageActivity; opened to add photos it keeps the selection and done just finishes.
 */
public class dba_AlbumListActivity extends Activity {

	Context mContext;
	CustomTextView toolbarTitle;
	ImageButton ivBtnNext;
	RecyclerView recyclerView;
	GridView gvBucketImages;
	ImageLoader imageLoader;
	AlbumListAdapter albumListAdapter;
	AssetsDataBaseHelper db = null;
	ArrayList<GallaryAlbum> albumList = new ArrayList<GallaryAlbum>();
	ArrayList<String> bucketImageList = new ArrayList<String>();
	/**
	 * Index in albumList of the album the grid shows. callBucketDisplay sets it, and
	 * BucketImageClickListener reads it to know which bucket to count a tap against.
	 */
	int bucketPos = 0;
	/**
	 * Read from the launching intent (0 when absent) and passed on unchanged to
	 * dba_SelectImageActivity.
	 */
	int instaidx = 0;
	/**
	 * True when opened through startAlubmListFromLocationAdd. It keeps the existing selection and
	 * makes the next button finish without opening another screen.
	 */
	boolean isAdd = false;

	View.OnClickListener onclickNext = new NextClickListener();

	/**
	 * Opens the album list to add photos to the selection; it returns without RESULT_OK.
	 * startingLocation (the add button's centre) is not used.
	 */
	public static void startAlubmListFromLocationAdd(int[] startingLocation, Activity startingActivity, int requestCode, int instaidx) {
		// "isadd" is what onCreate reads to skip clearing the selection.
		Intent intent = new Intent(startingActivity, dba_AlbumListActivity.class);
		intent.putExtra("isadd", true);
		intent.putExtra("instaidx", instaidx);
		startingActivity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dba_activity_album_list);
		mContext = this;
		// Must run before the adapters are built, because both AlbumListAdapter and the grid draw
		// through imageLoader.
		initImageLoader();

		instaidx = getIntent().getIntExtra("instaidx", 0);
		isAdd = getIntent().getBooleanExtra("isadd", false);
		try {
			db = new AssetsDataBaseHelper(getApplicationContext());
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (!isAdd) {
			// new video: empty selection
			Utils.selectImageList.clear();
			Utils.editImageList.clear();
			Utils.imageUri.clear();
			// The stored rows are removed along with the lists. New picks then get imgPos values
			// starting again at 0, because imgPos is taken from Utils.selectImageList.size().
			db.deleteAllImage();
		}

		FindByID();
		loadAlbums();
		// albumList is already filled by loadAlbums at this point, so the adapter gets the
		// complete list.
		albumListAdapter = new AlbumListAdapter(mContext, imageLoader, albumList);
		recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		recyclerView.setAdapter(albumListAdapter);
	}

	private void FindByID() {
		toolbarTitle = (CustomTextView) findViewById(R.id.toolbar_title);
		ivBtnNext = (ImageButton) findViewById(R.id.ivBtnNext);
		ivBtnNext.setOnClickListener(onclickNext);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		gvBucketImages = (GridView) findViewById(R.id.gvBucketImages);
		gvBucketImages.setOnItemClickListener(new BucketImageClickListener());
	}

	/**
	 * One album per bucket; its first photo is the cover.
	 */
	private void loadAlbums() {
		// Only the row id and bucket columns are needed: the id builds the content URI and the
		// bucket id groups rows into albums.
		String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
		// No selection and no sort order, so every image is visited and a bucket's cover is
		// whichever of its rows the provider returns first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
		ArrayList<String> bucketIds = new ArrayList<String>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
				// Only the first row of each bucket makes an album. For example, rows in buckets
				// A, B, A give two albums, A and B, with A's cover taken from the first row.
				if (!bucketIds.contains(bucketId)) {
					bucketIds.add(bucketId);
					GallaryAlbum album = new GallaryAlbum();
					album.bucketId = bucketId;
					album.bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
					album.imgUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID))).toString();
					// photos already picked from this album (add mode)
					for (SelectBucketImage b : Utils.imageUri) {
						if (b.bucketid.equals(bucketId))
							album.count = b.count;
					}
					// An album with no SelectBucketImage entry keeps count 0.
					albumList.add(album);
				}
			}
			cursor.close();
		}
	}

	/**
	 * Shows the photos of the album at position.
	 */
	public void callBucketDisplay(int position) {
		// Recorded before the query, so later taps are counted against this album.
		bucketPos = position;
		// bucketImageList is shared with BucketImageAdapter and the click listener, so it is
		// refilled in place rather than replaced.
		bucketImageList.clear();
		// The bucket id goes in as a bound argument, so only that album's photos are returned.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
				MediaStore.Images.Media.BUCKET_ID + " = ?", new String[]{albumList.get(position).bucketId}, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				bucketImageList.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID))).toString());
			}
			cursor.close();
		}
		toolbarTitle.setText(albumList.get(position).bucketName);
		// A new adapter is set on every call, so the grid shows the freshly loaded list from its
		// top.
		gvBucketImages.setAdapter(new BucketImageAdapter());
		recyclerView.setVisibility(View.GONE);
		gvBucketImages.setVisibility(View.VISIBLE);
	}

	class BucketImageAdapter extends BaseAdapter {
		/**
		 * Each cell is a square a third of the screen wide.
		 */
		int cell = Utils.getScreenWidth() / 3;

		@Override
		public int getCount() {
			return bucketImageList.size();
		}

		@Override
		public Object getItem(int position) {
			return bucketImageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused as they are; only new ones get the scale type and the
			// square size.
			ImageView iview = (ImageView) convertView;
			if (iview == null) {
				iview = new ImageView(mContext);
				iview.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iview.setLayoutParams(new AbsListView.LayoutParams(cell, cell));
			}
			imageLoader.displayImage(bucketImageList.get(position), iview);
			return iview;
		}
	}

	/**
	 * Picks the photo: appended to the selection, stored with its position, counted for its album.
	 */
	class BucketImageClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// isDropBox false marks a photo taken from the device gallery.
			ImageSelect imageSelect = new ImageSelect();
			imageSelect.isDropBox = false;
			imageSelect.imgUri = bucketImageList.get(position);
			// Positions follow tap order. With two photos already picked, the next one gets imgPos
			// 2. Tapping the same photo twice adds it twice.
			imageSelect.imgPos = Utils.selectImageList.size();
			// insertImage fills in indexId before the object joins the shared list, so later
			// database updates can find the row.
			db.insertImage(imageSelect);
			Utils.selectImageList.add(imageSelect);

			String bucketId = albumList.get(bucketPos).bucketId;
			SelectBucketImage bucketImage = null;
			// Finds this album's running count, or creates and registers one on the first pick
			// from it.
			for (SelectBucketImage b : Utils.imageUri) {
				if (b.bucketid.equals(bucketId))
					bucketImage = b;
			}
			if (bucketImage == null) {
				bucketImage = new SelectBucketImage();
				bucketImage.bucketid = bucketId;
				Utils.imageUri.add(bucketImage);
			}
			bucketImage.count++;
			// Updates the album row's count in the list hidden behind the grid.
			albumListAdapter.changeData(bucketPos, bucketImage.count);
			// Shows the new count in the title, for example "Camera (3)" after the third pick from
			// Camera.
			toolbarTitle.setText(albumList.get(bucketPos).bucketName + " (" + bucketImage.count + ")");
		}
	}

	class NextClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only a new video moves on to the next screen. In add mode finishing hands control
			// back to the caller, which reads the updated shared lists.
			if (!isAdd) {
				Intent intent = new Intent(mContext, dba_SelectImageActivity.class);
				intent.putExtra("instaidx", instaidx);
				startActivity(intent);
			}
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// from an album's photos back to the albums
		if (gvBucketImages.getVisibility() == View.VISIBLE) {
			gvBucketImages.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			// Restores the title that callBucketDisplay replaced with the album name.
			toolbarTitle.setText("Albums");
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// db stays null when the constructor threw, so close is only called on a helper that was
		// created.
		if (db != null)
			db.close();
	}

	private void initImageLoader() {
		// Weak memory cache and RGB_565 bitmaps (2 bytes a pixel instead of 4) keep a grid of
		// photos light. Each image fades in over 400 ms and is cached in memory and on disk.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build()).build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}
}
