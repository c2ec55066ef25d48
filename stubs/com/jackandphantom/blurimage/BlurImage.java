// Stand-in for the BlurImage library, written for this project (called members only).
package com.jackandphantom.blurimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * with(ctx).load(bitmap).intensity(n).Async(b).into(view): shows a blurred copy of the bitmap.
 * The copy is scaled down to a quarter and box-blurred (horizontal then vertical pass) with a
 * radius of intensity pixels (at least 1, at most 25); the view scales it back up. The blur runs
 * on the calling thread whatever Async says.
 */
public class BlurImage {

    private static final int SCALE = 4;

    private Bitmap source;
    private float intensity = 1;

    private BlurImage() {
    }

    public static BlurImage with(Context context) {
        return new BlurImage();
    }

    public BlurImage load(Bitmap bitmap) {
        source = bitmap;
        return this;
    }

    public BlurImage intensity(float value) {
        intensity = value;
        return this;
    }

    public BlurImage Async(boolean async) {
        return this;
    }

    /** A null bitmap or view does nothing. */
    public void into(ImageView view) {
        if (view == null || source == null) {
            return;
        }
        view.setImageBitmap(blur(source, Math.max(1, Math.min(25, Math.round(intensity)))));
    }

    private static Bitmap blur(Bitmap source, int radius) {
        int width = Math.max(1, source.getWidth() / SCALE);
        int height = Math.max(1, source.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] tmp = new int[pixels.length];
        boxPass(pixels, tmp, width, height, radius, 1, width);
        boxPass(tmp, pixels, height, width, radius, width, 1);
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }

    // Averages each pixel with its neighbours within radius along one direction: a line has len
    // pixels spaced step apart, and lines start lineStep apart. Edges average what exists.
    private static void boxPass(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int p = in[base + k * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                    n++;
                }
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
