package com.milarix.uiengine.graphics.filter;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.milarix.uiengine.graphics.UIColorFilter;

import java.nio.ByteBuffer;

/**
 * 盒式模糊滤镜
 *
 */
public class UIBoxBlurColorFilter extends UIColorFilter {
    private int radius;
    private int iterations;

    public UIBoxBlurColorFilter(int r, int iterations) {
        radius = r;
        this.iterations = iterations;
    }

    /**
     * The engine's native box blur, as Java: each iteration averages every channel of the
     * pixmap's RGBA8888 bytes over a (2 * radius + 1) wide box, rows first, then columns, with
     * the edge pixels repeated past the border.
     */
    private static void nativeApplyBoxBlurColorFilter(Pixmap pixmap, int radius, int iterations) {
        if (radius < 1) {
            return;
        }
        int w = pixmap.getWidth();
        int h = pixmap.getHeight();
        ByteBuffer pixels = pixmap.getPixels();
        int[] data = new int[w * h * 4];
        for (int i = 0; i < data.length; i++) {
            data[i] = pixels.get(i) & 0xff;
        }
        int[] temp = new int[data.length];
        for (int n = 0; n < iterations; n++) {
            boxBlurPass(data, temp, w, h, radius, 4, w * 4);
            boxBlurPass(temp, data, h, w, radius, w * 4, 4);
        }
        for (int i = 0; i < data.length; i++) {
            pixels.put(i, (byte) data[i]);
        }
    }

    /**
     * Averages lines of length pixels (step apart) over a sliding box; lines start lineStep
     * apart.
     */
    private static void boxBlurPass(int[] src, int[] dst, int length, int lines, int radius, int step, int lineStep) {
        int div = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int c = 0; c < 4; c++) {
                int sum = 0;
                for (int i = -radius; i <= radius; i++) {
                    sum += src[start + Math.min(length - 1, Math.max(i, 0)) * step + c];
                }
                for (int x = 0; x < length; x++) {
                    dst[start + x * step + c] = sum / div;
                    sum += src[start + Math.min(length - 1, x + radius + 1) * step + c]
                            - src[start + Math.max(0, x - radius) * step + c];
                }
            }
        }
    }

    @Override
    public void apply(Pixmap pixmap) {
        nativeApplyBoxBlurColorFilter(pixmap, radius, iterations);
    }
}
