/*
 * Holds process-wide state in static fields that screens read and write, such as the chosen
 * images, the edit list, the filter index and theme names. It also offers stateless helpers for
 * loading fonts, checking connectivity, converting dp and px, reading the screen size and scaling
 * bitmaps. The display helpers read the system Resources, so they describe the physical display
 * rather than any one Context's configuration.
 */
package dba.minimovie.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import dba.editpack.IEditImageInfo;
import dba.minimovie.object.ImageSelect;
import dba.minimovie.object.SelectBucketImage;

import java.util.ArrayList;

public class Utils {

    public static String notifymessege = null;
    public static String themename = null;

    public static String videoFor = null;

    public static long startDate;
    public static long endDate;
    public static int noOfPics;
    public static boolean isPermission = true;
    public static String nthemeName = null;

    public static int orientation;

    /**
     * Set by the filter strip to the tapped thumbnail's index; -1 means no filter was picked yet.
     */
    public static int filterIndex = -1;

    public static String condition;

    /**
     * These static lists live as long as the process and are shared by every class that uses them,
     * so clearing one affects all readers.
     */
    public static ArrayList<SelectBucketImage> imageUri = new ArrayList<>();
    public static ArrayList<String> arrlink = new ArrayList<>();
    public static ArrayList<ImageSelect> selectImageList = new ArrayList<>();
    public static ArrayList<IEditImageInfo> editImageList = new ArrayList<>();
    public static ArrayList<Integer> addViewPosition = new ArrayList<>();
    public static String themeName = null;
    //Font Start
    public static Typeface getTypeface(Context mContext, String fontname) {
        // fontname is a path inside the app's assets; each call creates a new Typeface.
        return Typeface.createFromAsset(mContext.getAssets(), fontname);
    }

    /**
     * Returns true only when mobile or Wi-Fi is connected or connecting; a missing
     * ConnectivityManager or any exception gives false.
     */
    public static boolean isInternetConnected(Context mContext) {
        Boolean status = true;
        try {
            ConnectivityManager connect = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connect == null) {
                status = false;
            } else {
                // Any transport other than mobile and Wi-Fi counts as offline.
                NetworkInfo resultMobile = connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo resultWifi = connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if ((resultMobile != null && resultMobile.isConnectedOrConnecting()) || (resultWifi != null && resultWifi.isConnectedOrConnecting())) {
                    status = true;
                } else {
                    status = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = false;
        }

        return status;
    }


    public static int pxToDp(float px) {
        // densityDpi/160 is the scale factor, so at 480 dpi 300px becomes 100dp; the result is
        // truncated.
        return (int) (px / (Resources.getSystem().getDisplayMetrics().densityDpi / 160f));
    }

    public static int dpToPx(int dp) {
        // Truncates, so at density 2.625 a 16dp value becomes 42px, not 42.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth() {
        // Width in pixels for the current orientation; it swaps with the height when the device
        // rotates.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static Bitmap ScaleBitmap(Bitmap bm, float factor) {
        // New sides are truncated, e.g. factor 0.5 on 101x51 gives 50x25; the factor must leave
        // each side at least one pixel, since createScaledBitmap rejects a zero size.
        return Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * factor), (int) (bm.getHeight() * factor), true);
    }
}
