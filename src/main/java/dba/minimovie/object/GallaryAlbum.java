package dba.minimovie.object;

/**
 * One photo album (a MediaStore bucket) with its cover image and the count of photos picked in it.
 */
public class GallaryAlbum {
    public String imgUri;
    public String bucketName;
    public String bucketId;
    public int count;
}
