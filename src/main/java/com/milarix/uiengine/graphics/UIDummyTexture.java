package com.milarix.uiengine.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class UIDummyTexture extends Texture
{
	public UIDummyTexture(int glTarget, final int width, final int height)
	{
		// This data reports only a size. It is custom data with no pixels or format, is never
		// managed and uploads nothing.
		super(glTarget, Gdx.gl.glGenTexture(), new TextureData()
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
				return TextureDataType.Custom;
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
		super(glTarget, Gdx.gl.glGenTexture(), data);
	}

	/**
	 * Texture.load stores the data and reapplies filter and wrap; custom data such as the dummy's
	 * uploads no pixels.
	 */
	@Override
	public void load(TextureData data)
	{
		// The first load, made from the constructor, accepts any data. Later loads must keep the
		// same managed status.
		if((getTextureData() == null) || (data.isManaged() == getTextureData().isManaged()))
		{
			super.load(data);
		}
		else
		{
			throw new GdxRuntimeException("New data must have the same managed status as the old data");
		}
	}
}
