package net.qiujuer.imageblurring.util;

import android.graphics.Bitmap;

/**
 * Stand-in for the image-blurring library's native blur: a box blur in Java, across rows and then
 * columns.
 */
public class FastBlur {

    /**
     * Weights every pixel in the radius equally, where the library's native stack blur weights
     * nearer ones more, so results come close without matching.
     */
    public static Bitmap doBlurJniArray(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable()
                ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        blur(pixels, w, h, radius, 1, w);
        blur(pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Averages each pixel of each line (n pixels, step apart; lines stride apart) with its radius neighbours. */
    private static void blur(int[] pixels, int n, int lines, int radius, int step, int stride) {
        int[] line = new int[n];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < n; i++) {
                line[i] = pixels[l * stride + i * step];
            }
            for (int i = 0; i < n; i++) {
                int from = Math.max(0, i - radius);
                int to = Math.min(n - 1, i + radius);
                int a = 0, r = 0, g = 0, b = 0;
                for (int j = from; j <= to; j++) {
                    a += line[j] >>> 24;
                    r += (line[j] >> 16) & 0xff;
                    g += (line[j] >> 8) & 0xff;
                    b += line[j] & 0xff;
                }
                int count = to - from + 1;
                pixels[l * stride + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | b / count;
            }
        }
    }
}
