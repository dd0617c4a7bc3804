/*
 * Holds one image's pixels in a direct ByteBuffer, along with the size and GL format and type
 * needed to upload them, and counts references through UIObject. Every constructor fills a 10-slot
 * params array through either nativeInitWithImageData, which decodes encoded bytes into RGBA8888,
 * or nativeInitWithRawData, which copies rows of raw pixels. Both finish in fillParams, and the
 * constructor reads its fields back from the fixed slots. createTextureWithImage uploads the
 * pixels to whatever texture is currently bound on the target. A static counter hands out handles,
 * which retain, release and dispose pass on to UIObject.
 */
package com.milarix.uiengine.graphics;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.milarix.uiengine.base.UIObject;
import com.milarix.uiengine.utils.UIRuntimeException;

import java.nio.ByteBuffer;

public final class UIImage extends UIObject
{
	/**
	 * These are consecutive ints starting at -1: NONE is -1, AUTO is 0, BGRA8888 is 1, RGBA8888 is
	 * 2, and so on. Inserting or reordering a line shifts every later value. DEFAULT equals AUTO.
	 */
	public final static int PIXEL_FORMAT_NONE = -1;
	public final static int PIXEL_FORMAT_AUTO = PIXEL_FORMAT_NONE + 1;
	public final static int PIXEL_FORMAT_BGRA8888 = PIXEL_FORMAT_AUTO + 1;
	public final static int PIXEL_FORMAT_RGBA8888 = PIXEL_FORMAT_BGRA8888 + 1;
	public final static int PIXEL_FORMAT_RGB888 = PIXEL_FORMAT_RGBA8888 + 1;
	public final static int PIXEL_FORMAT_RGB565 = PIXEL_FORMAT_RGB888 + 1;
	public final static int PIXEL_FORMAT_A8 = PIXEL_FORMAT_RGB565 + 1;
	public final static int PIXEL_FORMAT_I8 = PIXEL_FORMAT_A8 + 1;
	public final static int PIXEL_FORMAT_AI88 = PIXEL_FORMAT_I8 + 1;
	public final static int PIXEL_FORMAT_RGBA4444 = PIXEL_FORMAT_AI88 + 1;
	public final static int PIXEL_FORMAT_RGB5A1 = PIXEL_FORMAT_RGBA4444 + 1;
	public final static int PIXEL_FORMAT_PVRTC4 = PIXEL_FORMAT_RGB5A1 + 1;
	public final static int PIXEL_FORMAT_PVRTC4A = PIXEL_FORMAT_PVRTC4 + 1;
	public final static int PIXEL_FORMAT_PVRTC2 = PIXEL_FORMAT_PVRTC4A + 1;
	public final static int PIXEL_FORMAT_PVRTC2A = PIXEL_FORMAT_PVRTC2 + 1;
	public final static int PIXEL_FORMAT_ETC = PIXEL_FORMAT_PVRTC2A + 1;
	public final static int PIXEL_FORMAT_S3TC_DXT1 = PIXEL_FORMAT_ETC + 1;
	public final static int PIXEL_FORMAT_S3TC_DXT3 = PIXEL_FORMAT_S3TC_DXT1 + 1;
	public final static int PIXEL_FORMAT_S3TC_DXT5 = PIXEL_FORMAT_S3TC_DXT3 + 1;
	public final static int PIXEL_FORMAT_ATC_RGB = PIXEL_FORMAT_S3TC_DXT5 + 1;
	public final static int PIXEL_FORMAT_ATC_EXPLICIT_ALPHA = PIXEL_FORMAT_ATC_RGB + 1;
	public final static int PIXEL_FORMAT_ATC_INTERPOLATED_ALPHA = PIXEL_FORMAT_ATC_EXPLICIT_ALPHA + 1;
	public final static int PIXEL_FORMAT_DEFAULT = PIXEL_FORMAT_AUTO;

	/**
	 * Codes stored in imageType. The loaders here set only FORMAT_PNG, FORMAT_JPG, FORMAT_RAW_DATA
	 * and FORMAT_UNKOWN.
	 */
	public final static int FORMAT_PNG = 0;
	public final static int FORMAT_JPG = 1;
	public final static int FORMAT_TIFF = 2;
	public final static int FORMAT_WEBP = 3;
	public final static int FORMAT_PVR = 4;
	public final static int FORMAT_ETC = 5;
	public final static int FORMAT_S3TC = 6;
	public final static int FORMAT_ATITC = 7;
	public final static int FORMAT_RAW_DATA = 8;
	public final static int FORMAT_UNKOWN = 10;

