package dba.minimovie.adsbanner;

public class Constants {
    public static String PACKAGE_NAME;
    public static String[] apppackagtenamelistbenner;
    // Address of the suggested-apps server (list at apps.txt, banners at banner/<package>.png):
    // system property giftapps.url, else the stand-in's default port on this machine.
    public static String APPS_SERVER_URL = System.getProperty("giftapps.url", "http://localhost:8099/");
}
