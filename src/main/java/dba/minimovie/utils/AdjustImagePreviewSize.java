/*
 * Computes preview sizes from the screen and saves them through PreferenceManager: a square width
 * capped at 1080, a portrait height equal to the screen height minus twice the given toolbar
 * height and a 16dp margin, and a portrait width that keeps the screen's aspect ratio. Both
 * portrait values are rounded up to even.
 */
package dba.minimovie.utils;

public class AdjustImagePreviewSize {

    public static void initParameters(int hgt) {
        int nSrcWidth = Utils.getScreenWidth();
        int nSrcHeight = Utils.getScreenHeight();

        int nToptoolbar = hgt * 2;//toolbar height
        int nBannader = Utils.dpToPx(16);

        // Reducing by the GCD turns the resolution into its smallest ratio, e.g. 1080x1920 gives
        // gcd 120 and a 9:16 aspect.
        int gcd = gcd(nSrcWidth, nSrcHeight);

        //aspect ration calculation
        int nAspectWidth = nSrcWidth / gcd;
        int nAspectHeight = nSrcHeight / gcd;

        // square width: device width, capped at 1080
        if (nSrcWidth >= 1080) {
            PreferenceManager.setSquareWidth(1080);
        } else {
            PreferenceManager.setSquareWidth(nSrcWidth);
        }

        // calculate height and width for portrait mode
        int nDestHeight = nSrcHeight - nToptoolbar - nBannader;
        // Odd heights are bumped up by one, so 1673 becomes 1674.
        if (nDestHeight % 2 != 0) {
            nDestHeight++;
        }
        // portrait_height
        PreferenceManager.setPortraitHeight(nDestHeight);

        // The three steps reduce to height * aspectWidth / aspectHeight. With 9:16 and height
        // 1672: 25*1672=41800, /16=2612.5, *9=23512.5, then /25 below gives 940.5, truncated to
        // 940.
        float fWidthPer = (nAspectWidth + nAspectHeight) * nDestHeight;
        fWidthPer = fWidthPer / nAspectHeight;
        fWidthPer = fWidthPer * nAspectWidth;

        // portrait_width
        int nDestWidth = (int) (fWidthPer / (nAspectWidth + nAspectHeight));
        if (nDestWidth % 2 != 0) {
            nDestWidth++;
        }
        PreferenceManager.setPortraitWidth(nDestWidth);

    }


    /**
     * Recursive Euclid, e.g. gcd(1080,1920) → gcd(1920,1080) → gcd(1080,840) → gcd(840,240) →
     * gcd(240,120) → gcd(120,0) = 120.
     */
    static int gcd(int p, int q) {
        return (q == 0) ? p : gcd(q, p % q);
    }

}
