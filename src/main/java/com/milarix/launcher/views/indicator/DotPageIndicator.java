/*
 * Shows a centred row of page dots, one drawn with the selected texture and the others with the
 * normal texture. The portrait and landscape layout hooks read the theme config once, reload both
 * textures when the dot size or the theme keys differ from those last applied, then size and place
 * the view and call updateLayout. updateLayout rebuilds the sprite children, and layoutSprites
 * positions them. loadIndicatorTextures scales theme bitmaps to indicatorWidth by indicatorHeight
 * and passes the resulting textures to onTexturesReady; an icon-theme notification to onReceive
 * runs the same loader. The class shares the inherited sprites list, selectedSprite, textures,
 * itemWidth and spacing with its base class.
 */
package com.milarix.launcher.views.indicator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.resources.theme.ThemeInfo;
import com.milarix.engine.framework.resources.theme.ThemeChangeNotifier;
import com.milarix.engine.framework.resources.theme.ThemeLoader;
import com.milarix.launcher.TextureCallback;
import com.milarix.launcherframework.views.indicator.BasePageIndicator;
import com.milarix.launcherframework.views.indicator.PageIndicatorCallback;
import com.milarix.uiengine.nodes.UIColorView;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.utils.UINotificationListener;

import java.util.ArrayList;

/**
 * 基于点的页面指示器
 */
public class DotPageIndicator extends BasePageIndicator implements UINotificationListener {
    /** 默认主题 */
    private boolean useDefaultTheme = false;
    /** 主题 */
    private XmlReader.Element theme;
    /** 普通Key */
    private String normalKey;
    /** 选中的Key */
    private String selectedKey;
    /** 已经使用的Key */
    private String appliedNormalKey;
    /** 已经使用的Key */
    private String appliedSelectedKey;
    /** 指示器的宽度 */
    private int indicatorWidth;
    /** 指示器的高度 */
    private int indicatorHeight;
    /** 竖屏状态下的高度 */
    private int height;
    /** 横屏状态下的高度 */
    private int landscapeHeight;
    /** 调试状态 */
    private boolean debugMode = false;
    /** 调试用背景颜色 */
    private UIColorView debugBackground;

    /**
     * Registers this view as an icon-theme observer so that onReceive reloads the textures;
     * dispose unregisters it.
     */
    public DotPageIndicator(PageIndicatorCallback callback) {
        super(callback);

        //不需要处理锚点偏移，以左下角为（0,0）
        ignoreAnchorPointForPosition(true);

        //调试
        if (debugMode) {
            // Field initializers run before this body, so this block runs only if debugMode is
            // initialised to true. Z-order -2 keeps the translucent background behind the dots.
            debugBackground = new UIColorView(Color.valueOf("00FF00AF"));
            debugBackground.setSize(getSize());
            addChild(debugBackground, -2);
        }

        ThemeChangeNotifier.addIconThemeObserver(this, this, null);
    }

    /** 加载主题 */
    private void loadTheme() {
        // The config is parsed only once, because theme stays non-null afterwards. Width and
        // height fall back to 10 when their attributes are missing. The y and landscape_y
        // attributes become the vertical offsets that the layout hooks pass to setPosition.
        if (theme == null) {
            theme = ThemeLoader.loadConfig("mi_dot_page_indicator.xml");
            normalKey = theme.getAttribute("indicator_normal");
            selectedKey = theme.getAttribute("indicator_selected");
            indicatorWidth = theme.getIntAttribute("indicator_width", 10);
            indicatorHeight = theme.getIntAttribute("indicator_height", 10);

            portraitSpacing = theme.getIntAttribute("y");
            landscapeSpacing = theme.getIntAttribute("landscape_y");
            height = theme.getIntAttribute("height");
            landscapeHeight = theme.getIntAttribute("landscape_height");
        }
    }

