/*
 * Packs Android bitmaps into fixed-size page bitmaps and turns those pages into libGDX textures
 * and atlas regions. Each pack call reserves space for the image, plus its padding and optional
 * border, in the current page's binary tree of free rectangles. It then draws the image onto that
 * page's canvas and records its rectangle under a name that must be unique across all pages. When
 * the current page has no room, a new page becomes current and earlier pages are never revisited.
 * generateTextureAtlas and updateTextureAtlas wrap page bitmaps in UIBitmapTextureData, and every
 * method that reads or changes pages is synchronized on the packer.
 */
package com.milarix.uiengine.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Disposable;
import com.milarix.uiengine.utils.UIConfiguration;
import com.milarix.uiengine.utils.UIRuntimeException;

/**
 * @brief 将bitmap资源进行打包
 *
 */
public class UIBitmapPacker implements Disposable {
	/**
	 * 关于打包资源的结点，使用二叉树来构造
	 *
	 */
	static public final class Node {
		/**
		 * 结点的区域
		 */
		public Rectangle mRect;

		/**
		 * 结点的左区域
		 */
		public Node mLeftChild;

		/**
		 * 结点的右区域
		 */
		public Node mRightChild;

		/**
		 * 结点的在图集的路径名字
		 */
		public String mLeaveName;

		/**
		 * 构造一个图集的打包结点
		 */
		public Node() {
			// A default node starts as a zero-size rectangle at the origin; insert fills in its
			// position and size right after creating it.
			mRect = new Rectangle();
		}
		
		/**
		 * 使用结点的位置，左右孩子,和打包的图集路径构造一个图集打包结点
		 * 
		 * @param x 		结点的x位置
		 * @param y 		结点的y位置
		 * @param width 	结点的宽度
		 * @param height 	结点的高度
		 * @param leftChild	结点的左孩子
		 * @param rightChild结点的右孩子
		 * @param filePath 	结点的路径名字
		 */
		public Node(int x, int y, int width, int height, Node leftChild, Node rightChild, String filePath) {
			this.mRect = new Rectangle(x, y, width, height);
			this.mLeftChild = leftChild;
			this.mRightChild = rightChild;
			this.mLeaveName = filePath;
		}

	}

	/**
	 * @brief 记录打包后的bitamp图片，用于生成对应的texture资源
	 */
	public class Page {
		/**
		 * 图集bitmap图片打包的根结点
		 */
		public Node mRoot;
		
		/**
		 * 打包后生成的bitmap
		 */
		public Bitmap mImage;

		/**
		 * 打包后生成的bitmap对应的Canvas
		 */
		public Canvas mCanvas;

		/**
		 * 打包后生成bitmap对应的Paint
		 */
		public Paint mPaint;

		/**
		 * 用于标示当前增加的bitmap图集
		 */
		public Array<String> mAddedRects = new Array<String>();

		/**
		 * 用于标示所有增加的bitmap图集
		 */
		public ObjectMap<String, Rectangle> mRects;

		/**
		 * 用于生成bitmap对应的texture类
		 */
		public Texture mTexture;

		/**
		 * @brief     获取当前的打包bitmap
		 * 
		 * @return    返回当前的打包bitmap
		 */
		public Bitmap getBitmap(){
			return mImage;
		}
	}

	/**
	 * Pages in creation order; the last one added is always mCurrPage.
	 */
	protected final Array<Page> mPages = new Array<Page>();
	/**
	 * Only this page receives new images; pack fills it until insert finds no room, then newPage
	 * replaces it.
	 */
	protected Page mCurrPage;
	protected int mPadding;
	/**
	 * When true, each packed image gets a one-pixel ring copied from its own edge pixels, inside
	 * the padding.
	 */
	protected boolean mDuplicateBorder;
	protected int mPageWidth, mPageHeight;
	protected Bitmap.Config mPageFormat;
	protected boolean mDisposed;
	/**
	 * Scratch rectangles reused by pack's border drawing; this shared state relies on pack being
	 * synchronized so calls never interleave.
	 */
	protected final Rect mSrcRect = new Rect();
	protected final Rect mDstRect = new Rect();
	/**
	 * Creates no page, so mCurrPage is null until a subclass calls newPage; pack before that fails
	 * at insert.
	 */
	protected UIBitmapPacker() {};
	
