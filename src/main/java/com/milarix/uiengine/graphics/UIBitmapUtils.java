/*
 * Converts between Android Bitmaps and libGDX Pixmaps by rotating each 32-bit pixel between ARGB
 * and RGBA byte order, and measures a bitmap's alpha and colour: the bounding box of visible
 * pixels, the count and share of transparent pixels, the mean colour and brightness of a
 * rectangle, and the top edge of each column. The public methods hand their work to private
 * helpers, which read pixels with Bitmap.getPixels into a row-major int array. The class keeps no
 * state. The conversions recycle or dispose their input only when asked, but getBitmapTopEdge
 * always recycles its bitmap. It can also upload a bitmap into part of an existing GL texture.
 */
package com.milarix.uiengine.graphics;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.opengl.GLUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;
import com.milarix.uiengine.utils.UIRect;
import com.milarix.uiengine.utils.UIRuntimeException;

/**
 * 在Bitmap与Pixmap等类型之间进行转换的工具类。
 */
public final class UIBitmapUtils
{
	// The former native methods, in Java. Bitmap pixels are ARGB ints, Pixmap pixels RGBA ints.

	private static boolean nativeBitmap2Pixmap(Gdx2DPixmap pixmap, Bitmap bitmap)
	{
		// Rows are packed with stride w, so pixel (x, y) sits at index y * w + x; every loop in
		// this class uses this layout.
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// The pixels replace what the new pixmap's memory held, unblended.
		pixmap.setBlend(Gdx2DPixmap.GDX2D_BLEND_NONE);
		for(int y = 0; y < h; y++)
		{
			for(int x = 0; x < w; x++)
			{
				int argb = pixels[y * w + x];
				// Rotating left by 8 bits moves alpha from the top byte to the bottom: 0x80FF0000
				// (half-transparent red) becomes 0xFF000080. setPixel then converts this RGBA8888
				// value into the pixmap's own format.
				pixmap.setPixel(x, y, (argb << 8) | (argb >>> 24));
			}
		}
		// Blending is set back to source-over once the copy is done.
		pixmap.setBlend(Gdx2DPixmap.GDX2D_BLEND_SRC_OVER);
		return true;
	}

	/**
	 * Reads every pixmap pixel as RGBA8888 through getPixel, rotates it into ARGB and writes the
	 * whole array in one setPixels call, which stores it in the bitmap's own config.
	 */
	private static boolean nativePixmap2Bitmap(Bitmap bitmap, Pixmap pixmap)
	{
		int w = pixmap.getWidth(), h = pixmap.getHeight();
		int[] pixels = new int[w * h];
		for(int y = 0; y < h; y++)
		{
			for(int x = 0; x < w; x++)
			{
				int rgba = pixmap.getPixel(x, y);
				// Rotating right by 8 bits reverses the rotation above: 0xFF000080 becomes
				// 0x80FF0000.
				pixels[y * w + x] = (rgba >>> 8) | (rgba << 24);
			}
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return true;
	}

	/**
	 * Returns each pixel's alpha, 0..255, in row-major order; the unsigned shift keeps the values
	 * non-negative.
	 */
	private static int[] alphas(Bitmap bmp)
	{
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] pixels = new int[w * h];
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		for(int i = 0; i < pixels.length; i++)
		{
			pixels[i] = pixels[i] >>> 24;
		}
		return pixels;
	}

	/** left, top, right, bottom (inclusive) of the pixels whose alpha is above defAlphaValue */
	private static void nativeGetBitmapTransparentCutOffRect(Bitmap bmp, int defAlphaValue, int[] data)
	{
		int w = bmp.getWidth();
		int[] alphas = alphas(bmp);
		// The start values lie outside any real column or row, so the first visible pixel sets all
		// four. top starts at the pixel count, which is never smaller than the row count.
		int left = w, top = alphas.length, right = -1, bottom = -1;
		for(int i = 0; i < alphas.length; i++)
		{
			if(alphas[i] > defAlphaValue)
			{
				// For a bitmap 4 pixels wide, index 9 gives x = 1, y = 2.
				int x = i % w, y = i / w;
				left = Math.min(left, x);
				right = Math.max(right, x);
				top = Math.min(top, y);
				bottom = Math.max(bottom, y);
			}
		}
		// If no pixel passed the threshold, all four values become 0, which are the same values a
		// single visible pixel at (0, 0) gives.
		if(right < 0)
		{
			left = top = right = bottom = 0;
		}
		data[0] = left;
		data[1] = top;
		data[2] = right;
		data[3] = bottom;
	}

