package dba.minimovie.activity;

/**
 * Ad switches and placement ids shared by the screens that show ads.
 */
public class DBA_Const {
    public static boolean isActive_adMob = true;
    public static String FB_NATIVE_AD_PUB_ID = "fb-native-placement";
    public static String FB_BANNER_AD_PUB_ID = "fb-banner-placement";
    public static String FB_INTRESTITIAL_AD_PUB_ID = "fb-interstitial-placement";
}
