/*
 * Cell for one recommended game in a gallery-style folder. setGameModel stores the model and
 * starts an asynchronous load of its app image. The result is applied on the GL thread: it is
 * scaled to the icon size, its corners are rounded, it is registered with ResourceManager under
 * the app's image key, and it is shown as a centred sprite. loadFrame adds an optional frame
 * sprite sized to the back board, and dispose releases the back board before the base cleanup.
 */
package com.milarix.launcher.views.gamefolder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.launcher.nqsdk.LiveSdkHelper;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.widgets.celllayout.UICellLayout;
import com.melrelix.livesdk.commons.image.ImageLoadListener;
import com.melrelix.livesdk.modules.app.AppData;

/**
 * 游戏文件夹中的CellLayout
 */
public class GameFolderCellLayout extends UICellLayout {

    /**
     * Created by the constructor as a square with sides equal to the layout width, and x at half
     * the screen width. Released in dispose.
     */
    private UISprite backBoard;

    /** 背景框的宽度 */
    private int backBoardWidth;

    /** 背景框的高度 */
    private int backBoardHeight;

    /** Icon 的宽度 */
    private int iconWidth;

    /** Icon 的高度 */
    private int iconHeight;

    private RecommendItemInfo gameModel;

    /**
     * Created on the first successful load; later loads only swap its texture.
     */
    private UISprite iconSprite;

    /**
     * Created once; a later loadFrame with another path does not change it.
     */
    private UISprite frameSprite;

    public GameFolderCellLayout(int galleryBackBoardWidth, int galleryBackBoardHeight, int galleryIconWidth,
            int galleryIconHeight, int width, int height, int leftPadding, int topPadding, int rightPadding,
            int bottomPadding, int countX, int countY, int cellWidth, int cellHeight, int widthGap, int heightGap,
            int maxWidthGap, int maxHeightGap) {
        super(width, height, leftPadding, topPadding, rightPadding, bottomPadding, countX, countY, cellWidth,
                cellHeight, widthGap, heightGap, maxWidthGap, maxHeightGap);

        this.backBoardWidth = galleryBackBoardWidth;
        this.backBoardHeight = galleryBackBoardHeight;
        this.iconWidth = galleryIconWidth;
        this.iconHeight = galleryIconHeight;
        // Runs after the super constructor, so getWidth already returns the cell layout's size.
        initBackBoard();

    }

    /**
     * The model must be non-null, because its app data is read at once to start the icon load.
     */
    public void setGameModel(RecommendItemInfo gameModel) {
        this.gameModel = gameModel;
        loadIcon(gameModel.getAppInfo());
    }

    public RecommendItemInfo getGameModel() {
        return gameModel;
    }

    public void loadFrame(String path) {
        ResourceManager res = ResourceManager.getInstance();
        // A path with no texture returns silently and adds no frame.
        Texture texture = res.getOrLoadTexture(path);
        if (texture == null) {
            return;
        }

        if (frameSprite == null) {
            frameSprite = new UISprite(texture);
            frameSprite.setSize(backBoardWidth, backBoardHeight);
            frameSprite.setPosition(getWidth() / 2, getHeight() / 2);
            addChild(frameSprite);
        }
    }

    @Override
    public void dispose() {
        // The back board is detached and disposed before the base dispose.
        if (backBoard != null) {
            backBoard.removeFromParent();
            backBoard.dispose();
        }
        super.dispose();
    }

    private void initBackBoard() {
        backBoard = new UISprite();
        backBoard.setSize(this.getWidth(), this.getWidth());
        backBoard.ignoreAnchorPointForPosition(false);
        backBoard.setX(Gdx.graphics.getWidth() / 2);
    }

    /**
     * Nothing is loaded when Gdx.cntx is null. The bitmap arrives in a listener and is handed to
     * the GL thread, where a disposed cell ignores it.
     */
    private void loadIcon(final AppData app) {
        if (Gdx.cntx != null) {
            Context context = (Context) Gdx.cntx.getActivityContext();
            LiveSdkHelper.loadAppImage(context, app, new ImageLoadListener() {

                @Override
                public void onLoaded(final Bitmap rst) {
                    if (Gdx.cntx != null) {
                        Gdx.cntx.runOnGLThreadSafely(new Runnable() {

                            @Override
                            public void run() {
                                if (!isDisposed()) {
                                    Texture texture;
                                    // If a texture already exists for the image key, the new
                                    // bitmap is recycled and the cached texture is reused.
                                    // Otherwise the bitmap is scaled, rounded with a radius of 12
                                    // and registered. Each intermediate bitmap is recycled only
                                    // when a different bitmap was returned, because both helpers
                                    // may hand back their input.
                                    if (ResourceManager.getInstance().hasTexture(app.getImageKey())) {
                                        rst.recycle();
                                        texture = ResourceManager.getInstance().getOrLoadTexture(app.getImageKey());
                                    } else {
                                        final Bitmap scaleBitmap = scaleBitmap(rst, iconWidth, iconHeight);
                                        if (scaleBitmap != rst) {
                                            rst.recycle();
                                        }
                                        final Bitmap roundBitmap = toRoundedBitmap(scaleBitmap, 12);
                                        if (roundBitmap != scaleBitmap) {
                                            scaleBitmap.recycle();
                                        }
                                        texture = ResourceManager.getInstance().toTexture(app.getImageKey(), roundBitmap);
                                    }

                                    if (iconSprite == null) {
                                        iconSprite = new UISprite(texture);
                                        iconSprite.setPosition(getWidth() / 2, getHeight() / 2);
                                        addChild(iconSprite);
                                    } else {
                                        iconSprite.setTexture(texture);
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailed() {
                    // A failure is only logged, and the sprite keeps any earlier texture.
                    Log.d("jsmith", "loadbitmap大图----onErr");
                }
            });
        }

    }

    public Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
        // Filtering is on, so downscaled icons are smoothed.
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    // 获取圆角位图的方法
    public static Bitmap toRoundedBitmap(Bitmap bitmap, float roundPX) {
        // A transparent ARGB copy is created and an opaque rounded rect is drawn on it. The source
        // is then drawn with SRC_IN, so only pixels inside the rounded rect survive. On any
        // exception the input itself is returned, which is why callers compare identity before
        // recycling.
        Bitmap output = null;
        try {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xff000000;

            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

            final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));

            paint.setAntiAlias(true);

            // Clears the new bitmap to fully transparent, so corners outside the rounded rect stay
            // empty.
            canvas.drawARGB(0, 0, 0, 0);

            paint.setColor(color);
            canvas.drawRoundRect(rectF, roundPX, roundPX, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(bitmap, src, rect, paint);
        } catch (Exception e) {
            output = bitmap;
        }

        return output;

    }
}
