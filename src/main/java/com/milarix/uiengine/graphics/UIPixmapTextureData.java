package com.milarix.uiengine.graphics;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;

/**
 * 
 * Uiengine像素纹理数据。基于{@link PixmapTextureData}，始终作为受管理资源。
 * 
 */
public class UIPixmapTextureData extends PixmapTextureData {

	/**
	 * 构造函数
	 *
	 * @param pixmap 像素图
	 */
	public UIPixmapTextureData(Pixmap pixmap) {
		this(pixmap, null, false);
	}

	/**
	 * 构造函数
	 *
	 * @param pixmap 像素图
	 * @param format 像素格式
	 * @see Pixmap
	 */
	public UIPixmapTextureData(Pixmap pixmap, Format format, boolean managed) {
		// The last argument false means this data never disposes the pixmap. The caller keeps
		// ownership.
		super(pixmap, format, managed, false);
	}

	/**
	 * 构造函数
	 *
	 * @param pixmap 像素图
	 * @see Pixmap
	 */
	public UIPixmapTextureData(Pixmap pixmap, boolean managed) {
		this(pixmap, null, managed);
	}
	
	/**
	 * Always reports managed, whatever flag was passed, so the pixmap must stay undisposed for
	 * reloads.
	 */
	@Override
	public boolean isManaged() {
		return true;
	}
}
