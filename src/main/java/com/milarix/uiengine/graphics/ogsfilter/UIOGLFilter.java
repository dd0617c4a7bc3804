package com.milarix.uiengine.graphics.ogsfilter;

import com.badlogic.gdx.graphics.Texture;

/**
 * OpenGL	滤波器	接口
 */
public interface UIOGLFilter {
	/**
	 * 释放资源
	 */
	void dispose();
	
	/**
	 * 更新原始纹理
	 */
	boolean updateOriginalTexture(Texture src);
	
	/**
	 * 渲染回调
	 */
	void onRender();
	
	/**
	 * 获得	处理的纹理
	 */
	Texture getTexture();
}
