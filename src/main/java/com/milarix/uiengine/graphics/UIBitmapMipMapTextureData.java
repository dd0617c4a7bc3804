package com.milarix.uiengine.graphics;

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
public class UIBitmapMipMapTextureData implements TextureData, Disposable {

	/**
	 * 用于加载的bitmap的数目 
	 */
	private int mipMapCount = 7;
	private int [] widthMipMap;
	private int [] heightMipMap;

	/**
	 * bitmap加载到texture的bitmap资源
	 */
	private Pixmap [] mipMapBitmaps;

	/**
	 * 用于记录bitmap资源是否被管理
	 */
	private boolean managed;

	/**
	 * 使用bitmap资源构造UIBitmapMipMapTextureData时，默认bitmap不设置为被管理状态，且使用mipMap
	 * 
	 * @param mipMapBitmaps 	mipMap bitmap资源
	 */
	public UIBitmapMipMapTextureData(Pixmap [] mipMapBitmaps) {
		this(mipMapBitmaps, false);
	}

	/**
	 * 使用bitmap资源构造UIBitmapMipMapTextureData时，默认使用mipMap
	 * 
	 * @param mipMapBitmaps      mipMap bitmap资源
	 * @param managed           是否设置为被管理状态
	 */
	public UIBitmapMipMapTextureData(Pixmap [] mipMapBitmaps, boolean managed) {
		this(mipMapBitmaps, managed, true);
	}

	/**
	 * @param mipMapBitmaps 	mipMap bitmap资源
	 * @param managed           是否设置为被管理状态
	 * @param useMipMaps        未使用，始终使用mipMap
	 */
	public UIBitmapMipMapTextureData(Pixmap [] mipMapBitmaps, boolean managed, boolean useMipMaps) {
		this.mipMapBitmaps = mipMapBitmaps;
		this.managed = managed;
		// Widths and heights of every level are read once, here, so mipMapBitmaps must be non-null
		// when the object is built, or construction throws.
		this.widthMipMap = getWidthMipMap();
		this.heightMipMap = getHeightMipMap();
	}

	/**
	 * @see com.badlogic.gdx.graphics.TextureData#consumeCustomData(int)
	 * @brief 加载各级mipMap的bitmap内容到GL_TEXTURE_2D
	 * 
	 * @param target			相关的资源标识（未使用）
	 */
	@Override
	public void consumeCustomData(int target) {
		if(mipMapBitmaps != null){
			// Rows are read tightly packed, with no padding expected at the end of each row.
			Gdx.gl20.glPixelStorei(GL20.GL_UNPACK_ALIGNMENT, 1);
			
			// These parameters apply to whatever texture is bound to GL_TEXTURE_2D; the target
			// argument is not used.
			Gdx.gl20.glTexParameteri(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_WRAP_S, GL20.GL_REPEAT);
			Gdx.gl20.glTexParameteri(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_WRAP_T, GL20.GL_REPEAT);
			Gdx.gl20.glTexParameteri(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_MAG_FILTER, GL20.GL_NEAREST);
	        Gdx.gl20.glTexParameteri(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_MIN_FILTER, GL20.GL_NEAREST);

			// Upload stops at the first null level, so levels after a gap are never sent; at most
			// mipMapCount levels are uploaded.
			for(int level = 0; (level < mipMapCount) && (mipMapBitmaps[level] != null); level ++){
				// The level number is the array index, and every level is sent as RGBA unsigned
				// bytes.
				Gdx.gl20.glTexImage2D(GL20.GL_TEXTURE_2D, level, GL20.GL_RGBA, mipMapBitmaps[level].getWidth(), mipMapBitmaps[level].getHeight(), 0, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, mipMapBitmaps[level].getPixels());
			}
		} else {
			// With no array, this logs and uploads nothing.
			Gdx.app.error("BitmapMipMapTextureData", "consumeCompressedData: bitmap has been recycled!");
		}
	}

	/**
	 * @see com.badlogic.gdx.graphics.TextureData#consumePixmap()
	 * @brief 加载bitmap到pixmap资源，不支持
	 * 
	 * @return 				返回pixmap资源
	 */
	@Override
	public Pixmap consumePixmap() {
		// should never happen
		throw new UIRuntimeException("The type is not Pixmap");
	}

	/**
	 * @see com.badlogic.gdx.graphics.TextureData#disposePixmap()
	 * @brief 加载bitmap后不需要去释放资源,该函数返还false
	 */
	@Override
	public boolean disposePixmap() {
		// consumePixmap is never used for this type, so the caller has no pixmap to dispose; the
		// level pixmaps are released only by dispose().
		return false;
	}
	