	private static int nativeGetBitmapVisiblePointNum(Bitmap bmp)
	{
		// Visible means alpha above 0: a 10x10 bitmap with 30 fully transparent pixels gives 70.
		return bmp.getWidth() * bmp.getHeight() - nativeGetBitmapInvisiblePointNum(bmp);
	}

	private static int nativeGetBitmapInvisiblePointNum(Bitmap bmp)
	{
		int count = 0;
		for(int alpha : alphas(bmp))
		{
			if(alpha == 0) count++;
		}
		return count;
	}

	/** the share of the pixels whose alpha is at most depth */
	private static float nativeGetBitmapInvisibleAreaPrecent(Bitmap bmp, float depth)
	{
		// Returns a fraction from 0 to 1, not a percentage: 25 of 100 pixels at or below depth
		// gives 0.25. Each int alpha is widened to float for the comparison, so a depth of 12.5
		// counts alphas 0..12.
		int[] alphas = alphas(bmp);
		int count = 0;
		for(int alpha : alphas)
		{
			if(alpha <= depth) count++;
		}
		// An empty bitmap returns 0 instead of dividing by zero.
		return alphas.length == 0 ? 0 : (float) count / alphas.length;
	}

	/** the mean r, g, b, a (0..255) of the pixels in the rectangle */
	private static void nativeGetBitmapAverageColorInRect(Bitmap bmp, int x, int y, int width, int height,
	        int[] data)
	{
		// The rectangle is read straight from the bitmap with stride width, so it has to lie
		// inside the bitmap for getPixels to accept it.
		int[] pixels = new int[width * height];
		bmp.getPixels(pixels, 0, width, x, y, width, height);
		// The sums are long because an int total of 255 per pixel would overflow past roughly 8.4
		// million pixels.
		long r = 0, g = 0, b = 0, a = 0;
		for(int argb : pixels)
		{
			a += argb >>> 24;
			r += (argb >> 16) & 0xff;
			g += (argb >> 8) & 0xff;
			b += argb & 0xff;
		}
		// Taking the max with 1 keeps an empty rectangle at 0 instead of dividing by zero. The
		// integer division truncates, so red values 255 and 0 over 2 pixels give 127.
		int n = Math.max(1, pixels.length);
		data[0] = (int) (r / n);
		data[1] = (int) (g / n);
		data[2] = (int) (b / n);
		data[3] = (int) (a / n);
	}

	/**
	 * 由Bitmap创建内容一致的Pixmap对象。
	 * 
	 * @param bitmap Bitmap对象
	 * 
	 * @return Pixmap对象
	 */
	public static Pixmap bitmap2Pixmap(Bitmap bitmap)
	{
		return bitmap2Pixmap(bitmap, false);
	}

