/*
 * Builds a texture atlas either through the library's file-based loader or from a pack description
 * read out of a virtual stream. UITextureAtlasData parses the pack text into pages, each tied to a
 * UIStreamHandle for its image, and into regions with bounds, optional split and pad values,
 * original size, offset and index. loadFromData then creates one texture per page backed by
 * UIStreamTextureData and turns each parsed region into an AtlasRegion on its page's texture. The
 * stream path applies only when the data is a UITextureAtlasData; any other TextureAtlasData goes
 * to the inherited load.
 */
package com.milarix.uiengine.graphics;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData.Page;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData.Region;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.StreamUtils;
import com.milarix.uiengine.utils.UIFileUtils;
import com.milarix.uiengine.utils.UIRuntimeException;
import com.milarix.uiengine.utils.UIStreamHandle;
import com.milarix.uiengine.utils.UIVirtualStream;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Comparator;

/**
 * UIEngine纹理集类。
 */
public class UITextureAtlas extends TextureAtlas
{
	// ===========================================================
	// Constructors
	// ===========================================================

	/**
	 * 构造函数
	 */
	public UITextureAtlas() {
		super();
	}

	/**
	 * 构造函数
	 * 
	 * @param atlasFile 纹理集的打包文件
	 * @see FileHandle
	 */
	public UITextureAtlas(FileHandle atlasFile) {
		this(atlasFile, atlasFile.parent());
	}

	/**
	 * 构造函数
	 * 
	 * @param atlasFile 纹理集的打包文件
	 * @param imagesDir 像素图文件所在的父目录
	 * @see FileHandle
	 */
	public UITextureAtlas(FileHandle atlasFile, FileHandle imagesDir) {
		this(atlasFile, imagesDir, false);
	}

	/**
	 * 构造函数
	 * 
	 * @param atlasFile 纹理集的打包文件
	 * @param imagesDir 像素图文件所在的父目录
	 * @param flip 反转
	 * @see FileHandle
	 */
	public UITextureAtlas(FileHandle atlasFile, FileHandle imagesDir, boolean flip) {
		this(new TextureAtlasData(atlasFile, imagesDir, flip));
	}

	/**
	 * 构造函数
	 * 
	 * @param atlasFile 纹理集的打包文件
	 * @param flip 反转
	 * @see FileHandle
	 */
	public UITextureAtlas(FileHandle atlasFile, boolean flip) {
		this(atlasFile, atlasFile.parent(), flip);
	}

	/**
	 * 构造函数
	 * 
	 * @param data 纹理集数据指针
	 * @see TextureAtlasData
	 */
	public UITextureAtlas(TextureAtlasData data) {
		super();
		// A null data object leaves the atlas with no textures or regions.
		if (null != data) {
			if (data instanceof UITextureAtlasData) {
				this.loadFromData((UITextureAtlasData) data);
			} else {
				super.load(data);
			}
		}
	}
	
	/**
	 * 构造函数
	 * 
	 * @param virtualStream 虚拟文件流
	 * @param internalPackFile 打包文件
	 * @see UIVirtualStream
	 */
	public UITextureAtlas(UIVirtualStream virtualStream, String internalPackFile) {
		this(virtualStream, internalPackFile, false);
	}

	/**
	 * 构造函数
	 * 
	 * @param virtualStream 虚拟文件流
	 * @param internalPackFile 打包文件
	 * @param flip 反转
	 * @see UIVirtualStream
	 */
	public UITextureAtlas(UIVirtualStream virtualStream, String internalPackFile, boolean flip) {
		this(new UITextureAtlasData(new UIStreamHandle(virtualStream, internalPackFile), flip));
	}
	
