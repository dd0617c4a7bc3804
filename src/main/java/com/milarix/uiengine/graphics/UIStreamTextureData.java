/*
 * Supplies texture data either from an already decoded UIImage or by reading and decoding bytes
 * from a stream handle, and leaves the GL upload to the image. prepare loads an image if none is
 * held and marks the data ready. consumeCustomData requires that flag, uploads, then drops the
 * image, so the next prepare reads the stream again, which is what lets the texture be rebuilt as
 * a managed one.
 */
package com.milarix.uiengine.graphics;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.TextureData;
import com.milarix.uiengine.utils.UIRuntimeException;
import com.milarix.uiengine.utils.UIStreamHandle;

/**
 * Uiengine流的纹理数据。
 */
public final class UIStreamTextureData implements TextureData {

	// ===========================================================
	// Fields
	// ===========================================================

	/** 数据流句柄对象 **/
	private final UIStreamHandle streamHandle;
	
	/** 格式 **/
	private int format;
	
	/** 宽度 **/
	private int width;
	
	/** 高度 **/
	private int height;
	
	/** 是否使用mip-map **/
	private boolean useMipMaps;
	
	/** 图像 **/
	private UIImage image;
	
	/** 是否已经准备好 **/
	private boolean prepared;
	
	// ===========================================================
	// Constructors
	// ===========================================================

	/**
	 * 构造函数
	 * 
	 * @param streamHandle	包含图像数据的数据流
	 * @param image 图像数据指针
	 * @param format 图像格式
	 * @param useMipMaps 是否使用mip-map
	 */
	public UIStreamTextureData(UIStreamHandle streamHandle, UIImage image, int format, boolean useMipMaps) {
		this.streamHandle = streamHandle;
		// This retain is balanced by the release in consumeCustomData.
		this.image = (null != image) ? ((UIImage)image.retain()) : null; 
		this.format = format;
		this.useMipMaps = useMipMaps;
		
		if (null != image) {
			width = image.getWidth();
			height = image.getHeight();
		}
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void consumeCustomData(int target) {
		// prepare must run first, and each prepare allows exactly one consumeCustomData.
		if (!prepared) {
			throw new UIRuntimeException("Call prepare() before calling consumeCompressedData()");
		}
		
		prepared = false;
		image.createTextureWithImage(target, format, useMipMaps);
		image.release();
		// Nulling the image makes the next prepare decode from the stream instead of reusing a
		// released object.
		image = null;
	}

	@Override
	public Pixmap consumePixmap() {
		throw new UIRuntimeException("This TextureData implementation does not return a Pixmap");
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
		return height;
	}

	@Override
	public TextureDataType getType() {
		return TextureDataType.Custom;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public boolean isManaged() {
		// Reported as managed because the stream can be read again to rebuild the texture.
		return true;
	}

	@Override
	public boolean isPrepared() {
		return prepared;
	}

	@Override
	public void prepare() {
		if (prepared) {
			throw new UIRuntimeException("Already prepared");
		}
		
		// Width and height stay 0 until an image is known, either from the constructor or from
		// this decode.
		if (null == image) {
			byte[] bytes = streamHandle.readBytes();
			image = (UIImage)new UIImage(bytes).retain();
			
			width = image.getWidth();
			height = image.getHeight();
		}
		
		prepared = true;
	}

	@Override
	public boolean useMipMaps() {
		return useMipMaps;
	}
}
