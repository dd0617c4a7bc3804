/*
 * Keeps a blurred copy of the static wallpaper as an overlay node, which is added to a dialog's
 * full-screen node at z-order -19. When the scene is ready, a background thread draws the
 * wallpaper into a bitmap and converts it to a pixmap. The pixmap is then handed to the GL thread,
 * where it is blurred, wrapped in a texture and made into a sprite. When no pixmap arrives, a
 * black view at 0.8 alpha is used instead. onDialogShown moves this node into the dialog, and
 * onDialogHidden detaches it. onOffsetChanged records the scroll offset that new nodes are placed
 * at, and node creation and replacement are synchronized on a lazily created lock.
 */
package com.milarix.launcherframework.scene;

import android.app.WallpaperInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.wallpaper.WallpaperListener;
import com.milarix.uiengine.graphics.UIBitmapUtils;
import com.milarix.uiengine.graphics.UITexture;
import com.milarix.uiengine.graphics.filter.UIBlurColorFilter;
import com.milarix.uiengine.nodes.UIColorView;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UISprite;

/**
 * 启动器的背景控件的抽象类
 */
public abstract class LauncherWallpaperScene extends BaseLauncherScene implements WallpaperListener {
    /**
     * 壁纸相关的UINode
     */
    protected UINode wallpaperNode;

    protected UINode secondaryNode;

    /**
     * 壁纸节点操作的同步锁
     */
    protected Object lock;

    /**
     * LauncherScene的构造器
     *
     * @param sceneCallback 传入的LauncherCallback相关的实现类
     */
    public LauncherWallpaperScene(LauncherCallback sceneCallback) {
        super(sceneCallback);
        // Registers this scene as a listener on the inherited wallpaperManager.
        wallpaperManager.addListener(this);
    }

    @Override
    public void resize(int width, int height) {

        LauncherUtils.noOp("LauncherWallpaperScene->resize-begin");
        super.resize(width, height);

        LauncherUtils.noOp("LauncherWallpaperScene->resize-begin");
    }

    @Override
    public void onDialogShown(UINode fullScreenNode) {

        lock = getLock();
        // setBlurredWallpaper synchronizes on the same object, so a dialog cannot take the node
        // while it is being replaced.
        synchronized (lock) {
            if (wallpaperNode != null) {// 前面存在壁纸

                UINode parentNode = wallpaperNode.getParentNode();
                if (parentNode != null) {// 前面壁纸存在父亲，停止所有动画
                    // Stops any animation still running on the previous dialog's node before the
                    // wallpaper node is taken from it.
                    parentNode.stopAllActions();
                }

                wallpaperNode.removeFromParent(); // 移除之前的
                // wallpaperOffsetX/Y hold the last offset set in onOffsetChanged, so the
                // overlay follows the scroll position.
                wallpaperNode.setPosition(wallpaperOffsetX, wallpaperOffsetY);
                wallpaperNode.setClippingRect(-1, -1, -1, -1);
                // The z-order -19 puts the overlay beneath the dialog's children that use higher
                // z-orders.
                fullScreenNode.addChild(wallpaperNode, -19);
            } else {
                // When no wallpaper node exists yet, a black view at 0.8 alpha, sized to the
                // scene, becomes the overlay and is kept for later dialogs.
                wallpaperNode = new UIColorView(new Color(0, 0, 0, 0.8f));
                wallpaperNode.ignoreAnchorPointForPosition(true);
                wallpaperNode.setSize(getWidth(), getHeight());
                wallpaperNode.setPosition(wallpaperOffsetX, wallpaperOffsetY);
                wallpaperNode.setClippingToBounds(true);
                fullScreenNode.addChild(wallpaperNode, -19);
            }
        }
    }