	/**
	 * @see com.badlogic.gdx.utils.Disposable#dispose()
	 * @brief 释放资源
	 */
	@Override
	public void dispose() {
		// Null entries are skipped and freed entries are nulled, so calling dispose again does
		// nothing more.
		for(int i = 0; i < mipMapCount ; i++){
			if(mipMapBitmaps[i] != null) {
				mipMapBitmaps[i].dispose();
				mipMapBitmaps[i] = null;
			}
		}
	}

	/**
	 * @brief 获取加载的bitmap资源
	 */
	public Pixmap getBitmap(){
		return mipMapBitmaps[0];
	}

	/**
	 * @brief 获取加载的mipMap bitmap资源
	 */
	public Pixmap [] getBitmapMipMap(){
		// Returns the live array, which dispose() empties entry by entry.
		return mipMapBitmaps;
	}

	/**
	 * @see com.badlogic.gdx.graphics.TextureData#getFormat()
	 * @brief bitmap资源不支持获取format
	 */
	@Override
	public Pixmap.Format getFormat() {
		//not supported
		return null;
	}

	/**
	 * @see com.badlogic.gdx.graphics.TextureData#getHeight()
	 * @brief 获取bitmap资源在0级mipMap的高度
	 */
	@Override
	public int getHeight() {
		return mipMapBitmaps[0].getHeight();
	}

	/**
	 * @brief 获取指定index级mipMap的高度
	 */
	public int getHeightIndex(int index){
		// Indices at or above mipMapCount are clamped to the last level; negative indices are not checked.
		if(index >= mipMapCount) {
			index = mipMapCount - 1;
		}
		if(mipMapBitmaps[index] == null) {
			return 0;
		}
		return mipMapBitmaps[index].getHeight();
	}

	/**
	 * @brief 获取所有级别mipMap的高度
	 */
	public int[] getHeightMipMap(){
		// Builds a new array on every call; the constructor keeps one copy in heightMipMap.
		return new int[]{getHeightIndex(0), getHeightIndex(1), getHeightIndex(2), getHeightIndex(3), getHeightIndex(4), getHeightIndex(5), getHeightIndex(6), getHeightIndex(7)};
	}

	/**
	 * @see com.badlogic.gdx.graphics.TextureData#getType()
	 * @brief 获取类型为自定义类型
	 */
	@Override
	public TextureData.TextureDataType getType() {
		// Custom makes the Texture call consumeCustomData instead of consumePixmap.
		return TextureData.TextureDataType.Custom;
	}

	/**
	 * @see com.badlogic.gdx.graphics.TextureData#getWidth()
	 * @brief 获取bitmap资源在0级mipMap的宽度
	 */
	@Override
	public int getWidth() {
		return mipMapBitmaps[0].getWidth();
	}

	/**
	 * @brief 获取指定index级mipMap的宽度
	 */
	public int getWidthIndex(int index){
		if(index >= mipMapCount) {
			index = mipMapCount - 1;
		}
		if(mipMapBitmaps[index] == null) {
			return 0;
		}
		return mipMapBitmaps[index].getWidth();
	}

	/**
	 * @brief 获取所有级别mipMap的宽度
	 */
	public int[] getWidthMipMap(){
		return new int[]{getWidthIndex(0), getWidthIndex(1), getWidthIndex(2), getWidthIndex(3), getWidthIndex(4), getWidthIndex(5), getWidthIndex(6), getWidthIndex(7)};
	}

	/**
	 * @see com.badlogic.gdx.graphics.TextureData#isManaged()
	 * @brief 判断bitmap资源是否被管理
	 */
	@Override
	public boolean isManaged() {
		return managed;
	}

	/**
	 * @see com.badlogic.gdx.graphics.TextureData#isPrepared()
	 * @brief 判断bitmap资源准备完成
	 */
	@Override
	public boolean isPrepared() {
		// The pixmaps are already in memory, so there is never anything to prepare.
		return true;
	}

	/**
	 * @see com.badlogic.gdx.graphics.TextureData#prepare()
	 * @brief 准备bitmap数据资源
	 */
	@Override
	public void prepare() {
		
	}

	/**
	 * @see com.badlogic.gdx.graphics.TextureData#useMipMaps()
	 * @brief 判断是否加载时使用mipMap
	 */
	@Override
	public boolean useMipMaps () {
		// Always true, whatever useMipMaps the constructor was given; the levels come from the
		// supplied pixmaps.
		return true;
	}
}
