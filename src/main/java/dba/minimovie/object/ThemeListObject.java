/*
 * Holds one theme's name, without the "_<suffix>.png" ending of its asset file.
 */
package dba.minimovie.object;

public class ThemeListObject {
    public String themeName;
}
