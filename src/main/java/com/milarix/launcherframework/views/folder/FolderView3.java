/*
 * Draws a closed folder as a grid of at most nine preview cells, three per row, inside the icon
 * rectangle, with a portrait and a landscape title label and a background that shows while an
 * acceptable item hovers over it. layoutPortrait and layoutLandscape run the full build in a fixed
 * order: theme padding and gaps, then cell size, then the helper, preview, background controller
 * and labels. They finish by registering for folder changes and laying out the cells. setupLayout
 * only resizes and moves parts that already exist when the orientation changes. The cellNodes
 * cache, keyed by item hash code, is read and written by animateFolder, addCell and onFolderClosed
 * while holding one shared lock.
 */
package com.milarix.launcherframework.views.folder;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.android.launcher.sdk10.AppShortcutInfo;
import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.UserFolderInfo;
import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.engine.framework.font.CustomTrueTypeFont;
import com.milarix.engine.framework.resources.theme.ThemeLoader;
import com.milarix.engine.framework.util.IntRect;
import com.milarix.launcherframework.launcher.SystemBarSettings;
import com.milarix.launcherframework.utils.ScreenOrientation;
import com.milarix.launcherframework.views.icon.IconManager;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.interval.UIScaleToAction;
import com.milarix.uiengine.actions.interval.UISequenceAction;
import com.milarix.uiengine.font.UIFont;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;

public class FolderView3 extends BaseFolderView implements UserFolderInfo.FolderListener {
    /**
     * The padding and gap values come from the theme in initTheme. Until the first layoutPortrait
     * or layoutLandscape call they stay 0, so an earlier setupLayout sizes cells without them.
     */
    protected float paddingLeft;
    protected float paddingTop;
    protected float paddingRight;
    protected float paddingBottom;
    protected float cellWidth;
    protected float cellHeight;
    protected float gapX;
    protected float gapY;

    /**
     * A non-null theme marks the padding and gaps as already loaded, so the theme is read only
     * once per view.
     */
    protected XmlReader.Element theme;

    public FolderView3(FolderCallback callBack, UserFolderInfo folderInfo, int iconWidth, int iconHeight,
                       int defaultIconTextWidth, int defaultIconTextHeight, IntRect defaultIconRect, IntRect defaultIconTextRect, float defaultIconTextFontSize,
                       int landscapeIconTextWidth, int landscapeIconTextHeight, IntRect landscapeIconRect, IntRect landscapeIconTextRect, float landscapeTextFontSize,
                       CustomTrueTypeFont textFactory) {
        super(callBack, folderInfo, iconWidth, iconHeight, defaultIconTextWidth, defaultIconTextHeight, defaultIconRect, defaultIconTextRect, defaultIconTextFontSize,
                landscapeIconTextWidth, landscapeIconTextHeight, landscapeIconRect, landscapeIconTextRect, landscapeTextFontSize, textFactory);
    }

    @Override
    protected void layoutLandscape(int screenWidth, int screenHeight) {
        try {
            // This must run before the cell size is computed, because that formula uses the
            // padding and gaps.
            initTheme();

            // A row holds three cells and two gaps. For example, a width of 120 with padding 10 +
            // 10 and gapX 5 gives (120 - 20 - 10) / 3 = 30.
            cellWidth = (landscapeIconRect.width - paddingLeft - paddingRight - gapX * 2) / (float) 3;
            cellHeight = (landscapeIconRect.height - paddingTop - paddingBottom - gapY * 2) / (float) 3;

            // Create helper if needed
            ensureHelper();

            // Pre layout
            onPreLayout();

            // Build preview and add it to the display object
            rebuildPreview();
            attachPreview();

            // Prepare the background container
            updateDragController();

            onPostLayout();
            // update title labels
            updateTitleLabels();
            attachTitleLabels();

            // Register callback
            if (itemInfo2 != null) {
                // Both the helper and this view listen to the folder, so they hear about adds,
                // removes and title changes.
                itemInfo2.addListener(contents);
                itemInfo2.addListener(this);
            }

            // lay out the preview icons
            animateFolder(true);

        } catch (Exception e) {
            // Any failure during layout is printed and swallowed, which can leave the view partly
            // built.
            e.printStackTrace();
        }
    }