    @Override
    protected void layoutPortrait(int width, int height) {
        try {
            stopAllActions();

            // The size is captured before loadTheme so that a changed configured size forces a
            // texture reload. On the first call the old values are 0 and appliedNormalKey is null,
            // so the reload always runs then.
            int oldIndicatorWidth = indicatorWidth;
            int oldIndicatorHeight = indicatorHeight;

            loadTheme();

            // Textures are reloaded only when the dot size changed or a theme key differs from the
            // applied one. Both branches record the current keys as applied.
            if (oldIndicatorWidth != indicatorWidth || oldIndicatorHeight != indicatorHeight
                || appliedNormalKey == null || !normalKey.equals(appliedNormalKey) || appliedSelectedKey == null
                || !selectedKey.equals(appliedSelectedKey)) {
                appliedNormalKey = normalKey;
                appliedSelectedKey = selectedKey;
                loadIndicatorTextures(this, true);
            } else {
                appliedNormalKey = normalKey;
                appliedSelectedKey = selectedKey;
            }

            // The height comes from the config field, not from the height parameter. Only the
            // width parameter is used.
            setSize(width, this.height);
            setPosition(0, portraitSpacing);
            updateLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void layoutLandscape(int width, int height) {
        try {
            stopAllActions();

            // This mirrors layoutPortrait, except that it uses landscapeHeight and
            // landscapeSpacing.
            int oldIndicatorWidth = indicatorWidth;
            int oldIndicatorHeight = indicatorHeight;

            loadTheme();

            if (oldIndicatorWidth != indicatorWidth || oldIndicatorHeight != indicatorHeight
                || appliedNormalKey == null || !normalKey.equals(appliedNormalKey) || appliedSelectedKey == null
                || !selectedKey.equals(appliedSelectedKey)) {
                appliedNormalKey = normalKey;
                appliedSelectedKey = selectedKey;

                loadIndicatorTextures(this, true);
            } else {
                appliedNormalKey = normalKey;
                appliedSelectedKey = selectedKey;
            }

            setSize(width, landscapeHeight);
            setPosition(0, landscapeSpacing);
            updateLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSize(float w, float h) {
        // Each size setter keeps the debug background the same size as the indicator.
        super.setSize(w, h);
        //调试
        if (debugMode && debugBackground != null) {
            debugBackground.setSize(w, h);
        }
    }

    @Override
    public void setWidth(float w) {
        super.setWidth(w);
        //调试
        if (debugMode && debugBackground != null) {
            debugBackground.setWidth(w);
        }
    }

    @Override
    public void setHeight(float h) {
        super.setHeight(h);
        //调试
        if (debugMode && debugBackground != null) {
            debugBackground.setHeight(h);
        }
    }

    @Override
    protected void updateLayout() {
        // Layout waits until both textures exist; onTexturesReady calls this method again once
        // they are loaded.
        if (normalTexture == null || selectedTexture == null) {
            return;
        }

        if (pageCount <= 0) {
            itemWidth = 0;
            itemHeight = 0;
        } else {
            // A slot is as wide as the larger of the two dots, so switching the selection does not
            // shift the row. For example, a normal width of 10 and a selected width of 14 give an
            // itemWidth of 14.
            itemWidth = Math.max(normalWidth, selectedWidth);
            itemHeight = Math.max(normalHeight, selectedHeight);
        }

        rebuildSprites();
    }

    @Override
    protected void layoutSprites() {
        // The row is centred horizontally and each sprite is placed at its slot centre. For
        // example, with a width of 300, an itemWidth of 10, a spacing of 15 and 4 pages: content =
        // 40 + 45 = 85, the starting x is 107.5, and the centres are 112.5, 137.5, 162.5 and
        // 187.5.
        float contentSize = itemWidth * pageCount + spacing * (pageCount - 1);
        float x = (getWidth() - contentSize) / 2;
        UISprite sprite = null;
        int j = 0;

        // The current page uses selectedSprite. The other pages take entries from sprites in
        // order, and j counts only the non-selected slots.
        for (int i = 0; i < pageCount; i++) {
            if (currentPage == i) {
                sprite = selectedSprite;
            } else {
                if (j < sprites.size()) {
                    sprite = sprites.get(j);
                }
                j++;
            }

            if (sprite != null) {
                sprite.setPosition(x + itemWidth / 2, getHeight() / 2);
            }
            x += (itemWidth + spacing);
        }
    }

    @Override
    protected void rebuildSprites() {
        // All children are detached and then re-added in page order. The debug background is
        // restored with its original z-order.
        removeAllChildren();
        //调试
        if (debugMode && debugBackground != null) {
            addChild(debugBackground, debugBackground.getZOrder());
        }

        // The removes list starts as a copy of every existing sprite. Each reused sprite is taken
        // out of it, so only surplus sprites remain for disposal at the end.
        ArrayList<UISprite> removes = new ArrayList<UISprite>(sprites);
        int j = 0;

        for (int i = 0; i < pageCount; i++) {
            UISprite sprite = null;
            if (currentPage == i) {
                sprite = selectedSprite;
            } else {
                if (j < sprites.size()) {
                    sprite = sprites.get(j);
                    removes.remove(sprite);
                } else {
                    //加载指示器的Bitmap
                    if (normalTexture == null || normalTexture.getTextureObjectHandle() <= 0) {
                        ResourceManager resourceManager = ResourceManager.getInstance();
                        if (useDefaultTheme) {
                            ThemeInfo defaultTheme =  resourceManager.getSystemTheme();
                            normalTexture = resourceManager.getThemeTexture(defaultTheme, appliedNormalKey);
                        } else {
                            //获取指示指示器的Bitmap
                            Bitmap normalBitmap = resourceManager.loadIcon(appliedNormalKey).bitmap;
                            if (normalBitmap == null) {
                                normalBitmap = resourceManager.loadBitmap(appliedNormalKey, null);
                            }
                            if (normalBitmap != null) {
                                //创建指定大小的Bitmap
                                Bitmap fNormalBitmap = Bitmap.createBitmap(indicatorWidth, indicatorHeight, Bitmap.Config.ARGB_8888);
                                Canvas normalCanvas = new Canvas(fNormalBitmap);
                                Drawable fNormalDrawable = new BitmapDrawable(normalBitmap);
                                //修正尺寸
                                Rect oldBounds = fNormalDrawable.getBounds();
                                fNormalDrawable.setBounds(0, 0, indicatorWidth, indicatorHeight);
                                fNormalDrawable.draw(normalCanvas);
                                fNormalDrawable.setBounds(oldBounds);
                                normalBitmap.recycle();

                                //加载纹理
                                normalTexture = resourceManager.createTexture(appliedNormalKey, fNormalBitmap);
                            }
                        }
                    }

                    // An empty sprite still fills the slot when no texture could be made, so the
                    // slot count matches pageCount.
                    if (normalTexture != null) {
                        sprite = new UISprite(normalTexture);
                    } else {
                        sprite = new UISprite();
                    }

                    sprites.add(sprite);
                }

                j++;
            }

            if (sprite != null) {
                // The tag stores the page index of the slot the sprite occupies.
                sprite.setTag(i);
            }

            // The selected slot adds selectedSprite, so it sits between the normal dots in child
            // order.
            addChild(sprite);
        }

        // Surplus sprites are removed from the list, detached and disposed. For example, when the
        // page count drops from 5 to 3, the unused normal sprites are released here.
        for (UISprite remove : removes) {
            sprites.remove(remove);

            remove.removeFromParent();
            remove.dispose();
        }
        removes.clear();

        // Positions are computed only after the child set matches the page count.
        layoutSprites();
    }

    @Override
    public void dispose() {
        // Unregistering here balances the constructor's registration. The normal sprites and
        // selectedSprite are disposed after being detached.
        super.dispose();
        ThemeChangeNotifier.removeIconThemeObserver(this);
        removeAllChildren();
        for (UISprite sprite : sprites) {
            sprite.dispose();
        }
        sprites.clear();
        selectedSprite.dispose();
    }

    @Override
    public void onTexturesReady(Texture... textures) {
        super.onTexturesReady(textures);
        // The method does nothing more until both inherited textures are set.
        if (normalTexture == null || selectedTexture == null)
            return;
        itemWidth = Math.max(normalWidth, selectedWidth);
        itemHeight = Math.max(normalHeight, selectedHeight);
        // The gap between dots is 1.5 times the widest dot. For example, a widest dot of 14 gives
        // a spacing of 21.
        float dotW = Math.max(normalWidth, selectedWidth);
        setSpacing(1.5f * dotW);
        // Children are rebuilt with the new item size and spacing.
        updateLayout();
    }

    @Override
    public void onReceive(Object userObject) {
        // Every icon-theme notification reloads both textures, whatever the userObject is.
        loadIndicatorTextures(this, true);
    }

    private void loadIndicatorTextures(TextureCallback loadListener, boolean first) {
        ResourceManager res = ResourceManager.getInstance();

        // When a custom theme is active, the applied config keys are looked up as icons first.
        if (!res.isUsingDefaultTheme()) {
            String packIndicatorNormalKey = appliedNormalKey;
            String packIndicatorSelectedKey = appliedSelectedKey;
            Bitmap normalBitmap = res.loadIcon(packIndicatorNormalKey).bitmap;
            Bitmap selectedBitmap = res.loadIcon(packIndicatorSelectedKey).bitmap;

            // loadBitmap is tried for both keys only when neither icon was found. If exactly one
            // icon exists, the code drops to the system-theme fallback below.
            if (normalBitmap == null && selectedBitmap == null) {
                // 获取指定的Bitmap
                normalBitmap = res.loadBitmap(packIndicatorNormalKey, null);
                selectedBitmap = res.loadBitmap(packIndicatorSelectedKey, null);
            }

            // Both bitmaps are scaled to the configured dot size. Textures are created under the
            // applied keys and delivered to the callback together.
            if (normalBitmap != null && selectedBitmap != null) {

                Bitmap fNormalBitmap = Bitmap.createBitmap(indicatorWidth, indicatorHeight,
                        Bitmap.Config.ARGB_8888);
                Canvas normalCanvas = new Canvas(fNormalBitmap);
                Drawable fNormalDrawable = new BitmapDrawable(normalBitmap);
                // 修正尺寸
                Rect oldBounds = fNormalDrawable.getBounds();
                fNormalDrawable.setBounds(0, 0, indicatorWidth, indicatorHeight);
                fNormalDrawable.draw(normalCanvas);
                fNormalDrawable.setBounds(oldBounds);
                // The sources are recycled once drawn; only the scaled copies are kept for the
                // textures.
                normalBitmap.recycle();

                Bitmap fSelectedBitmap = Bitmap.createBitmap(indicatorWidth, indicatorHeight,
                        Bitmap.Config.ARGB_8888);
                Canvas selectedCanvas = new Canvas(fSelectedBitmap);
                Drawable fSelectedDrawable = new BitmapDrawable(selectedBitmap);
                // 修正尺寸
                oldBounds = fSelectedDrawable.getBounds();
                fSelectedDrawable.setBounds(0, 0, indicatorWidth, indicatorHeight);
                fSelectedDrawable.draw(selectedCanvas);
                fSelectedDrawable.setBounds(oldBounds);
                selectedBitmap.recycle();

                Texture normalTexture = res.createTexture(packIndicatorNormalKey, fNormalBitmap);
                Texture selectedTexture = res.createTexture(packIndicatorSelectedKey, fSelectedBitmap);

                loadListener.onTexturesReady(normalTexture, selectedTexture);
            } else {
                // Any single bitmap that was found is recycled before the fallback so it is not
                // left unused.
                if (normalBitmap != null) {
                    normalBitmap.recycle();
                }

                if (selectedBitmap != null) {
                    selectedBitmap.recycle();
                }

                // Once set, rebuildSprites also takes its normal texture from the system theme.
                // Nothing in this class sets the flag back to false.
                useDefaultTheme = true;

                ThemeInfo defaultTheme = res.getSystemTheme();
                // 获取默认主题的Bitmap
                Bitmap defaultNormalBitmap = res.loadThemeBitmap(defaultTheme, packIndicatorNormalKey, null);
                Bitmap defaultSelectedBitmap = res.loadThemeBitmap(defaultTheme, packIndicatorSelectedKey, null);

                // The system-theme bitmaps for the same keys are used only if both exist and
                // Gdx.cntx is non-null. Otherwise no callback fires and the existing textures stay
                // in place.
                if (defaultNormalBitmap != null && defaultSelectedBitmap != null && com.milarix.uiengine.Gdx.cntx != null) {

                    Bitmap fNormalBitmap = Bitmap.createBitmap(indicatorWidth, indicatorHeight,
                            Bitmap.Config.ARGB_8888);
                    Canvas normalCanvas = new Canvas(fNormalBitmap);
                    Drawable fNormalDrawable = new BitmapDrawable(defaultNormalBitmap);
                    // 修正尺寸
                    Rect oldBounds = fNormalDrawable.getBounds();
                    fNormalDrawable.setBounds(0, 0, indicatorWidth, indicatorHeight);
                    fNormalDrawable.draw(normalCanvas);
                    fNormalDrawable.setBounds(oldBounds);
                    defaultNormalBitmap.recycle();

                    Bitmap fSelectedBitmap = Bitmap.createBitmap(indicatorWidth, indicatorHeight,
                            Bitmap.Config.ARGB_8888);
                    Canvas selectedCanvas = new Canvas(fSelectedBitmap);
                    Drawable fSelectedDrawable = new BitmapDrawable(defaultSelectedBitmap);
                    // 修正尺寸
                    oldBounds = fSelectedDrawable.getBounds();
                    fSelectedDrawable.setBounds(0, 0, indicatorWidth, indicatorHeight);
                    fSelectedDrawable.draw(selectedCanvas);
                    fSelectedDrawable.setBounds(oldBounds);
                    defaultSelectedBitmap.recycle();

                    // These textures are keyed by the config keys even though the bitmaps come
                    // from the system theme.
                    Texture normalTexture = res.createTexture(packIndicatorNormalKey, fNormalBitmap);
                    Texture selectedTexture = res.createTexture(packIndicatorSelectedKey, fSelectedBitmap);

                    loadListener.onTexturesReady(normalTexture, selectedTexture);
                }
            }
        } else {// 使用默认主题包
            // When the default theme is in use, the fixed system-theme names are used instead of
            // the config keys.
            useDefaultTheme = true;
            ThemeInfo defaultTheme = res.getSystemTheme();
            Bitmap defaultNormalBitmap = res.loadThemeBitmap(defaultTheme,
                    "theme_dot_page_indicator_icon_normal", null);
            Bitmap defaultSelectedBitmap = res.loadThemeBitmap(defaultTheme,
                    "theme_dot_page_indicator_icon_selected", null);
            // The texture is delivered only if both bitmaps loaded and Gdx.cntx is non-null.
            if (defaultNormalBitmap != null && defaultSelectedBitmap != null && com.milarix.uiengine.Gdx.cntx != null) {

                Bitmap fNormalBitmap = Bitmap.createBitmap(indicatorWidth, indicatorHeight,
                        Bitmap.Config.ARGB_8888);
                Canvas normalCanvas = new Canvas(fNormalBitmap);
                Drawable fNormalDrawable = new BitmapDrawable(defaultNormalBitmap);
                // 修正尺寸
                Rect oldBounds = fNormalDrawable.getBounds();
                fNormalDrawable.setBounds(0, 0, indicatorWidth, indicatorHeight);
                fNormalDrawable.draw(normalCanvas);
                fNormalDrawable.setBounds(oldBounds);
                defaultNormalBitmap.recycle();

                Bitmap fSelectedBitmap = Bitmap.createBitmap(indicatorWidth, indicatorHeight,
                        Bitmap.Config.ARGB_8888);
                Canvas selectedCanvas = new Canvas(fSelectedBitmap);
                Drawable fSelectedDrawable = new BitmapDrawable(defaultSelectedBitmap);
                // 修正尺寸
                oldBounds = fSelectedDrawable.getBounds();
                fSelectedDrawable.setBounds(0, 0, indicatorWidth, indicatorHeight);
                fSelectedDrawable.draw(selectedCanvas);
                fSelectedDrawable.setBounds(oldBounds);
                defaultSelectedBitmap.recycle();

                // Textures are registered under the same fixed names that were used to load their
                // bitmaps.
                Texture normalTexture = res.createTexture("theme_dot_page_indicator_icon_normal", fNormalBitmap);
                Texture selectedTexture = res.createTexture("theme_dot_page_indicator_icon_selected", fSelectedBitmap);

                loadListener.onTexturesReady(normalTexture, selectedTexture);
            }
        }
    }
}
