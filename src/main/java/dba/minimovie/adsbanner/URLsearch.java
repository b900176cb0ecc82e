package dba.minimovie.adsbanner;

// SKELETON
public class URLsearch {
    public String[] get_app_packagename_listbanner() {
        return null;
    }
}
