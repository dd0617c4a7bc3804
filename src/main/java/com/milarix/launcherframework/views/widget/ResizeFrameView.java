/*
 * Draws a frame with edge handles over an app widget and resizes the widget in whole grid cells as
 * the user drags a border. A gesture runs hitTestBorders on touch-down, which records the frame's
 * starting bounds and picks the active borders. It then runs dragResize for each move and endDrag
 * on release. Each drag step is clamped by applyDrag. commitSpanChange turns it into span and cell
 * changes on the widget's layout params once it passes two thirds of a cell, and applyDragToFrame
 * and layoutFrame show it on the frame. Widget updates are posted to the UI thread, and endDrag
 * also saves the final cell and span to the launcher database and snaps the frame back to the
 * widget's real bounds.
 */
package com.milarix.launcherframework.views.widget;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;

import com.android.launcher.sdk10.CellLayout.CellLayoutParams;
import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.LauncherAppWidgetInfo;
import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.LauncherWidgetHostView;
import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.resources.theme.ThemeLoader;
import com.milarix.launcherframework.nodes.AppWidgetNode;
import com.milarix.launcherframework.views.celllayout.DashCellLayout;
import com.milarix.launcherframework.views.workspace.CellLayoutConfig;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.interval.UIMoveToAction;
import com.milarix.uiengine.actions.interval.UIParallelAction;
import com.milarix.uiengine.actions.interval.UIScaleByAction;
import com.milarix.uiengine.nodes.UINineSprite;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.widgets.celllayout.UICellLayout;
import com.milarix.uiengine.widgets.celllayout.UICellView;

public class ResizeFrameView extends UIView
{
    private UINineSprite frameSprite;
    private UISprite leftHandle, rightHandle, bottomHandle, topHandle;
    /**
     * Lower-left corner of the frame in screen coordinates, with y growing upward; it is set at
     * the end of layoutHandles and again by applyDragToFrame and resetFrame.
     */
    private float frameX, frameY;

    /**
     * Default widget padding from the platform, zero below API 15; it shifts the frame away from
     * the cell position and is subtracted from the widget size in resetFrame.
     */
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;

    /**
     * Borders picked by the last hitTestBorders; when both borders on one axis are set, the left
     * or top one wins in the drag code.
     */
    private boolean leftActive, rightActive, topActive, bottomActive;

    /**
     * Frame bounds recorded at touch-down; every drag delta is measured from these, not from the
     * previous move.
     */
    private float origWidth, origHeight, origX, origY;
    /**
     * Whole cells already committed to the layout params during the current drag, with the same
     * sign as the drag, so commitSpanChange only acts on the part beyond them.
     */
    private int spanDeltaX, spanDeltaY;
    /**
     * Last clamped drag offset; the y value counts downward while frameY counts upward.
     */
    private float dragDeltaX, dragDeltaY;
    /**
     * Handle inset in pixels, ceil(24 dp × density); hitThreshold is twice that, and applyDrag
     * keeps the frame at least two hitThresholds wide and tall.
     */
    private int handleInset;
    private int hitThreshold;
    /**
     * Free room around the widget as filled in by computeExpandability; here [0] caps growth to
     * the left, [2] to the right, [3] upward and [1] downward.
     */
    private int[] expandability = new int[4];
    final int minTouchSize = 150;
    final int handleInsetDp = 24; // Inset of the resize handles, in dp.
    final float zeroOffset = 0f;
    /**
     * Fraction of a cell the drag must pass, beyond the spans already committed, before a span
     * change is made.
     */
    final float spanThreshold = .66f;
    private final float moveDuration = 1.0f;

    private Context appContext;
    private ItemInfo itemInfo;
    private LauncherWidgetHostView widgetView;
    private DashCellLayout cellLayout;
    private UICellView cellView;
    private float frameWidth, frameHeight;
    /**
     * Provider resize mode: 1 horizontal, 2 vertical, 3 both. It stays 0 if the field is missing,
     * in which case no handles are added and no border can activate.
     */
    private int resizeMode;
    private int screenWidth, screenHeight;
    private int minSpanX, minSpanY;
    /**
     * Screen position of the widget's starting cell; only the first frame position is derived from
     * it.
     */
    private int[] cellPosition;

