package com.milarix.uiengine.graphics;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.milarix.uiengine.base.UIReference;
import com.milarix.uiengine.utils.UIFileUtils;
import com.milarix.uiengine.utils.UIPoolManager;
import com.milarix.uiengine.utils.UIRuntimeException;

/**
 * UIEngine纹理类。引用计数类型。
 */
public class UITexture extends Texture implements UIReference
{
	// ===========================================================
	// Fields
	// ===========================================================

	/** 引用计数 **/
	protected int mReferenceCount = 1;
	
	/** 纹理资源名 **/
	protected String mTextureKeyName;
	
	/** 自动释放的次数 **/
	protected int mAutoReleaseCount;
	
	// ===========================================================
	// Constructors
	// ===========================================================

	/**
	 * 构造函数
	 * @param width 纹理的宽度
	 * @param height 纹理的高度
	 * @param format 纹理的像素格式
	 */
	public UITexture(int width, int height, Format format)
	{
		// This pixmap is owned by the data (its last argument is true) and is not kept by the
		// caller.
		this(new PixmapTextureData(new Pixmap(width, height, format), null, false, true));
	}
	
	/**
	 * 构造函数
	 * @param file 像素图文件句柄
	 * @see Pixmap
	 */
	public UITexture(FileHandle file)
	{
		this(file, null, false);
	}
	
	/**
	 * 构造函数
	 * @param file 像素图文件句柄
	 * @param format 纹理的像素格式
	 * @param useMipMaps 使用mip-maps
	 * @see Pixmap
	 */
	public UITexture(FileHandle file, Pixmap.Format format, boolean useMipMaps)
	{
		super(file, format, useMipMaps);
		// Every constructor ends here or at the TextureData constructor. Either way, the new
		// texture goes into the current autorelease pool.
		autorelease();
	}

	/**
	 * 构造函数
	 * @param file 像素图文件句柄
	 * @param useMipMaps 使用mip-maps
	 * @see Pixmap
	 */
	public UITexture(FileHandle file, boolean useMipMaps)
	{
		this(file, null, useMipMaps);
	}

	/**
	 * 构造函数
	 * @param pixmap 像素图
	 * @see Pixmap
	 */
	public UITexture(Pixmap pixmap)
	{
		// Here the caller keeps ownership of the pixmap, because the last argument is false.
		this(new PixmapTextureData(pixmap, null, false, false));
	}

	/**
	 * 构造函数
	 * @param pixmap 像素图
	 * @param format 纹理的像素格式
	 * @param useMipMaps 使用mip-maps
	 * @see Pixmap
	 */
	public UITexture(Pixmap pixmap, Pixmap.Format format, boolean useMipMaps)
	{
		this(new PixmapTextureData(pixmap, format, useMipMaps, false));
	}

	/**
	 * 构造函数
	 * @param pixmap 像素图
	 * @param useMipMaps 使用mip-maps
	 * @see Pixmap
	 */
	public UITexture(Pixmap pixmap, boolean useMipMaps)
	{
		this(new PixmapTextureData(pixmap, null, useMipMaps, false));
	}

	/**
	 * 构造函数
	 * @param data 纹理数据指针
	 * @see TextureData
	 */
	public UITexture(TextureData data)
	{
		super(data);
		autorelease();
	}
	
	/**
	 * 构造函数
	 * @param internalPath 像素图文件路径
	 * @see Pixmap
	 */
	public UITexture(String internalPath)
	{
		this(UIFileUtils.getInstance().getFile(internalPath));
	}
	
	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	
	@Override
	public UITexture autorelease()
	{
		UIPoolManager.getInstance().getCurrentPool().addObject(this);
		return this;
	}
	
	@Override
	public void dispose()
	{
		// Only valid once the count has reached 0. Go through release() rather than calling this
		// directly.
		if(0 != mReferenceCount)
		{
			throw new UIRuntimeException("Reference count should equal 0");
		}
		
		// Named textures leave the cache by key, unnamed ones by instance. The GL texture is freed
		// only afterwards.
		if(null != mTextureKeyName)
		{
			UITextureCache.getInstance().removeTextureForKey(mTextureKeyName);
			mTextureKeyName = null;
		}
		else
		{
			UITextureCache.getInstance().removeTexture(this);
		}
		
		super.dispose();
	}
	
	@Override
	public int getReferenceCount()
	{
		return mReferenceCount;
	}
	
	@Override
	public void release()
	{
		// A release past zero makes the count negative without disposing a second time.
		mReferenceCount--;
		if (0 == mReferenceCount)
		{
			dispose();
		}
	}
	
	@Override
	public UIReference retain()
	{
		mReferenceCount++;
		// Returns this so callers can chain, e.g. (UITexture) t.retain().
		return this;
	}
	// ===========================================================
	// Methods
	// ===========================================================

	/**
	 * 获取纹理键名
	 */
	public String getTextureKeyName() {
		return mTextureKeyName;
	}
	
	/**
	 * 设置纹理键名
	 * @param textureKeyName 纹理键名
	 */
	public void setTextureKeyName(String textureKeyName) {
		// dispose() uses this key to remove the cache entry.
		this.mTextureKeyName = textureKeyName;
	}
}
