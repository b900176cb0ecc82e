/*
 * Binds a list of gallery albums to RecyclerView rows, each showing a thumbnail, the album name, a
 * count badge and, on some rows, a native ad. The constructor copies the album list and fills the
 * shared Utils.addViewPosition list with ad row positions, which bindDefaultFeedItem checks for
 * each row. Badge counts come from the album objects for the first three rows and from the shared
 * Utils.imageUri list for the rest. Tapping a row passes its position to
 * dba_AlbumListActivity.callBucketDisplay, so the context given must be that activity.
 */
package dba.minimovie.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import dba.minimovie.activity.dba_AlbumListActivity;
import dba.minimovie.object.GallaryAlbum;
import dba.minimovie.slideshow.R;
import dba.minimovie.utils.Utils;
import dba.minimovie.view.CustomTextView;

import java.util.ArrayList;

public class AlbumListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    ImageLoader imageLoader;
    /**
     * Holds its own list filled from the constructor argument, so later additions to or removals
     * from the caller's list are not seen here.
     */
    ArrayList<GallaryAlbum> data = new ArrayList<GallaryAlbum>();
	
	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch(id){
		case R.id.llGridCell:
			((dba_AlbumListActivity)aContext).callBucketDisplay(Integer.parseInt(String.valueOf(v.getTag())));
			break;
		}
	}
	
	public static class CellFeedViewHolder extends RecyclerView.ViewHolder {

		LinearLayout llGridParentCell;
		LinearLayout llGridCell;
		ImageView ivAlbumPhoto;
		CustomTextView tvAlbumName;
	    CustomTextView tvCount;
	    FrameLayout flCount;
	     LinearLayout lladdview;


	    public CellFeedViewHolder(View cellFeedView) {
	         super(cellFeedView);
	    }

	}

	
	private Context aContext;
    private static final int VIEW_TYPE_DEFAULT = 1;
    private static final int VIEW_TYPE_LOADER = 2;
	
	public AlbumListAdapter(Context ctx, ImageLoader loader, ArrayList<GallaryAlbum> albumbData) {
		this.aContext = ctx;
		this.imageLoader = loader;
		this.data.addAll(albumbData);
		
		// native ad slots every 10 rows, starting at row 2
		Utils.addViewPosition.clear();
		// Worked example for 25 albums: positions 2, 12, 22 and 32 are added, then 32 > 25 stops
		// the loop, so one position past the end can be stored; a list of one album stores none.
		int j=2;
        for(int i=1; i<data.size(); i++){
        	Utils.addViewPosition.add(j);
        	if(j>data.size()) break;
    		j += 10;
        }
	}

	public void changeData(int position, int count){
		// Only the count field changes, but notifyDataSetChanged rebinds every visible row rather
		// than just this one.
		data.get(position).count = count;
		notifyDataSetChanged();
	}
	
	@Override
	public int getItemCount() {
		return data.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		CellFeedViewHolder cellFeedViewHolder = (CellFeedViewHolder) holder;
		if (getItemViewType(position) == VIEW_TYPE_DEFAULT) {
			bindDefaultFeedItem(position, cellFeedViewHolder);
        } else if (getItemViewType(position) == VIEW_TYPE_LOADER){
            bindLoadingFeedItem(cellFeedViewHolder);
        }
		
		
	}
	
	private void bindDefaultFeedItem(int position, CellFeedViewHolder cellFeedViewHolder) {
	   
		// Loads the album image URI with a large corner radius and a transparent placeholder while
		// loading, caching in memory and on disk.
		imageLoader.displayImage(data.get(position).imgUri.toString(), cellFeedViewHolder.ivAlbumPhoto,  new DisplayImageOptions.Builder()
		.displayer(new RoundedBitmapDisplayer(1000))
		.showImageOnLoading(android.R.color.transparent)
		.cacheInMemory(true).cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build());
		
		cellFeedViewHolder.tvAlbumName.setText(data.get(position).bucketName);
		
		cellFeedViewHolder.llGridCell.setTag(position);
		// Even and odd rows get alternating grey backgrounds.
		if (position % 2 == 0){
			cellFeedViewHolder.llGridParentCell.setBackgroundColor(Color.parseColor("#eae8e8"));
		} else{
			cellFeedViewHolder.llGridParentCell.setBackgroundColor(Color.parseColor("#f1f0f0"));
		}
		
		int wPx = Utils.getScreenWidth();
		// Hidden first so a recycled holder that showed an ad does not keep it on a non-ad row.
		cellFeedViewHolder.lladdview.setVisibility(View.GONE);
        if (Utils.isInternetConnected(aContext) && Utils.addViewPosition.contains(position)) {
        	cellFeedViewHolder.lladdview.setVisibility(View.VISIBLE);
            NativeExpressAdView mNativeExpressAdView  = new NativeExpressAdView(aContext);
            // The ad spans the screen width converted to dp and is 88 dp high; removeAllViews
            // keeps only the new ad in the container when a holder is rebound.
            mNativeExpressAdView.setAdSize(new AdSize(Utils.pxToDp(wPx), 88));
            mNativeExpressAdView.setAdUnitId(aContext.getResources().getString(R.string.admob_native));
            AdRequest adRequestBuilder = new AdRequest.Builder().build();
            cellFeedViewHolder.lladdview.removeAllViews();
            cellFeedViewHolder.lladdview.addView(mNativeExpressAdView);
            mNativeExpressAdView.loadAd(adRequestBuilder);
        }
		
		// The first three rows take their badge count from the album object, which changeData
		// updates; a count of 0 shows no text on a transparent background.
		if(position==0 || position==1 || position==2 ){
			if(data.get(position).count==0)
			{
				cellFeedViewHolder.tvCount.setText("");
				cellFeedViewHolder.flCount.setBackgroundColor(0);
			}else
			{
				cellFeedViewHolder.tvCount.setText(String.valueOf(data.get(position).count));
				cellFeedViewHolder.flCount.setBackgroundResource(R.drawable.album_select_countbg);
			}
		}else{
			// Other rows start with an empty badge, then scan all of Utils.imageUri for entries
			// with this album's bucket id; if several match, the last one decides the badge.
			int length = Utils.imageUri.size();
			cellFeedViewHolder.tvCount.setText("");
			cellFeedViewHolder.flCount.setBackgroundColor(0);
			if(length>0){
			for(int i=0;i<length;i++){
				if(Utils.imageUri.get(i).bucketid.equals(data.get(position).bucketId)){
					if(Utils.imageUri.get(i).count==0){
						cellFeedViewHolder.tvCount.setText("");
						cellFeedViewHolder.flCount.setBackgroundColor(0);
					}else{
						cellFeedViewHolder.tvCount.setText(String.valueOf(Utils.imageUri.get(i).count));
						cellFeedViewHolder.flCount.setBackgroundResource(R.drawable.album_select_countbg);
					}
				}
			}
			}
		}
		
	}

	private void bindLoadingFeedItem(CellFeedViewHolder cellFeedViewHolder) {
	      
	 }

	
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

	    CellFeedViewHolder cellFeedViewHolder = null;
        switch (viewType) {
            case VIEW_TYPE_DEFAULT:
            	View cellViewDefault = LayoutInflater.from(aContext).inflate(R.layout.dba_row_album_list, parent, false);
        	    cellFeedViewHolder = new CellFeedViewHolder(cellViewDefault);
        	    cellFeedViewHolder.llGridParentCell = (LinearLayout) cellViewDefault.findViewById(R.id.llGridParentCell);
        	    cellFeedViewHolder.llGridCell = (LinearLayout) cellViewDefault.findViewById(R.id.llGridCell);
        	    cellFeedViewHolder.llGridCell.setOnClickListener(this);
        	    cellFeedViewHolder.ivAlbumPhoto = (ImageView) cellViewDefault.findViewById(R.id.ivAlbumPhoto);
		        cellFeedViewHolder.tvAlbumName = (CustomTextView) cellViewDefault.findViewById(R.id.tvAlbumName);
		        cellFeedViewHolder.flCount = (FrameLayout)cellViewDefault.findViewById(R.id.flCount);
	            cellFeedViewHolder.tvCount = (CustomTextView)cellViewDefault.findViewById(R.id.tvCount);
                cellFeedViewHolder.lladdview = (LinearLayout)cellViewDefault.findViewById(R.id.lladdview);

        	    break;
        }
        
		return cellFeedViewHolder;
	}

	@Override
	public int getItemViewType(int position) {
		// Every position reports the default type, so onCreateViewHolder's default case builds
		// each holder and onBindViewHolder calls bindDefaultFeedItem.
		return VIEW_TYPE_DEFAULT;
	}
}