    /**
     * minSpans holds the minimum horizontal and vertical spans. The frame starts at the cell
     * view's size, and the view itself is sized to the whole screen.
     */
    public ResizeFrameView(Context context, ItemInfo itemInfo, LauncherWidgetHostView widgetView, UICellLayout cellLayout,
            UICellView cell, int[] minSpans)
    {
        enableTouch();
        appContext = context;
        this.itemInfo = itemInfo;
        this.widgetView = widgetView;
        this.cellLayout = (DashCellLayout) cellLayout;
        cellView = cell;
        frameWidth = cell.getWidth();
        frameHeight = cell.getHeight();
        try
        {
            resizeMode = widgetView.getAppWidgetInfo().resizeMode;
        } catch (java.lang.NoSuchFieldError e)
        {
            e.printStackTrace();
        }
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();
        setSize(screenWidth, screenHeight);
        minSpanX = minSpans[0];
        minSpanY = minSpans[1];
        cellPosition = CellLayoutConfig.getInstance().getCellPosition(context, cell.mCellX, cell.mCellY);
        loadResources();
    }

    /**
     * Reads the texture names from the theme config; all four handles use the same texture name.
     * All textures get linear filtering before the sprites are built.
     */
    private void loadResources()
    {
        ResourceManager resourceManager = ResourceManager.getInstance();
        XmlReader.Element root = ThemeLoader.loadConfig("lq_widget_resize_frame.xml");

        String widget_resize_frame_holo = root.getAttribute("widget_resize_frame_holo");
        Texture widget_resize_frame_holo_region = resourceManager.getTexture(widget_resize_frame_holo);
        String widget_resize_handle = root.getAttribute("widget_resize_handle");
        Texture widget_resize_handle_left_region = resourceManager.getTexture(widget_resize_handle);
        Texture widget_resize_handle_right_region = resourceManager.getTexture(widget_resize_handle);
        Texture widget_resize_handle_bottom_region = resourceManager.getTexture(widget_resize_handle);
        Texture widget_resize_handle_top_region = resourceManager.getTexture(widget_resize_handle);
        widget_resize_frame_holo_region.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        widget_resize_handle_left_region.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        widget_resize_handle_right_region.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        widget_resize_handle_bottom_region.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        widget_resize_handle_top_region.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        frameSprite = new UINineSprite(widget_resize_frame_holo_region, 25, 25, 25, 25);
        leftHandle = new UISprite(widget_resize_handle_left_region);
        rightHandle = new UISprite(widget_resize_handle_right_region);
        bottomHandle = new UISprite(widget_resize_handle_bottom_region);
        topHandle = new UISprite(widget_resize_handle_top_region);
        attachFrame();
        layoutHandles();
    }

