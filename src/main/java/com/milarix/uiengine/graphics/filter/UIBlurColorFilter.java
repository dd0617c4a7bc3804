/*
 * Blurs a Pixmap in place with a stack-weighted blur of a configurable radius, where each
 * neighbour's weight falls off linearly with its distance from the centre pixel. apply sends the
 * pixmap and radius to blurPixels, either directly or, on Android, through
 * nativeApplyBlurColorFilter, which only calls blurPixels, so every platform gets the same result.
 * blurPixels copies the pixels out as ints and runs a horizontal pass into three channel arrays. A
 * vertical pass then packs the result back, and the ints are written into the pixmap's buffer.
 * Only the three high bytes of each int are blurred, and the lowest byte is copied through
 * unchanged.
 */
package com.milarix.uiengine.graphics.filter;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.milarix.uiengine.graphics.UIColorFilter;

import java.nio.ByteBuffer;

/**
 * 模糊滤镜
 *
 */
public final class UIBlurColorFilter extends UIColorFilter {
    /**
     * Half-width of the blur window; values below 1 leave the pixmap untouched.
     */
    private int radius;
    public UIBlurColorFilter(int aRadius) {
        radius = aRadius;
    }

    private static void blurPixels(Pixmap pixmap, int radius) {
        if (radius < 1) {
            return;
        }

        int r = radius;
        int w = pixmap.getWidth();
        int h = pixmap.getHeight();
        // Working copy of the image, one int per pixel in row-major order, read from the pixmap
        // buffer starting at byte 0.
        int[] pixels = new int[w * h];
        ByteBuffer byteBuffer = pixmap.getPixels();
        byteBuffer.position(0);
        byteBuffer.asIntBuffer().get(pixels, 0, pixels.length);
        int wm = w - 1;
        int hm = h - 1;
        int wh = w * h;
        // div is the window width; r = 2 gives 5 taps.
        int div = r + r + 1;

        int[] a = new int[wh];
        int[] red = new int[wh];
        int[] g = new int[wh];

        // gamma caches clamped neighbour positions: column indices in the horizontal pass and row
        // offsets in the vertical pass, so it needs max(w, h) slots.
        int[] gamma = new int[Math.max(w, h)];

        // The triangular weights 1..r+1..1 sum to (r+1)^2; for r = 2 that is ((5 + 1) >> 1)^2 = 9,
        // the 1+2+3+2+1 of the window.
        int divsum = (div + 1) >> 1;
        divsum *= divsum;
        int temp = 256 * divsum;
        // dv maps a weighted channel sum straight to its average. The largest sum is 255 * divsum,
        // so 256 * divsum entries always cover it, and the table grows with (r+1)^2, e.g. 30976
        // ints for r = 10.
        int[] dv = new int[temp];
        for (int i = 0; i < temp; ++i) {
            dv[i] = (i / divsum);
        }
        // Ring buffer of the div samples currently in the window, three channels each;
        // stackpointer marks the centre sample.
        int[][] stack = new int[div][3];
        int stackpointer;
        int stackstart;
        int[] sir;
        int rbs;
        int r1 = r + 1;
        // The out sums hold the unweighted total of the left half including the centre, and the in
        // sums hold the right half. Sliding one pixel subtracts the out sum from the weighted sum
        // and adds the in sum, which shifts every weight by one.
        int routsum, goutsum, boutsum;
        int rinsum, ginsum, binsum;
        routsum = goutsum = boutsum = 0;
        rinsum = ginsum = binsum = 0;
        int yw = 0, yi = 0, y;
        for (y = 0; y < h; ++y) {
            int asum, rsum, gsum;
            rinsum = ginsum = binsum = routsum = goutsum = boutsum = asum = rsum
                    = gsum = 0;
            // Primes the window for this row with weight r+1-|i|; indices left of 0 repeat the
            // first pixel, so the left edge is extended.
            for (int i = -r; i <= r; ++i) {
                // Math.min(wm, ...) also keeps rows narrower than the radius from reading past the
                // row end.
                int p = pixels[yi + Math.min(wm, Math.max(i, 0))];
                sir = stack[i + r];
                sir[0] = (p & 0xff000000) >>> 24;
                sir[1] = (p & 0x00ff0000) >>> 16;
                sir[2] = (p & 0x0000ff00) >>> 8;
                rbs = r1 - Math.abs(i);
                asum += sir[0] * rbs;
                rsum += sir[1] * rbs;
                gsum += sir[2] * rbs;
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
            }
            stackpointer = r;
            for (int x = 0; x < w; ++x) {
                // Stores this row's horizontal average before the window slides right by one
                // pixel.
                a[yi] = dv[asum];
                red[yi] = dv[rsum];
                g[yi] = dv[gsum];
                asum -= routsum;
                rsum -= goutsum;
                gsum -= boutsum;

                // The entry r places behind the centre is the oldest sample; adding div keeps the
                // modulo argument non-negative.
                stackstart = stackpointer - r + div;
                sir = stack[stackstart % div];

                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];

                // The clamped right-hand index is the same for every row, so it is computed once
                // during the first row and reused.
                if (y == 0) {
                    gamma[x] = Math.min(x + r + 1, wm);
                }
                // Replaces the leaving sample with the one entering at x + r + 1, or with the last
                // column past the right edge.
                int p = pixels[yw + gamma[x]];
                sir[0] = (p & 0xff000000) >>> 24;
                sir[1] = (p & 0x00ff0000) >>> 16;
                sir[2] = (p & 0x0000ff00) >>> 8;

                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];

                asum += rinsum;
                rsum += ginsum;
                gsum += binsum;

                // Advancing the centre moves the new centre sample from the right half to the left
                // half, so its values move from the in sums to the out sums.
                stackpointer = (stackpointer + 1) % div;
                sir = stack[(stackpointer) % div];

                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];

                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];

                ++yi;
            }
            yw += w;
        }
        // Vertical pass over each column, reading the horizontal results and writing the final
        // packed pixels.
        for (int x = 0; x < w; ++x) {
            int asum, rsum, gsum;
            asum = rsum = gsum = rinsum = ginsum = binsum = routsum
                    = goutsum = boutsum = 0;
            // yp walks row offsets starting r rows above the top. max(0, yp) repeats the top row,
            // and the hm check stops yp at the last row, which repeats the bottom row for short
            // images.
            int yp = -r * w;
            for (int i = -r; i <= r; ++i) {
                yi = Math.max(0, yp) + x;
                sir = stack[i + r];
                sir[0] = a[yi];
                sir[1] = red[yi];
                sir[2] = g[yi];

                rbs = r1 - Math.abs(i);
                asum += a[yi] * rbs;
                rsum += red[yi] * rbs;
                gsum += g[yi] * rbs;

                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
                if (i < hm) {
                    yp += w;
                }
            }
            yi = x;
            stackpointer = r;
            for (y = 0; y < h; ++y) {
                // The low byte comes from the original pixel because neither pass averages it.
                pixels[yi] = (dv[asum] << 24)
                        | (dv[rsum] << 16)
                        | (dv[gsum] << 8)
                        | (pixels[yi] & 0xff);

                asum -= routsum;
                rsum -= goutsum;
                gsum -= boutsum;

                stackstart = stackpointer - r + div;
                sir = stack[stackstart % div];

                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];

                // gamma is rewritten with row offsets during the first column; its horizontal-pass
                // values are no longer needed at this point.
                if (x == 0) {
                    gamma[y] = Math.min(y + r + 1, hm) * w;
                }
                int p = x + gamma[y];

                sir[0] = a[p];
                sir[1] = red[p];
                sir[2] = g[p];
                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];

                asum += rinsum;
                rsum += ginsum;
                gsum += binsum;

                stackpointer = (stackpointer + 1) % div;
                sir = stack[stackpointer];

                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];

                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];

                yi += w;
            }
        }
        // A fresh int view of the pixmap's buffer receives all w * h blurred ints.
        pixmap.getPixels().asIntBuffer().put(pixels);
    }

    /**
     * The engine's native blur, as Java: the same blur as blurPixels, on the pixmap's RGBA8888
     * bytes.
     */
    private static void nativeApplyBlurColorFilter(Pixmap pixmap, int aRadius) {
        blurPixels(pixmap, aRadius);
    }
    @Override
    public void apply(Pixmap pixmap) {
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            nativeApplyBlurColorFilter(pixmap, radius);
        } else {
            blurPixels(pixmap, radius);
        }
    }

}