    /**
     * 加载模糊后的壁纸
     * 模糊会引起同步问题
     *
     * @param pixmap 壁纸含模糊的CPU级的数据
     */
    protected void setBlurredWallpaper(Pixmap pixmap) {
        lock = getLock();
        synchronized (lock) {
            Texture texture = null;
            if (pixmap != null) {// 当图片不为空
                // Blurs the pixmap's pixels in place before any texture is made from it.
                UIBlurColorFilter blurColorFilter = new UIBlurColorFilter(64);
                blurColorFilter.apply(pixmap);

                // Arguments: no format override, no mipmaps, and disposePixmap set to true.
                PixmapTextureData textureData = new PixmapTextureData(pixmap, null, false, true);
                texture = new UITexture(textureData) { // 采用匿名类来覆盖

                    @Override
                    public void dispose() {
                        // Once the GL handle is released it reads 0, so further dispose calls do
                        // nothing.
                        if (glHandle != 0) {
                            if (getTextureData().isManaged()) {
                                Pixmap pixmap = this.getTextureData().consumePixmap();
                                pixmap.dispose();
                            }
                            super.dispose();
                        }
                    }
                };
            }

            // The first load creates a detached node; later loads swap the new node into the old
            // one's parent, keeping its position and z-order.
            if (wallpaperNode == null) {
                wallpaperNode = createWallpaperNode(texture);
            } else {
                wallpaperNode = replaceWallpaperNode(wallpaperNode, texture);
            }
        }
    }

    /**
     * 建立壁纸节点
     *
     * @param blurWallpaper 模糊后的壁纸纹理对象，可以为UITexture
     * @return 建立的壁纸节点
     */
    protected UINode createWallpaperNode(Texture blurWallpaper) {
        UINode blurSprite = null;
        if (blurWallpaper == null) {// 壁纸为空
            blurSprite = new UIColorView(new Color(0, 0, 0, 0.8f));
        } else if (blurWallpaper != null) {// 壁纸非空才执行
            blurSprite = new UISprite(blurWallpaper);
        }

        blurSprite.ignoreAnchorPointForPosition(true);
        if (blurWallpaper == null) {
            blurSprite.setSize(getWidth(), getHeight());
        } else {
            // The width follows the texture and the height follows the scene; for example, a
            // 2160-wide texture in a 1080x1920 scene gives a 2160x1920 node.
            blurSprite.setSize(blurWallpaper.getWidth(), getHeight());//大小为宽为图片的宽，高为背景大小
        }

        blurSprite.setPosition(wallpaperOffsetX, wallpaperOffsetY);
        blurSprite.setClippingToBounds(true); //裁剪

        return blurSprite;
    }

    /**
     * 替换壁纸节点
     *
     * @param blurSprite
     * @param blurWallpaper 模糊后的壁纸纹理对象，可以为UITexture
     * @return 替换后的壁纸节点
     */
    protected UINode replaceWallpaperNode(UINode blurSprite, Texture blurWallpaper) {
        // 保存旧节点的信息，用来构建新的节点
        UINode parentNode = null;
        Rectangle blurSpriteClippingRect = null;
        Vector3 blurspritePosition = null;
        int zOrder = 0;

        UINode oldBlurSprite = blurSprite;
        UINode parent = oldBlurSprite.getParentNode();

        if (blurSprite != null) {
            blurSpriteClippingRect = blurSprite.getClippingRect();
            parentNode = blurSprite.getParentNode();
            blurspritePosition = blurSprite.getPosition();
            // The old node's clipping rect, parent, position and z-order are captured so the new
            // node can take its place in the tree.
            zOrder = blurSprite.getZOrder();
        }

        if (blurWallpaper == null) {
            blurSprite = new UIColorView(new Color(0, 0, 0, 0.8f));
        } else if (blurWallpaper != null) {
            blurSprite = new UISprite(blurWallpaper);
        }

        blurSprite.ignoreAnchorPointForPosition(true);
        if (blurWallpaper == null) {
            blurSprite.setSize(getWidth(), getHeight());
        } else {
            blurSprite.setSize(blurWallpaper.getWidth(), getHeight());
        }

        // 沿用旧节点的位置
        if (blurspritePosition != null) {
            blurSprite.setPosition(blurspritePosition);
        } else {
            blurSprite.setPosition(wallpaperOffsetX, wallpaperOffsetY);
        }
        blurSprite.setClippingToBounds(true); //裁剪

        if (blurSpriteClippingRect != null) {
            // 按父节点的大小和位置调整裁剪区域的宽高
            if (parent != null) {
                // Example: a parent 1080 wide and 1920 high at y -200 gives a clip width of 2160
                // and a height of 1720; any height below 0.8 is raised to 0.8.
                blurSpriteClippingRect.width = parent.getWidth() * 2;
                blurSpriteClippingRect.height = parent.getHeight() + parent.getPosition().y;
                if (blurSpriteClippingRect.height < 0.8) {
                    blurSpriteClippingRect.height = 0.8f;
                }
            }
            blurSprite.setClippingRect(blurSpriteClippingRect.x, blurSpriteClippingRect.y, blurSpriteClippingRect.width, blurSpriteClippingRect.height);
        }

        if (parentNode != null) {
            parentNode.addChild(blurSprite, zOrder);
        }

        // The old node is detached and disposed only after the new one has been attached, so the
        // parent always has a wallpaper child.
        if (oldBlurSprite != null) {// 释放旧的资源
            oldBlurSprite.removeFromParent();
            oldBlurSprite.dispose();
        }

        return blurSprite;
    }

