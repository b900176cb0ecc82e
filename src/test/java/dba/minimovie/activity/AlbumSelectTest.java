/*
 * Robolectric tests of the path from the main screen through the album list to
 * dba_SelectImageActivity and on. setUp writes four one-colour 200x150 JPEGs named by id,
 * registers the Media provider at "media" and destroys the global ImageLoader so the screens set
 * it up again. open() walks from dba_MainActivity in square mode, picks photos from "Camera" and
 * returns the select screen once its grid has one cell per pick. Helpers check thumbnail colours,
 * touch and drag on the three-column grid, and read the order from the static
 * Utils.selectImageList, the grid's tags and the database.
 */
package dba.minimovie.activity;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.*;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.nostra13.universalimageloader.core.ImageLoader;

import dba.editpack.PhotoEditorActivity;
import dba.minimovie.slideshow.*;
import dba.minimovie.utils.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.*;

@RunWith(RobolectricTestRunner.class)
public class AlbumSelectTest {
    /**
     * Indexed by photo id: i.jpg is filled with COLORS[i].
     */
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
    /**
     * Static so the Media provider, which Robolectric creates, can find the files.
     */
    static File dir;

    /** MediaStore stand-in: photos 0-2 in album (bucket) "Camera", photo 3 in "Trips". */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] args, String o) {
            // The columns are fixed; the projection is ignored.
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "bucket_id", "bucket_display_name"});
            for (int i = 0; i < 4; i++) {
                String b = i < 3 ? "Camera" : "Trips";
                // With no selection args all four rows are returned; otherwise the first arg is
                // matched against the bucket, so {"Trips"} gives only row 3.
                if (args == null || args[0].equals(b)) c.addRow(new Object[]{i, b, b});
            }
            return c;
        }
        public ParcelFileDescriptor openFile(Uri u, String m) throws FileNotFoundException {
            // The id is the URI's last segment, so a URI ending in /2 opens 2.jpg.
            return ParcelFileDescriptor.open(new File(dir, ContentUris.parseId(u) + ".jpg"), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        public String getType(Uri u) { return "image/jpeg"; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // ImageLoader is a process-wide singleton, so its state from an earlier test is cleared.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        dir = RuntimeEnvironment.getApplication().getFilesDir();
        for (int i = 0; i < 4; i++) {
            Bitmap b = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
            b.eraseColor(COLORS[i]);
            try (FileOutputStream out = new FileOutputStream(new File(dir, i + ".jpg"))) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        Robolectric.setupContentProvider(Media.class, "media");
    }

    static void idleUntil(BooleanSupplier done) throws Exception {
        // Up to 200 rounds of 100 ms looper time and a 20 ms sleep, then the condition is asserted
        // once more.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    static <T extends Activity> T start(Class<T> c, Intent in) {
        return Robolectric.buildActivity(c, in).setup().get();
    }

    static void started(Activity a, Class<?> c) {
        // Consumes the next started Intent, so repeated calls check successive launches.
        assertEquals(c.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    static String count(RecyclerView rv, int row) {
        return ((TextView) rv.getChildAt(row).findViewById(R.id.tvCount)).getText().toString();
    }

    /** Start, square, album list: picks photos of "Camera", done opens the select screen. */
    dba_SelectImageActivity open(int showCase, int... picks) throws Exception {
        Activity main = start(dba_MainActivity.class, null);
        // 1 makes the select screen show its first-use panel; the other tests pass 2.
        PreferenceManager.setShowCaseCounter(showCase);
        main.findViewById(R.id.btnSquare).performClick();
        dba_AlbumListActivity album = start(dba_AlbumListActivity.class, shadowOf(main).getNextStartedActivity());
        RecyclerView rv = album.findViewById(R.id.recyclerView);
        // Two rows, "Camera" then "Trips".
        assertEquals(2, rv.getChildCount());
        rv.getChildAt(0).findViewById(R.id.llGridCell).performClick();
        for (int p : picks)
            ((GridView) album.findViewById(R.id.gvBucketImages)).performItemClick(null, p, p);
        // Back leaves the bucket grid for the album list, where the "Camera" row then counts the
        // picks.
        album.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals("" + picks.length, count(rv, 0));
        album.findViewById(R.id.ivBtnNext).performClick();
        assertTrue(album.isFinishing());
        Intent next = shadowOf(album).getNextStartedActivity();
        // The square route opens the select screen with instaidx 0.
        assertEquals(0, next.getIntExtra("instaidx", -1));
        dba_SelectImageActivity sel = start(dba_SelectImageActivity.class, next);
        idleUntil(() -> sel.dragGridView.getChildCount() == picks.length);
        return sel;
    }

    /** The thumbnail's colour is about that of photo id */
    static void shows(View v, int id) {
        Bitmap b = ((BitmapDrawable) v.getBackground()).getBitmap();
        // Checks the centre pixel, away from any border the thumbnail may have.
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // k = 0, 8, 16 picks blue, green and red; alpha is not compared, and 40 allows for JPEG.
        for (int k = 0; k < 24; k += 8)
            assertTrue(Math.abs((c >> k & 255) - (COLORS[id] >> k & 255)) < 40);
    }

    static void touch(View g, int action, int x, int y) {
        g.dispatchTouchEvent(obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    static void drag(View g, int from, int to) {
        // c is one column's width and h half of it, so cell n is hit at its centre: column n%3,
        // row n/3; cell 2 is at (2c+h, h).
        int c = g.getWidth() / 3, h = c / 2;
        touch(g, ACTION_DOWN, from % 3 * c + h, from / 3 * c + h);
        // 600 ms of looper time pass between down and move, longer than Android's default
        // long-press timeout of 500 ms.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        touch(g, ACTION_MOVE, to % 3 * c + h, to / 3 * c + h);
        touch(g, ACTION_UP, to % 3 * c + h, to / 3 * c + h);
    }

    /** Photo ids of the selection ("120"), the grid's tags, the stored order. */
    static String order(dba_SelectImageActivity sel) {
        ViewGroup g = sel.dragGridView;
        String s = ids() + "|" + IntStream.range(0, g.getChildCount()).mapToObj(i -> "" + g.getChildAt(i).getTag()).collect(Collectors.joining());
        // getAllImageDetail rebuilds Utils.selectImageList from the database, so the third part is
        // the stored order.
        sel.db.getAllImageDetail();
        return s + "|" + ids();
    }

    static String ids() {
        // Keeps the text after the last slash, which for these items is the photo id.
        return Utils.selectImageList.stream().map(i -> i.imgUri.replaceAll(".*/", "")).collect(Collectors.joining());
    }

    @Test
    public void pickPhotosShowsThumbnailsAndFirstUseOverlay() throws Exception {
        // Picks 2 then 0, and the grid follows the pick order.
        dba_SelectImageActivity sel = open(1, 2, 0);
        shows(sel.dragGridView.getChildAt(0), 2);
        shows(sel.dragGridView.getChildAt(1), 0);
        View panel = sel.findViewById(R.id.panel_import);
        assertEquals(View.VISIBLE, panel.getVisibility());
        sel.findViewById(R.id.ivBtnOk).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // Closing the panel raises the counter from 1 to 2.
        assertEquals(2, PreferenceManager.getShowCaseCounter());
    }

    @Test
    public void nextWithAdsOffRendersFramesSkippingAPhotoThatFailsToLoad() throws Exception {
        // A static switch; the finally restores it so later tests see it on again.
        DBA_Const.isActive_adMob = false;
        try {
            dba_SelectImageActivity sel = open(2, 0, 1, 2);
            // Deleted after selection, so only rendering the frames meets the missing file.
            new File(dir, "0.jpg").delete();
            sel.findViewById(R.id.ivBtnNext).performClick();
            idleUntil(() -> shadowOf(sel).peekNextStartedActivity() != null);
            started(sel, com.video.maker.CreateVideoActivity.class);
            File tmp = new File(Environment.getExternalStorageDirectory(), sel.getString(R.string.app_folder_name) + "/QyzxcTmp");
            // File.list gives no fixed order, hence the TreeSet; two frames remain, numbered from
            // 0, so the failed photo was skipped and the rest renumbered.
            assertEquals("[.nomedia, 0.jpg, 1.jpg]", new TreeSet<>(Arrays.asList(tmp.list())).toString());
            Bitmap first = BitmapFactory.decodeFile(new File(tmp, "0.jpg").getPath());
            int c = first.getPixel(first.getWidth() / 2, first.getHeight() / 2); // photo 1, green
            assertTrue(Color.green(c) > 200 && Color.red(c) < 60);
        } finally {
            DBA_Const.isActive_adMob = true;
        }
    }

    @Test
    public void dragReordersListsTagsAndDatabase() throws Exception {
        dba_SelectImageActivity sel = open(2, 0, 1, 2);
        // Moving cell 0 to 2 gives the list 1,2,0; the tags stay 0,1,2, and the database keeps the
        // new order.
        drag(sel.dragGridView, 0, 2);
        assertEquals("120|012|120", order(sel));
        // Photo 1 now heads the grid.
        shows(sel.dragGridView.getChildAt(0), 1);
        drag(sel.dragGridView, 2, 0);
        assertEquals("012|012|012", order(sel));
    }

    @Test
    public void cornersOpenEditorAndDeleteAfterConfirm() throws Exception {
        dba_SelectImageActivity sel = open(2, 0, 1, 2);
        View g = sel.dragGridView;
        int c = g.getWidth() / 3;
        // Bottom-left corner of cell 1 opens the editor for position 1.
        touch(g, ACTION_DOWN, c + 4, c - 4);
        assertEquals(1, shadowOf(sel).peekNextStartedActivity().getIntExtra("position", -1));
        started(sel, PhotoEditorActivity.class);
        // Bottom-right corner of cell 0 asks to delete photo 0.
        touch(g, ACTION_DOWN, c - 4, c - 4);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After the delete the tags are renumbered 0,1.
        assertEquals("12|01|12", order(sel));
    }

    @Test
    public void addPhotosThroughAlbumPickerRebuildsGrid() throws Exception {
        dba_SelectImageActivity sel = open(2, 0, 1);
        sel.ivBtnAddPhoto.performClick();
        Intent add = shadowOf(sel).getNextStartedActivity();
        dba_AlbumListActivity album = start(dba_AlbumListActivity.class, add);
        RecyclerView rv = album.findViewById(R.id.recyclerView);
        // Photos already chosen count: two in "Camera".
        assertEquals("2", count(rv, 0));
        // Row 1 is "Trips", whose only photo is id 3.
        rv.getChildAt(1).findViewById(R.id.llGridCell).performClick();
        ((GridView) album.findViewById(R.id.gvBucketImages)).performItemClick(null, 0, 0);
        album.findViewById(R.id.ivBtnNext).performClick();
        // Next here starts nothing and finishes without RESULT_OK.
        assertTrue(album.isFinishing() && shadowOf(album).getNextStartedActivity() == null && shadowOf(album).getResultCode() != Activity.RESULT_OK);
        // Even with RESULT_CANCELED the screen rebuilds its grid from the static list, now three
        // photos.
        shadowOf(sel).receiveResult(add, Activity.RESULT_CANCELED, null);
        idleUntil(() -> sel.dragGridView.getChildCount() == 3);
        assertEquals("013", ids());
    }

    @Test
    public void lostSelectionReloadsFromDatabaseThenDiscardReturnsToStart() throws Exception {
        Intent in = open(2, 2, 0).getIntent();
        // Clearing the static lists stands for losing them while the screen is away.
        Utils.selectImageList.clear();
        Utils.editImageList.clear();
        dba_SelectImageActivity sel = start(dba_SelectImageActivity.class, in);
        idleUntil(() -> sel.dragGridView.getChildCount() == 2);
        // Reloaded from the database in the stored order, 2 then 0.
        assertEquals("20", ids());
        sel.onBackPressed();
        // Back offers a dialog; Discard finishes and returns to the main screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDiscard).performClick();
        assertTrue(sel.isFinishing());
        started(sel, dba_MainActivity.class);
    }

    @Test
    public void saveDraftCancelRefusedNamesThenFrames() throws Exception {
        dba_SelectImageActivity sel = open(2, 0, 1);
        File app = new File(Environment.getExternalStorageDirectory(), sel.getString(R.string.app_folder_name));
        // A folder named "taken" already exists, so that draft name collides.
        new File(app, "taken").mkdirs();
        sel.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        // Cancel closes the dialog and leaves the screen open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || sel.isFinishing());
        sel.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText name = d.findViewById(R.id.edDraftName);
        // "" and "taken" are refused with toasts; "trip" is accepted.
        for (String n : new String[]{"", "taken", "trip"}) {
            name.setText(n);
            d.findViewById(R.id.tvSave).performClick();
        }
        idleUntil(() -> shadowOf(sel).peekNextStartedActivity() != null);
        started(sel, dba_MainActivity.class);
        // The draft folder's listing is sorted for the same reason as above.
        assertEquals("[.nomedia, frame_00000.jpg, frame_00001.jpg, frame_00002.jpg]", new TreeSet<>(Arrays.asList(new File(app, "trip").list())).toString());
        assertTrue(ShadowToast.showedToast("Please Enter Story Name.") && ShadowToast.showedToast("Story Name Already Exist."));
    }
}
