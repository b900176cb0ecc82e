/*
 * Builds its own, non-static ThemeListAdapter from AllThemeFragment.getThemeList, so the filter
 * spinner's changes to the static adapter never touch this list. It reuses AllThemeFragment's
 * click listener to return the chosen theme.
 */
package dba.minimovie.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import dba.minimovie.activity.dba_ThemeTabActivity;
import dba.minimovie.adapter.ThemeListAdapter;
import dba.minimovie.object.ThemeListObject;
import dba.minimovie.slideshow.R;

import java.util.ArrayList;

/**
 * The RECOMMENDED page of dba_ThemeTabActivity: the first theme of each filter word.
 */
public class RecommendedThemeFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dba_fragment_theme_list, container, false);
		ArrayList<ThemeListObject> recommended = new ArrayList<ThemeListObject>();
		ArrayList<String> words = new ArrayList<String>();
		for (ThemeListObject theme : AllThemeFragment.getThemeList(getActivity(), dba_ThemeTabActivity.sufixstr)) {
			// A name without "_" is its own word. "love_hearts", "love_roses" and "party" give
			// "love_hearts" and "party", in catalogue order.
			String word = theme.themeName.split("_")[0];
			if (!words.contains(word)) {
				words.add(word);
				recommended.add(theme);
			}
		}
		ThemeListAdapter adapter = new ThemeListAdapter(getActivity(), dba_ThemeTabActivity.sufixstr);
		adapter.addAll(recommended);
		ListView lvTheme = (ListView) view.findViewById(R.id.lvTheme);
		lvTheme.setAdapter(adapter);
		lvTheme.setOnItemClickListener(new AllThemeFragment.ThemeClickListener());
		return view;
	}
}