    /**
     * Adds only the handles the resize mode allows: left and right for mode 1, top and bottom for
     * mode 2, all four for mode 3, and none for any other value. The frame origin is derived last,
     * from the cell position plus the cell layout's left and top padding and the widget's left and
     * bottom padding, minus the handle inset.
     */
    private void layoutHandles()
    {
        float density = appContext.getResources().getDisplayMetrics().density;
        // With density 3.0 the inset is ceil(72) = 72 px and the hit threshold is 144 px.
        handleInset = (int) Math.ceil(handleInsetDp * density);
        hitThreshold = handleInset * 2;
        float halfWidth = leftHandle.getWidth() / 2f;
        float halfHeight = frameHeight * 0.5f;
        // resizeMode: 1 = horizontal, 2 = vertical, 3 = both
        if (resizeMode == 1)
        {
            leftHandle.setPosition(frameX + halfWidth, frameY + halfHeight);
            addChild(leftHandle);
            rightHandle.setPosition(frameX + frameWidth - halfWidth, frameY + halfHeight);
            addChild(rightHandle);
        }
        else if (resizeMode == 2)
        {
            topHandle.setPosition(frameX + frameWidth * 0.5f, frameY + frameHeight - halfWidth);
            addChild(topHandle);
            bottomHandle.setPosition(frameX + frameWidth * 0.5f, frameY + halfWidth);
            addChild(bottomHandle);
        }
        else if (resizeMode == 3)
        {
            leftHandle.setPosition(frameX + halfWidth, frameY + halfHeight);
            addChild(leftHandle);
            rightHandle.setPosition(frameX + frameWidth - halfWidth, frameY + halfHeight);
            addChild(rightHandle);
            topHandle.setPosition(frameX + frameWidth * 0.5f, frameY + frameHeight - halfWidth);
            addChild(topHandle);
            bottomHandle.setPosition(frameX + frameWidth * 0.5f, frameY + halfWidth);
            addChild(bottomHandle);
        }
        Rect p = new Rect(0, 0, 0, 0);
        // getDefaultPaddingForWidget exists from API 15 on; older devices keep zero padding.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        {
            p = AppWidgetHostView.getDefaultPaddingForWidget(appContext, widgetView.getAppWidgetInfo().provider, null);
        }
        paddingLeft = p.left;
        paddingTop = p.top;
        paddingRight = p.right;
        paddingBottom = p.bottom;
        int xOffset = cellLayout.getPaddingLeft();
        int yOffset = cellLayout.getPaddingTop();
        frameX = cellPosition[0] - handleInset + xOffset + paddingLeft;
        frameY = cellPosition[1] - handleInset + yOffset + paddingBottom;
    }

    protected void attachFrame()
    {
        if (frameSprite != null)
        {
            frameSprite.setName("widget_resize_frame_holo_sprite");
            frameSprite.ignoreAnchorPointForPosition(true);
            frameSprite.setSize(frameWidth, frameHeight);
            frameSprite.setPosition(frameX, frameY);
            // Added at z-order -1, so the frame draws beneath the handles.
            addChild(frameSprite, -1);
        }
    }

    /**
     * (x, y) is in local cell coords. Marks which borders are close enough to the touch
     * to be resized and returns whether any of them is.
     */
    public boolean hitTestBorders(float x, float y)
    {
        // resizeMode is tested as bit flags here, so mode 3 enables borders on both axes.
        boolean horizontalEnabled = (resizeMode & 1) != 0;
        boolean verticalEnabled = (resizeMode & 2) != 0;
        // With frameWidth 300 and threshold 72, x < 72 activates left and x > 228 activates right.
        // On a narrow frame both can be true, and left then wins in the drag code.
        leftActive = (x < hitThreshold) && horizontalEnabled;
        rightActive = (x > frameWidth - hitThreshold) && horizontalEnabled;
        topActive = (y < hitThreshold) && verticalEnabled;
        bottomActive = (y > frameHeight - hitThreshold) && verticalEnabled;
        boolean anyBordersActive = leftActive || rightActive || topActive || bottomActive;
        // The starting bounds and span counters are reset on every touch-down, even when no border
        // is hit.
        origWidth = frameWidth;
        origHeight = frameHeight;
        origX = frameX;
        origY = frameY;
        spanDeltaX = 0;
        spanDeltaY = 0;
        // During a drag only the active handles stay visible; if nothing was hit, the handle
        // opacities are left as they were.
        if (anyBordersActive)
        {
            leftHandle.setOpacity(leftActive ? 1.0f : 0.0f);
            rightHandle.setOpacity(rightActive ? 1.0f : 0.0f);
            topHandle.setOpacity(topActive ? 1.0f : 0.0f);
            bottomHandle.setOpacity(bottomActive ? 1.0f : 0.0f);
        }
        // Refreshed here so that commitSpanChange starts from the grid's current free room.
        cellLayout.computeExpandability(widgetView, expandability);
        return anyBordersActive;
    }

    /**
     * (deltaX, deltaY) is in local cell coords. Clamps the drag of the active borders
     * to the screen and to the minimum frame size.
     */
    public void applyDrag(float deltaX, float deltaY)
    {
        // With origX 100, origWidth 400 and hitThreshold 72, a left drag of -150 becomes -100 (the
        // screen edge), and a left drag of 300 becomes 256, which leaves a width of 144.
        if (leftActive)
        {
            dragDeltaX = Math.max(-origX, deltaX);
            dragDeltaX = Math.min(origWidth - 2 * hitThreshold, dragDeltaX);
        }
        else if (rightActive)
        {
            dragDeltaX = Math.min((screenWidth - (origX + origWidth)), deltaX);
            dragDeltaX = Math.max(-origWidth + 2 * hitThreshold, dragDeltaX);
        }
        // The top border may move up only by the space above the frame and the bottom border may
        // move down only by origY; both keep the height at least 2 × hitThreshold.
        if (topActive)
        {
            dragDeltaY = Math.max(-(screenHeight - (origY + origHeight)), deltaY);
            dragDeltaY = Math.min(origHeight - 2 * hitThreshold, dragDeltaY);
        }
        else if (bottomActive)
        {
            dragDeltaY = Math.min(origY, deltaY);
            dragDeltaY = Math.max(-origHeight + 2 * hitThreshold, dragDeltaY);
        }
    }

    /**
     * The clamped delta is set first because the span commit reads it; the frame is then redrawn
     * from the same delta without animation.
     */
    public void dragResize(float deltaX, float deltaY)
    {
        applyDrag(deltaX, deltaY);
        commitSpanChange();
        applyDragToFrame(false);
    }

    /**
     * One step is a cell plus its gap. With a step of 200 and nothing committed, a right drag of
     * 140 gives 0.7, which passes 0.66 and rounds to one more column; the next column then needs a
     * drag past 332.
     */
    private void commitSpanChange()
    {
        final int xThreshold = cellLayout.getCellWidth() + cellLayout.getWidthGap();
        final int yThreshold = cellLayout.getCellHeight() + cellLayout.getHeightGap();
        float hSpanIncF = dragDeltaX * 1.0f / xThreshold - spanDeltaX;
        float vSpanIncF = dragDeltaY * 1.0f / yThreshold - spanDeltaY;
        int hSpanInc = 0;
        int vSpanInc = 0;
        int cellXInc = 0;
        int cellYInc = 0;
        if (Math.abs(hSpanIncF) > spanThreshold)
        {
            hSpanInc = Math.round(hSpanIncF);
        }
        if (Math.abs(vSpanIncF) > spanThreshold)
        {
            vSpanInc = Math.round(vSpanIncF);
        }
        if (hSpanInc != 0 || vSpanInc != 0)
        {
            // The old cells are freed before the params change and the new footprint is claimed
            // afterwards, so the old cells are not left marked.
            cellLayout.markCellsAsUnoccupiedForView(cellView);
            CellLayoutParams lp = (CellLayoutParams) widgetView.getLayoutParams();
            // Growing to the left: a drag of -1 cell gives a cellXInc of -1, capped by the free
            // room on the left, and a span increase of 1. spanDeltaX becomes -1, matching the
            // negative drag.
            if (leftActive)
            {
                cellXInc = Math.max(-expandability[0], hSpanInc);
                cellXInc = Math.min(lp.cellHSpan - minSpanX, cellXInc);
                hSpanInc *= -1;
                hSpanInc = Math.min(expandability[0], hSpanInc);
                hSpanInc = Math.max(-(lp.cellHSpan - minSpanX), hSpanInc);
                spanDeltaX -= hSpanInc;
            }
            else if (rightActive)
            {
                hSpanInc = Math.min(expandability[2], hSpanInc);
                hSpanInc = Math.max(-(lp.cellHSpan - minSpanX), hSpanInc);
                spanDeltaX += hSpanInc;
            }
            if (topActive)
            {
                vSpanInc *= -1;
                vSpanInc = Math.min(expandability[3], vSpanInc);
                vSpanInc = Math.max(-(lp.cellVSpan - minSpanY), vSpanInc);
                spanDeltaY -= vSpanInc;
            }
            else if (bottomActive)
            {
                vSpanInc *= -1;
                cellYInc = Math.max(-expandability[1], vSpanInc);
                cellYInc = Math.min(lp.cellVSpan - minSpanY, cellYInc);
                vSpanInc *= -1;
                vSpanInc = Math.min(expandability[1], vSpanInc);
                vSpanInc = Math.max(-(lp.cellVSpan - minSpanY), vSpanInc);
                spanDeltaY += vSpanInc;
            }
            if (leftActive || rightActive)
            {
                lp.cellHSpan += hSpanInc;
                lp.cellX += cellXInc;
            }
            if (topActive || bottomActive)
            {
                lp.cellVSpan += vSpanInc;
                lp.cellY += cellYInc;
            }
            // The cell view copies the params, so the occupancy marking and the later relayout
            // both see the new footprint.
            cellView.mSpanX = lp.cellHSpan;
            cellView.mSpanY = lp.cellVSpan;
            cellView.mCellX = lp.cellX;
            cellView.mCellY = lp.cellY;
            cellLayout.computeExpandability(widgetView, expandability);
            cellLayout.markCellsAsOccupiedForView(cellView);
            // Widget info and relayout are updated later via runOnUIThreadSafely. They are skipped
            // if this view was disposed in the meantime, or if Gdx.cntx is null.
            if (Gdx.cntx != null)
            {
                Gdx.cntx.runOnUIThreadSafely(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (!isDisposed())
                        {
                            updateWidgetInfo();
                            relayoutCell();
                        }
                    }
                });
            }
        }
    }

    /**
     * Ends the gesture with one last dragResize, then saves the cell and span from the layout
     * params to the database at once. The widget refresh, the frame snap-back and the relayout
     * follow on the UI thread.
     */
    public void endDrag(float deltaX, float deltaY)
    {
        dragResize(deltaX, deltaY);
        CellLayoutParams lp = (CellLayoutParams) widgetView.getLayoutParams();
        // 保存小部件大小变化
        LauncherModel.updateItemLayoutInDatabase(appContext, itemInfo, lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan);
        if (Gdx.cntx != null)
        {
            Gdx.cntx.runOnUIThreadSafely(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!isDisposed())
                    {
                        updateWidgetInfo();
                        resetFrame(true);
                        relayoutCell();
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the frame from the widget view's actual size and its cell's screen position,
     * removing the padding and adding the inset on each side. It then trims the height to the
     * screen: a newY of -20 with a height of 500 becomes a height of 480 at y 0. All handles are
     * made fully opaque again.
     */
    public void resetFrame(boolean animate)
    {
        final int xOffset = cellLayout.getPaddingLeft();
        final int yOffset = cellLayout.getPaddingTop();
        int newWidth = widgetView.getWidth() + 2 * handleInset - paddingLeft - paddingRight;
        int newHeight = widgetView.getHeight() + 2 * handleInset - paddingTop - paddingBottom;
        int[] newPosition = CellLayoutConfig.getInstance().getCellPosition(appContext, cellView.mCellX, cellView.mCellY);
        float newX = newPosition[0] - handleInset + xOffset + paddingLeft;
        float newY = newPosition[1] - handleInset + yOffset + paddingBottom;
        if (newY < 0)
        {
            newHeight -= -newY;
            newY = 0;
        }
        if (newY + newHeight > screenHeight)
        {
            newHeight -= newY + newHeight - screenHeight;
        }
        leftHandle.setOpacity(1.0f);
        rightHandle.setOpacity(1.0f);
        topHandle.setOpacity(1.0f);
        bottomHandle.setOpacity(1.0f);
        frameWidth = newWidth;
        frameX = newX;
        frameHeight = newHeight;
        frameY = newY;
        layoutFrame(false);
    }

    /**
     * The animated branch moves the frame and handles over one time unit and scales the frame by
     * the ratio of the target size to its current size; when that action stops, the exact size and
     * position are set.
     */
    private void layoutFrame(boolean animate)
    {
        float halfHandleWidth = leftHandle.getWidth() / 2f;
        if (animate)
        {
            UIMoveToAction frameSpriteA = UIMoveToAction.obtain(1, frameX, frameY);
            UIMoveToAction leftHandleA = UIMoveToAction.obtain(moveDuration, frameX + halfHandleWidth,
                    frameY + frameHeight * 0.5f);
            UIMoveToAction rightHandleA = UIMoveToAction.obtain(moveDuration, frameX + frameWidth - halfHandleWidth,
                    frameY + frameHeight * 0.5f);
            UIMoveToAction topHandleA = UIMoveToAction.obtain(moveDuration, frameX + frameWidth * 0.5f, frameY
                    + frameHeight - halfHandleWidth);
            UIMoveToAction bottomHandleA = UIMoveToAction.obtain(moveDuration, frameX + frameWidth * 0.5f, frameY
                    + halfHandleWidth);
            UIScaleByAction usa = UIScaleByAction.obtain(1, frameWidth / frameSprite.getWidth(), frameHeight / frameSprite.getHeight());
            UIParallelAction uia = UIParallelAction.obtain(frameSpriteA, usa);
            uia.addListener(new UIAction.UIActionListener()
            {

                @Override
                public void onActionUpdate(UIAction action, float dt)
                {
                }

                @Override
                public void onActionStop(UIAction action)
                {
                    frameSprite.setSize(frameWidth, frameHeight);
                    frameSprite.setPosition(frameX, frameY);
                }

                @Override
                public void onActionStart(UIAction action)
                {
                }
            });
            frameSprite.runAction(uia);
            leftHandle.runAction(leftHandleA);
            rightHandle.runAction(rightHandleA);
            topHandle.runAction(topHandleA);
            bottomHandle.runAction(bottomHandleA);
        }
        else
        {
            int screenWidth = Gdx.graphics.getWidth();
            // Wide screens get a frame narrowed by three half-handles instead of two. With
            // halfHandleWidth 20 it is frameWidth - 52 wide at frameX + 26. Below 1080 it is
            // frameWidth - 32 wide at frameX + 8.
            if (screenWidth >= 1080)
            {
                frameSprite.setSize(frameWidth - 3 * halfHandleWidth + 8, frameHeight);
                frameSprite.setPosition(frameX + 3 * halfHandleWidth / 2 - 4, frameY);
                float leftHandleX;
                // The left handle is pinned at halfHandleWidth / 2 - 4 once its computed spot
                // would fall within two half-handles of the screen's left edge; with a half-width
                // of 20 that happens when frameX is -10 or less, giving x 6.
                if (frameX + halfHandleWidth + 3 * halfHandleWidth / 2 - 4 <= 2 * halfHandleWidth - 4)
                {
                    leftHandleX = halfHandleWidth / 2 - 4;
                }
                else
                {
                    leftHandleX = frameX + halfHandleWidth + 3 * halfHandleWidth / 2 - 4;
                }
                leftHandle.setPosition(leftHandleX, frameY + frameHeight * 0.5f);
                float rightHandleX;
                // In the same way, with a half-width of 20 the right handle is pinned at
                // screenWidth - 6 once its computed spot reaches screenWidth - 36.
                if (frameX + frameWidth - halfHandleWidth - 3 * halfHandleWidth / 2 + 4 >= screenWidth - 2 * halfHandleWidth + 4)
                {
                    rightHandleX = screenWidth - halfHandleWidth / 2 + 4;
                }
                else
                {
                    rightHandleX = frameX + frameWidth - halfHandleWidth - 3 * halfHandleWidth / 2 + 4;
                }
                rightHandle.setPosition(rightHandleX, frameY + frameHeight * 0.5f);
                topHandle.setPosition(frameX + frameWidth * 0.5f, frameY + frameHeight - halfHandleWidth);
                bottomHandle.setPosition(frameX + frameWidth * 0.5f, frameY + halfHandleWidth);
            }
            else
            {
                frameSprite.setSize(frameWidth - 2 * halfHandleWidth + 8, frameHeight);
                frameSprite.setPosition(frameX + halfHandleWidth / 2 - 2, frameY);
                float leftHandleX;
                // With a half-width of 20, the left handle is pinned at 8 when frameX is -20 or
                // less, and the right handle below is pinned at screenWidth - 4.
                if (frameX + halfHandleWidth + halfHandleWidth / 2 - 2 <= halfHandleWidth / 2 - 2)
                {
                    leftHandleX = halfHandleWidth / 2 - 2;
                }
                else
                {
                    leftHandleX = frameX + halfHandleWidth + halfHandleWidth / 2 - 2;
                }
                leftHandle.setPosition(leftHandleX, frameY + frameHeight * 0.5f);
                float rightHandleX;
                if (frameX + frameWidth - 5 * halfHandleWidth / 2 + 6 >= screenWidth - halfHandleWidth / 2 + 6)
                {
                    rightHandleX = screenWidth - halfHandleWidth / 2 + 6;
                }
                else
                {
                    rightHandleX = frameX + frameWidth - 5 * halfHandleWidth / 2 + 6;
                }
                rightHandle.setPosition(rightHandleX, frameY + frameHeight * 0.5f);
                topHandle.setPosition(frameX + frameWidth * 0.5f, frameY + frameHeight - halfHandleWidth);
                bottomHandle.setPosition(frameX + frameWidth * 0.5f, frameY + halfHandleWidth);
            }
        }
        // Requests a redraw so the new layout appears even when rendering is not continuous.
        Gdx.graphics.requestRendering();
    }

    /**
     * Left and bottom drags move the frame origin as well as its size, because the origin is the
     * lower-left corner; right and top drags change only the size. A bottom drag of +30 adds 30 to
     * the height and lowers frameY by 30.
     */
    private void applyDragToFrame(boolean animate)
    {
        if (leftActive)
        {
            frameWidth = origWidth - dragDeltaX;
            frameX = origX + dragDeltaX;
        }
        else if (rightActive)
        {
            frameWidth = origWidth + dragDeltaX;
        }
        if (topActive)
        {
            frameHeight = origHeight - dragDeltaY;
        }
        else if (bottomActive)
        {
            frameHeight = origHeight + dragDeltaY;
            frameY = origY - dragDeltaY;
        }
        layoutFrame(animate);
    }

    /**
     * Copies the layout params into the item info of the cell view, which is cast to
     * AppWidgetNode, updates the widget size and asks the host view to lay out again.
     */
    private void updateWidgetInfo()
    {
        UICellView resizeWidget = cellView;
        LauncherAppWidgetInfo appWidgetInfo = (LauncherAppWidgetInfo) ((AppWidgetNode) resizeWidget).getItemInfo();
        CellLayoutParams lp = (CellLayoutParams) widgetView.getLayoutParams();
        appWidgetInfo.spanX = lp.cellHSpan;
        appWidgetInfo.spanY = lp.cellVSpan;
        appWidgetInfo.cellX = lp.cellX;
        appWidgetInfo.cellY = lp.cellY;
        appWidgetInfo.updateAppWidgetSize();
        widgetView.requestLayout();
    }

    /**
     * Stops running actions, then locks the cell to the grid for the duration of onDropChild so it
     * is placed on its cells, and afterwards restores the previous lock flag.
     */
    private void relayoutCell()
    {
        cellView.stopAllActions();
        boolean isLocked = cellView.mIsLockedToGrid;
        cellView.setLockToGrid(true);
        cellLayout.onDropChild(cellView);
        cellView.setLockToGrid(isLocked);
    }

    public float getFrameWidth()
    {
        return frameWidth;
    }

    public float getFrameX()
    {
        return frameX;
    }

    public float getFrameY()
    {
        return frameY;
    }

    /**
     * Top edge of the frame, since y grows upward.
     */
    public float getFrameMaxY()
    {
        return frameY + frameHeight;
    }
}
