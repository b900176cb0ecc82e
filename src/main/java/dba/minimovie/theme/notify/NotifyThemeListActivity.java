/*
 * Shows the text carried by the launching Intent above a list of themes, and turns a tap on a
 * theme into the start of the album screen. onCreate stores the extra in the static
 * Utils.notifymessege before FindByID runs, because FindByID reads the message back from that
 * field rather than from the Intent.
 */
package dba.minimovie.theme.notify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import dba.minimovie.activity.dba_AlbumListActivity;
import dba.minimovie.adapter.ThemeListAdapter;
import dba.minimovie.fragment.AllThemeFragment;
import dba.minimovie.object.ThemeListObject;
import dba.minimovie.slideshow.R;
import dba.minimovie.utils.Utils;

/**
 * What a notification opens: its "message" (kept in Utils.notifymessege) over the themes, shown
 * with their square frames. A tap keeps the theme and starts a new video with instaidx 11.
 */
public class NotifyThemeListActivity extends Activity {

	Context mContext;
	TextView tvMessage;
	ListView lvTheme;
	ThemeListAdapter themeListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dba_activity_notify_theme_list);
		mContext = this;
		// getStringExtra gives null when the extra is missing, and TextView then shows empty text.
		Utils.notifymessege = getIntent().getStringExtra("message");
		FindByID();
	}

	private void FindByID() {
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		tvMessage.setText(Utils.notifymessege);
		themeListAdapter = new ThemeListAdapter(mContext, "n");
		// The adapter and the list that fills it are built with the same "n" argument.
		themeListAdapter.addAll(AllThemeFragment.getThemeList(mContext, "n"));
		lvTheme = (ListView) findViewById(R.id.lvTheme);
		lvTheme.setAdapter(themeListAdapter);
		lvTheme.setOnItemClickListener(new ThemeClickListener());
	}

	class ThemeClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// No header views are added, so position indexes the adapter directly; getItem returns
			// Object, hence the cast.
			Utils.themeName = ((ThemeListObject) themeListAdapter.getItem(position)).themeName;
			Intent intent = new Intent(mContext, dba_AlbumListActivity.class);
			intent.putExtra("instaidx", 11);
			startActivity(intent);
		}
	}
}