	/**
	 * @brief         创建Bitmap包资源
	 * 
	 * @param width  长度
	 * @param height 宽度
	 * @param format 格式
	 * @param padding 间距
	 * @param duplicateBorder 是否复制边缘像素
	 */
	public UIBitmapPacker(int width, int height, Bitmap.Config format, int padding, boolean duplicateBorder) {
		mPageWidth = width;
		mPageHeight = height;
		mPageFormat = format;
		mPadding = padding;
		mDuplicateBorder = duplicateBorder;
		
		// The first page must exist before any pack call, since pack inserts into mCurrPage.mRoot.
		newPage();
	}

	@Override
	public void dispose () {
		// Recycles only the page bitmaps; textures already built from them are left alone, and
		// UIBitmapTextureData logs an error instead of uploading if one is reloaded later.
		// Afterwards pack returns null.
		if (!mDisposed) 
		{
			for (Page page : mPages) 
			{
				if (page.mImage != null) 
				{
					if (!page.mImage.isRecycled()) {
						page.mImage.recycle();
					}
					page.mImage = null;
				}
				page.mCanvas = null;
				page.mPaint = null;	
			}
			mDisposed = true;
		}
	}

	public boolean duplicateBoarder(){
		return mDuplicateBorder;
	}
	
	/**
	 * @brief 												生成打包图集资源
	 * 
	 * @param minFilter texture最小化过滤器
	 * @param maxFilter	texture最大化过滤器
	 * @param genMipMaps 是否生成mipMap
	 * 
	 * @return 												用于访问打包图集资源的图集
	 */
	public synchronized TextureAtlas generateTextureAtlas (Texture.TextureFilter minFilter, Texture.TextureFilter maxFilter, boolean genMipMaps) {
		TextureAtlas atlas = new TextureAtlas();
		for (Page page : mPages) 
		{
			// Pages without packed images get no texture and no regions.
			if (page.mRects.size == 0) {
				continue;
			}
			// The texture is marked managed when the configuration releases the EGL context on
			// pause, so libGDX reloads it from the page bitmap.
			boolean recreateEGLContextWhenResumed = UIConfiguration.getInstance().shouldReleaseEGLContextWhenPausing();
			UIBitmapTextureData data = new UIBitmapTextureData(page.mImage,recreateEGLContextWhenResumed, genMipMaps);
			// Each call builds a fresh texture for every non-empty page and replaces
			// page.mTexture.
			page.mTexture = new Texture(data);
			page.mTexture.setFilter(minFilter, maxFilter);
			// Adds every rectangle on the page; mAddedRects is not cleared here.
			for (String fileName : page.mRects.keys()) 
			{
				Rectangle rect = page.mRects.get(fileName);
				atlas.addRegion(fileName, new com.badlogic.gdx.graphics.g2d.TextureRegion(page.mTexture ,(int)rect.x,(int)rect.y,(int)rect.width,(int)rect.height));
			}
		}
		return atlas;
	}

	/**
	 * @brief 获取打包图集的间距
	 * 
	 * @return 获取打包图集的间距
	 */
	public int getPadding () {
		return mPadding;
	}

	/**
	 * @brief 		   根据打包图片资源文件的名字，获取对应的页资源
	 * 
	 * @param fileName 打包图片资源的名字
	 * 
	 * @return 包含该打包图片资源的页，不存在时返回null
	 */
	public synchronized Page getPage (String fileName) {
		// Because pack rejects duplicate names, at most one page holds a given name.
		for (Page page : mPages) 
		{
			Rectangle rect = page.mRects.get(fileName);
			if(rect != null) {
				return page;
			}
		}
		return null;
	}

	/**
	 * @brief 获取打包bitmap的高度
	 * 
	 * @return 打包bitmap的高度
	 */
	public int getPageHeight () {
		return mPageHeight;
	}

