/*
 * Keeps app settings in one private SharedPreferences file, "dba_prefs", behind static getters and
 * setters for seven int values and one string. setContext must run before any other method, since
 * prefs stays null until then and every accessor reads through it. All writes use apply(), so a
 * get right after a set sees the new value while the disk write happens in the background.
 */
package dba.minimovie.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored settings: preview sizes, the image mode, the first-use counter and the rating counters.
 * The start gives it its Context before anything reads it.
 */
public class PreferenceManager {

    /**
     * Shared by all accessors; calling setContext again swaps in the same named file opened from
     * the new Context.
     */
    private static SharedPreferences prefs;

    public static void setContext(Context context) {
        prefs = context.getSharedPreferences("dba_prefs", Context.MODE_PRIVATE);
    }

    private static int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    private static void setInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static int getSquareWidth() {
        // The width and height getters return 0 when nothing has been stored yet.
        return getInt("SquareWidth", 0);
    }

    public static void setSquareWidth(int value) {
        setInt("SquareWidth", value);
    }

    public static int getPortraitWidth() {
        return getInt("PortraitWidth", 0);
    }

    public static void setPortraitWidth(int value) {
        setInt("PortraitWidth", value);
    }

    public static int getPortraitHeight() {
        return getInt("PortraitHeight", 0);
    }

    public static void setPortraitHeight(int value) {
        setInt("PortraitHeight", value);
    }

    public static int getShowCaseCounter() {
        // Unlike the other counters this one defaults to 1, so a fresh install reads 1.
        return getInt("ShowCaseCounter", 1);
    }

    public static void setShowCaseCounter(int value) {
        setInt("ShowCaseCounter", value);
    }

    public static int getVideoCounter() {
        return getInt("VideoCounter", 0);
    }

    public static void setVideoCounter(int value) {
        setInt("VideoCounter", value);
    }

    public static int getRateYesCounter() {
        return getInt("RateYesCounter", 0);
    }

    public static void setRateYesCounter(int value) {
        setInt("RateYesCounter", value);
    }

    public static int getRateNoCounter() {
        return getInt("RateNoCounter", 0);
    }

    public static void setRateNoCounter(int value) {
        setInt("RateNoCounter", value);
    }

    /**
     * "square", "portrait" or "landscape".
     */
    public static String getImageMode() {
        // Whatever setImageMode stored is returned as is; nothing here checks it against the three
        // modes.
        return prefs.getString("ImageMode", "square");
    }

    public static void setImageMode(String mode) {
        prefs.edit().putString("ImageMode", mode).apply();
    }
}
