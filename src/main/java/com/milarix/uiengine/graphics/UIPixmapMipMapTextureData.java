/*
 * Holds a caller-built chain of pixmaps, one per mip level, and uploads them as a custom GL
 * texture whose last level must be 1x1. The constructor validates and stores the array.
 * consumeCustomData sets unpack alignment, wrap and filter parameters, then uploads the levels in
 * order. dispose frees the pixmaps this object holds. Size queries read level 0 or a clamped level
 * index, and prepare does nothing because the data is complete once constructed.
 */
package com.milarix.uiengine.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.utils.Disposable;
import com.milarix.uiengine.utils.UIRuntimeException;

public class UIPixmapMipMapTextureData implements TextureData, Disposable {

	public UIPixmapMipMapTextureData(Pixmap[] pixmap){
		this(pixmap, false);
	}
	
	public UIPixmapMipMapTextureData(Pixmap[] pixmap, boolean managed) {
		if (null == pixmap) {
			throw new RuntimeException("UIPixmapMipMapTextureData init null == pixmap");
		}
		// Only the last entry is checked for a 1x1 size and the middle levels are not compared, so
		// the caller must order the array from the largest level down to 1x1.
		mipLevelCount = pixmap.length;
		if ((pixmap[mipLevelCount - 1].getHeight() == 1) && (pixmap[mipLevelCount - 1].getWidth() == 1)){
			pixmapMipMaps = pixmap;
			this.managed = managed;
		}else{
			mipLevelCount = 0;
			throw new RuntimeException("UIPixmapMipMapTextureData pixmap Height != 1 || Width != 1");
		}
	}
	
	@Override
	public void consumeCustomData(int target) {
		if (null == pixmapMipMaps) {
			Gdx.app.error("UIPixmapMipMapTextureData", "consumeCompressedData: mPixmapMipMap == null!");
			return;
		}
		
		// Rows are read with byte alignment, so no padding is assumed between them.
		Gdx.gl.glPixelStorei(GL20.GL_UNPACK_ALIGNMENT, 1);
		
		Gdx.gl.glTexParameteri(target, GL20.GL_TEXTURE_WRAP_S, GL20.GL_REPEAT);
		Gdx.gl.glTexParameteri(target, GL20.GL_TEXTURE_WRAP_T, GL20.GL_REPEAT);
		Gdx.gl.glTexParameteri(target, GL20.GL_TEXTURE_MAG_FILTER, GL20.GL_NEAREST);
		// Trilinear minification samples between mip levels, so it relies on the chain uploaded
		// below.
		Gdx.gl.glTexParameteri(target, GL20.GL_TEXTURE_MIN_FILTER, GL20.GL_LINEAR_MIPMAP_LINEAR);
		
		// Upload each mip level until the first missing one
		for (int i = 0; i < mipLevelCount && null != pixmapMipMaps[i]; i++) {
			// Level i takes its pixmap's own width, height and pixel buffer as RGBA bytes.
			Gdx.gl.glTexImage2D(GL20.GL_TEXTURE_2D, 
					i, 
					GL20.GL_RGBA, 
					pixmapMipMaps[i].getWidth(), 
					pixmapMipMaps[i].getHeight(), 
					0, 
					GL20.GL_RGBA, 
					GL20.GL_UNSIGNED_BYTE, 
					pixmapMipMaps[i].getPixels());
		}
	}
	
	@Override
	public Pixmap consumePixmap() {
		throw new UIRuntimeException("The type is not Pixmap");
	}
	
	@Override
	public void dispose() {
		if (null != pixmapMipMaps) {
			for (int i = 0; i < mipLevelCount; i++) {
				if (null != pixmapMipMaps[i]) {
					pixmapMipMaps[i].dispose();
					// Entries are nulled after disposal so a second dispose skips them, and the
					// upload loop stops at the first null.
					pixmapMipMaps[i] = null;
				}
			}
		}
	}
	
	@Override
	public boolean disposePixmap() {
		return false;
	}

	@Override
	public Format getFormat() {
		return null;
	}

	@Override
	public int getHeight() {
		return (null != pixmapMipMaps)?pixmapMipMaps[0].getHeight() : 0;
	}
	
	public int getHeightIndex(int index) {
		if (null == pixmapMipMaps) {
			return 0;
		}
		// Indices past the last level clamp to it: with 4 levels, index 6 returns the height of
		// the 1x1 level.
		index = (index >= mipLevelCount) ? mipLevelCount - 1 : index;
		return pixmapMipMaps[index].getHeight();
	}
	
	public int[] getHeightMipMap() {
		// Always fills eight entries; with fewer levels the trailing entries repeat the last
		// level's height through the clamp in getHeightIndex.
		int[] height = new int[8];
		height[0] = getHeightIndex(0);
		height[1] = getHeightIndex(1);
		height[2] = getHeightIndex(2);
		height[3] = getHeightIndex(3);
		height[4] = getHeightIndex(4);
		height[5] = getHeightIndex(5);
		height[6] = getHeightIndex(6);
		height[7] = getHeightIndex(7);
		return height;
	}

	public Pixmap[] getPixmapMipMaps() {
		return pixmapMipMaps;
	}
	
	@Override
	public TextureDataType getType() {
		return TextureDataType.Custom;
	}
	
	@Override
	public int getWidth() {
		return (null != pixmapMipMaps)?pixmapMipMaps[0].getWidth() : 0;
	}
	
	public int getWidthIndex(int index) {
		if (null == pixmapMipMaps) {
			return 0;
		}
		index = (index >= mipLevelCount) ? mipLevelCount - 1 : index;
		return pixmapMipMaps[index].getWidth();
	}
	
	public int[] getWidthMipMap() {
		// Unlike the height variant, this array has exactly one entry per level.
		int[] width = new int[mipLevelCount];
		for (int i = 0; i < mipLevelCount; i++) {
			width[i] = getWidthIndex(i);
		}
		return width;
	}
	
	@Override
	public boolean isManaged() {
		return managed;
	}

	@Override
	public boolean isPrepared() {
		// Reports prepared unconditionally since the pixmaps are supplied fully loaded at
		// construction.
		return true;
	}

	@Override
	public void prepare() {}

	@Override
	public boolean useMipMaps() {
		return true;
	}
	
	private Pixmap[] pixmapMipMaps;
	private int mipLevelCount = 0;
	private boolean managed;

}