	private final int width;
	private final int height;
	/**
	 * The pixel buffer's byte count, passed as the image size for a compressed upload.
	 */
	private final int pixelLen;
	private final int imageType;
	private final int glFormat;
	private final int glType;
	/**
	 * Read from params[9], which fillParams always sets to 0, so this is false for every image
	 * built here.
	 */
	private final boolean premultipliedAlpha;
	private final boolean compressed;
	private final int glInternalFormat;

	private final ByteBuffer pixels;
	/**
	 * The id taken from sLastHandle. It is never 0, because the counter is incremented before use.
	 */
	private final long nativeHandle;
	private final int renderFormat;
	/**
	 * On Android this holds the handle stored by createTextureWithImage; otherwise it stays 0.
	 * dispose resets it to 0.
	 */
	private long texture;

	public UIImage(byte[] data)
	{
		this(data, 0, data.length);
	}

	public UIImage(byte[] data, int offset, int length)
	{
		// The slots are handle, byte length, width, height, image type, render format, GL internal
		// format, GL format, GL type and premultiplied flag, in the order fillParams writes them.
		long[] params = new long[10];
		pixels = nativeInitWithImageData(params, data, offset, length);

		// A null buffer means decoding failed, so no object is left half-initialised.
		if(pixels == null)
		{
			throw new UIRuntimeException("Couldn't load image");
		}

		nativeHandle = params[0];
		pixelLen = (int) params[1];
		width = (int) params[2];
		height = (int) params[3];
		imageType = (int) params[4];
		renderFormat = (int) params[5];
		glInternalFormat = (int) params[6];
		glFormat = (int) params[7];
		glType = (int) params[8];
		premultipliedAlpha = (params[9] == 1L);
		// Any internal format other than the five plain ones counts as compressed. Both loaders
		// here only produce plain formats, so this is false for images they build.
		compressed = !((glInternalFormat == GL20.GL_RGBA) || (glInternalFormat == GL20.GL_RGB)
			|| (glInternalFormat == GL20.GL_ALPHA) || (glInternalFormat == GL20.GL_LUMINANCE) || (glInternalFormat == GL20.GL_LUMINANCE_ALPHA));

		this.autorelease();
	}

	public UIImage(FileHandle fileHandle)
	{
		long[] params = new long[10];
		// The whole file is read into memory before decoding.
		byte[] data = fileHandle.readBytes();
		pixels = nativeInitWithImageData(params, data, 0, data.length);

		if(pixels == null)
			throw new UIRuntimeException("Couldn't load file: " + fileHandle.path());
		nativeHandle = params[0];
		pixelLen = (int) params[1];
		width = (int) params[2];
		height = (int) params[3];
		imageType = (int) params[4];
		renderFormat = (int) params[5];
		glInternalFormat = (int) params[6];
		glFormat = (int) params[7];
		glType = (int) params[8];
		premultipliedAlpha = params[9] == 1L;
		compressed = !((glInternalFormat == GL20.GL_RGBA) || (glInternalFormat == GL20.GL_RGB)
			|| (glInternalFormat == GL20.GL_ALPHA) || (glInternalFormat == GL20.GL_LUMINANCE) || (glInternalFormat == GL20.GL_LUMINANCE_ALPHA));

		this.autorelease();
	}

	public UIImage(final byte[] data, final int offset, final int length, final int width, final int height, final int renderFormat,
		final boolean flipY)
	{
		long[] params = new long[10];
		// The raw data, size and format are given by the caller, but the fields are still read
		// back from params like in the other constructors.
		pixels = nativeInitWithRawData(params, data, offset, length, width, height, renderFormat, flipY);

		if(pixels == null)
			throw new UIRuntimeException("Couldn't load image");
		nativeHandle = params[0];
		pixelLen = (int) params[1];
		this.width = (int) params[2];
		this.height = (int) params[3];
		imageType = (int) params[4];
		this.renderFormat = (int) params[5];
		glInternalFormat = (int) params[6];
		glFormat = (int) params[7];
		glType = (int) params[8];
		premultipliedAlpha = params[9] == 1L;
		compressed = !((glInternalFormat == GL20.GL_RGBA) || (glInternalFormat == GL20.GL_RGB)
			|| (glInternalFormat == GL20.GL_ALPHA) || (glInternalFormat == GL20.GL_LUMINANCE) || (glInternalFormat == GL20.GL_LUMINANCE_ALPHA));

		this.autorelease();
	}

	// The former native methods, in Java. Images decode through libGDX's Pixmap to RGBA8888; a
	// handle is only an id. PVR data is hidden (encrypted) and is not decoded.

	private static long sLastHandle;

