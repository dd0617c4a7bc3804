/*
 * Builds and runs the theme page of the config center. The page is a scrolling grid of cells drawn
 * from three lists: two entrance items (online and local theme manager), themes downloaded through
 * the live SDK, and themes found on the device (system folder, bundled default, storage theme
 * folder). The first layout call fills these lists once through loadThemeLists, and loaders post
 * cell creation to the GL thread. rebuildItems then places every list in the order entrance,
 * downloaded, local, and rebuilds the spring scrolling. currentThemeId, stored through
 * LiveSdkHelper, decides which cell is selected. A tap plays a click effect first; onThemeClicked
 * then opens a manager, shows the online fragment, or applies a theme after the config center
 * closes.
 */
package com.milarix.launcher.views.configcenter.theme;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.android.launcher.sdk10.ItemInfo;
import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.resources.theme.ThemeChangeNotifier;
import com.milarix.engine.framework.util.IntRect;
import com.milarix.launcher.configcenter.ConfigCenterContainer;
import com.milarix.launcher.nqsdk.LiveSdkHelper;
import com.milarix.launcher.resource.theme.LQThemeWallpaperReceiver;
import com.milarix.launcher.views.configcenter.ConfigCenterCallback;
import com.milarix.launcher.views.configcenter.ConfigCenterPrefs;
import com.milarix.launcher.views.configcenter.icon.IconMaskManager;
import com.milarix.launcher.views.configcenter.theme.thememanger.ThemeManagerActivity;
import com.milarix.launcher.views.configcenter.theme.utils.ThemeLoadListener;
import com.milarix.launcher.views.configcenter.theme.utils.ThemeManager;
import com.milarix.launcher3.changhong.R;
import com.milarix.launcherframework.utils.StoragePaths;
import com.milarix.launcherframework.utils.ToastHelper;
import com.milarix.uiengine.events.UIGestureAdapter;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.springEffect.CellViewSpringPhys;
import com.milarix.uiengine.utils.UINotificationListener;
import com.milarix.uiengine.widgets.celllayout.UICellView;
import com.melrelix.livesdk.commons.image.ImageLoadListener;
import com.melrelix.livesdk.modules.theme.OnlineTheme;
import com.melrelix.livesdk.modules.theme.ThemeListListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThemeConfigPanel extends ConfigCenterContainer implements UINotificationListener{
    /**
     * Id of the applied theme as stored by LiveSdkHelper. It is compared with each ThemeInfo.title
     * to mark the selected cell, and to turn a click on the active theme into a toast instead of a
     * switch.
     */
    private String currentThemeId;
    /**
     * Themes found on the device (themeId 2). addThemeItem appends to this list on the GL thread
     * for the system folder, the bundled default and the storage theme folder. removeOnlineTheme
     * falls back to its first entry.
     */
    private ArrayList<ThemeInfo> localThemes;
    /**
     * Entrance items: online (themeId 1) and local manager (themeId 4). They are laid out before
     * all other cells.
     */
    private ArrayList<ThemeInfo> entranceItems;
    /**
     * Themes from the online service (themeId 3). The batch installer appends to this list, while
     * a single install inserts at the front. Titles are kept unique through containsThemeId.
     */
    private ArrayList<ThemeInfo> downloadedThemes;

    private ThemeInfo onlineThemeInfo;
    private ThemeInfo localThemeInfo;

    /**
     * Icon file paths read from the theme_online and theme_local style attributes. Each is passed
     * as the icon file to ThemeIconTask for its entrance cell and stored as that entry's
     * themeName.
     */
    private String onlineThemeId;
    private String localThemeId;

    /**
     * Receives theme-changed, theme-selected and items-loaded events; every use is null-checked.
     */
    private ThemeListener themesCallback;
    /**
     * Set by the first loadThemeLists call. Both layoutPortrait and layoutLandscape call that
     * method, so the lists are filled only once.
     */
    private boolean initialized = false;

    /**
     * Rows per column for portrait and landscape, read from the style and handed to
     * createLayoutAttributes.
     */
    private int themeRowNumber;
    private int landscapeThemeRowNumber;

    /**
     * Height of the icon plus label block. It centers that block vertically in the cell and is
     * passed to composeIcon as the label height.
     */
    private int labelHeight;

    public ThemeConfigPanel(ConfigCenterCallback callback, ThemeListener themeListener) {
        super(callback);
        this.themesCallback = themeListener;

        // Without Gdx.cntx the context stays null, currentThemeId stays null and no cell is ever
        // marked as selected.
        Context context = null;
        if (Gdx.cntx != null) {
            context = (Context) Gdx.cntx.getApplicationContext();
        }

        localThemes = new ArrayList<ThemeInfo>();
        entranceItems = new ArrayList<ThemeInfo>();
        downloadedThemes = new ArrayList<ThemeInfo>();

        if (context != null) {
            // On the very first load the current theme is taken to be the built-in default, whose
            // entry uses the same id in addDefaultTheme. setCurrentThemeId is the same call made when a
            // local theme is applied in onThemeClicked.
            if (ConfigCenterPrefs.isFirstLoad(context)) {
                ConfigCenterPrefs.setFirstLoadDone(context);
                this.currentThemeId = "milarix1234567890";
                LiveSdkHelper.setCurrentThemeId(context, currentThemeId);
            } else {
                this.currentThemeId = LiveSdkHelper.getCurrentThemeId(context);
            }
        }

        // Registers for icon theme changes, which arrive in onReceive. dispose removes the
        // registration, so an instance that is never disposed stays registered.
        ThemeChangeNotifier.addIconThemeObserver(this, this, null);
    }

    /**
     * Runs after a theme change. It rereads the stored id, passes the engine's current theme to
     * the listener, then clears and re-marks selection. The clear must come first, or the previous
     * theme's cell would stay selected next to the new one.
     */
    @Override
    public void onReceive(Object data) {
        if (Gdx.cntx != null) {
            Context context = (Context) Gdx.cntx.getApplicationContext();
            currentThemeId = LiveSdkHelper.getCurrentThemeId(context);
            com.milarix.engine.framework.resources.theme.ThemeInfo info = ResourceManager.getInstance().getCurrentTheme();
            if(themesCallback!=null) {
                themesCallback.onThemeChanged(info);
            }
            resetIconViews();
            markCurrentTheme();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        ThemeChangeNotifier.removeIconThemeObserver(this);
    }

    /**
     * One listener is shared by every cell. Taps are ignored without an activity context or while
     * a theme change is still running. The runnable reads the cell's ItemInfo only after the click
     * effect finishes, so onThemeClicked sees the info current at that moment.
     */
    protected final UIGestureAdapter themeTapListener = new UIGestureAdapter() {
        @Override
        public void onTap (UIInputEvent event, float x, float y, int count, int button) {
            super.onTap(event, x, y, count, button);
            if (Gdx.cntx == null) {
                return;
            }
            final Context context = (Context) Gdx.cntx.getActivityContext();
            if (context == null) {
                return;
            }

            // under the theme changing state, disable click
            if(!ThemeChangeNotifier.isThemeChangeIdle()){
                return;
            }

            final UIView view = (UIView) event.getListenerActor();
            if (view instanceof ThemeCell) {
                final ThemeCell imageView = (ThemeCell) view;
                if (imageView != null) {
                    Runnable back = new Runnable() {
                        @Override
                        public void run() {
                            ItemInfo info = imageView.getItemInfo();
                            if (info instanceof ThemeInfo) {
                                ThemeInfo localInfo = (ThemeInfo) info;
                                onThemeClicked(localInfo);
                            }
                        }
                    };

                    // play preference click effect
                    imageView.playClickEffect(ConfigCenterPrefs.getClickEffectType(context), back);
                }
            }
        }
    };

    /**
     * Reads cell, icon, text and selection sizes from the style element, using the shown defaults
     * when an attribute is absent. Margins default to -1. It then derives iconRect and textRect,
     * which every ThemeCell built afterwards receives.
     */
    @Override
    protected void loadStyle(XmlReader.Element attrSet, boolean isPortrait) {
        super.loadStyle(attrSet, isPortrait);
        this.cellWidth = attrSet.getIntAttribute("theme_item_width", 180);
        this.cellHeight = attrSet.getIntAttribute("theme_item_height", 180);

        this.marginTop = attrSet.getInt("theme_margin_top", -1);
        this.landscapeMarginTop = attrSet.getInt("landscape_theme_margin_top", -1);
        this.marginBottom = attrSet.getInt("theme_margin_bottom", -1);
        this.landscapeMarginBottom = attrSet.getInt("landscape_theme_margin_bottom", -1);

        this.themeRowNumber = attrSet.getIntAttribute("theme_row_number");
        this.landscapeThemeRowNumber = attrSet.getIntAttribute("landscape_theme_row_number");

        this.iconWidth = attrSet.getIntAttribute("icon_width", 96);
        this.iconHeight = attrSet.getIntAttribute("icon_height", 96);
        this.textSize = attrSet.getFloatAttribute("icon_text_size", 51f);

        this.textColor = attrSet.getAttribute("icon_text_color", null);

        this.iconTextMargin = attrSet.getIntAttribute("icon_text_margin", 0);

        this.selectedWidth = attrSet.getIntAttribute("item_selected_width", 68);
        this.selectedHeight = attrSet.getIntAttribute("item_selected_height", 68);

        // Measures one text line with an Android Paint at textSize, then adds the ui.engine
        // font.offset preference (default 5). For example, ascent -40 and descent 11 give 51, plus
        // 5 = 56.
        android.graphics.Paint p = new android.graphics.Paint();
        p.setTextSize(textSize);
        android.graphics.Paint.FontMetricsInt fm = p.getFontMetricsInt();
        int fontOffset = Gdx.app.getPreferences("ui.engine").getInteger("font.offset", 5);
        int fontHeight = (int)(Math.ceil(fm.descent - fm.ascent) + fontOffset);

        int textHeight = fontHeight * 1;

        this.textAreaWidth = cellWidth;
        // Height of icon plus label block. Example: 96 + 56 + 0 = 152.
        this.labelHeight = iconHeight + textHeight + iconTextMargin;

        // 设置textureRect的区域
        int entrancewidth = iconWidth;
        int entranceheight = iconHeight;
        // Centers the icon horizontally, and centers the whole icon-plus-label block vertically.
        // For example, cell 180x180, icon 96 and labelHeight 152 give x = 42 and y = 14.
        int entrancex = ((cellWidth - entrancewidth) / 2);
        int entrancey = ((cellHeight - labelHeight) / 2);
        // On later style loads the existing rect is updated in place instead of being replaced.
        if (iconRect == null) {
            iconRect = new IntRect(entrancex, entrancey, entrancewidth, entranceheight);
        } else {
            iconRect.setBounds(entrancex, entrancey, entrancewidth, entranceheight);
        }
        // 文本与图标之间的间隔
        int textx = (cellWidth - textAreaWidth) / 2;
        int texty = entrancey + entranceheight + iconTextMargin;
        int textWidth = textAreaWidth;
        int textRectHeight = textHeight;
        // 设置textRect的区域
        if (textRect == null) {
            textRect = new IntRect(textx, texty, textWidth, textRectHeight);
        } else {
            textRect.setBounds(textx, texty, textWidth, textRectHeight);
        }

        this.localThemeId = attrSet.getAttribute("theme_local", null);
        this.onlineThemeId = attrSet.getAttribute("theme_online", null);
    }

    /**
     * Builds the layout attributes for portrait with themeRowNumber, and copies the resulting row
     * count into countY and columns. It then loads the lists, which does work only on the first
     * call, and posts the page-count update and rebuild to the GL thread. isDisposed guards the
     * case where the panel is gone before that runnable runs.
     */
    @Override
    public void layoutPortrait(int portraitWidth, int portraitHeight, int landscapeWidth, int landscapeHeight, XmlReader.Element attrSet) {
        super.layoutPortrait(portraitWidth, portraitHeight, landscapeWidth, landscapeHeight, attrSet);

        this.layoutAttributes = createLayoutAttributes(-1, themeRowNumber, this.portraitWidth, this.portraitContentHeight, this.cellWidth,
                this.cellHeight, this.marginTop, this.marginBottom, this.marginH, this.gapH);
        this.countY = this.layoutAttributes.cellCountY;
        this.columns = this.countY;

        loadThemeLists();
        if (Gdx.cntx != null) {
            Gdx.cntx.runOnGLThreadSafely(new Runnable() {
                @Override
                public void run() {
                    if (!isDisposed()) {
                        updatePageCount();
                        rebuildItems(); // 重新加载界面
                    }
                }
            });
        }
    }

    /**
     * Same steps as layoutPortrait, but using the landscape width, content height, margins and row
     * number.
     */
    @Override
    public void layoutLandscape(int portraitWidth, int portraitHeight, int landscapeWidth, int landscapeHeight, XmlReader.Element attrSet) {
        super.layoutLandscape(portraitWidth, portraitHeight, landscapeWidth, landscapeHeight, attrSet);

        this.layoutAttributes = createLayoutAttributes(-1, landscapeThemeRowNumber, this.landscapeWidth, this.landscapeContentHeight, this.cellWidth,
                this.cellHeight, this.landscapeMarginTop, this.landscapeMarginBottom, this.marginH, this.gapH);
        this.countY = this.layoutAttributes.cellCountY;
        this.columns = this.countY;

        loadThemeLists();
        if (Gdx.cntx != null) {
            Gdx.cntx.runOnGLThreadSafely(new Runnable() {
                @Override
                public void run() {
                    if (!isDisposed()) {
                        updatePageCount();
                        rebuildItems(); // 重新加载界面
                    }
                }
            });
        }
    }

    /**
     * Gathers the cells in the same order rebuildItems places them (entrance, downloaded, local)
     * and builds a new CellViewSpringPhys from the grid counts, paddings and gaps. When the panel
     * is not visible from the root, the spring is torn down instead.
     */
    @Override
    public void buildContent() {
        if (isVisibleFromRoot()) {
            ArrayList<UICellView> cellViews = new ArrayList<UICellView>();
            for (ThemeInfo info : entranceItems) {
                if (info.cellView != null) {
                    cellViews.add(info.cellView);
                }
            }

            for (ThemeInfo info : downloadedThemes) {
                if (info.cellView != null) {
                    cellViews.add(info.cellView);
                }
            }

            for (ThemeInfo info : localThemes) {
                if (info.cellView != null) {
                    cellViews.add(info.cellView);
                }
            }

            this.springPhysics = new CellViewSpringPhys(cellViews, false, true,
                    getWidth(), this.layoutAttributes.height,
                    this.cellWidth, this.cellHeight, this.countY, this.countX, getVisibleNumber(), getColumns(),
                    this.layoutAttributes.paddingLeft, this.layoutAttributes.paddingTop, this.layoutAttributes.widthGap, this.layoutAttributes.heightGap);
            if (this.springScroll != null) {
                this.springScroll.setSpringPhys(this.springPhysics);
            }
        } else  {
            destroySpring();
        }
    }

    /**
     * Clears the cell layout and re-adds every item from the three lists. Cells fill column by
     * column: cX = i / cellCountY, and within a column cY counts down from cellCountY - 1. With
     * cellCountY 2: i=0 goes to (0,1), i=1 to (0,0), i=2 to (1,1).
     */
    public void rebuildItems() {
        cellLayout.removeAllViews();

        ThemeInfo lqIconsInfo = null;

        Context context = null;
        if (Gdx.cntx != null) {
            context = (Context)Gdx.cntx.getApplicationContext();
        }

        int size1 = this.entranceItems.size();
        int mLocalIconsSize = localThemes.size();
        int mDownIconsSize = downloadedThemes.size();
        int size = size1 + mLocalIconsSize + mDownIconsSize;
        for (int i = 0; i < size; i++) {
            int cX = i / this.layoutAttributes.cellCountY;
            int cY = this.layoutAttributes.cellCountY - 1 - i % this.layoutAttributes.cellCountY;

            // Picks the list by index range in the order entrance, downloaded, local. With sizes
            // 2, 1 and 3: i 0–1 are entrance, i 2 is downloaded item 0, and i 3–5 are local items
            // 0–2.
            if (i < size1) {
                lqIconsInfo = entranceItems.get(i);
            } else if (i < size1 + mDownIconsSize) {
                lqIconsInfo = downloadedThemes.get(i - size1);
            } else if (i < size1 + mDownIconsSize + mLocalIconsSize) {
                lqIconsInfo = localThemes.get(i - size1 - mDownIconsSize);
            }

            if (lqIconsInfo == null) {
                continue;
            }

            // Only entrance items (ids 1 and 4) get a cell here. Other types receive their cells
            // from addThemeItem or ThemeDownloadCallback, and the default branch leaves them
            // without a cell, so the null check below skips them.
            if (lqIconsInfo.cellView == null) {
                int id = lqIconsInfo.themeId;
                switch (id) {
                case 1 : {
                    String title = "online theme";
                    if (context != null) {
                        title = context.getString(R.string.config_center_theme_online_text);
                    }
                    ThemeCell themeCell = new ThemeCell(title, this.cellWidth,
                            this.cellHeight, this.textAreaWidth, this.labelHeight, this.iconRect, this.textRect, null, this.textSize,
                            this.textColor, false, selectedWidth, selectedHeight);
                    // The cell starts without an icon. ThemeIconTask composes it in the
                    // background, using the entry title as the texture key.
                    themeCell.updateIconState(null);
                    lqIconsInfo.cellView = themeCell;
                    lqIconsInfo.titleResId = R.string.config_center_theme_online_text;
                    themeCell.setItemInfo(lqIconsInfo);
                    ThemeIconTask themeIconTask = new ThemeIconTask(lqIconsInfo.title, themeCell, null, onlineThemeId,  labelHeight);
                    themeIconTask.execute();
                }
                break;

                case 4 : {
                    String title = "local theme";
                    if (context != null) {
                        title = context.getString(R.string.config_center_theme_local_text);
                    }
                    ThemeCell themeCell = new ThemeCell(title, this.cellWidth,
                            this.cellHeight, this.textAreaWidth, this.labelHeight, this.iconRect, this.textRect, null, this.textSize,
                            this.textColor, false, selectedWidth, selectedHeight);
                    themeCell.updateIconState(null);
                    lqIconsInfo.cellView = themeCell;
                    lqIconsInfo.titleResId = R.string.config_center_theme_local_text;
                    themeCell.setItemInfo(lqIconsInfo);
                    ThemeIconTask themeIconTask = new ThemeIconTask(lqIconsInfo.title, themeCell, null, localThemeId, labelHeight);
                    themeIconTask.execute();
                }
                break;

                default:
                    break;
                }

                if (lqIconsInfo.cellView != null) {
                    lqIconsInfo.cellView.mCellX = cX;
                    lqIconsInfo.cellView.mCellY = cY;
                    this.cellLayout.addViewToCellLayout(lqIconsInfo.cellView, -1, lqIconsInfo.themeName, true);
                    lqIconsInfo.cellView.setOnGestureListener(themeTapListener);

                    // Refreshes the scroll layout after each add, so its bounds follow the growing
                    // grid.
                    this.springScroll.refreshLayout();

                    // mark selected
                    if (currentThemeId != null && currentThemeId.equals(lqIconsInfo.title)) {
                        resetIconViews();
                        lqIconsInfo.cellView.setSelected(true);
                        // update title
                        if (themesCallback!=null) {
                            themesCallback.onThemeSelected(lqIconsInfo);
                        }
                    }
                }
            } else {
                // A cell that already exists is detached from any parent before it is added again
                // at its new position.
                if (lqIconsInfo.cellView.getParentNode() != null) {
                    lqIconsInfo.cellView.removeFromParent();
                }
                lqIconsInfo.cellView.mCellX = cX;
                lqIconsInfo.cellView.mCellY = cY;
                this.cellLayout.addViewToCellLayout(lqIconsInfo.cellView, -1, lqIconsInfo.themeName, true);
                lqIconsInfo.cellView.setOnGestureListener(themeTapListener);

                this.springScroll.refreshLayout();

                // mark selected
                if (currentThemeId != null && currentThemeId.equals(lqIconsInfo.title)) {
                    resetIconViews();
                    lqIconsInfo.cellView.setSelected(true);
                    // update title
                    if (themesCallback!=null) {
                        themesCallback.onThemeSelected(lqIconsInfo);
                    }
                }
            }

        }

        // The spring is rebuilt after all cells are placed, so its cell list and counts match the
        // new grid.
        destroySpring();
        buildContent();
    }

    /**
     * Produces an entrance cell's icon off the UI thread. If ResourceManager already holds a
     * texture under the key, it is reused. Otherwise the background and icon files are loaded,
     * composed to the cell size, and recycled. The composed bitmap is turned into a texture on the
     * GL thread.
     */
    private class ThemeIconTask extends AsyncTask<Void, Void, Void> {
        private String key;
        private ThemeCell iconView;
        private String backgoundFile;
        private String iconFile;
        private int phoneLabelHeight;

        public ThemeIconTask(String key, ThemeCell iconView, String backgoundFile,
                String iconFile, int phoneLabelHeight) {
            this.key = key;
            this.iconView = iconView;
            this.backgoundFile = backgoundFile;
            this.iconFile = iconFile;
            this.phoneLabelHeight = phoneLabelHeight;
        }

        @Override
        protected Void doInBackground(Void... params) {
            final ResourceManager resourceManager = ResourceManager.getInstance();
            if (resourceManager.hasTexture(key)) {
                iconView.setIconTexture(resourceManager.getOrLoadTexture(key));
            } else {
                Bitmap backgroundBMP = null;
                if (backgoundFile != null) {
                    backgroundBMP = resourcesAdapter.loadBitmap(backgoundFile);
                }

                Bitmap iconBMP = null;
                if (iconFile != null) {
                    iconBMP = resourcesAdapter.loadBitmap(iconFile);
                }
                // composeIcon receives both the cell and icon sizes and the label height, so the
                // icon lands in the same spot that iconRect describes.
                final Bitmap bitmap = IconMaskManager.getInstance().composeIcon(
                        backgroundBMP, cellWidth, cellHeight, iconBMP, iconWidth, iconHeight,
                        phoneLabelHeight);

                if (iconBMP != null) {
                    iconBMP.recycle();
                }

                if (backgroundBMP != null) {
                    backgroundBMP.recycle();
                }

                // Texture creation is posted to the GL thread. Without Gdx.cntx the composed
                // bitmap never becomes a texture and the cell keeps no icon.
                if (Gdx.cntx != null) {
                    Gdx.cntx.runOnGLThreadSafely(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDisposed()) {
                               Texture texture = resourceManager.toTexture(key, bitmap);
                               iconView.setIconTexture(texture);
                            }
                        }
                    });
                }
            }
            return null;
        }
    }

    /**
     * Fills the lists in a fixed order. The entrance entries are added at once, then system themes
     * are loaded, then the default and storage themes. Online themes follow on a separate thread.
     * createThemeInfo always returns a new object, so both entrance entries are always added.
     */
    private void loadThemeLists() {
        if (!initialized) {
            initialized = true;
        } else {
            return;
        }

        // The title is a resource-style key used for texture lookup and selection matching;
        // themeId 1 routes clicks to the online fragment.
        onlineThemeInfo = createThemeInfo(onlineThemeId, "config_center_theme_online", 1);
        if (onlineThemeInfo != null) {
            entranceItems.add(onlineThemeInfo);
        }

        localThemeInfo = createThemeInfo(localThemeId, "config_center_theme_local", 4);
        if (localThemeInfo != null) {
            entranceItems.add(localThemeInfo);
        }

        loadSystemThemes(new ThemeLoaderListener());
        loadDefaultTheme(new ThemeLoaderListener());

        // Online loading runs on a plain thread. Its results arrive through the LiveSdkHelper
        // callback, not on this thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loadOnlineThemes();
            }
        });
        thread.start();
    }

    /**
     * title becomes the texture key and the value matched against currentThemeId; themeName stores
     * the passed id.
     */
    private ThemeInfo createThemeInfo(String id, String title, int themeId) {
        ThemeInfo lqIconsInfo = new ThemeInfo();
        lqIconsInfo.themeId = themeId;
        lqIconsInfo.title = title;
        lqIconsInfo.themeName = id;
        return lqIconsInfo;
    }

    /**
     * themeName is copied from tag.name, so tag must not be null.
     */
    private ThemeInfo createThemeInfoFromTheme(String title, int themeId, com.milarix.engine.framework.resources.theme.ThemeInfo tag) {
        ThemeInfo lqIconsInfo = new ThemeInfo();
        lqIconsInfo.themeId = themeId;
        lqIconsInfo.title = title;
        lqIconsInfo.tag = tag;
        lqIconsInfo.themeName = tag.name;
        return lqIconsInfo;
    }

    /**
     * Computes the number of columns as ceil(items / rows). For example, 7 items and 2 rows give
     * 6/2 + 1 = 4. With no items, -1/2 truncates to 0, so one column remains.
     */
    public synchronized void updatePageCount() {
        int size1 = this.entranceItems.size();
        int mLocalIconsSize = localThemes.size();
        int mDownIconsSize = downloadedThemes.size();
        int size = size1 + mLocalIconsSize + mDownIconsSize;
        this.countX = (size - 1) / this.layoutAttributes.cellCountY + 1;
        updateLayoutSize();
    }

    /**
     * Scans the system config folder through ThemeManager; each theme found arrives in
     * onThemeLoaded of the given listener.
     */
    private void loadSystemThemes(ThemeLoaderListener iconThemeLoadListener) {
        Context context = null;
        if (Gdx.cntx != null) {
            context = (Context) Gdx.cntx.getApplicationContext();
        }
        if (context != null) {
            ThemeManager.loadThemes(context, "/system/media/config/", true, iconThemeLoadListener);
        }
    }

    /**
     * Turns engine themes into themeId 2 entries for localThemes. loadThemeLists creates two
     * instances, one for system themes and one for the default and storage themes. Each instance's
     * onLoadFinished triggers a rebuild and onThemeItemsLoaded.
     */
    class ThemeLoaderListener implements ThemeLoadListener {

        @Override
        public void onThemeLoaded(com.milarix.engine.framework.resources.theme.ThemeInfo theme) {

            // A theme loaded from a zip is known by the zip's path, as the apply step compares it
            // with "/system/media/config/default.zip"; the loader fills path, not id.
            String themeId = theme.path;
            ThemeInfo iconThemesInfo = createThemeInfoFromTheme(themeId, 2, theme);
            addThemeItem(iconThemesInfo, theme);
        }

        public void addDefaultTheme(com.milarix.engine.framework.resources.theme.ThemeInfo theme) {
            ThemeInfo iconThemesInfo;
            // The default theme gets the same fixed id that the constructor stores on first load,
            // so on first run this cell is the one marked selected.
            String themeId = "milarix1234567890";
            iconThemesInfo = createThemeInfoFromTheme(themeId, 2, theme);
            addThemeItem(iconThemesInfo, theme);
        }


        /**
         * The page count, rebuild and listener notification run on the GL thread and are skipped
         * once the panel is disposed.
         */
        @Override
        public void onLoadFinished() {

            if (Gdx.cntx != null) {
                Gdx.cntx.runOnGLThreadSafely(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDisposed()) {
                            updatePageCount();
                            rebuildItems(); // 重新加载界面
                            if(themesCallback!=null) {
                                themesCallback.onThemeItemsLoaded();
                            }
                        }
                    }
                });
            }
        }

        /**
         * Composes the first preview bitmap, if any, into a cell-sized icon and recycles the
         * preview. On the GL thread it then creates the cell, or replaces the cell's texture,
         * keyed by title. Finally the entry is appended to localThemes without a duplicate check,
         * unlike downloaded themes.
         */
        private void addThemeItem(ThemeInfo iconThemesInfo, com.milarix.engine.framework.resources.theme.ThemeInfo info) {
            final ResourceManager rm = ResourceManager.getInstance();
            android.graphics.Bitmap bitmap1 = null;
            if (info.previews != null && info.previews.size() > 0) {
                bitmap1 = info.previews.get(0);
            }
            final ThemeInfo localIconsInfo = iconThemesInfo;

            final Bitmap bitmap = IconMaskManager.getInstance().composeIcon(
                    bitmap1, cellWidth, cellHeight, null, iconWidth, iconHeight,
                    labelHeight);


            if (bitmap1 != null) {
                bitmap1.recycle();
            }

            if (Gdx.cntx != null) {
                Gdx.cntx.runOnGLThreadSafely(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDisposed()) {
                            Texture texture = rm.toTexture(localIconsInfo.title, bitmap);
                            if (localIconsInfo != null) {
                                if (localIconsInfo.cellView == null) {
                                    localIconsInfo.cellView = new ThemeCell(texture, null, cellWidth,
                                            cellHeight, textAreaWidth, labelHeight, iconRect,
                                            textRect, null, textSize, textColor, false, selectedWidth, selectedHeight);
                                    localIconsInfo.cellView.updateIconState(null);
                                } else {
                                    localIconsInfo.cellView.setIconTexture(texture);
                                }
                                localIconsInfo.cellView.setItemInfo(localIconsInfo);
                            }

                            localThemes.add(localIconsInfo);
                        }
                    }
                });
            }
        }

    }

    /**
     * Copies asset themes, then asks ResourceManager for a default theme, falling back to one with
     * a preview. The default is added only when it has a preview bitmap. Finally the storage theme
     * folder is scanned. When that scan reports false, onLoadFinished is called directly so the
     * rebuild still happens.
     */
    private void loadDefaultTheme(ThemeLoaderListener iThemeLoadListener) {
        Context context = null;
        if (Gdx.cntx != null) {
            context = (Context) Gdx.cntx.getApplicationContext();
        }
        if (context != null) {
            ThemeManager.copyAssetThemes(context);
        }
        android.graphics.Bitmap bp1 = null;
        com.milarix.engine.framework.resources.theme.ThemeInfo defaultThemeInfo =
                ResourceManager.getInstance().getThemeWithFlags(false, true);
        if (defaultThemeInfo == null) {
            defaultThemeInfo = ResourceManager.getInstance().getThemeWithPreview(true);
        }

        if(defaultThemeInfo.previews != null && defaultThemeInfo.previews.size() > 0) {
            bp1 = defaultThemeInfo.previews.get(0);
        }

        if(bp1 != null) {
            // The localized name, or the fallback, becomes the entry's themeName through
            // createThemeInfoFromTheme.
            defaultThemeInfo.name = "Classic";
            if (context != null) {
                defaultThemeInfo.name = context.getString(R.string.config_center_theme_default);
            }
            iThemeLoadListener.addDefaultTheme(defaultThemeInfo);
        }

        if (context != null) {
            if (!ThemeManager.loadThemes(context, StoragePaths.getThemeDir(context), true, iThemeLoadListener)) {
                iThemeLoadListener.onLoadFinished();
            }
        }
    }

    /**
     * Registers for the online theme list. onFailed is empty, so a failed fetch leaves
     * downloadedThemes untouched.
     */
    private void loadOnlineThemes() {
        if (Gdx.cntx != null) {
            final Context context = (Context) Gdx.cntx.getActivityContext();
            if (context != null) {
                LiveSdkHelper.registerThemeCallback(context, new ThemeListListener<OnlineTheme>() {

                    @Override
                    public void onFailed() {
                    }

                    @Override
                    public void onThemesLoaded(List<OnlineTheme> themeWallpapers) {
                        // the installer reads the first entry right away
                        if (themeWallpapers != null && !themeWallpapers.isEmpty()) {
                            new OnlineThemeInstaller(themeWallpapers);
                        }
                    }
                });
            }
        }
    }

    /**
     * 一次性全部安装
     */
    class OnlineThemeInstaller {

        /**
         * Position of the next theme to install. Each install runs installNextTheme, then
         * loadTheme, then ThemeDownloadCallback, then onThemeInstalled on the GL thread. The page
         * is rebuilt once after the last theme, not after each one.
         */
        private List<OnlineTheme> themeList;
        private int index = 0;

        OnlineThemeInstaller(List<OnlineTheme> themeList) {
            this.themeList = themeList;
            installNextTheme();
        }

        /**
         * Called after each success or failure, so one failed download still moves the chain on.
         * With 3 themes, the third call brings index to 3, which equals the size and triggers the
         * rebuild.
         */
        public synchronized void onThemeInstalled() {
            index++;
            if (index == themeList.size()) {
                updatePageCount();
                rebuildItems(); // 重新加载界面
            } else {
                installNextTheme();
            }

        }

        /**
         * With no Gdx.cntx or activity context nothing is requested, no callback arrives, and the
         * chain stops at this index.
         */
        private synchronized void installNextTheme() {
            if (Gdx.cntx != null) {
                Context context = (Context) Gdx.cntx.getActivityContext();
                if (context != null) {
                    // The OnlineTheme id becomes the title (texture key and selection match), and
                    // the OnlineTheme itself is kept as tag for useTheme.
                    OnlineTheme theme = themeList.get(index);
                    ThemeInfo themeInfo = new ThemeInfo();
                    themeInfo.title = theme.getId();
                    themeInfo.themeId = 3;
                    themeInfo.tag = theme;
                    themeInfo.themeName = theme.getName();
                    LiveSdkHelper.loadTheme(context, theme, new ThemeDownloadCallback(
                            themeInfo, this));
                }
            }
        }

    }

    /**
     * Installs one theme outside the batch. Any downloaded entry with the same id is dropped
     * first. The callback has no installer, so on success the entry is inserted at the front and
     * the page is rebuilt at once.
     */
    public void installOnlineTheme(OnlineTheme theme) {
        if (Gdx.cntx != null) {
            Context context = (Context) Gdx.cntx.getActivityContext();
            if (context != null && theme != null) {
                String themeSkinId = theme.getId();
                if (themeSkinId != null) {
                    // remove the existing entry with the same id
                      for (int i = 0; i < downloadedThemes.size(); i++) {
                        if (downloadedThemes.get(i).title.equals(themeSkinId)) {
                            downloadedThemes.remove(i);
                            break;
                        }
                    }
                    ThemeInfo themeInfo = new ThemeInfo();
                    themeInfo.title = theme.getId();
                    themeInfo.themeName = theme.getName();
                    themeInfo.themeId = 3;
                    themeInfo.tag = theme;
                    LiveSdkHelper.loadTheme(context, theme, new ThemeDownloadCallback(
                            themeInfo));
                }
            }
        }
    }

    /**
     * If the removed theme is the current one, the first local theme becomes current: its title is
     * stored and its engine theme is passed to replaceTheme. On the GL thread, the first
     * downloaded entry whose OnlineTheme id matches is removed and the page rebuilt. With no
     * match, no rebuild happens.
     */
    public void removeOnlineTheme(final com.melrelix.livesdk.modules.theme.ThemeInfo theme) {
        if (Gdx.cntx != null) {
            Context context = (Context) Gdx.cntx.getActivityContext();
            if (context != null && theme != null) {
                // Refreshes the stored id before comparing, so the fallback decision uses the
                // latest applied theme.
                currentThemeId = LiveSdkHelper.getCurrentThemeId(context);
                if (theme.getId().equals(currentThemeId)) {

                    // fall back to the default theme if the removed theme is the current one
                    ThemeInfo defaultTheme = localThemes.get(0);
                    LiveSdkHelper.setCurrentThemeId(context, defaultTheme.title);
                    ResourceManager.getInstance().replaceTheme(
                            (com.milarix.engine.framework.resources.theme.ThemeInfo) (defaultTheme.tag));
                }

                Gdx.cntx.runOnGLThreadSafely(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDisposed()) {
                            for (int i = 0; i < downloadedThemes.size(); i++) {
                                ThemeInfo lqIconsInfo = downloadedThemes.get(i);
                                Object o = lqIconsInfo.tag;
                                if (o != null && o instanceof OnlineTheme) {
                                    OnlineTheme itemWallpaper = (OnlineTheme) o;
                                    if (itemWallpaper.getId().equals(theme.getId())) {
                                        downloadedThemes.remove(lqIconsInfo);
                                        // refresh theme page
                                        updatePageCount();
                                        rebuildItems(); // 重新加载界面
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 下载桌面主题回调
     */
    class ThemeDownloadCallback implements ImageLoadListener {
        /**
         * Handles one download in one of two modes. With an installer it is part of the batch;
         * without one it is a single install from installOnlineTheme.
         */
        private ThemeInfo themeInfo;
        private OnlineThemeInstaller callback;

        public ThemeDownloadCallback(ThemeInfo themeInfo) {
            this.themeInfo = themeInfo;
        }

        public ThemeDownloadCallback(ThemeInfo themeInfo, OnlineThemeInstaller installer) {
            this.themeInfo = themeInfo;
            this.callback = installer;
        }

        /**
         * Only batch mode reacts to failure, by advancing the chain on the GL thread; a failed
         * single install changes nothing.
         */
        @Override
        public void onFailed() {
            if (callback != null && Gdx.cntx != null) {
                Gdx.cntx.runOnGLThreadSafely(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDisposed()) {
                            callback.onThemeInstalled();
                        }
                    }
                });
            }
        }

        @Override
        public void onLoaded(Bitmap bitmap) {
            final ResourceManager rm = ResourceManager.getInstance();

            // The downloaded bitmap is composed into a cell-sized icon and then recycled; only the
            // composed bitmap reaches the GL thread.
            final Bitmap bitmap1 = bitmap;
            final Bitmap bitmap2 = IconMaskManager.getInstance().composeIcon(
                    bitmap1, cellWidth, cellHeight, null, iconWidth, iconHeight,
                    labelHeight);

            if (bitmap1 != null) {
                bitmap1.recycle();
            }

            if (Gdx.cntx != null) {
                Gdx.cntx.runOnGLThreadSafely(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDisposed()) {
                            Texture texture = rm.toTexture(themeInfo.title, bitmap2);
                            if (themeInfo != null) {
                                if (themeInfo.cellView == null) {
                                    themeInfo.cellView = new ThemeCell(texture, null, cellWidth,
                                            cellHeight, textAreaWidth, labelHeight, iconRect,
                                            textRect, null, textSize, textColor, false, selectedWidth, selectedHeight);
                                    themeInfo.cellView.updateIconState(null);
                                } else {
                                    themeInfo.cellView.setIconTexture(texture);
                                }
                                themeInfo.cellView.setItemInfo(themeInfo);
                            }

                            // Batch mode appends, keeping the service's order, and leaves the
                            // rebuild to the installer. Single mode inserts at index 0 and
                            // rebuilds immediately. Both modes skip an entry whose title is
                            // already in the list.
                            if (callback != null) {
                                boolean contain = containsThemeId(downloadedThemes,
                                        themeInfo.title);
                                if (!contain) {
                                    downloadedThemes.add(themeInfo);
                                }
                                callback.onThemeInstalled();
                            } else {
                                boolean contain = containsThemeId(downloadedThemes,
                                        themeInfo.title);
                                if (!contain) {
                                    downloadedThemes.add(0, themeInfo);
                                }
                                updatePageCount();
                                rebuildItems();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Dispatches on themeId. Id 4 opens ThemeManagerActivity, and id 1 shows the live SDK
     * fragment; both happen only after closing the config center, and neither runs when callback
     * is null. Ids 2 and 3 apply a theme; the switch runs after the close, or runs directly when
     * there is no callback.
     */
    private void onThemeClicked(final ThemeInfo iconsInfo) {
        if (Gdx.cntx != null) {
            final Context context = (Context) Gdx.cntx.getActivityContext();
            if (context != null) {
                final int type = iconsInfo.themeId;
                if (type == 4) {
                    Runnable clickCompleteRunnable = new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(context, ThemeManagerActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    };

                    if (callback != null) {
                        callback.closeConfigCenter(true, clickCompleteRunnable);
                    }
                } else if (type == 1) {
                    Runnable clickCompleteRunnable = new Runnable() {
                        @Override
                        public void run() {
                            LiveSdkHelper.showFragment(context, 1, 2);
                        }
                    };

                    if (callback != null) {
                        callback.closeConfigCenter(true, clickCompleteRunnable);
                    }
                } else {
                    // check if current theme is clicked
                    if (iconsInfo.title.equals(currentThemeId)) {
                        ToastHelper.showOtherToast(context,
                                context.getString(R.string.config_center_theme_current_string));
                    } else {
                        // The toast appears before the config center closes; the switch itself
                        // happens in the runnable below.
                        ToastHelper.showLongOtherToast(context,
                                context.getString(R.string.config_center_theme_setting));

                        Runnable clickCompleteRunnable = new Runnable() {
                            @Override
                            public void run() {
                                switch (type) {
                                case 2:
                                    if (iconsInfo.tag instanceof com.milarix.engine.framework.resources.theme.ThemeInfo) {
                                        // The theme id is handed to setCurrentThemeId before the switch,
                                        // as in the first-load path.
                                        LiveSdkHelper.setCurrentThemeId(context, iconsInfo.title);
                                        ResourceManager.getInstance().switchTheme(
                                                (com.milarix.engine.framework.resources.theme.ThemeInfo) iconsInfo.tag);
                                    }

                                    // 判断主题壁纸是否待更换
                                    if (ResourceManager.getInstance().isWallpaperChangePending()) {
                                        // Wallpaper follow-up runs only when a theme wallpaper
                                        // change is pending. The path below is
                                        // "/system/media/config/default.zip" on Android.
                                        LQThemeWallpaperReceiver
                                                .notifyThemeWallpaperChanged(context);
                                        if (iconsInfo.title.equals("/system/media/config"
                                                + File.separator + "default.zip")) {
                                            LiveSdkHelper.setCurrentWallpaperId(context,
                                                    "wallpaper_default");
                                        } else if (iconsInfo.title.equals("milarix1234567890")) {
                                            LiveSdkHelper.setCurrentWallpaperId(context,
                                                    "wallpaper_default");
                                        } else {
                                            LiveSdkHelper.setCurrentWallpaperId(context, "wallpaper_in_theme");
                                        }
                                       scrollEnabled = true;

                                    }
                                    break;
                                case 3:
                                    // Online themes store their id and then hand the OnlineTheme
                                    // tag to the live SDK.
                                    LiveSdkHelper.setCurrentThemeId(context, iconsInfo.title);
                                    LiveSdkHelper.useTheme(context, iconsInfo.tag);

                                    break;
                                default:
                                    break;
                                }
                            }
                        };

                        // With a callback, the switch waits until the config center has closed;
                        // without one it runs right away.
                        if (callback != null) {
                            callback.closeConfigCenter(true, clickCompleteRunnable);
                        } else {
                            clickCompleteRunnable.run();
                        }
                    }
                }
            }
        }
    }

    /**
     * Deselects every local and downloaded cell; entrance cells are left as they are.
     */
    private void resetIconViews(){
        for (ThemeInfo info : localThemes) {
            if (info.cellView != null) {
                info.cellView.deselect();
            }
        }

        for (ThemeInfo info : downloadedThemes) {
            if (info.cellView != null) {
                info.cellView.deselect();
            }
        }
    }

    /**
     * Selects every local or downloaded cell whose title equals currentThemeId, without notifying
     * the listener. If currentThemeId is null, no title matches and nothing is selected.
     */
    private void markCurrentTheme() {
        for (ThemeInfo info : localThemes) {
            if (info.cellView != null) {
                if (info.title.equals(currentThemeId)) {
                    info.cellView.setSelected(true);
                }
            }
        }

        for (ThemeInfo info : downloadedThemes) {
            if (info.cellView != null) {
                if (info.title.equals(currentThemeId)) {
                    info.cellView.setSelected(true);
                }
            }
        }
    }

    /**
     * Linear scan by title. A null id gives false. The scan continues after a match, but the
     * result stays true.
     */
    private boolean containsThemeId(ArrayList<ThemeInfo> themes, String themeId) {
        boolean ret = false;
        if (themeId != null) {
            for (ThemeInfo lqIconsInfo : themes) {
                if (themeId.equals(lqIconsInfo.title)) {
                    ret = true;
                }
            }
        }
        return ret;
    }

}
