package com.milarix.uiengine.graphics;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class UIDummyTexture extends Texture
{
	public UIDummyTexture(int glTarget, final int width, final int height)
	{
		// This data reports only a size. It has no pixels, format or type, is never managed and
		// uploads nothing.
		super(glTarget, new TextureData()
		{
			public boolean isPrepared()
			{
				return true;
			}

			public void prepare()
			{
			}

			public Pixmap consumePixmap()
			{
				return null;
			}

			public boolean disposePixmap()
			{
				return false;
			}

			public void consumeCustomData(int target)
			{
			}

			public TextureDataType getType()
			{
				return null;
			}

			public int getWidth()
			{
				return width;
			}

			public int getHeight()
			{
				return height;
			}

			public Format getFormat()
			{
				return null;
			}

			public boolean useMipMaps()
			{
				return false;
			}

			public boolean isManaged()
			{
				return false;
			}
		});
	}

	public UIDummyTexture(int glTarget, TextureData data)
	{
		super(glTarget, data);
	}

	/**
	 * Unlike Texture.load, this only stores the data and reapplies filter and wrap; no pixels are
	 * uploaded.
	 */
	@Override
	public void load(TextureData data)
	{
		// The first load, made from the constructor, accepts any data. Later loads must keep the
		// same managed status.
		if((this.data == null) || (data.isManaged() == this.data.isManaged()))
		{
			this.data = data;
		}
		else
		{
			throw new GdxRuntimeException("New data must have the same managed status as the old data");
		}

		this.setFilter(minFilter, magFilter);
		this.setWrap(uWrap, vWrap);
	}
}
