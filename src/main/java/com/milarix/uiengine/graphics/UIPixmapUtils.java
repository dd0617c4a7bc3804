package com.milarix.uiengine.graphics;

import com.badlogic.gdx.graphics.Pixmap;

import java.nio.ByteBuffer;

/**
 * Pixmap工具类
 */
public final class UIPixmapUtils
{
	// ===========================================================
	// Static methods
	// ===========================================================
	
	/**
	 * 翻转像素图
	 * 
	 * @param pixmap 被操作的像素图对象
	 * 
	 * @return 原生翻转调用的结果
	 */
	public static boolean flipPixmap(final Pixmap pixmap)
	{
		// Returns the native result unchanged. A null pixmap throws NullPointerException before
		// native code is reached.
		return nativeFlipPixmap(pixmap);
	}
	
	/** Flips the rows of the pixmap upside down, in place (the former native method, in Java). */
	private static boolean nativeFlipPixmap(Pixmap pixmap)
	{
		ByteBuffer pixels = pixmap.getPixels();
		int height = pixmap.getHeight();
		int rowBytes = pixels.capacity() / height;
		byte[] top = new byte[rowBytes];
		byte[] bottom = new byte[rowBytes];
		for(int y = 0; y < height / 2; y++)
		{
			int topPos = y * rowBytes, bottomPos = (height - 1 - y) * rowBytes;
			pixels.position(topPos);
			pixels.get(top);
			pixels.position(bottomPos);
			pixels.get(bottom);
			pixels.position(topPos);
			pixels.put(bottom);
			pixels.position(bottomPos);
			pixels.put(top);
		}
		pixels.position(0);
		return true;
	}
}
