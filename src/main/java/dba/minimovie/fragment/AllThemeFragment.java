/*
 * Shows every theme for the current suffix and hands back the one tapped. getThemeList builds the
 * catalogue from file names under assets/theme. onCreateView keeps the result and its adapter in
 * static fields, where the theme tab's filter can reach them. ThemeClickListener, which
 * RecommendedThemeFragment also uses, stores the choice and closes the hosting activity.
 */
package dba.minimovie.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import dba.minimovie.activity.dba_ThemeTabActivity;
import dba.minimovie.adapter.ThemeListAdapter;
import dba.minimovie.object.ThemeListObject;
import dba.minimovie.slideshow.R;
import dba.minimovie.utils.Utils;

import java.util.ArrayList;

/**
 * The ALL page of dba_ThemeTabActivity: every theme of the current suffix. The theme tab's filter
 * spinner narrows it through the static themeListAdapter.
 */
public class AllThemeFragment extends Fragment {

	/**
	 * Static, so it is replaced each time a view is created and holds the catalogue of the latest
	 * one.
	 */
	public static ArrayList<ThemeListObject> themeArr = new ArrayList<ThemeListObject>();
	public static ThemeListAdapter themeListAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dba_fragment_theme_list, container, false);
		// dba_ThemeTabActivity.sufixstr must be set before this view is created, because both the
		// list and the adapter's asset paths use it.
		themeArr = getThemeList(getActivity(), dba_ThemeTabActivity.sufixstr);
		themeListAdapter = new ThemeListAdapter(getActivity(), dba_ThemeTabActivity.sufixstr);
		themeListAdapter.addAll(themeArr);
		ListView lvTheme = (ListView) view.findViewById(R.id.lvTheme);
		lvTheme.setAdapter(themeListAdapter);
		lvTheme.setOnItemClickListener(new ThemeClickListener());
		return view;
	}

	/**
	 * The catalogue: one theme per assets/theme/<themeName>_<sufix>.png.
	 */
	public static ArrayList<ThemeListObject> getThemeList(Context mContext, String sufix) {
		ArrayList<ThemeListObject> list = new ArrayList<ThemeListObject>();
		try {
			for (String file : mContext.getAssets().list("theme")) {
				// Files for other suffixes and other names are skipped.
				if (file.endsWith("_" + sufix + ".png")) {
					ThemeListObject theme = new ThemeListObject();
					// Cuts "_" + suffix + ".png", which is the suffix length plus 5 characters.
					// "love_hearts_sq.png" with suffix "sq" is 18 characters; 18 - 2 - 5 = 11
					// leaves "love_hearts".
					theme.themeName = file.substring(0, file.length() - sufix.length() - 5);
					list.add(theme);
				}
			}
		} catch (Exception e) {
			// When the asset folder cannot be listed, the themes gathered so far are returned,
			// possibly none.
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * A tap keeps the theme in Utils.themeName and returns RESULT_OK to the theme tab's caller.
	 */
	public static class ThemeClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// getItemAtPosition goes through whichever adapter backs the list, so the same
			// listener serves the full and the recommended lists.
			Utils.themeName = ((ThemeListObject) parent.getItemAtPosition(position)).themeName;
			// The cast relies on the list's context being the host activity.
			Activity activity = (Activity) parent.getContext();
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}
}
