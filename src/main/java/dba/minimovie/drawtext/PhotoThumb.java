/*
 * Makes filtered copies of one bitmap. ApplyEfffectToImg maps an effect number to one of four
 * methods: a ColorMatrix drawn through a Paint, a loop over every pixel, a gradient painted over a
 * copy, or a plain copy for 0 and any other unknown number. Every result is a new ARGB_8888
 * bitmap.
 */
package dba.minimovie.drawtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

/**
 * The nine filter effects, in the order of PreviewFilterLayoutMenu's names: 0 Original,
 * 1 Grayscale, 2 Aamro, 3 Solarise, 4 Gradient, 5 Posterise, 6 Rescale, 7 Exposure, 8 Vignette.
 * Each call returns a new bitmap; the source is left as it is.
 */
public class PhotoThumb {
    Context mContext;
    Bitmap bitmap;

    public PhotoThumb(Context context, Bitmap bitmap) {
        this.mContext = context;
        this.bitmap = bitmap;
    }

    public Bitmap ApplyEfffectToImg(int effect, boolean isThumb) {
        switch (effect) {
            case 1:
                ColorMatrix gray = new ColorMatrix();
                // Saturation 0 turns each pixel into a weighted grey of its own channels.
                gray.setSaturation(0);
                return applyMatrix(gray);
            // Bright colours clip. White (255) gives red 0.393*255 + 0.769*255 + 0.189*255 + 20 ≈
            // 364, which is held at 255.
            case 2:
                // Aamro: a warm, sepia-like tint
                return applyMatrix(new ColorMatrix(new float[]{
                        0.393f, 0.769f, 0.189f, 0, 20,
                        0.349f, 0.686f, 0.168f, 0, 10,
                        0.272f, 0.534f, 0.131f, 0, 0,
                        0, 0, 0, 1, 0}));
            case 3:
                return applyPixels(3);
            case 4:
                return applyGradient();
            case 5:
                return applyPixels(5);
            // Channel v becomes 1.6v - 77. So 128 stays about 128, values up to 48 go to 0, and
            // values from about 209 reach 255.
            case 6:
                // Rescale: levels stretched around mid-grey (more contrast)
                return applyMatrix(new ColorMatrix(new float[]{
                        1.6f, 0, 0, 0, -77,
                        0, 1.6f, 0, 0, -77,
                        0, 0, 1.6f, 0, -77,
                        0, 0, 0, 1, 0}));
            // Channel v becomes 1.5v + 30, so any channel of 150 or more reaches 255.
            case 7:
                // Exposure: every channel brightened
                return applyMatrix(new ColorMatrix(new float[]{
                        1.5f, 0, 0, 0, 30,
                        0, 1.5f, 0, 0, 30,
                        0, 0, 1.5f, 0, 30,
                        0, 0, 0, 1, 0}));
            case 8:
                return applyVignette();
            default:
                return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    private Bitmap applyMatrix(ColorMatrix matrix) {
        // The alpha row of every matrix used is the identity, so transparency carries over
        // unchanged.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(output).drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /**
     * 3 Solarise: channels above the middle are inverted. 5 Posterise: four levels a channel.
     */
    private Bitmap applyPixels(int effect) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Holds the whole image as one int per pixel, so memory grows with width times height.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int[] rgb = {Color.red(pixels[i]), Color.green(pixels[i]), Color.blue(pixels[i])};
            for (int c = 0; c < 3; c++) {
                if (effect == 3) {
                    // 200 becomes 55 and 100 stays 100, so highlights fold back into darker tones.
                    rgb[c] = rgb[c] > 127 ? 255 - rgb[c] : rgb[c];
                } else {
                    // Integer division by 64 gives 0 to 3, and times 85 that gives 0, 85, 170 or
                    // 255. For example, 100 becomes 85 and 200 becomes 255.
                    rgb[c] = (rgb[c] / 64) * 85;
                }
            }
            // The source alpha is kept; only colour channels change.
            pixels[i] = Color.argb(Color.alpha(pixels[i]), rgb[0], rgb[1], rgb[2]);
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        output.setPixels(pixels, 0, width, 0, 0, width, height);
        return output;
    }

    /**
     * 4 Gradient: a half-transparent orange-to-violet gradient from top to bottom over the photo.
     */
    private Bitmap applyGradient() {
        // The copy is mutable, which Canvas needs in order to draw onto it.
        Bitmap output = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0, 0, 0, output.getHeight(),
                0x80FF8000, 0x808000FF, Shader.TileMode.CLAMP));
        new Canvas(output).drawRect(0, 0, output.getWidth(), output.getHeight(), paint);
        return output;
    }

    /**
     * 8 Vignette: edges darkened towards black, the centre kept.
     */
    private Bitmap applyVignette() {
        Bitmap output = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = output.getWidth();
        int height = output.getHeight();
        Paint paint = new Paint();
        // The radius is three quarters of the longer side, with no darkening inside 40% of it. At
        // 1000×600 the radius is 750, so a 300-pixel circle stays untouched, and a corner about
        // 583 pixels out (0.78 of the radius) gets roughly alpha 142 black.
        paint.setShader(new RadialGradient(width / 2f, height / 2f, Math.max(width, height) * 0.75f,
                new int[]{0x00000000, 0x00000000, 0xE0000000}, new float[]{0f, 0.4f, 1f}, Shader.TileMode.CLAMP));
        new Canvas(output).drawRect(0, 0, width, height, paint);
        return output;
    }
}
