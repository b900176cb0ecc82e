/*
 * Lists themes for one frame suffix. Each row shows the theme name and a frame image decoded from
 * the app's assets. addAll swaps in a copy of a list and refreshes the view, and getView reuses
 * rows, decoding the matching asset again on each bind.
 */
package dba.minimovie.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dba.minimovie.object.ThemeListObject;
import dba.minimovie.slideshow.R;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Theme rows: the frame of assets/theme/<themeName>_<sufix>.png and the theme name.
 */
public class ThemeListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Fixed for the adapter's life; it selects which asset file each theme's frame is read from.
	 */
	private String sufixstr;
	private ArrayList<ThemeListObject> themeList = new ArrayList<ThemeListObject>();

	public ThemeListAdapter(Context mContext, String sufixstr) {
		this.mContext = mContext;
		this.sufixstr = sufixstr;
	}

	/**
	 * Replaces the shown themes. The list is copied, so passing AllThemeFragment.themeArr leaves
	 * that list as it is.
	 */
	public void addAll(ArrayList<ThemeListObject> list) {
		themeList = new ArrayList<ThemeListObject>(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return themeList.size();
	}

	@Override
	public Object getItem(int position) {
		return themeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dba_row_theme_list, parent, false);
		// Read for each bind, so the name and image always follow the current list after addAll.
		String themeName = themeList.get(position).themeName;
		((TextView) convertView.findViewById(R.id.tvThemeName)).setText(themeName);
		try {
			// With sufixstr "s", theme "love_hearts" reads "theme/love_hearts_s.png".
			InputStream is = mContext.getAssets().open("theme/" + themeName + "_" + sufixstr + ".png");
			((ImageView) convertView.findViewById(R.id.ivThemeFrame)).setImageBitmap(BitmapFactory.decodeStream(is));
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
