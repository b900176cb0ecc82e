package dba.minimovie.object;

/**
 * How many photos are picked from one album.
 */
public class SelectBucketImage {
    public String bucketid;
    public int count;
}
