/*
 * Lays out a folder's item grid for portrait and landscape, and turns taps inside the open folder
 * into renaming, closing or launching an item. layoutCells works out cell attributes either from
 * fixed cell counts through computeCellLayout or from the inherited computeCellAttrs. It then
 * places four rectangles inside a cell (iconFrame, iconBorder, iconShadow, iconHighlight) and
 * rewrites the vertical padding. The adapter from createGestureAdapter resolves the tapped item,
 * plays a click effect and then runs a runnable that launches or applies the item. The shared
 * clickInProgress flag blocks further taps until that runnable clears it.
 */
package com.milarix.launcher.views.folder;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.android.launcher.sdk10.AppShortcutInfo;
import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.ShortcutItemInfo;
import com.milarix.uiengine.Gdx;
import com.milarix.engine.framework.util.IntRect;
import com.milarix.launcher.nqsdk.LiveSdkHelper;
import com.milarix.launcherframework.config.LauncherConfig;
import com.milarix.launcherframework.nodes.ItemNode;
import com.milarix.launcherframework.nodes.clickeffect.ScaleFadeClickEffect;
import com.milarix.launcherframework.shadertheme.ShaderThemeSettings;
import com.milarix.launcherframework.views.workspace.CellLayoutConfig.CellLayoutAttributes;
import com.milarix.launcherframework.views.folder.BaseFolderView;
import com.milarix.launcherframework.views.folder.FolderView2;
import com.milarix.uiengine.events.UIGestureAdapter;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.widgets.draglayer.UIDragLayer;

public class FolderGestureLayout extends FolderView2{
    public FolderGestureLayout(BaseFolderView folderIcon) {
        super(folderIcon);
    }

