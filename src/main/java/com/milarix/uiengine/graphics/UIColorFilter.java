/*
 * Base class for filters that change a Pixmap in place through apply; each new instance
 * autoreleases itself.
 */
package com.milarix.uiengine.graphics;

import com.badlogic.gdx.graphics.Pixmap;
import com.milarix.uiengine.base.UIObject;

/**
 * 颜色滤镜。
 */
public abstract class UIColorFilter extends UIObject
{
	protected UIColorFilter()
	{
		autorelease();
	}

	/**
	 * 应用该滤镜。
	 * 
	 * @param pixmap Pixmap对象
	 */
	public abstract void apply(Pixmap pixmap);
}