	private static ByteBuffer nativeInitWithImageData(long[] params, byte[] data, int offset, int length)
	{
		Pixmap decoded;
		try
		{
			// Pixmap decodes the encoded bytes and throws GdxRuntimeException if it cannot, which
			// becomes the null return.
			decoded = new Pixmap(data, offset, length);
		}
		catch(GdxRuntimeException e)
		{
			return null;
		}
		int width = decoded.getWidth(), height = decoded.getHeight();
		// Redrawing with blending off turns any decoded format into 4 bytes per pixel and copies
		// alpha instead of blending it. A 10x10 image gives 400 bytes.
		Pixmap rgba = new Pixmap(width, height, Pixmap.Format.RGBA8888);
		rgba.setBlending(Pixmap.Blending.None);
		rgba.drawPixmap(decoded, 0, 0);
		ByteBuffer pixels = BufferUtils.newByteBuffer(width * height * 4);
		// put copies from the buffer's position onward, and flip then sets position 0 and the
		// limit at the end, ready for GL to read.
		pixels.put(rgba.getPixels());
		pixels.flip();
		// Both pixmaps are disposed because only the copied buffer is kept.
		decoded.dispose();
		rgba.dispose();

		// The type comes from a signature in the first two bytes. The length > 1 check stops a
		// shorter array from being read past its end, and such input is tagged FORMAT_UNKOWN.
		boolean png = length > 1 && data[offset] == (byte) 0x89 && data[offset + 1] == 'P';
		boolean jpg = length > 1 && data[offset] == (byte) 0xFF && data[offset + 1] == (byte) 0xD8;
		fillParams(params, pixels.capacity(), width, height, png ? FORMAT_PNG : jpg ? FORMAT_JPG : FORMAT_UNKOWN,
				PIXEL_FORMAT_RGBA8888, GL20.GL_RGBA, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE);
		return pixels;
	}

	/** Raw pixels in renderFormat, copied (rows bottom up when flipY). */
	private static ByteBuffer nativeInitWithRawData(long[] params, byte[] data, int offset, int length, int width, int height,
		int renderFormat, boolean flipY)
	{
		int format, type = GL20.GL_UNSIGNED_BYTE, bpp;
		// Each supported format sets the GL format, the GL type and the bytes per pixel; RGB565,
		// for example, is 2 bytes as one packed short. Any other value, including AUTO, BGRA8888
		// and the compressed formats, returns null, so the constructor throws.
		switch(renderFormat)
		{
		case PIXEL_FORMAT_RGBA8888: format = GL20.GL_RGBA; bpp = 4; break;
		case PIXEL_FORMAT_RGB888: format = GL20.GL_RGB; bpp = 3; break;
		case PIXEL_FORMAT_RGB565: format = GL20.GL_RGB; type = GL20.GL_UNSIGNED_SHORT_5_6_5; bpp = 2; break;
		case PIXEL_FORMAT_RGBA4444: format = GL20.GL_RGBA; type = GL20.GL_UNSIGNED_SHORT_4_4_4_4; bpp = 2; break;
		case PIXEL_FORMAT_RGB5A1: format = GL20.GL_RGBA; type = GL20.GL_UNSIGNED_SHORT_5_5_5_1; bpp = 2; break;
		case PIXEL_FORMAT_A8: format = GL20.GL_ALPHA; bpp = 1; break;
		case PIXEL_FORMAT_I8: format = GL20.GL_LUMINANCE; bpp = 1; break;
		case PIXEL_FORMAT_AI88: format = GL20.GL_LUMINANCE_ALPHA; bpp = 2; break;
		default: return null;
		}
		// Rows are assumed tightly packed. Width 3 in RGB888 gives 9 bytes per row, so a height of
		// 2 needs 18 bytes, and less data returns null.
		int rowBytes = width * bpp;
		if(length < rowBytes * height)
		{
			return null;
		}
		ByteBuffer pixels = BufferUtils.newByteBuffer(rowBytes * height);
		for(int y = 0; y < height; y++)
		{
			// With flipY, row y of the buffer takes source row height - 1 - y; for height 2,
			// buffer row 0 takes source row 1.
			pixels.put(data, offset + (flipY ? height - 1 - y : y) * rowBytes, rowBytes);
		}
		pixels.flip();
		// The GL internal format is the same as the GL format, which marks the image as
		// uncompressed.
		fillParams(params, pixels.capacity(), width, height, FORMAT_RAW_DATA, renderFormat, format, format, type);
		return pixels;
	}

	private static void fillParams(long[] params, int pixelLen, int width, int height, int imageType, int renderFormat,
		int glInternalFormat, int glFormat, int glType)
	{
		// The prefix increment gives the first image handle 1.
		params[0] = ++sLastHandle;
		params[1] = pixelLen;
		params[2] = width;
		params[3] = height;
		params[4] = imageType;
		params[5] = renderFormat;
		params[6] = glInternalFormat;
		params[7] = glFormat;
		params[8] = glType;
		params[9] = 0;
	}

