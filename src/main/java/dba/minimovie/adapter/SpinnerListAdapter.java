package dba.minimovie.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import dba.minimovie.fragment.AllThemeFragment;
import dba.minimovie.object.ThemeListObject;

/**
 * The theme filter: "Select Theme" (the whole list), then each first word of the theme names
 * available for the suffix (love_hearts gives "love").
 */
public class SpinnerListAdapter extends ArrayAdapter<String> {

	public SpinnerListAdapter(Context mContext, String sufix) {
		super(mContext, android.R.layout.simple_spinner_item);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		add("Select Theme");
		for (ThemeListObject theme : AllThemeFragment.getThemeList(mContext, sufix)) {
			String word = theme.themeName.split("_")[0];
			if (getPosition(word) < 0)
				add(word);
		}
	}
}