	/**
	 * 由Bitmap创建内容一致的Pixmap对象。
	 * 
	 * @param bitmap Bitmap对象
	 * @param recycle 是否回收Bitmap的内存
	 * 
	 * @return Pixmap对象
	 */
	public static Pixmap bitmap2Pixmap(Bitmap bitmap, boolean recycle)
	{
		// getConfig can return null. A null config, like any config not listed here, falls through
		// to the exception.
		Config config = bitmap.getConfig();

		int format;

		if(config == Config.ARGB_8888)
		{
			format = Gdx2DPixmap.GDX2D_FORMAT_RGBA8888;
		}
		else if(config == Config.ARGB_4444)
		{
			format = Gdx2DPixmap.GDX2D_FORMAT_RGBA4444;
		}
		else if(config == Config.RGB_565)
		{
			format = Gdx2DPixmap.GDX2D_FORMAT_RGB565;
		}
		else if(config == Config.ALPHA_8)
		{
			format = Gdx2DPixmap.GDX2D_FORMAT_ALPHA;
		}
		else
		{
			throw new UIRuntimeException("The conversion from Bitmap-" + config + " to Pixmap is unsupported.");
		}

		// The pixmap is allocated at the same size in the mapped format, and the copy below writes
		// every one of its pixels.
		Gdx2DPixmap gdx2d = new Gdx2DPixmap(bitmap.getWidth(), bitmap.getHeight(), format);

		nativeBitmap2Pixmap(gdx2d, bitmap);

		// Recycling comes only after the copy, because a recycled bitmap's pixels can no longer be
		// read.
		if(recycle)
		{
			bitmap.recycle();
		}

		// The caller owns the returned Pixmap and must dispose it.
		return new Pixmap(gdx2d);
	}

	/**
	 * 由Pixmap创建内容一致的Bitmap对象。
	 * 
	 * @param pixmap Pixmap对象
	 * 
	 * @return Bitmap对象
	 */
	public static Bitmap pixmap2Bitmap(Pixmap pixmap)
	{
		return pixmap2Bitmap(pixmap, false);
	}

	/**
	 * 由Pixmap创建内容一致的Bitmap对象。
	 * 
	 * @param pixmap Pixmap对象
	 * @param dispose 是否销毁Pixmap内存
	 * 
	 * @return Bitmap对象
	 */
	public static Bitmap pixmap2Bitmap(Pixmap pixmap, boolean dispose)
	{
		Format format = pixmap.getFormat();

		Bitmap bitmap;

		// Bitmap has no 24-bit config, so RGB888 pixmaps become ARGB_8888 bitmaps.
		if((format == Format.RGBA8888) || (format == Format.RGB888))
		{
			bitmap = Bitmap.createBitmap(pixmap.getWidth(), pixmap.getHeight(), Config.ARGB_8888);
		}
		else if(format == Format.RGBA4444)
		{
			bitmap = Bitmap.createBitmap(pixmap.getWidth(), pixmap.getHeight(), Config.ARGB_4444);
		}
		else if(format == Format.RGB565)
		{
			bitmap = Bitmap.createBitmap(pixmap.getWidth(), pixmap.getHeight(), Config.RGB_565);
		}
		else if(format == Format.Alpha)
		{
			bitmap = Bitmap.createBitmap(pixmap.getWidth(), pixmap.getHeight(), Config.ALPHA_8);
		}
		else
		{
			throw new UIRuntimeException("The conversion from Pixmap-" + format + " to Bitmap is unsupported.");
		}

		nativePixmap2Bitmap(bitmap, pixmap);

		if(dispose)
		{
			// Disposal waits until after the copy, which reads from the pixmap.
			pixmap.dispose();
		}

		return bitmap;
	}

	/**
	 * 描述Bitmap内容的矩形区域。
	 */
	public static UIRect getBitmapTransparentCutOffRect(Bitmap bmp)
	{
		// With threshold 0, any pixel with nonzero alpha counts as content.
		return getBitmapTransparentCutOffRect(bmp, 0);
	}

	/**
	 * 获取Bitmap内容的有效区域。
	 * 
	 * @param bmp Bitmap对象
	 * @param defAlphaValue 透明颜色的最小值
	 * 
	 * @return Bitmap内容的有效区域
	 */
	public static UIRect getBitmapTransparentCutOffRect(Bitmap bmp, int defAlphaValue)
	{
		int[] data = new int[4];

		nativeGetBitmapTransparentCutOffRect(bmp, defAlphaValue, data);

		// The values are passed in the order left, top, right, bottom, with right and bottom
		// inclusive: a lone visible pixel at (3, 5) gives 3, 5, 3, 5.
		return new UIRect(data[0], data[1], data[2], data[3]);
	}

	/**
	 * @see #getBitmapInvisiblePointNum(Bitmap)
	 */
	public static int getBitmapVisiblePointNum(Bitmap bmp)
	{
		return nativeGetBitmapVisiblePointNum(bmp);
	}

