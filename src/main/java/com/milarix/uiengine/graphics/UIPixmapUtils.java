package com.milarix.uiengine.graphics;

import com.badlogic.gdx.graphics.Pixmap;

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
		return nativeFlipPixmap(pixmap.j().h());
	}
	
	private static native boolean nativeFlipPixmap(long pixmapHandle);
}