	/**
	 * 构造函数
	 * 
	 * @param internalPackFile 打包文件
	 */
	public UITextureAtlas(String internalPackFile) {
		this(UIFileUtils.getInstance().getFile(internalPackFile));
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	/**
	 * 从纹理集数据中加载纹理，并填充所有区域。
	 * @param data 纹理数据指针
	 * @see UITextureAtlasData
	 */
	private void loadFromData(UITextureAtlasData data) {

		// 由页映射对应的纹理
		ObjectMap<Page, Texture> pageTextures = new ObjectMap<Page, Texture>();

		for (Page page : data.getPages()) {
			// 加载纹理数据信息
			Texture texture = null;
			// Pages built by UITextureAtlasData carry no texture, so for them this branch creates
			// one from the page stream; the else branch covers pages that already hold a texture.
			if (null == page.texture) {
				// 使用流信息初始化纹理数据
				UIStreamTextureData textureData = new UIStreamTextureData(((UITextureAtlasData.UIPage)page).mStreamHandle, null, -1, page.useMipMaps);

				// 初始化纹理
				texture = new Texture(textureData);
				// Filter and wrap come from the page header, so each page keeps its own sampling
				// settings.
				texture.setFilter(page.minFilter, page.magFilter);
				texture.setWrap(page.uWrap, page.vWrap);

			} else {

				texture = page.texture;
				texture.setFilter(page.minFilter, page.magFilter);
				texture.setWrap(page.uWrap, page.vWrap);
			}

			// Adding to getTextures ties these textures to the atlas, so they are disposed with
			// it.
			getTextures().add(texture);

			// 内部添加对应的纹理资源对象
			pageTextures.put(page, texture);
		}

		for (Region region : data.getRegions()) {
			int width = region.width, height = region.height;
			// For rotated regions the packed width and height are swapped: a 30x10 region stored
			// rotated occupies 10x30 pixels on the page.
			AtlasRegion atlasRegion = new AtlasRegion(pageTextures.get(region.page), region.left, region.top, region.rotate ? height : width, region.rotate ? width
							: height);
			atlasRegion.index = region.index;
			atlasRegion.name = region.name;
			atlasRegion.offsetX = region.offsetX;
			atlasRegion.offsetY = region.offsetY;
			atlasRegion.originalHeight = region.originalHeight;
			atlasRegion.originalWidth = region.originalWidth;
			atlasRegion.rotate = region.rotate;
			atlasRegion.names = region.names;
			atlasRegion.values = region.values;
			if (region.flip) {
				// Flips vertically only, matching the flip flag the parser sets on every region
				// when asked.
				atlasRegion.flip(false, true);
			}

			getRegions().add(atlasRegion);
		}
	}
	
	// ===========================================================
	// Methods
	// ===========================================================
	
	/**
	 * Uiengine纹理集数据对象
	 */
	public static class UITextureAtlasData extends TextureAtlasData
	{
		/** The values of the last line readTuple read. */
		private static final String[] tuple = new String[4];

		/** Regions without an index (-1) go last. */
		private static final Comparator<Region> indexComparator = new Comparator<Region>() {
			@Override
			public int compare(Region region1, Region region2) {
				// Index -1 maps to Integer.MAX_VALUE so unindexed regions sort last: indices 2,
				// -1, 0 end up ordered 0, 2, -1.
				int i1 = region1.index == -1 ? Integer.MAX_VALUE : region1.index;
				int i2 = region2.index == -1 ? Integer.MAX_VALUE : region2.index;
				return Integer.compare(i1, i2);
			}
		};

		/** Reads a "name: value" line and returns the value. */
		private static String readValue(BufferedReader reader) throws IOException {
			String line = reader.readLine();
			// Everything after the first colon is the value, so "format: RGBA8888" yields
			// "RGBA8888"; a line without a colon is rejected.
			int colon = line.indexOf(':');
			if (colon == -1) {
				throw new UIRuntimeException("Invalid line: " + line);
			}
			return line.substring(colon + 1).trim();
		}

		/** Reads a "name: a, b[, c, d]" line into tuple and returns how many values it holds. */
		private static int readTuple(BufferedReader reader) throws IOException {
			String line = reader.readLine();
			int colon = line.indexOf(':');
			if (colon == -1) {
				throw new UIRuntimeException("Invalid line: " + line);
			}
			int i, lastMatch = colon + 1;
			// At most three commas are split into tuple[0..2] and the rest of the line fills the
			// next slot. For "split: 1, 2, 3, 4" this returns 4; for "xy: 10, 20" it returns 2
			// with tuple[0] "10" and tuple[1] "20", and the later slots keep older values.
			for (i = 0; i < 3; i++) {
				int comma = line.indexOf(',', lastMatch);
				if (comma == -1) {
					break;
				}
				tuple[i] = line.substring(lastMatch, comma).trim();
				lastMatch = comma + 1;
			}
			tuple[i] = line.substring(lastMatch).trim();
			return i + 1;
		}

		/**
		 * 构造函数
		 * 
		 * @param streamHandle 一系列虚拟文件的集合中的一个文件描述
		 * @param flip 反转
		 */
		public  UITextureAtlasData(UIStreamHandle streamHandle, boolean flip) {
			// A null byte array leaves the data with no pages or regions.
			byte[] bytes = streamHandle.readBytes();
			if (null == bytes) 
			{
				return;
			}
			
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			InputStreamReader reader = new InputStreamReader(bais);
			BufferedReader bufferedReader = new BufferedReader(reader, 64);

			try
			{
				String line;
				Page page = null;
				while (true)
				{
					line = bufferedReader.readLine();
					if (null == line)
					{
						break;
					}
					// A blank line ends the current page, so the next non-blank line is read as a
					// new page image name.
					if (0 == line.trim().length())
					{
						page = null;
					} 
					else if (null == page) 
					{
						String imageName = null;
						// The image path is resolved against the pack file's folder: for pack
						// "ui/skin.atlas" and line "skin.png" the image becomes "ui/skin.png".
						int index = streamHandle.getFileName().lastIndexOf("/");
						if(-1 != index)
						{
							imageName = streamHandle.getFileName().substring(0, index + 1) + line;
						}
						else
						{
							imageName = line;
						}
						
						UIStreamHandle imageStreamHandle = new UIStreamHandle(streamHandle.getVirtualStream(), imageName);
						
						// Header lines come in a fixed order: format, filter pair, then repeat
						// direction; valueOf throws on an unknown name, and the catch below wraps
						// that.
						Format format = Format.valueOf(readValue(bufferedReader));

						readTuple(bufferedReader);
						TextureFilter min = TextureFilter.valueOf(tuple[0]);
						TextureFilter max = TextureFilter.valueOf(tuple[1]);

						String direction = readValue(bufferedReader);
						TextureWrap repeatX = TextureWrap.ClampToEdge;
						TextureWrap repeatY = TextureWrap.ClampToEdge;
						// "x" repeats along U, "y" along V and "xy" along both; any other value
						// keeps both clamped to edge.
						if (direction.equals("x"))
							repeatX = TextureWrap.Repeat;
						else if (direction.equals("y"))
							repeatY = TextureWrap.Repeat;
						else if (direction.equals("xy"))
							repeatX = repeatY = TextureWrap.Repeat;

						// Page size is left at 0 here, and mip-mapping is enabled exactly when the
						// minifying filter is a mip-map filter.
						page = new UIPage(imageStreamHandle, 0, 0, min.isMipMap(), format, min, max, repeatX, repeatY);
						
						this.getPages().add(page);

					} else {
						// Inside a page the line just read is a region name, followed by rotate,
						// xy, size, optional split, optional pad, orig, offset and index lines in
						// that order.
						boolean rotate = Boolean.valueOf(readValue(bufferedReader));

						readTuple(bufferedReader);
						int left = Integer.parseInt(tuple[0]);
						int top = Integer.parseInt(tuple[1]);

						readTuple(bufferedReader);
						int width = Integer.parseInt(tuple[0]);
						int height = Integer.parseInt(tuple[1]);

						Region region = new Region();
						region.page = page;
						region.left = left;
						region.top = top;
						region.width = width;
						region.height = height;
						region.name = line;
						region.rotate = rotate;

						// A 4-value tuple here is a split line; otherwise this read has already
						// consumed the orig line, and its values are used below.
						if (readTuple(bufferedReader) == 4) // split is optional
						{
							region.names = new String[] { "split" };
							region.values = new int[][] { new int[] { Integer.parseInt(tuple[0]), Integer.parseInt(tuple[1]), Integer.parseInt(tuple[2]),
									Integer.parseInt(tuple[3]) } };

							// A second 4-value tuple is pad, after which orig still needs its own
							// read; otherwise this tuple already holds orig.
							if (readTuple(bufferedReader) == 4) // pad is optional, but only present with splits
							{
								region.names = new String[] { "split", "pad" };
								region.values = new int[][] { region.values[0], new int[] { Integer.parseInt(tuple[0]), Integer.parseInt(tuple[1]), Integer.parseInt(tuple[2]),
										Integer.parseInt(tuple[3]) } };

								readTuple(bufferedReader);
							}
						}

						// tuple holds the orig line at this point, whichever optional lines were
						// present.
						region.originalWidth = Integer.parseInt(tuple[0]);
						region.originalHeight = Integer.parseInt(tuple[1]);

						readTuple(bufferedReader);
						region.offsetX = Integer.parseInt(tuple[0]);
						region.offsetY = Integer.parseInt(tuple[1]);

						region.index = Integer.parseInt(readValue(bufferedReader));
						
						// Only marks the region; the flip itself happens when loadFromData builds
						// the AtlasRegion.
						if (flip)
							region.flip = true;
						
						this.getRegions().add(region);
					}
				}
			} 
			catch (Exception ex) 
			{
				// Any parse error, including a null line from a truncated block, is rethrown with
				// the pack file name.
				throw new UIRuntimeException("Error reading pack file: " + streamHandle.getFileName(), ex);
			}
			finally
			{
				StreamUtils.closeQuietly(bufferedReader);
			}

			// Sorting after parsing puts indexed regions in ascending order ahead of unindexed
			// ones.
			getRegions().sort(indexComparator);
		}

		/**
		 * Uiengine纹理数据页
		 */
		public static class UIPage extends Page
		{
			/** Uiengine流句柄对象 **/
			public final UIStreamHandle mStreamHandle;
			
			/**
			 * 构造函数
			 * @param streamHandle 流句柄对象
			 * @param width 纹理的宽度
			 * @param height 纹理的高度
			 * @param useMipMaps 使用mip-map
			 * @param format 像素图的格式
			 * @param minFilter 下采样时使用的过滤器
			 * @param magFilter 上采样时使用的过滤器
			 * @param uWrap U轴固定模式
			 * @param vWrap V轴固定模式
			 */
			public UIPage(UIStreamHandle streamHandle, float width, float height, boolean useMipMaps, Format format, TextureFilter minFilter, TextureFilter magFilter,
					TextureWrap uWrap, TextureWrap vWrap) {
				this.width = width;
				this.height = height;
				this.useMipMaps = useMipMaps;
				this.format = format;
				this.minFilter = minFilter;
				this.magFilter = magFilter;
				this.uWrap = uWrap;
				this.vWrap = vWrap;
				
				// The page keeps its image stream so loadFromData can build texture data from it.
				mStreamHandle = streamHandle;
			}
		}
	}
}