    /**
     * Portrait space is imageWidth less twice paddingBottom, and imageHeight less labelHeight,
     * twice paddingRight and topInset. Landscape uses paddingTop and paddingLeft the same way.
     * Cell sizes are derived first; the padding is rewritten only at the end, so the new padding
     * changes the total height without shrinking the cells.
     */
    @Override
    protected void layoutCells(int imageWidth, int imageHeight, int imageWidthLand, int imageHeightLand,
            int itemWidth, int itemHeight) {
        reloadBackground();

        updateEditBackground();
        attachEditBackground();

        float totalWidth = imageWidth - paddingBottom * 2;
        float totalHeight = imageHeight - labelHeight - paddingRight * 2 - topInset;

        float landscapeTotalWidth = imageWidthLand  - paddingTop * 2;
        float landscapeTotalHeight = imageHeightLand - labelHeight - paddingLeft * 2 - topInset;

        // When both portrait counts are set (not -1), the grid is built from them with zero
        // padding and 20 px gaps, and the cell size is taken from the result. Example: a width of
        // 400 with 4 columns gives (400 - 3*20) / 4 = 85. Otherwise the inherited computeCellAttrs
        // works from the current cell size.
        if (portraitCellX != -1 && portraitCellY != -1) {
            portraitLayoutAttrs = computeCellLayout(0, 0, 0, 0
                    , 20, 20
                    , totalWidth, totalHeight, portraitCellX, portraitCellY);
            portraitCellWidth = portraitLayoutAttrs.cellWidth;
            portraitCellHeight = portraitLayoutAttrs.cellHeight;
        } else {
            portraitLayoutAttrs = computeCellAttrs(anchorY, totalWidth, totalHeight, portraitCellWidth, portraitCellHeight);
        }

        if (landscapeCellX != -1 && landscapeCellY != -1) {
            landscapeLayoutAttrs = computeCellLayout(0, 0, 0, 0
                    , 20, 20
                    , landscapeTotalWidth, landscapeTotalHeight, landscapeCellX, landscapeCellY);
            landscapeCellWidth = landscapeLayoutAttrs.cellWidth;
            landscapeCellHeight = landscapeLayoutAttrs.cellHeight;
        } else {
            landscapeLayoutAttrs = computeCellAttrs(anchorX, landscapeTotalWidth, landscapeTotalHeight,
                    landscapeCellWidth, landscapeCellHeight);
        }

        // Only the landscape counts are written back from the attributes, so a later call takes
        // the fixed-count branch for landscape whenever these counts are not -1.
        landscapeCellX = landscapeLayoutAttrs.cellCountX;
        landscapeCellY = landscapeLayoutAttrs.cellCountY;

        // The icon is centred horizontally, and vertically as the top of a block of height
        // portraitIconTextHeight. Example: a cell of 85 with an item of 60 gives x = 25/2 = 12
        // under integer division.
        int portraitIconX = (portraitCellWidth - itemWidth) / 2;
        int portraitIconY = (portraitCellHeight - portraitIconTextHeight) / 2;
        // An existing rectangle is updated in place rather than replaced; the same holds for the
        // three rectangles below.
        if (iconFrame == null) {
            iconFrame = new IntRect(portraitIconX, portraitIconY, itemWidth, itemHeight);
        } else {
            iconFrame.setBounds(portraitIconX, portraitIconY, itemWidth, itemHeight);
        }

        int landscapeIconX = (landscapeCellWidth - itemWidth)/2;
        int landscapeIconY = (landscapeCellHeight - iconPaddingY)/2;
        if (iconBorder == null) {
            iconBorder = new IntRect(landscapeIconX, landscapeIconY, itemWidth, itemHeight);
        } else {
            iconBorder.setBounds(landscapeIconX, landscapeIconY, itemWidth, itemHeight);
        }

        int portraitTextX = (portraitCellWidth - portraitIconTextWidth)/2;
        // The text strip is the last cellPaddingY pixels of the centred block. Example: cell
        // height 100, block 80 and cellPaddingY 20 give an offset of 10 and y = 100 - 10 - 20 =
        // 70, so the strip ends at 90, the bottom of the block.
        int portraitTextY = portraitCellHeight - (portraitCellHeight - portraitIconTextHeight)/2 - cellPaddingY;
        int portraitTextW = portraitIconTextWidth;
        int portraitTextH = cellPaddingY;
        if (iconShadow == null) {
            iconShadow = new IntRect(portraitTextX, portraitTextY, portraitTextW, portraitTextH);
        } else {
            iconShadow.setBounds(portraitTextX, portraitTextY, portraitTextW, portraitTextH);
        }

        // This is the landscape counterpart of the portrait text strip: iconPaddingX is the strip
        // width, iconPaddingY is the block height, and landscapeTextHeight is the strip height.
        int landscapeTextX = (landscapeCellWidth - iconPaddingX)/2;
        int landscapeTextY = landscapeCellHeight - (landscapeCellHeight - iconPaddingY)/2 - landscapeTextHeight;
        int landscapeTextW = iconPaddingX;
        int landscapeTextH = landscapeTextHeight;
        if (iconHighlight == null) {
            iconHighlight = new IntRect(landscapeTextX, landscapeTextY, landscapeTextW, landscapeTextH);
        } else {
            iconHighlight.setBounds(landscapeTextX, landscapeTextY, landscapeTextW, landscapeTextH);
        }

        // Portrait top padding becomes 15 and bottom padding becomes extraPaddingVertical, and the
        // height grows by both differences. Example: from the fixed-count path (padding 0) with
        // extraPaddingVertical 10, the height grows by 15 + 10 = 25.
        int oldPaddingTop = portraitLayoutAttrs.paddingTop ;
        portraitLayoutAttrs.paddingTop = 15;
        int oldPaddingBottom = portraitLayoutAttrs.paddingBottom;
        portraitLayoutAttrs.paddingBottom = extraPaddingVertical;
        portraitLayoutAttrs.height += (portraitLayoutAttrs.paddingTop - oldPaddingTop)
                + (portraitLayoutAttrs.paddingBottom - oldPaddingBottom);

        // landscape
        oldPaddingTop = landscapeLayoutAttrs.paddingTop;
        // In landscape, both top and bottom padding take extraPaddingVertical, and the height is
        // adjusted by the same difference rule.
        landscapeLayoutAttrs.paddingTop = extraPaddingVertical;
        oldPaddingBottom = landscapeLayoutAttrs.paddingBottom;
        landscapeLayoutAttrs.paddingBottom = extraPaddingVertical;
        landscapeLayoutAttrs.height += (landscapeLayoutAttrs.paddingTop - oldPaddingTop)
                + (landscapeLayoutAttrs.paddingBottom - oldPaddingBottom);
    }

