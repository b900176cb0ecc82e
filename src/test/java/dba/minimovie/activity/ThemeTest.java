/*
 * Robolectric tests of the theme picker (dba_ThemeTabActivity, with an "all" page and a
 * recommended page) and of the notification theme list. The activities read and write static state
 * in PreferenceManager, Utils and CreateVideoActivity, so reset puts that state back before each
 * test. openThemes builds the picker and runs posted main-looper work. page then finds a
 * fragment's ListView, and pick clicks a row as a user would. The tests check tab switching, word
 * filtering, the results returned in landscape mode and on back, and the notification flow that
 * starts a video with instaidx 11 and comes back to the list.
 */
package dba.minimovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.video.maker.CreateVideoActivity;

import dba.minimovie.fragment.AllThemeFragment;
import dba.minimovie.fragment.RecommendedThemeFragment;
import dba.minimovie.object.ImageSelect;
import dba.minimovie.object.ThemeListObject;
import dba.minimovie.slideshow.R;
import dba.minimovie.theme.notify.NotifyThemeListActivity;
import dba.minimovie.utils.PreferenceManager;
import dba.minimovie.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    /**
     * The number of themes is derived from the asset files; for example, 12 files in assets/theme
     * give 4 themes.
     */
    int themeCount;

    @Before
    public void reset() throws Exception {
        // PreferenceManager gets the application context before any setter below is called.
        PreferenceManager.setContext(RuntimeEnvironment.getApplication());
        PreferenceManager.setImageMode("square");
        // Utils.orientation is reset to portrait because the landscape test changes the
        // configuration.
        Utils.orientation = Configuration.ORIENTATION_PORTRAIT;
        Utils.themeName = null;
        Utils.notifymessege = null;
        // instaidx is reset so that a value left by a notification flow does not leak into later
        // tests.
        CreateVideoActivity.instaidx = 0;
        // Every theme has an n, p and l frame.
        themeCount = RuntimeEnvironment.getApplication().getAssets().list("theme").length / 3;
    }

    private dba_ThemeTabActivity openThemes() {
        dba_ThemeTabActivity activity = Robolectric.buildActivity(dba_ThemeTabActivity.class).setup().get();
        // Runs work posted during setup, such as fragment attachment, so the pages have views
        // before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private ListView page(dba_ThemeTabActivity activity, Class<?> fragmentClass) {
        // Returns the root view of the first fragment of the given class, cast to ListView, so
        // that fragment's root view must be a ListView.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragmentClass.isInstance(fragment)) return (ListView) fragment.getView();
        throw new AssertionError("no page " + fragmentClass);
    }

    private void pick(ListView list, int position) {
        // getView builds a fresh row view for the position. The position is passed both as the
        // position and as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void tabsSwitchPagesAndShowOrHideSpinner() {
        dba_ThemeTabActivity activity = openThemes();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        View spinner = activity.findViewById(R.id.spinnerZ);
        TextView second = (TextView) activity.findViewById(R.id.tvTabSecond);

        // Selecting the second tab moves the pager to page 1, hides the filter spinner and turns
        // that tab's text white.
        second.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(Color.WHITE, second.getCurrentTextColor());
        // RECOMMENDED: the first theme of each filter word (love, birthday, travel).
        assertEquals(3, page(activity, RecommendedThemeFragment.class).getAdapter().getCount());

        activity.findViewById(R.id.tvTabFirst).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // The unselected tab's text goes back to black.
        assertEquals(Color.BLACK, second.getCurrentTextColor());
        assertEquals(themeCount, page(activity, AllThemeFragment.class).getAdapter().getCount());
    }

    @Test
    public void filterWordNarrowsListAndSelectThemeRestoresIt() {
        dba_ThemeTabActivity activity = openThemes();
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinnerZ);
        ListView all = page(activity, AllThemeFragment.class);
        // Four entries: "Select Theme" followed by the three filter words.
        assertEquals(4, spinner.getCount());
        assertEquals("Select Theme", spinner.getItemAtPosition(0).toString());

        // The search starts at 1 to skip "Select Theme" and does not rely on the order of the
        // words.
        int love = 1;
        while (!spinner.getItemAtPosition(love).toString().equals("love")) love++;
        spinner.setSelection(love);
        shadowOf(Looper.getMainLooper()).idle();
        // Filtering by "love" leaves two themes, each named with the prefix "love_".
        assertEquals(2, all.getAdapter().getCount());
        for (int i = 0; i < 2; i++)
            assertTrue(((ThemeListObject) all.getItemAtPosition(i)).themeName.startsWith("love_"));

        // Choosing "Select Theme" again removes the filter and shows every theme.
        spinner.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(themeCount, all.getAdapter().getCount());
    }

    @Test
    public void landscapePickReturnsOkWithThemeName() throws Exception {
        // The image mode is set before the activity is built, because the screen reads it during
        // setup.
        PreferenceManager.setImageMode("landscape");
        ActivityController<dba_ThemeTabActivity> controller = Robolectric.buildActivity(dba_ThemeTabActivity.class).setup();
        dba_ThemeTabActivity activity = controller.get();
        // In landscape mode the screen is built only on the configuration change.
        assertNull(activity.findViewById(R.id.viewpager));
        // A copy of the current configuration with only the orientation flipped is delivered to
        // the running activity.
        Configuration land = new Configuration(activity.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(land);
        shadowOf(Looper.getMainLooper()).idle();

        ListView all = page(activity, AllThemeFragment.class);
        pick(all, 1);

        // A pick in landscape mode returns RESULT_OK and closes the picker, leaving the chosen
        // name in Utils.themeName.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals(((ThemeListObject) all.getItemAtPosition(1)).themeName, Utils.themeName);
        // open throws if the asset is missing, so this confirms that the chosen theme has a
        // landscape frame.
        activity.getAssets().open("theme/" + Utils.themeName + "_l.png").close();
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeModeOnALandscapeDeviceShowsThemesAtOnce() {
        // Here the device is already landscape, so the list is full right after setup with no
        // configuration change.
        PreferenceManager.setImageMode("landscape");
        assertEquals(themeCount, page(openThemes(), AllThemeFragment.class).getAdapter().getCount());
    }

    @Test
    public void backReturnsCanceled() {
        dba_ThemeTabActivity activity = openThemes();
        // Backing out without a pick returns RESULT_CANCELED and leaves Utils.themeName null.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertNull(Utils.themeName);
    }

    @Test
    public void notificationPickStartsNewVideoWithInstaidx11() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotifyThemeListActivity.class)
                .putExtra("message", "New love themes");
        NotifyThemeListActivity activity = Robolectric.buildActivity(NotifyThemeListActivity.class, intent).setup().get();
        assertEquals("New love themes", ((TextView) activity.findViewById(R.id.tvMessage)).getText().toString());
        // The message is shown on screen and also stored in the static Utils.notifymessege, which
        // is read again on the select-image screen later.
        assertEquals("New love themes", Utils.notifymessege);
        ListView list = (ListView) activity.findViewById(R.id.lvTheme);
        // The notification list shows every theme with no filter applied.
        assertEquals(themeCount, list.getAdapter().getCount());

        pick(list, 2);

        assertEquals(((ThemeListObject) list.getItemAtPosition(2)).themeName, Utils.themeName);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(dba_AlbumListActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra falls back to 0 here, so a missing extra fails this check.
        assertEquals(11, next.getIntExtra("instaidx", 0));
    }

    @Test
    public void startAgainOnTheNotifiedVideoReturnsToTheThemeList() throws Exception {
        // A real 40x40 JPEG is written so that the select screen has an image file to load.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The square width is set explicitly, because no main activity runs here to set it.
        PreferenceManager.setSquareWidth(100);
        ImageSelect image = new ImageSelect();
        image.isDropBox = true;
        image.imgUri = photo.getPath();
        // The static image lists are cleared so that entries from earlier tests do not appear.
        Utils.selectImageList.clear();
        Utils.selectImageList.add(image);
        Utils.editImageList.clear();
        // Sets up the state a notification-started video leaves behind: the stored message plus
        // instaidx 11 in the intent.
        Utils.notifymessege = "New love themes";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), dba_SelectImageActivity.class).putExtra("instaidx", 11);
        dba_SelectImageActivity select = Robolectric.buildActivity(dba_SelectImageActivity.class, intent).setup().get();

        // Back opens a confirmation dialog, and tvSave confirms starting again.
        select.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSave).performClick();

        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(NotifyThemeListActivity.class.getName(), next.getComponent().getClassName());
        // The stored message is forwarded as the "message" extra, so the theme list can show it
        // again.
        assertEquals("New love themes", next.getStringExtra("message"));
    }
}
