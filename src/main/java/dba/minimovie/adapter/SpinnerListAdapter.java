package dba.minimovie.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

// SKELETON
public class SpinnerListAdapter extends ArrayAdapter<String> {
    public SpinnerListAdapter(Context context, String suffix) {
        super(context, android.R.layout.simple_spinner_item);
    }
}
