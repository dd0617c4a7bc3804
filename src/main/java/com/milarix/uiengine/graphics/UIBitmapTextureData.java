package com.milarix.uiengine.graphics;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.utils.Disposable;
import com.milarix.uiengine.utils.UIRuntimeException;

/**
 * @brief 用于将bitmap加载到texture的TextureData。
 *
 */
public class UIBitmapTextureData implements TextureData, Disposable
{

	/**
	 * bitmap加载到texture的bitmap资源
	 */
	private Bitmap bitmap;

	/**
	 * bitmap资源的宽度
	 */
	private int width;

	/**
	 * bitmap资源的高度
	 */
	private int height;

	/**
	 * 用于记录bitmap资源是否被管理
	 */
	private boolean managed;

	/**
	 * 用于记录是否使用mipMap
	 */
	private boolean mipMaps;

	/**
	 * 使用bitmap资源构造UIBitmapTextureData时，默认bitmap不设置为被管理状态，且不使用mipMap
	 * 
	 * @param bitmap 	bitmap资源
	 */
	public UIBitmapTextureData(Bitmap bitmap) 
	{
		this(bitmap, false, false);
	}

	/**
	 * 使用bitmap资源构造UIBitmapTextureData时，默认不使用mipMap
	 * 
	 * @param bitmap		bitmap资源
	 * @param managed			是否设置为被管理状态
	 */
	public UIBitmapTextureData(Bitmap bitmap, boolean managed) 
	{
		this(bitmap, managed, false);
	}

	/**
	 * 
	 * @param bitmap			bitmap资源
	 * @param managed			是否设置为被管理状态
	 * @param useMipMaps	是否使用mipMap
	 */
	public UIBitmapTextureData(Bitmap bitmap, boolean managed, boolean useMipMaps) 
	{
		this.bitmap = bitmap;
		this.managed = managed;
		this.mipMaps = useMipMaps;
		// Size is captured once here, so getWidth and getHeight still answer after dispose. bitmap
		// must be non-null.
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
	}

	/**
	 * @see com.badlogic.gdx.graphics.TextureData#consumeCustomData(int)
	 * @brief 加载bitmap内容到target
	 * 
	 * @param target			相关的资源标识
	 */
	@Override
	public void consumeCustomData(int target) 
	{
		// A disposed or recycled bitmap logs an error and uploads nothing.
		if(bitmap != null && !bitmap.isRecycled())
		{
			Gdx.gl20.glPixelStorei(GL20.GL_UNPACK_ALIGNMENT, 1);
			
			if(mipMaps)
			{
				// Filters are set here only for mipmaps, on the given target; otherwise the
				// Texture's own filter settings apply.
				Gdx.gl20.glTexParameterf(target, GL20.GL_TEXTURE_MIN_FILTER, GL20.GL_LINEAR_MIPMAP_LINEAR);
				Gdx.gl20.glTexParameterf(target, GL20.GL_TEXTURE_MAG_FILTER, GL20.GL_NEAREST);
			}
			// Only level 0 is uploaded, with GL format and type taken from the bitmap.
			GLUtils.texImage2D(target, 0, bitmap, 0);

			if(mipMaps)
			{
				// This must follow the level 0 upload, because the smaller levels are built from
				// it.
				Gdx.gl20.glGenerateMipmap(target);
			}
		}
		else
		{
			Gdx.app.error("BitmapTextureData", "consumeCompressedData: bitmap has been recycled!");
		}
	}

	/**
	 * @see com.badlogic.gdx.graphics.TextureData#consumePixmap()
	 * @brief 加载bitmap到pixmap资源，不支持
	 * 
	 * @return 				返回pixmap资源
	 */
	@Override
	public Pixmap consumePixmap() 
	{
		// should never happen
		throw new UIRuntimeException("The type is not Pixmap");
	}

	/**
	 * @see com.badlogic.gdx.graphics.TextureData#disposePixmap()
	 * @brief 加载bitmap后不需要去释放资源,该函数返还false
	 */
	@Override
	public boolean disposePixmap() 
	{
		return false;
	}
	
	/**
	 * @see com.badlogic.gdx.utils.Disposable#dispose()
	 * @brief 释放资源
	 */
	@Override
	public void dispose() 
	{
		if(bitmap != null)
		{
			if(!bitmap.isRecycled()) {
				// When this wraps a packer page bitmap, the same object is recycled, and the
				// packer's dispose then finds it already recycled.
				bitmap.recycle();
			}
			bitmap = null;
		}
	}

	/**
	 * @brief 获取加载的bitmap资源
	 */
	public Bitmap getBitmap()
	{
		return bitmap;
	}

	/**
	 * @see com.badlogic.gdx.graphics.TextureData#getFormat()
	 * @brief bitmap资源不支持获取format
	 */
	@Override
	public Pixmap.Format getFormat() 
	{
		//not supported
		return null;
	}

	/**
	 * @see com.badlogic.gdx.graphics.TextureData#getHeight()
	 * @brief 获取bitmap资源在高度
	 * 
	 * @return				bitmap资源的高度
	 */
	@Override
	public int getHeight() 
	{
		return height;
	}

	/**
	 * @see com.badlogic.gdx.graphics.TextureData#getType()
	 * @brief 获取类型为自定义类型
	 * 
	 * @return				自定义类型
	 */
	@Override
	public TextureData.TextureDataType getType() 
	{
		return TextureData.TextureDataType.Custom;
	}

	/**
	 * @see com.badlogic.gdx.graphics.TextureData#getWidth()
	 * @brief 获取bitmap资源在0级mipMap的宽度
	 * 
	 * @return				bitmap资源在0级mipMap的宽度
	 */
	@Override
	public int getWidth() 
	{
		return width;
	}

	/**
	 * @see com.badlogic.gdx.graphics.TextureData#isManaged()
	 * @brief 判断bitmap资源是否被管理
	 * 
	 * @return	返回true表示资源被管理，false 表示资源没有被管理
	 */
	@Override
	public boolean isManaged() 
	{
		return managed;
	}

	/**
	 * @see com.badlogic.gdx.graphics.TextureData#isPrepared()
	 * @brief 判断bitmap资源准备完成
	 * 
	 * @return	true表示准备完成，false 表示还没有准备完成
	 */
	@Override
	public boolean isPrepared() 
	{
		// The pixels are already in the bitmap, so there is never anything to prepare.
		return true;
	}

	/**
	 * @see com.badlogic.gdx.graphics.TextureData#prepare()
	 * @brief 准备bitmap数据资源
	 */
	@Override
	public void prepare() 
	{
		
	}

	/**
	 * @see com.badlogic.gdx.graphics.TextureData#useMipMaps()
	 * @brief 判断是否加载时使用mipMap
	 * 
	 * @return	true表示使用mipMap，false 表示没有使用mipMap
	 */
	@Override
	public boolean useMipMaps () 
	{
		return mipMaps;
	}
}