    /**
     * Builds grid attributes for a fixed number of cells. Each cell gets an equal share of the
     * space left after padding and inter-cell gaps, truncated to whole pixels. A count of 0
     * divides a float by zero, and the int cast turns the result into Integer.MAX_VALUE or 0.
     */
    public CellLayoutAttributes computeCellLayout(int padLeft, int padRight, int padTop, int padBottom
                                    , int widthGap, int heightGap
                                    , float items_width, float items_height, int cellX, int cellY) {
        CellLayoutAttributes rst = new CellLayoutAttributes();
        // The stored width and height are the truncated totals, not the sum of the truncated
        // cells.
        rst.width = (int) items_width;
        rst.height = (int) items_height;
        rst.cellCountX = cellX;
        rst.cellCountY = cellY;

        // Example: a width of 400 with 4 columns, a gap of 20 and no padding gives 400 - 60 = 340
        // and cells of 85. A height of 330 with 3 rows gives 290 / 3 = 96.67, truncated to 96.
        float item_hspace = (items_width - (rst.cellCountX - 1) * widthGap - padLeft - padRight);
        rst.cellWidth = (int) (item_hspace / cellX);

        float item_vspace = (items_height - (rst.cellCountY - 1) * heightGap - padTop - padBottom);
        rst.cellHeight = (int) (item_vspace / cellY);

        // Padding and gaps are stored with the result so a caller can later rewrite the padding,
        // as layoutCells does.
        rst.paddingLeft = padLeft;
        rst.paddingRight = padRight;
        rst.paddingTop = padTop;
        rst.paddingBottom = padBottom;
        rst.widthGap = widthGap;
        rst.heightGap = heightGap;
        return rst;
    }

