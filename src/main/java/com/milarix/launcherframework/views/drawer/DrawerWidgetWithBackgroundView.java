/*
 * Widget drawer cell with a background sprite behind the preview, whose icon is the widget
 * provider's preview image rather than a plain sprite. The background is sized in buildViews to
 * the icon area narrowed by the side margins, hidden in drag copies and freed in dispose.
 */
package com.milarix.launcherframework.views.drawer;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.launcher.sdk10.PendingWidgetInfo;
import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.engine.framework.resources.IconUtils;
import com.milarix.launcherframework.utils.WidgetUtils;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UISprite;

public class DrawerWidgetWithBackgroundView extends DrawerWidgetView {

    private UINode background;

    public DrawerWidgetWithBackgroundView(Texture icon, Texture background,
                                          int cellWidth, int cellHeight, int iconWidth, int iconHeight,
                                          int titleWidth, int titleHeight, float titleFontSize, float spanTitleFontSize,
                                          String titleColor, String spanTitleColor, String textAlign, int nameGapV,
                                          int marginLeft, int marginRight, int marginTop, int marginBottom) {
        super(icon, cellWidth, cellHeight, iconWidth, iconHeight, titleWidth, titleHeight,
                titleFontSize, spanTitleFontSize, titleColor, spanTitleColor, textAlign, nameGapV,
                marginLeft, marginRight, marginTop, marginBottom);
        // The background is created and attached here, before buildViews; buildViews only sizes and
        // positions it.
        setBackgroundTexture(background);
        attachBackground();
    }

    /**
     * Only a PendingWidgetInfo with an available context gets a preview, sized by its span. Every
     * other case returns an empty sprite, never null, so getNode never falls back to contentView
     * for this class.
     */
    @Override
    public UISprite createIcon() {
        if (itemInfo instanceof PendingWidgetInfo) {
            Context context = Gdx.cntx != null ? (Context) (Gdx.cntx.getApplicationContext()) : null;
            if (context != null) {
                PendingWidgetInfo widgetInfo = (PendingWidgetInfo) itemInfo;
                Bitmap icon = WidgetUtils.loadWidgetPreview(context, widgetInfo.providerInfo, itemInfo.spanX, itemInfo.spanY);
                if (icon != null) {
                    return new UISprite(IconUtils.createTexture(icon, true));
                }
            }
        }

        return new UISprite();
    }

    /**
     * The parent already hides the text and scales the copy up; hiding the background as well
     * leaves only the icon area visible while dragging.
     */
    @Override
    public UINode clone() {
        UINode dragView = super.clone();
        if (dragView.getChildByName("HSDrawerWidgetView_bg") != null) {
            dragView.getChildByName("HSDrawerWidgetView_bg").setVisible(false);
        }
        return dragView;
    }

    @Override
    public void dispose() {
        // The parent is disposed first. The isDisposed check skips a background that has already
        // been freed.
        super.dispose();

        if (background != null && !background.isDisposed()) {
            background.removeFromParent();
            background.dispose();
            background = null;
        }
    }

    @Override
    public void buildViews() {
        super.buildViews();

        if (background != null) {
            background.ignoreAnchorPointForPosition(true);
            // Covers the icon area minus the side margins: with cellWidth 200, cellHeight 240,
            // side margins 10, top 6, bottom 4 and nameHeight 40, it is 180 by 190 at (10, 50).
            background.setSize(cellWidth - nameMarginLeft  - nameMarginRight, cellHeight - nameMarginTop - nameMarginBottom - nameHeight);
            background.setPosition(nameMarginLeft, nameMarginBottom + nameHeight + nameMarginTop);
        }
    }

    /**
     * A null texture leaves the cell without a background. Any previous background is detached and
     * freed after the new one is made.
     */
    private void setBackgroundTexture(Texture backgroundTexture) {
        UINode oldBackground = background;
        background = null;

        if (backgroundTexture != null) {
            background = new UISprite(backgroundTexture);
        }

        if (oldBackground != null) {
            oldBackground.removeFromParent();
            oldBackground.dispose();
        }
    }

    private void attachBackground() {
        if (this.background != null) {
            // The name lets clone find and hide the background in drag copies.
            this.background.setName("HSDrawerWidgetView_bg");
            this.background.ignoreAnchorPointForPosition(true);
            this.addChild(this.background, -1); // The background should be the bottom-most one
        }
    }

}
