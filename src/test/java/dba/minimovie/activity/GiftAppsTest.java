/*
 * Robolectric tests of the gift-apps list screen, run against a local HTTP server that each test
 * starts and stops. Before every test the server is started and its port is written into
 * Constants.APPS_SERVER_URL, so the screen's request goes to 127.0.0.1. The tests cover listing
 * served apps except installed ones and opening a store page, a stopped server closing the
 * progress dialog with no adapter set, and no connectivity giving a toast and no dialog. Loading
 * runs on real threads, so waitFor polls a condition while it advances the main looper.
 */
package dba.minimovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import dba.minimovie.adsbanner.Constants;
import dba.minimovie.adsbanner.GiftAppsServer;
import dba.minimovie.slideshow.R;
import dba.minimovie.slideshow.dba_MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GiftAppsTest {

    @Before
    public void startServer() throws Exception {
        // The ImageLoader singleton may already be initialised by an earlier test in the same
        // process; destroying it keeps that configuration from carrying over.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        Constants.APPS_SERVER_URL = "http://127.0.0.1:" + GiftAppsServer.start(0) + "/";
    }

    @After
    public void stopServer() {
        // Runs after every test, including the one that has already stopped the server itself.
        GiftAppsServer.stop();
    }

    /** Idles the main looper until done, while the AsyncTask and image loads run on real threads. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of a 10 ms sleep plus 20 ms of looper time, about 4 s of real
        // waiting. On timeout it returns quietly and the assertion after it reports the failure.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void listsServedAppsNotInstalledAndOpensStorePage() throws Exception {
        // Marking PACKAGES[1] as installed should drop it from the list. The assertions below
        // expect two rows, with PACKAGES[2] in the second row.
        PackageInfo installed = new PackageInfo();
        installed.packageName = GiftAppsServer.PACKAGES[1];
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);

        Activity main = Robolectric.buildActivity(dba_MainActivity.class).setup().get();
        // The gift list is launched with the intent that the main screen's button started, not
        // with a hand-built one.
        main.findViewById(R.id.btnGiftApps).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        Activity gift = Robolectric.buildActivity(dba_GiftAppsListActivity.class, open).setup().get();
        RecyclerView list = (RecyclerView) gift.findViewById(R.id.recyclerView);
        // Waits for both the adapter and two laid-out rows, because getChildAt(1) below needs the
        // second row to exist as a view.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);

        assertEquals(2, list.getAdapter().getItemCount());
        // The progress dialog shown while loading must be closed once the list is filled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ImageView banner = (ImageView) list.getChildAt(1).findViewById(R.id.ivBanner);
        // The banner image loads asynchronously, so its drawable is polled for separately.
        waitFor(() -> banner.getDrawable() != null);
        assertNotNull(banner.getDrawable());

        list.getChildAt(1).findViewById(R.id.llGridCell).performClick();
        Intent store = shadowOf(gift).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + GiftAppsServer.PACKAGES[2], store.getDataString());
    }

    @Test
    public void serverDownLeavesListEmptyAndClosesDialog() throws Exception {
        // The stopped server's port is still in Constants.APPS_SERVER_URL, so the request fails
        // instead of reaching another server.
        GiftAppsServer.stop(); // the setting still names its port
        Activity gift = Robolectric.buildActivity(dba_GiftAppsListActivity.class).setup().get();
        // The loading dialog is shown as soon as the screen starts.
        assertNotNull(ShadowDialog.getLatestDialog());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After the failed request no adapter is set on the list.
        assertNull(((RecyclerView) gift.findViewById(R.id.recyclerView)).getAdapter());
    }

    @Test
    public void offlineShowsMessageAndNoDialog() {
        // Types 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI; both are set to
        // disconnected so the screen sees no network.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type = 0; type <= 1; type++) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        Robolectric.buildActivity(dba_GiftAppsListActivity.class).setup();

        assertEquals("Please Connect to Internet...", ShadowToast.getTextOfLatestToast());
        // Offline, the screen shows only the toast and never creates the loading dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
