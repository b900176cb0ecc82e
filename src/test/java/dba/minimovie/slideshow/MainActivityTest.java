/*
 * Launching the main screen stores positive square and portrait sizes in PreferenceManager. The
 * Portrait button then sets the image mode to "portrait" and opens the album picker.
 */
package dba.minimovie.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import dba.minimovie.activity.dba_AlbumListActivity;
import dba.minimovie.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void formatButtonSetsModeAndOpensAlbumPicker() {
        dba_MainActivity activity = Robolectric.buildActivity(dba_MainActivity.class).setup().get();
        // These sizes are stored during setup, before any format button is pressed.
        assertTrue(PreferenceManager.getSquareWidth() > 0);
        assertTrue(PreferenceManager.getPortraitHeight() > 0);

        activity.findViewById(R.id.btnPortrait).performClick();

        assertEquals("portrait", PreferenceManager.getImageMode());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(dba_AlbumListActivity.class.getName(), next.getComponent().getClassName());
    }
}