	/** Uploads the image to the texture bound on target; the handle names that upload. */
	private static long nativeCreateTextureWithImage(UIImage image, int target, int renderFormat, boolean mipMaps)
	{
		// Alignment 1 matters because tightly packed rows need not be multiples of 4 bytes; a
		// 3-pixel RGB888 row is 9 bytes.
		Gdx.gl.glPixelStorei(GL20.GL_UNPACK_ALIGNMENT, 1);
		// Level 0 is uploaded in the image's own GL formats, and mipmaps are then generated from
		// it on request.
		Gdx.gl.glTexImage2D(target, 0, image.glInternalFormat, image.width, image.height, 0, image.glFormat,
			image.glType, image.pixels);
		if(mipMaps) Gdx.gl.glGenerateMipmap(target);
		return image.nativeHandle;
	}

	private static void nativeSetPvrEncryptionKey(int key0, int key1, int key2, int key3)
	{
	}

	private static void nativeSetPvrEncryptionKeyPart(int index, int value)
	{
	}

	public static void setPvrEncryptionKey(int key0, int key1, int key2, int key3)
	{
		nativeSetPvrEncryptionKey(key0, key1, key2, key3);
	}

	public static void setPvrEncryptionKeyPart(int index, int value)
	{
		nativeSetPvrEncryptionKeyPart(index, value);
	}

	/**
	 * Writes into whichever texture is bound on target, so the caller binds it first. On Android
	 * the helper uploads and stores the image's handle in texture. Elsewhere, linear filtering and
	 * edge clamping are set on the bound texture before the upload, which takes the compressed or
	 * plain GL call depending on the compressed flag.
	 */
	public void createTextureWithImage(int target, int renderFormat, boolean mipMaps)
	{
		if(Gdx.app.getType() == Application.ApplicationType.Android)
		{
			texture = nativeCreateTextureWithImage(this, target, renderFormat, mipMaps);
		}
		else
		{
			Gdx.gl.glPixelStorei(GL20.GL_UNPACK_ALIGNMENT, 1);
			Gdx.gl.glTexParameteri(target, GL20.GL_TEXTURE_MIN_FILTER, GL20.GL_LINEAR);
			Gdx.gl.glTexParameteri(target, GL20.GL_TEXTURE_MAG_FILTER, GL20.GL_LINEAR);
			Gdx.gl.glTexParameteri(target, GL20.GL_TEXTURE_WRAP_S, GL20.GL_CLAMP_TO_EDGE);
			Gdx.gl.glTexParameteri(target, GL20.GL_TEXTURE_WRAP_T, GL20.GL_CLAMP_TO_EDGE);

			if(this.compressed)
			{
				// For compressed data, GL takes the byte count in place of a format and type.
				Gdx.gl.glCompressedTexImage2D(target, 0, glInternalFormat, width, height, 0, pixelLen, pixels);
			}
			else
			{
				Gdx.gl.glTexImage2D(target, 0, glInternalFormat, width, height, 0, glFormat, glType, pixels);
			}
			if(mipMaps) Gdx.gl.glGenerateMipmap(target);
		}
	}

	@Override
	public void dispose()
	{
		// The texture handle is released only if one was stored, and the reset to 0 makes a second
		// dispose skip it.
		if(texture != 0L)
		{
			UIObject.nativeSafeRelease(texture);

			texture = 0L;
		}

		super.dispose();
	}

	public int getGLFormat()
	{
		return glFormat;
	}

	public int getGLInternalFormat()
	{
		return glInternalFormat;
	}

	public int getGLType()
	{
		return glType;
	}

	public int getHeight()
	{
		return height;
	}

	public int getImageType()
	{
		return imageType;
	}

	public int getPixelLen()
	{
		return pixelLen;
	}

	public ByteBuffer getPixels()
	{
		return pixels;
	}

	public int getRenderFormat()
	{
		return renderFormat;
	}

	public int getWidth()
	{
		return width;
	}

	public boolean isCompressed()
	{
		return compressed;
	}

	public boolean isPremultipliedAlpha()
	{
		return premultipliedAlpha;
	}

	/**
	 * Releases the handle alongside UIObject's own count, the mirror of retain.
	 */
	public void release()
	{
		UIObject.nativeSafeRelease(nativeHandle);

		super.release();
	}

	/**
	 * Retains the handle alongside UIObject's own count. Returning this lets callers cast the
	 * result back to UIImage.
	 */
	public UIObject retain()
	{
		super.retain();

		UIObject.nativeSafeRetain(nativeHandle);

		return this;
	}
}