	/**
	 * 获取Bitmap内容的不可视像素数量。
	 * 
	 * @param bmp Bitmap对象
	 * 
	 * @return Bitmap内容的不可视像素数量
	 */
	public static int getBitmapInvisiblePointNum(Bitmap bmp)
	{
		return nativeGetBitmapInvisiblePointNum(bmp);
	}

	/**
	 * @see #getBitmapInvisibleAreaPrecent(Bitmap, float)
	 */
	public static float getBitmapInvisibleAreaPrecent(Bitmap bmp)
	{
		// With threshold 0, only fully transparent pixels count.
		return getBitmapInvisibleAreaPrecent(bmp, 0);
	}

	/**
	 * 获取Bitmap内容的不可视区域比率。
	 * 
	 * @param bmp Bitmap对象
	 * @param defAlphaValue 透明最小值
	 * 
	 * @return Bitmap内容的不可视区域比率
	 */
	public static float getBitmapInvisibleAreaPrecent(Bitmap bmp, float defAlphaValue)
	{
		return nativeGetBitmapInvisibleAreaPrecent(bmp, defAlphaValue);
	}

	/**
	 * 获取Bitmap指定区域的平均颜色。
	 */
	public static Color getBitmapAverageColorInRect(Bitmap bmp, int x, int y, int width, int height)
	{
		int[] data = new int[4];

		nativeGetBitmapAverageColorInRect(bmp, x, y, width, height, data);

		Color rst = new Color();
		// The channel means, 0..255, become floats from 0 to 1: a mean red of 255 gives r = 1, and
		// 128 gives about 0.502.
		rst.r = data[0] / 255.0f;
		rst.g = data[1] / 255.0f;
		rst.b = data[2] / 255.0f;
		rst.a = data[3] / 255.0f;

		return rst;
	}

	/**
	 * 获取Bitmap指定区域的平均亮度。
	 */
	public static float getBitmapAverageBrightness(Bitmap bmp, int x, int y, int width, int height)
	{
		Color rgb = getBitmapAverageColorInRect(bmp, x, y, width, height);
		// The common luma weights sum to 1, so the result stays within 0..1 and alpha plays no
		// part. A mean colour of (1, 0.5, 0) gives 0.5925.
		return 0.299f * rgb.r + 0.587f * rgb.g + 0.114f * rgb.b;
	}

	/**
	 * 获取Bitmap的顶部边缘，调用后Bitmap会被回收。
	 */
	public static int[] getBitmapTopEdge(Bitmap bmp)
	{
		int w = bmp.getWidth();
		int h = bmp.getHeight();

		int[] pixels = new int[w * h];
		// There is one entry per column: the row of its topmost pixel with nonzero alpha, or -1
		// when the whole column is transparent.
		int[] outline = new int[w];

		bmp.getPixels(pixels, 0, w, 0, 0, w, h);

		for(int x = 0; x < w; x++)
		{
			outline[x] = -1;
			int flag = 0;

			// flag ends the scan at the first hit, so a column with visible pixels in rows 2 and 4
			// yields 2.
			for(int y = 0; y < h && flag == 0; y++)
			{
				if((pixels[x + y * w] >>> 24) != 0)
				{
					flag = 1;
					outline[x] = y;
				}
			}
		}

		// The bitmap is recycled on every call, so the caller must not use it afterwards.
		bmp.recycle();

		return outline;
	}

    public static void texSubImage2D(Texture texture, Bitmap bitmap, int xoffset, int yoffset)
    {
        // Binding first makes the following upload go into this texture.
        texture.bind();
        
        // Alignment 1 lets rows of any byte width be read without padding. The setting stays in
        // effect for later uploads.
        Gdx.gl.glPixelStorei(GL20.GL_UNPACK_ALIGNMENT, 1);
        
        // Writes level 0 at the offset in the bitmap's own format. The region has to fit inside
        // the texture's existing level 0.
        GLUtils.texSubImage2D(texture.glTarget, 0, xoffset, yoffset, bitmap);
    }
}
