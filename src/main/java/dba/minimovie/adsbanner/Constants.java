package dba.minimovie.adsbanner;

public class Constants {
    public static String PACKAGE_NAME;
    public static String[] apppackagtenamelistbenner;
}