    /**
     * 锁
     *
     * @return
     */
    protected Object getLock() {
        // Creates the lock on first use; later calls return that same object.
        if (lock == null) {
            lock = new Object();
        }
        return lock;
    }

    @Override
    public void onDialogHidden() {
        // Only detaches the node; it is kept, and the next onDialogShown reuses it.
        if (wallpaperNode != null) {
            wallpaperNode.removeFromParent();
        }
    }

    @Override
    public UINode getOverlayNode() {
        // Null until the first dialog or the first wallpaper load creates a node.
        return wallpaperNode;
    }

    /**
     * 回调
     */
    public interface WallpaperLoadCallback {
        /**
         * 返回加载的壁纸
         *
         * @param pixmap
         */
        void onWallpaperLoaded(Pixmap pixmap);
    }

    /**
     * 加载绘制后的壁纸
     *
     * @param callback
     */
    protected void loadWallpaper(final WallpaperLoadCallback callback) {

        // Reading and drawing the wallpaper happen on a new thread, and each result is posted back
        // through runOnGLThreadSafely, so the callback runs on the GL thread.
        new Thread() {
            @Override
            public void run() {
                final WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();

                // A null info is treated as a static wallpaper; in the other case, the callback
                // receives null.
                if (wallpaperInfo == null) {// 非动态壁纸
                    // 要注意：最终在耗时操作后，需要更改GL线程资源
                    final Drawable wallpaperDrawable = wallpaperManager.getDrawable();

                    // The drawable is cast to BitmapDrawable; if its bitmap is recycled, the
                    // loaded wallpaper is dropped and the callback gets null.
                    if (((BitmapDrawable) wallpaperDrawable).getBitmap().isRecycled()) {
                        // 壁纸已被回收
                        wallpaperManager.forgetLoadedWallpaper();
                        if (Gdx.cntx != null) {
                            Gdx.cntx.runOnGLThreadSafely(new Runnable() {
                                @Override
                                public void run() {
                                    // 本次最终也没有找到壁纸
                                    callback.onWallpaperLoaded(null);
                                }
                            });
                        }
                    } else {
                        int width = wallpaperDrawable.getIntrinsicWidth();
                        int height = wallpaperDrawable.getIntrinsicHeight();
                        Bitmap bmp = renderWallpaperBitmap(wallpaperDrawable, width, height);

                        // Called only after the drawing, so the loaded wallpaper is released once
                        // its pixels have been copied into bmp.
                        wallpaperManager.forgetLoadedWallpaper();

                        // If bmp or Gdx.cntx is null, the callback never fires.
                        if (bmp != null && Gdx.cntx != null) {
                            // The conversion runs on the worker thread; only the callback call is
                            // posted to the GL thread.
                            final Pixmap pixmap = UIBitmapUtils.bitmap2Pixmap(bmp, true);// 将Bitmap转为Pixmap
                            Gdx.cntx.runOnGLThreadSafely(new Runnable() {
                                @Override
                                public void run() {
                                    // 本次找到壁纸，直接返回
                                    callback.onWallpaperLoaded(pixmap);
                                }
                            });
                        }
                    }
                } else if (Gdx.cntx != null) {//如果是动态壁纸
                    Gdx.cntx.runOnGLThreadSafely(new Runnable() {
                        @Override
                        public void run() {
                            callback.onWallpaperLoaded(null);
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    public void onSceneReady() {
        if (wallpaperNode != null) {
            // Passing a null texture swaps in a black color view at the old node's parent,
            // position and z-order while the new wallpaper loads.
            wallpaperNode = replaceWallpaperNode(wallpaperNode, null);
        }

        loadWallpaper(new WallpaperLoadCallback() {
            @Override
            public void onWallpaperLoaded(final Pixmap pixmap) {

                // A null result builds a node only when none exists; an existing node, such as the
                // color view set above, is kept.
                if (pixmap != null) {
                    setBlurredWallpaper(pixmap);
                } else if (wallpaperNode == null) {
                    setBlurredWallpaper(pixmap);
                }
            }
        });
    }

    /**
     * 更新场景的背景，在模糊前即可触发
     */
    @Override
    public void onOffsetChanged(float offsetX, float offsetY, float offsetxpixel, float offsetypixel) {
        if (background != null) {
            background.setPosition(offsetX, offsetY);
        }


        if (placeholderNode != null) {
            // Example: offsetX -540 in a 1080-wide scene gives -0.5; with a 3240-wide placeholder
            // the span is 2160, so the placeholder moves to x -1080.
            float offset = offsetX / getWidth();//偏移的量
            float totolOffset = placeholderNode.getWidth() - getWidth();
            float blurOffset = offset * totolOffset;//得到偏移量与全部偏移量的百分比，用来偏移壁纸容器
            placeholderNode.setPosition(blurOffset, offsetY); // 对占位器移动
        }

        // Stored so that nodes created later, for dialogs or reloads, start at the current scroll
        // offset.
        wallpaperOffsetX = offsetX;
        wallpaperOffsetY = offsetY;

        onScrollPositionChanged(offsetX, offsetY, offsetxpixel, offsetypixel);
    }

    private void onScrollPositionChanged(float offsetX, float offsetY, float offsetxpixel, float offsetypixel) {
    }

    /**
     * 将壁纸Drawable绘制为Bitmap
     *
     * @param wallpaperDrawable
     * @param width
     * @param height
     * @return
     */
    private Bitmap renderWallpaperBitmap(Drawable wallpaperDrawable, int width, int height) {

        // loadWallpaper passes the drawable's own intrinsic size, so both differences are 0 there
        // and the first branch is taken.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        int dwidth = wallpaperDrawable.getIntrinsicWidth(); // 图片的宽
        int dheight = wallpaperDrawable.getIntrinsicHeight(); // 图片的高
        int wOffset = 0;
        int hOffset = 0;
        int desW = width;
        int desH = height;
        int subDw = dwidth - width;// 实际壁纸宽与目标宽的差值
        int subDh = dheight - height;// 实际壁纸高与目标高的差值
        int temp = 0;
        // Both differences are non-negative: the wallpaper is drawn at its native size from the
        // top-left corner, and any excess is cut off by the bitmap.
        if (subDw >= 0 && subDh >= 0) {// X轴和Y轴方向都不小于目标，直接输出壁纸
            desW = dwidth;
            desH = dheight;
            Rect bounds = wallpaperDrawable.getBounds();
            // The bounds are saved and restored around each draw, so the drawable's own bounds are
            // left unchanged.
            wallpaperDrawable.setBounds(wOffset, hOffset, wOffset + desW, hOffset + desH);
            wallpaperDrawable.draw(canvas);// 采用原始壁纸绘制
            wallpaperDrawable.setBounds(bounds);
        } else if (subDh < subDw) {// 按高度缩放，水平居中
            float scale = (float) desH / dheight;
            temp = (int) (dwidth * scale);
            desW = temp;
            // 居中
            wOffset = (width - desW) / 2;
            hOffset = 0;
            Rect bounds = wallpaperDrawable.getBounds();
            wallpaperDrawable.setBounds(wOffset, hOffset, wOffset + desW, hOffset + desH);
            wallpaperDrawable.draw(canvas);
            wallpaperDrawable.setBounds(bounds);
        } else if (subDw <= subDh) {// 按宽度缩放，垂直居中
            // Otherwise scale to the width and center vertically; for example, a 500x800 drawable
            // on a 1000x1000 target gives scale 2, height 1600 and hOffset -300.
            float scale = (float) desW / dwidth;//缩放比例
            temp = (int) (dheight * scale);
            desH = temp;
            wOffset = 0;
            hOffset = (height - desH) / 2;
            Rect bounds = wallpaperDrawable.getBounds();
            wallpaperDrawable.setBounds(wOffset, hOffset, wOffset + desW, hOffset + desH);
            wallpaperDrawable.draw(canvas);
            wallpaperDrawable.setBounds(bounds);
        }
        return bmp;
    }
}
