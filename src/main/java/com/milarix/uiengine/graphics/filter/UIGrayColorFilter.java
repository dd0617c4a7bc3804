/*
 * Turns a Pixmap gray in place by replacing three of each pixel's four bytes with a weighted sum
 * of those bytes and keeping the fourth. apply uses the direct byte-buffer loop on Android and
 * per-pixel getPixel and drawPixel elsewhere; both use the weights 77, 151 and 28.
 */
package com.milarix.uiengine.graphics.filter;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.milarix.uiengine.graphics.UIColorFilter;

import java.nio.ByteBuffer;

/**
 * 灰度滤镜
 *
 */
public final class UIGrayColorFilter extends UIColorFilter {
    private void toGrayscale(Pixmap pixmap) {
        int w = pixmap.getWidth();
        int h = pixmap.getHeight();

        for (int y = 0; y < h; y += 1) {
            for (int x = 0; x < w; x += 1) {
                int color = pixmap.getPixel(x, y);

                int alpha = (color & 0xff000000) >>> 24;
                int red = (color & 0x00ff0000) >>> 16;
                int green = (color & 0x0000ff00) >>> 8;
                // The weights sum to 256, so the shift keeps gray within 0..255; bytes 100, 200
                // and 50 give (7700 + 30200 + 1400) >>> 8 = 153.
                int gray = (77 * alpha + 151 * red + 28 * green) >>> 8;

                // Gray fills the three high bytes, and the lowest byte is kept from the original
                // colour.
                pixmap.drawPixel(x, y, (color & 0x000000ff) | (gray << 8) | (gray << 24) | (gray << 16));
            }
        }
    }

    /**
     * The engine's native gray filter, as Java: the luma of each pixel's RGBA8888 bytes, with the
     * weights of toGrayscale, replaces its red, green and blue; alpha is kept.
     */
    private static void nativeApplyGrayColorFilter(Pixmap pixmap) {
        ByteBuffer pixels = pixmap.getPixels();
        // Assumes four bytes per pixel and steps one pixel per 4 bytes; byte i + 3 is never
        // touched.
        int length = pixmap.getWidth() * pixmap.getHeight() * 4;
        for (int i = 0; i < length; i += 4) {
            int gray = (77 * (pixels.get(i) & 0xff) + 151 * (pixels.get(i + 1) & 0xff) + 28 * (pixels.get(i + 2) & 0xff)) >>> 8;
            pixels.put(i, (byte) gray);
            pixels.put(i + 1, (byte) gray);
            pixels.put(i + 2, (byte) gray);
        }
    }
    @Override
    public void apply(Pixmap pixmap) {
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            nativeApplyGrayColorFilter(pixmap);
        } else {
            toGrayscale(pixmap);
        }
    }
}