	/**
	 * @brief       通过资源名称获取打包bitmap的index
	 * 
	 * @param name  打包bitmap图集的名称
	 * 
	 * @return      如果返还-1，表示名字不存在bitmap中；其他值则是对应的index
	 */
	public synchronized int getPageIndex (String name) {
		for (int i = 0, n = mPages.size; i < n; i ++) {
			Page page = mPages.get(i);
			Rectangle rect = page.mRects.get(name);
			if (rect != null) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @brief 获取打包bitmap的宽度
	 * 
	 * @return 打包bitmap的宽度
	 */
	public int getPageWidth () {
		return mPageWidth;
	}

	/**
	 * @brief 获取所有的打包bitmap
	 * 
	 * @return 所有的打包bitmap
	 */
	public Array<Page> getPages () {
		return mPages;
	}

	/**
	 * @brief          获取打包bitmap图集的实际区域
	 * 
	 * @param fileName 打包bitmap图集的名称
	 * 
	 * @return         包含打包bitmap图集的实际区域
	 */
	public synchronized Rectangle getRect (String fileName) {
		for (Page page : mPages) {
			Rectangle rect = page.mRects.get(fileName);
			if (rect != null) {
				return rect;
			}
		}
		return null;
	}

	/**
	 * @brief        查找合适的结点插入
	 * 
	 * @param root   结点的根
	 * @param rect   矩形区域
	 * 
	 * @return       返回查找到的结点
	 */
	protected Node insert (Node root, Rectangle rect) {
		// An empty internal node is searched left first, then right. For a leaf: an occupied leaf
		// returns null, an exact fit returns the leaf itself, and a leaf that is too small returns
		// null. Otherwise the leaf is split along the axis with more spare space. Example: a free
		// 256x256 leaf and a 100x40 rect give deltaWidth 156 and deltaHeight 216, so the split is
		// horizontal. The recursion then splits the 256x40 left child vertically and returns its
		// exact-fit 100x40 child at (0,0).
		if (root.mLeaveName == null && root.mLeftChild != null && root.mRightChild != null) {
			Node newNode = insert(root.mLeftChild, rect);
			if (newNode == null) {
				newNode = insert(root.mRightChild, rect);
			}
			return newNode;
		} else {
			if (root.mLeaveName != null) {
				return null;
			}

			// Both sizes come from int values, so the float equality matches only exact pixel
			// sizes.
			if (root.mRect.width == rect.width && root.mRect.height == rect.height) {
				return root;
			}

			if (root.mRect.width < rect.width || root.mRect.height < rect.height) {
				return null;
			}

			root.mLeftChild = new Node();
			root.mRightChild = new Node();

			int deltaWidth = (int)root.mRect.width - (int)rect.width;
			int deltaHeight = (int)root.mRect.height - (int)rect.height;

			// On a tie, the node is split horizontally.
			if (deltaWidth > deltaHeight) {
				root.mLeftChild.mRect.x = root.mRect.x;
				root.mLeftChild.mRect.y = root.mRect.y;
				root.mLeftChild.mRect.width = rect.width;
				root.mLeftChild.mRect.height = root.mRect.height;

				root.mRightChild.mRect.x = root.mRect.x + rect.width;
				root.mRightChild.mRect.y = root.mRect.y;
				root.mRightChild.mRect.width = root.mRect.width - rect.width;
				root.mRightChild.mRect.height = root.mRect.height;
			} else {
				root.mLeftChild.mRect.x = root.mRect.x;
				root.mLeftChild.mRect.y = root.mRect.y;
				root.mLeftChild.mRect.width = root.mRect.width;
				root.mLeftChild.mRect.height = rect.height;

				root.mRightChild.mRect.x = root.mRect.x;
				root.mRightChild.mRect.y = root.mRect.y + rect.height;
				root.mRightChild.mRect.width = root.mRect.width;
				root.mRightChild.mRect.height = root.mRect.height - rect.height;
			}

			// The left child matches rect in one dimension, so the recursive call either fits
			// exactly or makes one more split in the other dimension.
			return insert(root.mLeftChild, rect);

		}
	}

	/**
	 * @brief 打包一个新的bitmap
	 */
	protected void newPage () {
		Page page = new Page();
		// Each page owns a full-size bitmap in the packer's format, with a canvas and paint that
		// draw onto it.
		page.mImage = Bitmap.createBitmap(mPageWidth, mPageHeight, mPageFormat);

		page.mCanvas = new Canvas(page.mImage);
		page.mPaint = new Paint();

		// The root covers the whole page and has no name, so the first insert splits it.
		page.mRoot = new Node(0, 0, mPageWidth, mPageHeight, null, null, null);
		page.mRects = new ObjectMap<String, Rectangle>();
		mPages.add(page);
		mCurrPage = page;
	}

	/**
	 * @brief        将bitmap打包到某个bitmap容器上
	 * 
	 * @param name   打包生成bitmap的名称
	 * @param image  打包生成bitmap
	 * 
	 * @return       返回包含打包图片的矩形区域
	 */
	public synchronized Rectangle pack (String name, Bitmap image) {
		if (mDisposed) return null;

		// Names are checked across all pages, not just the current one.
		if (getRect(name) != null) {
			throw new UIRuntimeException(
				"Key with name '" + name + "' is already in map");
		}
		// padding and duplicated border on both sides
		int borderSize = ((mDuplicateBorder ? 1 : 0) + mPadding) << 1;
		// The reserved size adds padding and border on both sides. Example: padding 2 with a
		// duplicated border gives (1+2)<<1 = 6, so a 30x20 image reserves 36x26.
		Rectangle rect = new Rectangle(0, 0, image.getWidth() + borderSize, image.getHeight() + borderSize);

		// This check keeps the retry below from recursing endlessly: an oversized image would
		// never fit even an empty page.
		if (rect.getWidth() > mPageWidth || rect.getHeight() > mPageHeight) {
			throw new UIRuntimeException("page size for '" + name + "' to small");
		}

		Node node = insert(mCurrPage.mRoot, rect);
		if (node == null) {
			newPage();
			// The fresh root is at least as large as rect, so this retry always succeeds.
			return pack(name, image);
		} else {
			// Naming the leaf marks it occupied; later inserts return null for it.
			node.mLeaveName = name;
			// Works on a copy, so shrinking it does not change the node's rectangle in the tree.
			rect = new Rectangle(node.mRect);

			// Continuing the example, a node at (0,0) sized 36x26 becomes the image area (3,3)
			// sized 30x20. The border row and column sit at 2 and 33, and the padding pixels are
			// left untouched.
			rect.width -= borderSize;
			rect.height -= borderSize;

			rect.x += borderSize >> 1;
			rect.y += borderSize >> 1;

			mCurrPage.mRects.put(name, rect);

			mCurrPage.mCanvas.drawBitmap(image, rect.x, rect.y, mCurrPage.mPaint);

			if (mDuplicateBorder) 
			{
				int imageWidth = image.getWidth();
				int imageHeight = image.getHeight();

				// The four corner pixels of the image are copied diagonally outward, one pixel
				// beyond each corner.
				mSrcRect.set(0, 0, 1, 1);
				mDstRect.set((int)rect.x - 1, (int)rect.y - 1, (int)rect.x, (int)rect.y);
				mCurrPage.mCanvas.drawBitmap(image, mSrcRect, mDstRect, mCurrPage.mPaint);

				mSrcRect.set(imageWidth - 1, 0, imageWidth, 1);
				mDstRect.set((int)rect.x + (int)rect.width, (int)rect.y - 1, (int)rect.x + (int)rect.width + 1, (int)rect.y);
				mCurrPage.mCanvas.drawBitmap(image, mSrcRect, mDstRect, mCurrPage.mPaint);

				mSrcRect.set(0, imageHeight - 1, 1, imageHeight);
				mDstRect.set((int)rect.x - 1, (int)rect.y + (int)rect.height, (int)rect.x, (int)rect.y + (int)rect.height + 1);
				mCurrPage.mCanvas.drawBitmap(image, mSrcRect, mDstRect, mCurrPage.mPaint);

				mSrcRect.set(imageWidth - 1, imageHeight - 1, imageWidth, imageHeight);
				mDstRect.set((int)rect.x + (int)rect.width, (int)rect.y + (int)rect.height, (int)rect.x + (int)rect.width + 1, (int)rect.y + (int)rect.height + 1);
				mCurrPage.mCanvas.drawBitmap(image, mSrcRect, mDstRect, mCurrPage.mPaint);

				// The top and bottom rows and the left and right columns are copied one pixel
				// outward. Filtering at the region's edge then samples the image's own edge
				// colours rather than neighbouring content.
				mSrcRect.set(0, 0, imageWidth, 1);
				mDstRect.set((int)rect.x, (int)rect.y - 1, (int)rect.x + (int)rect.width, (int)rect.y);
				mCurrPage.mCanvas.drawBitmap(image, mSrcRect, mDstRect, mCurrPage.mPaint);

				mSrcRect.set(0, imageHeight - 1, imageWidth, imageHeight);
				mDstRect.set((int)rect.x, (int)rect.y + (int)rect.height, (int)rect.x + (int)rect.width, (int)rect.y + (int)rect.height + 1);
				mCurrPage.mCanvas.drawBitmap(image, mSrcRect, mDstRect, mCurrPage.mPaint);

				mSrcRect.set(0, 0, 1, imageHeight);
				mDstRect.set((int)rect.x - 1, (int)rect.y, (int)rect.x, (int)rect.y + (int)rect.height);
				mCurrPage.mCanvas.drawBitmap(image, mSrcRect, mDstRect, mCurrPage.mPaint);

				mSrcRect.set(imageWidth - 1, 0, imageWidth, imageHeight);
				mDstRect.set((int)rect.x + (int)rect.width, (int)rect.y, (int)rect.x + (int)rect.width + 1, (int)rect.y + (int)rect.height);
				mCurrPage.mCanvas.drawBitmap(image, mSrcRect, mDstRect, mCurrPage.mPaint);
			}
			// Queues the name so that the next updateTextureAtlas adds its region.
			mCurrPage.mAddedRects.add(name);
			return rect;
		}
	}

	/**
	 * @brief 最新的打包bitmap更新打包格式
	 * 
	 * @param atlas     原始的打包图片格式
	 * @param minFilter texture最小化过滤器
	 * @param maxFilter	texture最大化过滤器
	 * @param useMipMaps 未使用
	 */
	public synchronized void updateTextureAtlas (TextureAtlas atlas, Texture.TextureFilter minFilter, Texture.TextureFilter maxFilter, boolean useMipMaps) {
		// Pages with no texture and pending names get a new texture through the two-argument
		// constructor, so without mipmaps. Pages that already have a texture re-upload their
		// bitmap. In both cases only pending names are added to the atlas, then cleared so they
		// are not added again.
		for (Page page : mPages) {
			if (page.mTexture == null) {
				if (page.mRects.size != 0 && page.mAddedRects.size > 0) {
					boolean recreateEGLContextWhenResumed = UIConfiguration.getInstance().shouldReleaseEGLContextWhenPausing();
					UIBitmapTextureData data = new UIBitmapTextureData(page.mImage, recreateEGLContextWhenResumed);
					page.mTexture = new Texture(data);
					page.mTexture.setFilter(minFilter, maxFilter);
					
					for (String fileName : page.mAddedRects) 
					{
						Rectangle rect = page.mRects.get(fileName);
						atlas.addRegion(fileName, new com.badlogic.gdx.graphics.g2d.TextureRegion(page.mTexture ,(int)rect.x,(int)rect.y,(int)rect.width,(int)rect.height));
					}
					
					page.mAddedRects.clear();
				}
			} 
			else if(page.mAddedRects.size > 0)
			{
				// Reloading with the page's own texture data re-runs consumeCustomData on the same
				// bitmap. This uploads the whole page, including images drawn since the last
				// upload.
				page.mTexture.load(page.mTexture.getTextureData());	
				for (String fileName : page.mAddedRects) 
				{
					Rectangle rect = page.mRects.get(fileName);
					atlas.addRegion(fileName, new com.badlogic.gdx.graphics.g2d.TextureRegion(page.mTexture ,(int)rect.x,(int)rect.y,(int)rect.width,(int)rect.height));
				}
				page.mAddedRects.clear();
			}
		}
	}
}
