package dba.minimovie.fragment;

import android.support.v4.app.Fragment;

import dba.minimovie.object.ThemeListObject;

import java.util.ArrayList;

// SKELETON
public class AllThemeFragment extends Fragment {
    public static ArrayList<ThemeListObject> themeArr = new ArrayList<>();
    public static ThemeListAdapter themeListAdapter;

    public static class ThemeListAdapter {
        public void addAll(ArrayList<ThemeListObject> list) {
        }
    }
}