    @Override
    protected UIGestureAdapter createGestureAdapter() {
        return new UIGestureAdapter() {
            // A tap counts only if the two coordinate pairs passed to onTap differ by less than 20
            // on each axis.
            float tapSlop = 20.0f;

            @Override
            public void onTap(final UIInputEvent event, final float x, final float y
                    , final int tapCount, final int button) {
                // Example: stage (100,100) against (115,100) passes; against (125,100) the tap is
                // dropped.
                if (!isWithinTapSlop(event.getStageX(), event.getStageY(), x, y)) {
                    return;
                }

                // check if touch on title
                if (isTitleHit(event.getLocalX(), event.getLocalY())) {
                    showRenameDialog();
                } else {
                    // A hit on no item closes the folder with true; a hit on an item goes on to
                    // validation and the click effect.
                    final ItemNode inNode = findCellAt(event);
                    if (inNode != null) {
                        final ItemNode hsItemView = inNode;
                        ItemInfo info = inNode.getItemInfo();
                        // A null item info is logged with a stack trace and the tap is dropped.
                        if (info == null) {
                            Log.d("AbsFolder", "onTap->info is null", new Throwable());
                            return;
                        }
                        // The item must be registered in cellsById under its info's hashCode;
                        // otherwise the tap is ignored.
                        if (!cellsById.containsKey(info.hashCode())) {
                            return;
                        }

                        // A shortcut is used as it is, and an app entry is converted with
                        // makeShortcut. Any other type leaves selectedAppInfo as it was.
                        if (info instanceof ShortcutItemInfo) {
                            selectedAppInfo = (ShortcutItemInfo) info;
                        } else if (info instanceof AppShortcutInfo) {
                            selectedAppInfo = ((AppShortcutInfo) info).makeShortcut();
                        }

                        if (!(inNode instanceof ItemNode)) {
                            return;
                        }

                        // Runs after the click effect. With no intent it only clears the flag. An
                        // intent whose action equals the local-theme string opens the SDK fragment
                        // and closes the folder. Otherwise the shader_type extra (default -1) goes
                        // to ShaderThemeSettings: if that returns true the folder stays open; if
                        // not, source bounds are ensured, the click is logged and the folder
                        // closes. Every branch clears clickInProgress.
                        final Runnable rn = new Runnable() {
                            @Override
                            public void run() {
                                Context context = null;
                                if (Gdx.cntx != null) {
                                    context = (Context) Gdx.cntx.getActivityContext();
                                }
                                if (selectedAppInfo.intent == null) {
                                    clickInProgress = false;
                                } else if (selectedAppInfo.intent != null
                                        && selectedAppInfo.intent.getAction() != null
                                        && selectedAppInfo.intent.getAction().equals("com.lqlauncher.LocalTheme")) {
                                    if (context != null) {
                                        LiveSdkHelper.showFragment(context, 1, 2);
                                    }
                                    close(new Object[]{false});
                                    clickInProgress = false;
                                } else {
                                    if (context != null) {
                                        int shaderThemeType = selectedAppInfo.intent.getIntExtra("shader_type", -1);

                                        if (ShaderThemeSettings.setShaderThemeType(context.getApplicationContext(), shaderThemeType)) {
                                            clickInProgress = false;
                                            return;
                                        }
                                    }

                                    // Missing source bounds are filled with an empty 0,0,0,0 rect
                                    // so the intent carries non-null bounds before logIconClick.
                                    if (selectedAppInfo.intent.getSourceBounds() == null) {
                                        Rect bounds = new Rect(0, 0, 0, 0);
                                        selectedAppInfo.intent.setSourceBounds(bounds);
                                    }
                                    logIconClick(selectedAppInfo, hsItemView);
                                    close(new Object[]{false});

                                    clickInProgress = false;
                                }
                            }

                        };

                        // A tap while an earlier launch is pending is ignored. The context check
                        // also returns before the flag is set, so a null application context
                        // leaves the flag false.
                        if (clickInProgress) {
                            return;
                        }
                        Context context = null;
                        if (Gdx.cntx != null) {
                            context = (Context) Gdx.cntx.getApplicationContext();
                        }
                        if (context == null) {
                            return;
                        }
                        clickInProgress = true;
                        // effect type 5 is played on a container placed in the drag layer
                        if (LauncherConfig.getFolderIconClickEffect(context) == 5) {
                            // Without a folder callback or drag layer, the runnable runs at once
                            // with no effect.
                            UIDragLayer mDragLayer = null;
                            if(folderIcon.getFolderCallback() != null){
                                mDragLayer = folderIcon.getFolderCallback().getDragLayer();
                            }
                            if(mDragLayer != null){
                                final ScaleFadeClickEffect itemClickEffect = new ScaleFadeClickEffect();
                                final UINode clickEffectNodeContainer = new UINode();

                                // The container copies the node's size and takes the node's
                                // position converted from parent space to world space before it
                                // goes into the drag layer. The effect plays on it with the node
                                // and the runnable.
                                clickEffectNodeContainer.setSize(inNode.getSize());
                                float[] nodePt = new float[]{inNode.getX(), inNode.getY()};
                                inNode.getParentNode().convertToWorldSpace(nodePt);
                                clickEffectNodeContainer.setPosition(nodePt[0], nodePt[1]);
                                mDragLayer.addChild(clickEffectNodeContainer);
                                itemClickEffect.playEffect(clickEffectNodeContainer, inNode, rn);
                            } else {
                                rn.run();
                            }
                        } else {
                            // Any other effect type plays on the node itself, with the same
                            // runnable.
                            inNode.playClickEffect(LauncherConfig.getFolderIconClickEffect(context), rn);
                        }
                    } else {
                        // Tapped outside of any item
                        close(new Object[]{true});
                    }
                }
            }

            // The comparison is strict, so a difference of exactly 20 counts as movement.
            private boolean isWithinTapSlop(float x0, float y0, float x1, float y1) {
                return Math.abs(x0 - x1) < tapSlop && Math.abs(y0 - y1) < tapSlop;
            }
        };

    }
}
