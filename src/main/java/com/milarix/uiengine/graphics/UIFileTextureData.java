/*
 * Texture data that uploads a UIImage as custom GL data, either an image given at construction or
 * one decoded from the file handle. prepare and consumeCustomData must alternate. prepare decodes
 * the file only when no image is held and records the size. consumeCustomData uploads the image,
 * then releases and drops it. Because isManaged returns true, a later prepare after context loss
 * decodes the file again and the next consumeCustomData re-uploads it.
 */
package com.milarix.uiengine.graphics;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.TextureData;
import com.milarix.uiengine.utils.UIRuntimeException;

public final class UIFileTextureData implements TextureData
{
	private UIImage image;

	private final FileHandle fileHandle;

	private int renderFormat;

	private boolean mipMaps;

	private int width;

	private int height;

	private boolean prepared;

	public UIFileTextureData(FileHandle fileHandle, UIImage image, int renderFormat, boolean mipMaps)
	{
		this.fileHandle = fileHandle;

		// A supplied image is retained so it lives until the upload releases it.
		this.image = (image != null) ? (UIImage) image.retain() : null;
		this.renderFormat = renderFormat;
		this.mipMaps = mipMaps;

		// Without an image, width and height stay 0 until prepare decodes the file.
		if(this.image != null)
		{
			this.width = image.getWidth();
			this.height = image.getHeight();
		}
	}

	public void consumeCustomData(int target)
	{
		if(this.prepared)
		{
			this.prepared = false;

			// The upload goes to the texture bound on target, using the stored renderFormat and
			// mipmap flag.
			this.image.createTextureWithImage(target, this.renderFormat, this.mipMaps);

			// Releasing and nulling the image here makes the next prepare read the file again.
			this.image.release();
			this.image = null;
		}
		else
		{
			throw new UIRuntimeException("Call prepare() before calling consumeCompressedData()");
		}
	}

	public Pixmap consumePixmap()
	{
		throw new UIRuntimeException("This TextureData implementation does not return a Pixmap");
	}

	public boolean disposePixmap()
	{
		return false;
	}

	public FileHandle getFileHandle()
	{
		return this.fileHandle;
	}

	public Format getFormat()
	{
		return null;
	}

	public int getHeight()
	{
		return this.height;
	}

	public TextureData.TextureDataType getType()
	{
		return TextureData.TextureDataType.Custom;
	}

	public int getWidth()
	{
		return this.width;
	}

	public boolean isManaged()
	{
		return true;
	}

	public boolean isPrepared()
	{
		return this.prepared;
	}

	public void prepare()
	{
		// Calling prepare twice without consuming in between throws.
		if(this.prepared)
		{
			throw new UIRuntimeException("Already prepared");
		}
		else
		{
			if(this.image == null)
			{
				this.image = (UIImage) new UIImage(this.fileHandle).retain();

				this.width = this.image.getWidth();
				this.height = this.image.getHeight();
			}

			this.prepared = true;
		}
	}

	public boolean useMipMaps()
	{
		return this.mipMaps;
	}
}
