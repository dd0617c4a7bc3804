/*
 * Texture data backed by a UIImage that already exists. It is always prepared, and each
 * consumeCustomData uploads the same image again, so when marked managed the texture can be
 * rebuilt from it without any file access. Only managed instances retain the image.
 */
package com.milarix.uiengine.graphics;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.TextureData;
import com.milarix.uiengine.utils.UIRuntimeException;

public final class UIImageTextureData implements TextureData
{
	private final UIImage image;
	private final int renderFormat;
	private final boolean managed;
	private final boolean mipMaps;

	public UIImageTextureData(UIImage image)
	{
		// Uses the image's own render format, unmanaged and without mipmaps.
		this(image, image.getRenderFormat(), false, false);
	}

	public UIImageTextureData(UIImage image, int renderFormat)
	{
		this(image, renderFormat, false, false);
	}

	public UIImageTextureData(UIImage image, int renderFormat, boolean managed)
	{
		this(image, renderFormat, managed, false);
	}

	public UIImageTextureData(UIImage image, int renderFormat, boolean managed, boolean mipMaps)
	{
		// A managed texture may re-upload later, so it retains the image; an unmanaged one borrows
		// it.
		this.image = managed ? (UIImage) image.retain() : image;
		this.renderFormat = renderFormat;
		this.managed = managed;
		this.mipMaps = mipMaps;
	}

	public boolean isPrepared()
	{
		return true;
	}

	public void prepare()
	{
	}

	public Pixmap consumePixmap()
	{
		throw new UIRuntimeException("This TextureData implementation does not return a Pixmap");
	}

	public boolean disposePixmap()
	{
		return false;
	}

	public void consumeCustomData(int target)
	{
		// No state changes here, so each call re-uploads the image to the texture bound on target.
		this.image.createTextureWithImage(target, renderFormat, mipMaps);
	}

	// Note: This gets the texture's type, not the image type!

	public TextureData.TextureDataType getType()
	{
		return TextureData.TextureDataType.Custom;
	}

	public int getWidth()
	{
		return image.getWidth();
	}

	public int getHeight()
	{
		return image.getHeight();
	}

	public Format getFormat()
	{
		return null;
	}

	public boolean useMipMaps()
	{
		return mipMaps;
	}

	public boolean isManaged()
	{
		return managed;
	}

	public UIImage getImage()
	{
		return image;
	}
}
