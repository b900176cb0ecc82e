package dba.minimovie.object;

/**
 * One picked photo: its row id in the database, its place in the selection and its address.
 */
public class ImageSelect {
    public int indexId;
    public int imgPos;
    public boolean isDropBox;
    public String imgUri;
}
