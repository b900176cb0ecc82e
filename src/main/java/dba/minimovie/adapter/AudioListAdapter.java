/*
 * Lists audio files from a MediaStore cursor and returns the tapped one to dba_AudioSelectActivity
 * as its result. The cursor is shared: getItemCount reads its count, binding moves it to each row
 * to read the title, and a tap moves it to the tagged row to read the file path and name.
 * changeCursor swaps in a new cursor and redraws all rows.
 */
package dba.minimovie.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import dba.minimovie.activity.dba_AudioSelectActivity;
import dba.minimovie.slideshow.R;
import dba.minimovie.view.CustomTextView;

public class AudioListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

	
	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch(id){
		case R.id.rlGridCell:
			// The tag holds the row position set in bindDefaultFeedItem; the cursor is moved here
			// because binding may have left it on another row.
			cursor.moveToPosition(Integer.parseInt(String.valueOf(v.getTag())));
			String filename = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
			Intent intent = new Intent();
			intent.putExtra("audiopath",filename);
			// The name comes from column index 2 of the cursor's projection, while the path uses
			// the DATA column by name; the activity then finishes with RESULT_OK and this intent.
			intent.putExtra("audioname",cursor.getString(2));
			((dba_AudioSelectActivity)aContext).setResult(Activity.RESULT_OK, intent);
			((dba_AudioSelectActivity)aContext).finish();
			
			break;
		}
	}
	
	public static class CellFeedViewHolder extends RecyclerView.ViewHolder {

		LinearLayout llGridParentCell;
		RelativeLayout rlGridCell;
		CustomTextView tvDisplayName;
		
	    public CellFeedViewHolder(View cellFeedView) {
	         super(cellFeedView);
	    }

	}

	private Context aContext;
    private static final int VIEW_TYPE_DEFAULT = 1;
    private static final int VIEW_TYPE_LOADER = 2;
	private Cursor cursor;
	
	public AudioListAdapter(Context ctx, Cursor cursor) {
		this.aContext = ctx;
		this.cursor = cursor;
	}

	public void changeCursor(Cursor cursor){
		this.cursor = cursor;
		notifyDataSetChanged();
	}
	
	@Override
	public int getItemCount() {
		// The count follows the current cursor, so a cursor must be set before the list is laid
		// out.
		return cursor.getCount();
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
	   
		// Moving first is needed because the cursor position is shared with onClick and with the
		// binding of other rows.
		cursor.moveToPosition(position);
		cellFeedViewHolder.tvDisplayName.setText(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
		
		cellFeedViewHolder.rlGridCell.setTag(position);
		if (position % 2 == 0){
			cellFeedViewHolder.llGridParentCell.setBackgroundColor(Color.parseColor("#eae8e8"));
		} else{
			cellFeedViewHolder.llGridParentCell.setBackgroundColor(Color.parseColor("#f1f0f0"));
		}
	}

	private void bindLoadingFeedItem(CellFeedViewHolder cellFeedViewHolder) {
	      
	 }

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

	    CellFeedViewHolder cellFeedViewHolder = null;
        switch (viewType) {
            case VIEW_TYPE_DEFAULT:
        	    View cellViewDefault = LayoutInflater.from(aContext).inflate(R.layout.dba_row_audio_list, parent, false);
        	    cellFeedViewHolder = new CellFeedViewHolder(cellViewDefault);
        	    cellFeedViewHolder.llGridParentCell = (LinearLayout) cellViewDefault.findViewById(R.id.llGridParentCell);
        	    cellFeedViewHolder.rlGridCell = (RelativeLayout) cellViewDefault.findViewById(R.id.rlGridCell);
        	    cellFeedViewHolder.rlGridCell.setOnClickListener(this);
        	    cellFeedViewHolder.tvDisplayName = (CustomTextView) cellViewDefault.findViewById(R.id.tvDisplayName);
        	break;
        }
        
		return cellFeedViewHolder;
	}

	@Override
	public int getItemViewType(int position) {
		// Every position reports the default type, so onBindViewHolder always takes the
		// bindDefaultFeedItem branch.
		return VIEW_TYPE_DEFAULT;
	}
}