    @Override
    protected void layoutPortrait(int width, int height) {
        try {
            initTheme();

            // This is the same three-cell formula as the landscape one, but it uses the portrait
            // icon rectangle.
            cellWidth = (iconRect.width - paddingLeft - paddingRight - gapX * 2) / (float) 3;
            cellHeight = (iconRect.height - paddingTop - paddingBottom - gapY * 2) / (float) 3;

            // Create helper if needed
            ensureHelper();

            // Pre layout
            onPreLayout();

            // Build preview and add it to the display object
            rebuildPreview();
            attachPreview();

            // Prepare the background container
            updateDragController();

            onPostLayout();
            // update title labels
            updateTitleLabels();
            attachTitleLabels();

            // Register callback
            if (itemInfo2 != null) {
                itemInfo2.addListener(contents);
                itemInfo2.addListener(this);
            }

            // lay out the preview icons
            animateFolder(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Layout the preview according to the screen configuration
     *
     * @param isOrientationPortrait should we apply portrait layout?
     * @param screenWidth           the view width
     * @param screenHeight          the view height
     */
    @Override
    public void setupLayout(boolean isOrientationPortrait, int screenWidth, int screenHeight,
                            int defaultIconTextWidth, int defaultIconTextHeight, IntRect defaultIconRect, IntRect defaultIconTextRect, CustomTrueTypeFont defaultTextFontFactory, float defaultIconTextFontSize) {
        // The view takes the full given size, and the icon and label rectangles place the parts
        // within it.
        setSize(screenWidth, screenHeight);

        if (isOrientationPortrait) {
            // The cell size is recomputed for the new orientation so that animateFolder below
            // resizes the cached cells to match.
            cellWidth = (iconRect.width - paddingLeft - paddingRight - 2 * gapX) / 3f;
            cellHeight = (iconRect.height - paddingTop - paddingBottom - 2 * gapY) / 3f;
        } else {
            cellWidth = (landscapeIconRect.width - paddingLeft - paddingRight - 2 * gapX) / 3f;
            cellHeight = (landscapeIconRect.height - paddingTop - paddingBottom - 2 * gapY) / 3f;
        }

        // The background is only moved and resized when it exists and has not been disposed; it is
        // never created here.
        if (previewBackground != null && !previewBackground.isDisposed()) {
            float x = 0;
            float y = 0;
            float width = 0;
            float height = 0;
            if (isOrientationPortrait) {
                x = iconRect.x;
                y = iconRect.y + this.getY() - iconRect.height;
                width = iconRect.width;
                height = iconRect.height;
            } else {
                x = landscapeIconRect.x;
                // In landscape, the vertical offset uses the landscape label height instead of
                // this view's y position.
                y = landscapeIconRect.y + landscapeIconTextHeight - landscapeIconRect.height;
                width = landscapeIconRect.width;
                height = landscapeIconRect.height;
            }
            previewBackground.setSize(width, height);
            previewBackground.ignoreAnchorPointForPosition(true);
            previewBackground.setPosition(x, y);
        }

        // lay out the preview icons
        animateFolder(false);

        // The background is pointed at the resized preview background so its show and hide
        // animations use the new bounds.
        if (background != null) {
            background.setTarget(this, previewBackground);
        }

        updateTitleVisibility(isOrientationPortrait);

        if (contents != null) {
            // When no graphics instance is available, a default size of 480 by 800 is used. The
            // helper is always sized to the whole screen, not to the icon.
            int width = 480;
            int height = 800;
            if (Gdx.graphics != null) {
                width = Gdx.graphics.getWidth();
                height = Gdx.graphics.getHeight();
            }

            contents.onSizeChanged(width, height);
        }
    }

    /**
     * Make sure the helper is created
     */
    protected void ensureHelper() {
        // Just lazy init the helper
        if (contents == null) {
            // The helper is created lazily on the first layout, and later layouts reuse the same
            // instance.
            contents = new FolderView2(this);
        }
    }

    /**
     * Pre layout
     */
    protected void onPreLayout() {

    }

    /**
     * Update the drag controller which controls the background
     */
    protected void updateDragController() {
        // A background is only created once a preview background exists. Otherwise an existing one
        // is just pointed at the current target.
        if (background == null) {
            if (previewBackground != null) {
                background = new AnimatedFolderBackground(this, previewBackground);
            }
        } else if (background != null) {
            background.setTarget(this, previewBackground);
        }
    }

    protected void onPostLayout() {

    }

    /**
     * Reset the title label
     *
     **/
    protected void updateTitleLabels() {
        // Without a portrait text rectangle no labels are built, and the cached title is not
        // refreshed either.
        if (textRect == null)
            return;
        float width = textRect.width;
        float height = textRect.height;
        float secondWidth = landscapeTextRect.width;
        float secondHeight = landscapeTextRect.height;
        // The title is stored so that onTitleChanged can skip rebuilding when the text did not
        // change.
        String title = itemInfo2.getTitle().toString();
        this.title = title;

        // Skip the landscape label when only portrait is supported
        boolean hideTitle = false;
        // The landscape label is left out when the app's orientation setting is portrait. An
        // existing landscape label then keeps its old text but is still styled and placed below.
        if (Gdx.cntx != null) {
            Context context = (Context) Gdx.cntx.getApplicationContext();
            if (context != null) {
                if (SystemBarSettings.getScreenOrientation(context) == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    hideTitle = true;
                } else {
                    hideTitle = false;
                }
            }
        }

        IconManager iconManager = IconManager.getInstance();

        // Get the text font factory
        CustomTrueTypeFont factory = getFontFactory();
        // If the host has no font factory, a default one is created, so label creation always has
        // a factory.
        if (factory == null) {
            factory = new CustomTrueTypeFont();
        }
        // create portrait title label
        if (titleLabel != null && !titleLabel.isDisposed()) {
            // A live label is reused and only its text changes. A new one is built only when none
            // exists or the old one was disposed.
            titleLabel.setString(title);
        } else {
            titleLabel = new UITextLabelTTF(title, iconManager.getTextStyle(), textFontSize, width, height, UIFont.HAlignment.CENTER, UIFont.VAlignment.TOP, factory);
        }
        // the landscape title label is only created when landscape is supported
        if (!hideTitle) {
            // create landscape title label
            if (secondaryTitleLabel != null && !secondaryTitleLabel.isDisposed()) {
                secondaryTitleLabel.setString(title);
            } else {
                secondaryTitleLabel = new UITextLabelTTF(title, iconManager.getTextStyle(), landscapeTextFontSize,
                        secondWidth, secondHeight, UIFont.HAlignment.CENTER, UIFont.VAlignment.TOP, factory);
            }
        }

        // set label
        if (titleLabel != null) {
            // Each label is centred horizontally. For example, a 200-wide view with a 120-wide
            // label gives x = 40.
            titleLabel.setFontFillColor(com.badlogic.gdx.graphics.Color.valueOf(IconManager.getInstance().getTextColor()));
            titleLabel.ignoreAnchorPointForPosition(true);
            float x = (getWidth() - titleLabel.getWidth()) / 2f;
            titleLabel.setPosition(x, iconRect.y);
        }

        if (secondaryTitleLabel != null) {
            secondaryTitleLabel.setFontFillColor(com.badlogic.gdx.graphics.Color.valueOf(IconManager.getInstance().getTextColor()));
            secondaryTitleLabel.ignoreAnchorPointForPosition(true);
            secondaryTitleLabel.setPosition((getWidth() - secondaryTitleLabel.getWidth()) / 2f, landscapeIconRect.y);
        }
    }

    /**
     * @param isOrientationPortrait whether the portrait title label is shown instead of the landscape one
     */
    protected void updateTitleVisibility(boolean isOrientationPortrait) {
        // Only one label is shown at a time. If the label for the requested orientation does not
        // exist, the visibility of both labels is left as it was.
        if (textRect == null)
            return;
        if (isOrientationPortrait) {
            if (titleLabel != null) {
                titleLabel.ignoreAnchorPointForPosition(true);
                float x = (getWidth() - titleLabel.getWidth()) / 2f;
                titleLabel.setPosition(x, iconRect.y);
                titleLabel.setVisible(true);
                if (secondaryTitleLabel != null) {
                    secondaryTitleLabel.setVisible(false);
                }
            }
        } else {
            if (secondaryTitleLabel != null) {
                secondaryTitleLabel.ignoreAnchorPointForPosition(true);
                secondaryTitleLabel.setPosition((getWidth() - secondaryTitleLabel.getWidth()) / 2f, landscapeIconRect.y);
                secondaryTitleLabel.setVisible(true);
                if (titleLabel != null) {
                    titleLabel.setVisible(false);
                }
            }
        }
    }

    /**
     * Visibility here follows the current screen orientation, not a parameter. A label is added
     * only when it has no parent, so repeated calls do not add it twice.
     */
    protected void attachTitleLabels() {
        // Add the title label
        boolean isPortrait = ScreenOrientation.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT;
        if (titleLabel != null) {
            if (titleLabel.getParentNode() == null) {
                addChild(titleLabel);
            }
            // Hide the title if not portrait mode
            titleLabel.setVisible(isPortrait);
        }
        if (secondaryTitleLabel != null) {
            if (secondaryTitleLabel.getParentNode() == null) {
                addChild(secondaryTitleLabel);
            }
            // Hide the second title label if not landscape mode
            secondaryTitleLabel.setVisible(!isPortrait);
        }
    }

    @Override
    protected void animateFolder(boolean forceAnimate) {
        // The preview cache is shared with addCell and onFolderClosed, which take the same lock.
        synchronized (lock) {
            // With no folder info there is nothing to lay out, and the cache is left as it is.
            UserFolderInfo folderInfo = getFolderInfo();
            if (folderInfo != null) {

                ArrayList<ItemInfo> items = folderInfo.getContents();
                int size = items.size();
                // The loop stops at whichever is smaller, the item count or this cap. The counters
                // i and adjust always move together.
                int maxCount = getMaxPreviewCount();

                // Nodes of the items shown in the preview
                HashMap<Integer, UINode> lastCells = new HashMap<Integer, UINode>();

                // Start to layout
                for (int i = 0, adjust = 0; i < size && adjust < maxCount; i++, adjust++) {
                    final ItemInfo item = items.get(i);
                    // A cached node is taken out of cellNodes when it is reused. After the loop,
                    // cellNodes holds only nodes for items no longer among the first nine, and
                    // clearCells runs on those before the reused nodes are put back.
                    UINode cell = cellNodes.remove(item.hashCode());
                    if (cell == null) {
                        cell = createPreviewIcon(item);
                    } else {
                        // remove the node from the old parent
                        cell.removeFromParent();
                    }
                    cell.ignoreAnchorPointForPosition(true);
                    // update size
                    cell.setSize(cellWidth, cellHeight);
                    // Add the cell node to the cached nodes
                    lastCells.put(item.hashCode(), cell);

                    // Add the cell to this node
                    addChild(cell);

                    // The cells fill the grid row by row from the top. For example, i = 4 is
                    // column 1 and row 1, so with iconRect.x 0, paddingLeft 10, cellWidth 30 and
                    // gapX 5 the x position is 10 + 35 = 45.
                    final int col = (i % 3);
                    final int row = i / 3;
                    float xPos = iconRect.x + paddingLeft + col * (cellWidth + gapX);
                    // y is measured down from the top of the view: the icon's top offset, the top
                    // padding, one cell height and the earlier rows are subtracted from the
                    // height.
                    float yPos = getHeight() - iconRect.y - paddingTop - cellHeight - row * (cellHeight + gapY);
                    cell.setPosition(xPos, yPos);

                }

                clearCells();

                // Update the cell nodes
                cellNodes.putAll(lastCells);
            }
        }
    }

    @Override
    public void onTitleChanged(CharSequence title) {
        if (titleLabel != null || secondaryTitleLabel != null) {
            // The labels are rebuilt and reattached only when the text differs from the title
            // stored by updateTitleLabels.
            if (!this.title.equals(title)) {
                updateTitleLabels();
                attachTitleLabels();
            }
        }
    }

    /**
     * Get the comparator for ordering items
     *
     * @return the comparator
     */
    @Override
    protected Comparator<ItemInfo> createComparator() {
        // The comparator is created once. Its last row is refreshed on each call because it
        // depends on the current item count.
        if (comparator == null) {
            comparator = new FolderItemComparator(getLastRowIndex());
        } else {
            ((FolderItemComparator) comparator).setLastRowY(getLastRowIndex());
        }

        return comparator;
    }

    /**
     * 添加指定的单元格。
     */
    @Override
    public void addCell(UINode cell, ItemInfo item, int position) {
        synchronized (lock) {
            // Get the position
            Vector2 pos = Pools.obtain(Vector2.class);

            // For a position inside the cache, the target is the centre of the cached node for
            // this item, converted to world space. If the item has no cached node, pos is left as
            // the pool returned it.
            if (position <= cellNodes.size() - 1) {
                // If not the last one, just fetch the cached node position
                UINode thisCell = cellNodes.get(item.hashCode());
                if (thisCell != null) {
                    pos.set(thisCell.getX() + thisCell.getWidth() / 2, thisCell.getY() + thisCell.getHeight() / 2);
                    thisCell.getParentNode().convertToWorldSpace(pos);
                }
            } else {
                // Otherwise, just calculate by the index
                // Calculate the index first
                int col = position % 3;
                // For a position beyond the cache, the row is fixed at the third row and only the
                // column comes from the position. For example, position 7 gives column 1, so x =
                // iconRect.x + paddingLeft + cellWidth + gapX + cellWidth / 2.
                int row = 2;
                float x = iconRect.x + paddingLeft + col * cellWidth + col * gapX + cellWidth / 2f;
                float y = getHeight() - (iconRect.y + paddingTop + row * (cellHeight + gapY) + cellHeight / 2f);
                pos.set(x, y);
                convertToWorldSpace(pos);
            }

            // Set to the size
            cell.setScale(cellWidth / cell.getWidth(), cellHeight / cell.getHeight());
            // The scale just applied makes the incoming cell's size match a preview cell. For
            // example, a 90-wide cell with cellWidth 30 gets scale 1/3.
            cell.setPosition(pos);
            // The vector is given back to the pool once the position is set.
            Pools.free(pos);
        }
    }

    @Override
    public void onDragEnter(Object dragInfo) {
        // The background is shown only for items this folder accepts, but any exit hides it.
        if (canAcceptItem((ItemInfo) dragInfo)) {
            background.show();
        }
    }

    @Override
    public void onDragExit(Object dragInfo) {
        background.hide();
    }

    @Override
    public void onFolderClosed() {
        synchronized (lock) {
            // Each cached cell pulses: over 0.1 s it scales to 1.2 times its current scale, then
            // returns over another 0.1 s.
            final float duration = 0.1f;
            Collection<UINode> values = cellNodes.values();
            for (UINode value : values) {
                // pulse the cell: scale up, then back to its original scale
                final UINode child = value;
                if (child != null && !child.isDisposed()) {
                    child.setVisible(true);

                    // Running actions are stopped first so repeated closes do not stack pulses.
                    child.stopAllActions();
                    // Running actions are stopped before the scale is read, so a new pulse starts
                    // from the scale the cell had at that point.
                    float origScaleX = child.getScaleX();
                    float origScaleY = child.getScaleY();
                    UIScaleToAction scaleTo = UIScaleToAction.obtain(duration, origScaleX * 1.2f, origScaleY * 1.2f);
                    UIScaleToAction reverseScaleTo = UIScaleToAction.obtain(duration, origScaleX, origScaleY);
                    UISequenceAction action = UISequenceAction.obtain(scaleTo, reverseScaleTo);
                    child.runAction(action);
                    // When the sequence stops, the listener sets the scale to 1, whatever scale
                    // the pulse started from.
                    action.addListener(new UIAction.UIActionAdapter() {
                        @Override
                        public void onActionStop(UIAction action) {
                            child.setScale(1);
                        }
                    });
                }
            }
        }
    }

    public int getMaxPreviewCount() {
        // Nine is the full three-by-three preview grid; animateFolder stops adding cells at this
        // count.
        return 9;
    }

    @Override
    public void onAdd(ItemInfo item) {
        super.onAdd(item);
    }

    @Override
    public void onRemove(ItemInfo item) {
        super.onRemove(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Orders folder items so that items with a cell come first, by row-major index over three
     * columns, and items without a cell come after them.
     */
    public static class FolderItemComparator implements Comparator<ItemInfo> {
        private int lastRowY;

        public FolderItemComparator(final int lastY) {
            lastRowY = lastY;
        }

        public void setLastRowY(final int lastCellY) {
            this.lastRowY = lastCellY;
        }

        @Override
        public int compare(ItemInfo x, ItemInfo y) {
            return compareItems(x, y);
        }

        public int compareItems(ItemInfo s1, ItemInfo s2) {
            int result = 1;

            // 1. 没有格子位置的项排在后面
            // 2. 两项都没有格子位置时，可见的快捷方式排在前面
            // 3. 有格子位置的项按格子索引排列
            boolean isXOutFolder = s1.cellX == -1 || s1.cellY == -1;
            // A cellX or cellY of -1 means the item has no cell in the folder.
            boolean isYOutFolder = s2.cellX == -1 || s2.cellY == -1;
            // When neither item has a cell, a visible shortcut in s1 ranks first (-1). Otherwise a
            // visible shortcut in s2 gives 1, and any other pair is equal (0). If s1 has no cell
            // but s2 does, the initial 1 stays.
            if (isXOutFolder && isYOutFolder) {
                if (s1 instanceof AppShortcutInfo && ((AppShortcutInfo) s1).visible) {
                    result = -1;
                } else if (s2 instanceof AppShortcutInfo && ((AppShortcutInfo) s2).visible) {
                    result = 1;
                } else {
                    result = 0;
                }
            } else if (!isXOutFolder) { // 有格子位置的靠前
                if (isYOutFolder) {
                    result = -1;
                } else {
                    // The last row counts as row 0. With lastRowY 2, cell (1,2) has index 1 and
                    // cell (0,1) has index 3, so the first sorts earlier.
                    int s1Index = s1.cellX + (lastRowY - s1.cellY) * 3;
                    int s2Index = s2.cellX + (lastRowY - s2.cellY) * 3;
                    result = s1Index - s2Index;
                }
            }

            return result;
        }
    }

    private void initTheme() {
        if (theme == null) {
            // The padding and gaps are read from the theme's icon configuration as floats the
            // first time only.
            theme = ThemeLoader.loadIconConfig("kk_foldericon.xml");
            paddingLeft = theme.getFloatAttribute("paddingLeft");
            paddingRight = theme.getFloatAttribute("paddingRight");
            paddingTop = theme.getFloatAttribute("paddingTop");
            paddingBottom = theme.getFloatAttribute("paddingBottom");
            gapX = theme.getFloatAttribute("gapX");
            gapY = theme.getFloatAttribute("gapY");
        }
    }

    protected int getLastRowIndex() {
        int lastCellY = 0;
        // This is ceil(count / 3) - 1: 7 items give 2 and 6 items give 1, while an empty folder
        // gives -1.
        int itemCount = getFolderInfo().getContents().size();
        if (itemCount % 3 == 0) {
            lastCellY = itemCount / 3 - 1;
        } else {
            lastCellY = itemCount / 3;
        }
        return lastCellY;
    }

    /**
     * The icon is created at the full icon rectangle size; animateFolder then resizes it to one
     * cell.
     */
    protected UISprite createPreviewIcon(ItemInfo info) {
        float x = iconRect.x;
        float y = iconRect.y;
        float width = iconRect.width;
        float height = iconRect.height;
        return createCell(info, x, y, width, height);
    }
}
