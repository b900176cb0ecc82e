/*
 * Shows suggested apps as a list of banner images, one for each package name. The constructor
 * copies the names. onCreateViewHolder inflates a row and registers the adapter itself as the
 * row's click listener. onBindViewHolder loads the banner and stores the row position as the
 * cell's tag, which onClick reads back to find the package whose store page it opens.
 */
package dba.minimovie.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import dba.minimovie.adsbanner.Constants;
import dba.minimovie.slideshow.R;

import java.util.ArrayList;

/**
 * One banner row per suggested package; the banner comes from the suggested-apps server and a tap
 * opens the package's store page.
 */
public class GiftBannerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

	ImageLoader imageLoader;
	/**
	 * A private copy of the constructor's list, so later changes to the caller's list do not shift
	 * rows.
	 */
	ArrayList<String> data = new ArrayList<String>();

	@Override
	public void onClick(View v) {

		// Only the cell layout is registered with this listener, so other ids fall through and do
		// nothing.
		int id = v.getId();
		switch(id){
		case R.id.llGridCell:
			// The tag is the Integer position set in bindDefaultFeedItem, turned into text and
			// parsed back. A tag of 2 opens data.get(2).
			String packagename = data.get(Integer.parseInt(String.valueOf(v.getTag())));
			aContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename)));
			break;
		}
	}

	public static class CellFeedViewHolder extends RecyclerView.ViewHolder {

		LinearLayout llGridCell;
		ImageView ivBanner;

	    public CellFeedViewHolder(View cellFeedView) {
	         super(cellFeedView);
	    }

	}

	private Context aContext;
    private static final int VIEW_TYPE_DEFAULT = 1;

	public GiftBannerListAdapter(Context ctx, ArrayList<String> packages, ImageLoader loader) {
		this.aContext = ctx;
		this.imageLoader = loader;
		this.data.addAll(packages);
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		CellFeedViewHolder cellFeedViewHolder = (CellFeedViewHolder) holder;
		// getItemViewType always returns VIEW_TYPE_DEFAULT, so every row is bound.
		if (getItemViewType(position) == VIEW_TYPE_DEFAULT) {
			bindDefaultFeedItem(position, cellFeedViewHolder);
        }
	}

	private void bindDefaultFeedItem(int position, CellFeedViewHolder cellFeedViewHolder) {
		// the loader's default options (set by dba_GiftAppsListActivity) apply
		imageLoader.displayImage(Constants.APPS_SERVER_URL + "banner/" + data.get(position) + ".png", cellFeedViewHolder.ivBanner);
		// Rewritten on every bind because holders are recycled; an old tag would open another
		// row's package.
		cellFeedViewHolder.llGridCell.setTag(position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

	    CellFeedViewHolder cellFeedViewHolder = null;
        // Only VIEW_TYPE_DEFAULT is built. That is the only type getItemViewType returns, so the
        // holder returned is never null.
        switch (viewType) {
            case VIEW_TYPE_DEFAULT:
        	    View cellViewDefault = LayoutInflater.from(aContext).inflate(R.layout.dba_row_gift_banner, parent, false);
        	    cellFeedViewHolder = new CellFeedViewHolder(cellViewDefault);
        	    cellFeedViewHolder.llGridCell = (LinearLayout) cellViewDefault.findViewById(R.id.llGridCell);
        	    cellFeedViewHolder.llGridCell.setOnClickListener(this);
        	    cellFeedViewHolder.ivBanner = (ImageView) cellViewDefault.findViewById(R.id.ivBanner);
        	break;
        }

		return cellFeedViewHolder;
	}

	@Override
	public int getItemViewType(int position) {
		return VIEW_TYPE_DEFAULT;
	}
}
