/*
 * Wraps an Android Bitmap in UIBitmapTextureData and builds either a plain Texture or a
 * reference-counted UITexture from it, both with linear filtering. The two methods share one rule
 * for when the bitmap is recycled: either right after the texture is created or when it is
 * disposed, depending on the recycle argument and on whether the EGL context is released on pause.
 */
package com.milarix.uiengine.graphics;

import android.graphics.Bitmap;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.milarix.uiengine.utils.UIConfiguration;

/**
 * 工具类
 */
public class lqUtilityTool {
	
    /**
     * 将像素图转成材质对象
     * @param bitmap 原像素图
     * @param recycle 释放像素
     * @return 转换后的材质对象
     */
    public static Texture bitmapToTexture(Bitmap bitmap, boolean recycle) {
    	final boolean recycle2;

    	final boolean releaseEGLContextWhenPausing = UIConfiguration.getInstance().shouldReleaseEGLContextWhenPausing();
    	
    	// recycle2 is false only when recycle is true and the context is kept; recycle true with
    	// context release, or recycle false, gives true.
    	if(releaseEGLContextWhenPausing || !recycle)
    	{
    		recycle2 = true;
    	}
    	else
    	{
    		recycle2 = false;
    	}
    	
        UIBitmapTextureData uiBitmapTextureData = new UIBitmapTextureData(bitmap, recycle2, false);
        Texture texture = new Texture(uiBitmapTextureData) {
            @Override
            public void dispose () {
              // A zero handle means the texture was already disposed, so a repeat call does
              // nothing.
              if (glHandle != 0) {
                if (getTextureData().isManaged() ) {
                    Bitmap tmpBitmap = ((UIBitmapTextureData)getTextureData()).getBitmap();
                    // At dispose the bitmap is recycled only if the caller asked for recycling and
                    // it is not already recycled.
                    if (!tmpBitmap.isRecycled() && recycle)
                        tmpBitmap.recycle();
                }
                super.dispose();
              }
            }
          };
          
        // When recycle2 is false the Texture constructor has already uploaded the pixels, so the
        // bitmap is freed now instead of at dispose.
        if (recycle && !recycle2) {
        	if (!bitmap.isRecycled()) {
        		bitmap.recycle();
        	}
        }
        
    	texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        return texture;
    }
    
    /**
     * 将像素图转成Uiengine材质对象
     * @param bitmap 原像素图
     * @param recycle 释放像素
     * @return 转换后的Uiengine材质对象
     */
    public static UITexture bitmapToUITexture(Bitmap bitmap, boolean recycle) {
    	final boolean recycle2;

    	final boolean releaseEGLContextWhenPausing = UIConfiguration.getInstance().shouldReleaseEGLContextWhenPausing();
    	
    	if(releaseEGLContextWhenPausing || !recycle)
    	{
    		recycle2 = true;
    	}
    	else
    	{
    		recycle2 = false;
    	}
    	
    	UIBitmapTextureData uiBitmapTextureData = new UIBitmapTextureData(bitmap, recycle2, false);
    	// Same recycling rules as bitmapToTexture, but the result is a UITexture, whose
    	// constructor adds it to the current autorelease pool.
    	UITexture texture = new UITexture(uiBitmapTextureData) {
            @Override
            public void dispose () {
              if (glHandle != 0) {
                if (getTextureData().isManaged()) {
                    Bitmap tmpBitmap = ((UIBitmapTextureData)getTextureData()).getBitmap();
                    if (!tmpBitmap.isRecycled()  && recycle)
                        tmpBitmap.recycle();
                }
                super.dispose();
              }
            }
          };
          
          if (recycle && !recycle2) {
        	  if (!bitmap.isRecycled()) {
        		  bitmap.recycle();
        	  }
          }
        
          texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
          
          return texture;
    }
}
