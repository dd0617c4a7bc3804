/*
 * Shows a half-height drawer that lists widget and shortcut entries in a horizontally scrolling
 * grid, under a localized title, and forwards taps to a HalfWidgetDrawerCallback. One of the two
 * layout methods must run first: it reads the XML attributes once and computes the cell layout
 * attributes that everything after it reads. setShortcuts and setNativeWidgets replace the item
 * lists and lead to refresh. refresh counts columns, rebuilds the cell layout inside a spring
 * scroll view, fills cells with views cached by label, and restarts the spring physics that
 * beforeRender steps each frame. Preview icons are drawn on a background thread and turned into
 * textures on the GL thread.
 */
package com.milarix.launcher.views.halfdrawer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.android.launcher.sdk10.ComponentItemInfo;
import com.android.launcher.sdk10.PendingWidgetInfo;
import com.android.launcher.sdk10.PluginWidgetInfo;
import com.android.launcher.sdk10.IconCache;
import com.android.launcher.sdk10.ResolveShortcutInfo;
import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.engine.framework.language.LanguageNotifier;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.resources.theme.ThemeChangeNotifier;
import com.milarix.launcher.spring.SpringScrollView;
import com.milarix.launcher3.changhong.R;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.utils.ScreenOrientation;
import com.milarix.launcherframework.utils.WidgetUtils;
import com.milarix.launcherframework.views.workspace.CellLayoutConfig.CellLayoutAttributes;
import com.milarix.launcherframework.views.drawer.DrawerWidgetView;
import com.milarix.launcherframework.views.drawer.DrawerWidgetWithBackgroundView;
import com.milarix.launcherframework.views.icon.IconManager;
import com.milarix.uiengine.events.UIGestureAdapter;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.font.UIFont;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.springEffect.CellViewSpringPhys;
import com.milarix.uiengine.utils.UINotificationListener;
import com.milarix.uiengine.widgets.celllayout.UICellLayout;
import com.milarix.uiengine.widgets.celllayout.UICellView;
import com.milarix.uiengine.widgets.draglayer.UIDragObject;
import com.milarix.uiengine.widgets.draglayer.UIDragSource;
import com.milarix.uiengine.widgets.draglayer.UIDropTarget;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * As a UIDragSource it never allows fling to delete and ignores drop results.
 */
public class HalfWidgetDrawer extends UIView implements UINotificationListener, UIDragSource{
	private SpringScrollView springScroll;

	private UITextLabelTTF titleLabel;
	/**
	 * Item views cached by item label, so a view survives refreshes and is only rebuilt when its
	 * label is new; items that share a label share one view.
	 */
	private HashMap<String, DrawerWidgetView> widgetViews = new HashMap<String, DrawerWidgetView>();

	/**
	 * getItem indexes widgetInfos first and shortcutInfos after them, so these two lists together
	 * define cell order.
	 */
	private ArrayList<ComponentItemInfo> shortcutInfos;
	private ArrayList<PluginWidgetInfo> widgetInfos;
	private HalfWidgetDrawerCallback callback;

	private CellLayoutAttributes cellLayoutAttr;

	private CellViewSpringPhys springPhys;

	private float titleFontSizeLandscape;
	private float titleFontSizePortrait;

	/**
	 * Resource key of the background drawn behind every item; null means no background texture is
	 * loaded.
	 */
	private String widgetBgTexture = null;

	private int titleHeight;
	private float marginH;
	private float gapH;
	private float marginTop;
	private float marginBottom;
	private float landscapeMarginH;
	private float landscapeGapH;
	private float landscapeMarginTop;
	private float landscapeMarginBottom;
	private float nameFontSize;
	private float spanFontSize;
	private String nameColor;
	private String spanColor;
	private String titleAlignment = "left_bottom";
	private int nameMarginLeft;
	private int nameMarginRight;
	private int nameMarginTop;
	private int nameMarginBottom;
	private int nameHeight;
	private int nameWidth;
	private int iconWidth;
	private int iconHeight;
	private int nameGapV;

	/**
	 * The 160 defaults only hold until applyAttributes runs, which falls back to 315 instead.
	 */
	private int cellWidth = 160;
	private int cellHeight = 160;
	
    private int rowNumber;
    private int landscapeRowNumber;

	/**
	 * Number of grid columns, from computePageCount; stays -1 until the first refresh.
	 */
	private int pageCount = -1;

	private UICellLayout cellLayout;
	private String textColorKey;

	/**
	 * Copied from cellLayoutAttr.cellCountY by the layout methods and used as the row count by
	 * updateScrollLayout and the spring physics.
	 */
	private int rowCount = -1;
	/**
	 * Both visible counts are overwritten by applyAttributes, which reads them without defaults.
	 */
	private int visibleNumber = 3;
	/**
	 * Set equal to rowCount by the layout methods and passed to the spring physics through
	 * getCurrentColumns.
	 */
	private int currentColumns = 1;
	private int landscapeVisibleNumber = 5;
	/**
	 * Loaded lazily in populateCells and reloaded when its GL handle is no longer positive.
	 */
	private Texture widgetBgTextureCache;

	/**
	 * When true, setShortcuts adds the given list unfiltered and no widget-all entry or key is set
	 * up.
	 */
	private boolean isTablet = false;

	/**
	 * Last title string used; setScrollContent rebuilds the label only when the new string
	 * differs, so null forces the first build.
	 */
	private String widgetNameCache = null;
	/**
	 * Stays 0 until setScrollContent runs with a context, and onReceive only updates the title
	 * once it is positive.
	 */
	private int titleResId = 0;
	/**
	 * First element passed in; once set, later calls to applyAttributes change nothing, even when
	 * given a different element.
	 */
	private XmlReader.Element attributeSource = null;
	/**
	 * Resource key of the widget-all image, also used as that entry's label so populateCells and
	 * onWidgetTap can recognise it.
	 */
	private String widgetAllKey;
	private Texture widgetAllTexture;
	private int widgetAllWidth;
	private int widgetAllHeight;
	private int contentWidth;
	private int contentHeight;
	
	/**
	 * The two observers registered here are removed again in dispose.
	 */
	public HalfWidgetDrawer(HalfWidgetDrawerCallback callback) {
		enableTouch();

		this.callback = callback;
		shortcutInfos = new ArrayList<ComponentItemInfo>();
		widgetInfos = new ArrayList<PluginWidgetInfo>();

		Context context = null;
		// Without Gdx.cntx there is no context, and isTablet stays false.
		if (Gdx.cntx != null) {
			context = (Context)Gdx.cntx.getApplicationContext();
		}
		isTablet = false;
		if (context != null) {
			isTablet = LauncherUtils.isSystemApp(context);
		}
		ThemeChangeNotifier.addIconThemeObserver(this, this, null);
		LanguageNotifier.addObserver(this, this, null);

	}

	protected int getCurrentColumns(){
		return currentColumns;
	}

	/**
	 * The choice follows the orientation at call time, not the layout method that ran last.
	 */
	protected int getVisibleNumber() {
		return (ScreenOrientation.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) ? visibleNumber :
				landscapeVisibleNumber;
	}

	@Override
	public void onReceive(Object userObject) {		
		// "language_changed" only reloads the title text. Any other object is treated as an icon
		// theme change, which refills the title white in both branches and switches its font when
		// the theme text style differs. The second argument of setFontFillColor is true only when
		// the style stays the same.
		if("language_changed".equals(userObject)) {
			Context context = null;
			if (Gdx.cntx != null) {
				context = (Context)Gdx.cntx.getApplicationContext();
			}
			if(titleLabel != null && context != null && titleResId > 0) {
				String title = context.getString(titleResId);
				if (title != null) {
					titleLabel.setString(title);
				} 
			}
		}
		else {
			IconManager iconManager = IconManager.getInstance();
			if (titleLabel != null) {
				String oldTextStyle = titleLabel.getFontName();
				String newTextStyle = iconManager.getTextStyle();
				
				boolean changeStyle  = ! oldTextStyle.equals(newTextStyle);
				if (textColorKey == null) {
					titleLabel.setFontFillColor(Color.valueOf("ffffffff"), !changeStyle);
				}
				else {
					titleLabel.setFontFillColor(Color.valueOf("ffffffff"), !changeStyle);
				}
				if (changeStyle) {
					titleLabel.setFontName(newTextStyle);
				}
			}
		}
	}

	@Override
	public boolean supportsFlingToDelete() {
		return false;
	}

	@Override
	public void onFlingToDeleteCompleted() {

	}

	@Override
	public void onDropCompleted(UIDropTarget target, UIDragObject d, boolean isFlingToDelete,
			boolean success) {
	}

	/**
	 * springPhys is null between stopSpringEffect and startSpringEffect, and also when the drawer
	 * was not visible, so the null check is required every frame.
	 */
	@Override
	public void beforeRender() {
		super.beforeRender();

		if (springPhys != null) {
			springPhys.update();
			springPhys.applyPositions();
		}
	}

	/**
	 * Unregisters both observers, detaches and disposes every cached view, empties both lists,
	 * drops the texture references, and destroys the springs.
	 */
	@Override
	public void dispose() {
		super.dispose();

		LanguageNotifier.removeObserver(this);
		ThemeChangeNotifier.removeIconThemeObserver(this);

		Collection<DrawerWidgetView> drawerWidgetViews = widgetViews.values();
		for(DrawerWidgetView drawerWidgetView : drawerWidgetViews) {
			drawerWidgetView.removeFromParent();
			drawerWidgetView.dispose();
		}
		widgetViews.clear();
		
		if (shortcutInfos != null) {
			shortcutInfos.clear();
		}

		if (widgetInfos != null) {
			widgetInfos.clear();
		}
		
		widgetBgTexture = null;
		widgetBgTextureCache = null;
		widgetAllKey = null;
		widgetAllTexture = null;

		if (springPhys != null) {
			springPhys.destroy();
			springPhys = null;
		}
	}

	private void applyAttributes(XmlReader.Element element) {
		if (attributeSource == null) {
			attributeSource = element;
			
			// Landscape and portrait title sizes both read title_font_size, and both top margins
			// read margin_top.
			widgetBgTexture = element.getAttribute("widget_bg",null);
			
			titleFontSizeLandscape = element.getFloatAttribute("title_font_size", 36f);
            titleFontSizePortrait = element.getFloatAttribute("title_font_size", 36f);
			titleHeight = element.getIntAttribute("title_height", 50);
			titleAlignment = element.getAttribute("widget_title_alignment", "left_bottom");
			 
			// The widget-all key and size are read only when not isTablet, so on tablets
			// widgetAllKey stays null and no widget-all entry is ever added.
			if (isTablet == false) {
				widgetAllKey = element.getAttribute("widget_all",null);
				widgetAllWidth = element.getIntAttribute("widget_all_width", 60);
				widgetAllHeight = element.getIntAttribute("widget_all_height", 60);
			}
			
			// A value of -1 marks an unset margin; computeCellLayoutAttr derives it only in the
			// single-row case.
			marginTop = element.getIntAttribute("margin_top", -1);
			landscapeMarginTop = element.getIntAttribute("margin_top", -1);
			marginBottom = element.getIntAttribute("margin_bottom", -1);
			landscapeMarginBottom = element.getIntAttribute("landscape_margin_bottom", -1);
			// These reads have no default, so in libGDX's XmlReader a missing margin_h or gap
			// value throws instead of falling back.
			marginH = element.getFloat("margin_h");
			landscapeMarginH = element.getFloat("landscape_margin_h");
			gapH = element.getFloat("gap_h");
			landscapeGapH = element.getFloat("landscape_gap_h");
			
			cellWidth = element.getIntAttribute("widget_cell_width", 315);
			cellHeight = element.getIntAttribute("widget_cell_height", 315);
			
			// Read without defaults, so the 3 and 5 initial values are replaced, and a missing
			// attribute throws in libGDX's XmlReader.
			visibleNumber = element.getIntAttribute("visible_number");
			landscapeVisibleNumber = element.getIntAttribute("landscape_visible_number");
			rowNumber = element.getIntAttribute("row_number");
			landscapeRowNumber = element.getIntAttribute("landscape_row_number");
			
			nameGapV = element.getIntAttribute("widget_name_gap_v", 0);
			iconWidth = element.getIntAttribute("widget_icon_width");
			iconHeight = element.getIntAttribute("widget_icon_height");
			nameMarginLeft = element.getIntAttribute("widget_name_margin_left", 0);
			nameMarginRight = element.getIntAttribute("widget_name_margin_right", 0);
			nameMarginTop = element.getIntAttribute("widget_name_margin_top", 0);
			nameMarginBottom = element.getIntAttribute("widget_name_margin_bottom", 0);
			nameFontSize = element.getFloatAttribute("widget_name_font_size");
			spanFontSize = element.getFloatAttribute("widget_span_font_size");
			nameColor = element.getAttribute("widget_name_color", "000000ff");
			spanColor = element.getAttribute("widget_span_color", "333333ff");
			nameWidth = element.getIntAttribute("widget_name_width");
			nameHeight = element.getIntAttribute("widget_name_height");
		}
	}

	/**
	 * The title strip is cut from the height before cells are fitted. For example, height 450 with
	 * titleHeight 50 leaves 400; with rowNumber 2, cellHeight 160 and margins 20 and 20, the row
	 * gap is (400 - 320 - 40) / 1 = 40. Passing -1 columns leaves the column count to
	 * computePageCount. Nothing is rebuilt here; refresh must follow.
	 */
	public void applyPortraitLayout(XmlReader.Element element, int width, int height) {
		applyAttributes(element);
		
		contentWidth = width;
		contentHeight = height;
		cellLayoutAttr = computeCellLayoutAttr(-1, rowNumber,
				contentWidth, (contentHeight - titleHeight),
				cellWidth, cellHeight,
				marginTop, marginBottom,
				marginH, gapH);

		rowCount = cellLayoutAttr.cellCountY;
		currentColumns = rowCount;
		setSize(contentWidth, contentHeight);
	}

	/**
	 * Same as the portrait path, but it uses the landscape row count, bottom margin, side margin
	 * and gap.
	 */
	public void applyLandscapeLayout(XmlReader.Element element, int width, int height) {
		applyAttributes(element);
		
		contentWidth = width;
		contentHeight = height;

		cellLayoutAttr = computeCellLayoutAttr(-1, landscapeRowNumber,
				contentWidth, (contentHeight - titleHeight),
				cellWidth, cellHeight,
				landscapeMarginTop, landscapeMarginBottom,
				landscapeMarginH, landscapeGapH);

		rowCount = cellLayoutAttr.cellCountY;
		currentColumns = rowCount;
		setSize(contentWidth, contentHeight);
	}

	/**
	 * Sizes the content to hold pageCount columns. With 3 columns, cellWidth 315, gap 20 and side
	 * padding 30, the width is 945 + 40 + 60 = 1045. The scroll view stays contentWidth wide, so
	 * wider content scrolls. cellLayoutAttr must already exist. With no items, pageCount is 0 and
	 * the width comes out as the padding minus one gap.
	 */
	private void updateScrollLayout() {
		cellLayoutAttr.width = cellWidth * pageCount +
				(pageCount - 1) * cellLayoutAttr.widthGap +
				cellLayoutAttr.paddingLeft + cellLayoutAttr.paddingRight;

		cellLayoutAttr.height = cellHeight * rowCount +
				(rowCount - 1) * cellLayoutAttr.heightGap +
				cellLayoutAttr.paddingTop + cellLayoutAttr.paddingBottom;

		int scrollViewWidth = contentWidth;
		int scrollViewHeight = cellLayoutAttr.height;
		setScrollContent(createCellLayout(pageCount, rowCount),
				scrollViewWidth, scrollViewHeight);
	}

	/**
	 * The scroll view is created once, then detached and re-added on later calls so it stays a
	 * child after rebuilds. It is centred vertically in the height below the title.
	 */
	private void setScrollContent(UIView content, float sprintSizeWidth, float sprintSizeHeight) {
		if (springScroll == null) {
			springScroll = new SpringScrollView();
			springScroll.setSpringEnabled(true);
			springScroll.setScrollTime(0.1f);
		} else {
			springScroll.removeFromParent();
		}
		
		springScroll.setSize(sprintSizeWidth, sprintSizeHeight);
		springScroll.setPosition(0, (this.getHeight() - titleHeight - sprintSizeHeight) / 2);
		content.setName("mi_half_drawer_content");
		springScroll.addItem(content);
		addChild(springScroll);

		// Falls back to "Widget" with no context. Comparing with widgetNameCache keeps the
		// existing label unless the localized text changed.
		String widgetName = "Widget";
		if(Gdx.cntx != null) {
			Context context = (Context)Gdx.cntx.getApplicationContext();
			titleResId = R.string.halfdrawer_widget_text;
			widgetName = context.getString(titleResId);
		}
		IconManager iconManager = IconManager.getInstance();
		if (titleLabel != null && widgetName.equals(widgetNameCache)) {
			titleLabel.setPosition(cellLayoutAttr.paddingLeft+titleLabel.getWidth()/2,
			getHeight() - titleHeight/2);
		} else {
			UINode oldWidgetTitle = titleLabel;
			if(ScreenOrientation.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				// The portrait branch uses titleFontSizeLandscape and the other branch
				// titleFontSizePortrait; both come from the same attribute.
				titleLabel = new UITextLabelTTF(widgetName, "", titleFontSizeLandscape, 0, 0, UIFont.HAlignment.CENTER, UIFont.VAlignment.TOP, null);
			} else {
				titleLabel = new UITextLabelTTF(widgetName, "", titleFontSizePortrait, 0, 0, UIFont.HAlignment.CENTER, UIFont.VAlignment.TOP, null);
			}

			titleLabel.setPosition(cellLayoutAttr.paddingLeft+titleLabel.getWidth()/2,
			getHeight()-titleHeight/2);
			if (textColorKey != null) {
				titleLabel.setFontFillColor(Color.valueOf("ffffffff"), false);
			} else {
				titleLabel.setFontFillColor(Color.valueOf("ffffffff"), false);
			}
			titleLabel.setFontName(iconManager.getTextStyle());
			addChild(titleLabel);

			// The old label is removed only after the new one is added, so a title is always
			// attached.
			if (oldWidgetTitle != null) {
				oldWidgetTitle.removeFromParent();
				oldWidgetTitle.dispose();
			}
		}
		widgetNameCache = widgetName;
	}

	/**
	 * Reuses one cell layout while it is not disposed. It detaches and empties the layout and
	 * resizes it in place, with touch off during the change and turned back on in both paths. The
	 * horizontal borders are passed as 0 even though cellLayoutAttr.width includes the side
	 * padding.
	 */
	private UICellLayout createCellLayout(int countX, int countY) {
		if (cellLayout == null || cellLayout.isDisposed()) {
			cellLayout = newCellLayout(cellLayoutAttr.width, cellLayoutAttr.height,
					0, cellLayoutAttr.paddingTop, 0, cellLayoutAttr.paddingBottom,
					countX, countY,
					cellWidth, cellHeight,
					cellLayoutAttr.widthGap, cellLayoutAttr.heightGap,
					cellLayoutAttr.widthGap, cellLayoutAttr.heightGap);
		} else {
			cellLayout.disableTouch();
			cellLayout.removeFromParent();
			cellLayout.removeAllViews();
			cellLayout.updateCellLayout(cellLayoutAttr.width, cellLayoutAttr.height,
					0, cellLayoutAttr.paddingTop, 0, cellLayoutAttr.paddingBottom,
					countX, countY,
					cellWidth, cellHeight,
					cellLayoutAttr.widthGap, cellLayoutAttr.heightGap,
					cellLayoutAttr.widthGap, cellLayoutAttr.heightGap);
		}
		cellLayout.enableTouch();
		
		return cellLayout;
	}
	
	public void setNativeWidgets(
			ArrayList<PluginWidgetInfo> allLQWidgetsList,
			boolean refreshDrawer) {
		// Old entries missing from the new list become removals, matched by equals. Old [A, B] and
		// new [B, C] give removes [A] and widgetInfos [B, C].
		widgetInfos.removeAll(allLQWidgetsList);
		ArrayList<PluginWidgetInfo> removes =
				new ArrayList<PluginWidgetInfo>(widgetInfos);

		widgetInfos.clear();
		widgetInfos.addAll(allLQWidgetsList);

		// With refreshDrawer false the list changes but the grid is not rebuilt until the next
		// refresh.
		if (refreshDrawer) {
			refresh();
		}

		// Views are looked up by label, so a dropped info whose label equals a kept item's label
		// also disposes the view the kept item uses. Each dropped info then gets reset().
		for(PluginWidgetInfo pendingAddItemInfo : removes) {
			DrawerWidgetView widget2dshortcut =
					widgetViews.remove(pendingAddItemInfo.label);
			if (widget2dshortcut != null) {
				widget2dshortcut.removeFromParent();
				widget2dshortcut.dispose();
			}
			pendingAddItemInfo.reset();
		}
		removes.clear();
	}

	public void setShortcuts(
			ArrayList<ComponentItemInfo> allShortcutAndWidgetsList) {
		// Same diff as setNativeWidgets: old shortcuts not in the new list are collected for
		// disposal before the list is rebuilt.
		shortcutInfos.removeAll(allShortcutAndWidgetsList);
		ArrayList<ComponentItemInfo> removes =
				new ArrayList<ComponentItemInfo>(shortcutInfos);

		shortcutInfos.clear();
		if (isTablet) {
			shortcutInfos.addAll(allShortcutAndWidgetsList);
		} else {
			// The widget-all entry always goes first among the shortcuts on non-tablets.
			addWidgetAllEntry();
			
			for(ComponentItemInfo pendingAddItemInfo : allShortcutAndWidgetsList) {
				// Only ResolveShortcutInfo and PluginWidgetInfo entries are kept here.
				// PendingWidgetInfo entries and any other type are dropped.
				if (pendingAddItemInfo instanceof ResolveShortcutInfo) {
					shortcutInfos.add(pendingAddItemInfo);
				} else if (pendingAddItemInfo instanceof PluginWidgetInfo) {
					shortcutInfos.add(pendingAddItemInfo);
				} else if (pendingAddItemInfo instanceof PendingWidgetInfo) {
				}
			}
		}

		// The refresh goes through two nested runOnGLThreadSafely posts and is skipped if the
		// drawer is disposed by then. Without Gdx.cntx, no refresh happens here.
		if (Gdx.cntx != null) {
			Gdx.cntx.runOnGLThreadSafely(new Runnable() {
				@Override
				public void run() {
					if (Gdx.cntx != null) {
						Gdx.cntx.runOnGLThreadSafely(new Runnable() {
							@Override
							public void run() {
								if (!isDisposed()) {
									refresh();
								}
							}
						});
					}
				}
			});
		}
					
		// Stale views are disposed here whether or not the posted refresh has run yet, and the
		// callback is told of the change straight after.
		for(ComponentItemInfo pendingAddItemInfo : removes) {
			DrawerWidgetView widget2dshortcut = widgetViews.remove(pendingAddItemInfo.label);
			if (widget2dshortcut != null) {
				widget2dshortcut.removeFromParent();
				widget2dshortcut.dispose();
			}
			pendingAddItemInfo.reset();
		}
		removes.clear();
		
		if (callback != null) {
			callback.onDataChanged();
		}
	}

	/**
	 * Does nothing when widgetAllKey is null. The title falls back to "Widgets" without a context.
	 */
	private void addWidgetAllEntry() {
		if (widgetAllKey != null) {
			ComponentItemInfo add = new ComponentItemInfo();
			
			String widgetAllName = "Widgets";
			if (Gdx.cntx != null) {
				Context context = (Context)Gdx.cntx.getApplicationContext();
				if (context != null) {
					widgetAllName = context.getString(R.string.drawer_all_widget);
				}
			}

			add.label = widgetAllKey;
			add.title = widgetAllName;
			shortcutInfos.add(add);
		}
	}
	
	/**
	 * Columns are the item count divided by rows, rounded up: 7 items in 2 rows give 4 columns.
	 * With 0 rows the float division gives infinity, or NaN for 0 items, which casts to
	 * Integer.MAX_VALUE or 0.
	 */
	private void computePageCount() {
		int size = shortcutInfos.size() + widgetInfos.size();

		pageCount = (int) Math.ceil((float)size / ((float)cellLayoutAttr.cellCountY));
	}

	private UICellLayout newCellLayout(int layoutWidth, int layoutHeight,
			int leftBorder, int topBorder,
			int rightBorder, int bottomBorder,
			int xCount, int yCount,
			int cellWidth, int cellHeight,
			int widthGap, int heightGap,
			int maxGapWidth, int maxGapHeight) {
		return new UICellLayout(layoutWidth, layoutHeight,
				leftBorder, topBorder,
				rightBorder, bottomBorder,
				xCount, yCount,
				cellWidth, cellHeight,
				widthGap, heightGap,
				maxGapWidth, maxGapHeight);
	}

	public void refresh() {
		computePageCount();
		updateScrollLayout();

		populateCells();

		stopSpringEffect();
		startSpringEffect();
	}

	/**
	 * With 2 widgets and 3 shortcuts, index 1 is widgetInfos[1] and index 3 is shortcutInfos[1].
	 */
	private ComponentItemInfo getItem(int index) {
		return (index < widgetInfos.size() ? widgetInfos.get(index) :
			shortcutInfos.get(index - widgetInfos.size()));
	}

	/**
	 * Requires a prior refresh or layout so cellLayout and springScroll exist; every item is
	 * re-placed and re-added after the layout is emptied.
	 */
	public synchronized void populateCells() {
		ResourceManager resourceManager = ResourceManager.getInstance();

		cellLayout.removeAllViews();

		int items = shortcutInfos.size() +
			widgetInfos.size();

		for(int i = 0; i < items; i++){
			// Items fill each column from the top row downwards
			int x = i / cellLayoutAttr.cellCountY;

			int y;
			// With 2 rows, i = 0 goes to column 0 row 1, i = 1 to column 0 row 0, and i = 2 to
			// column 1 row 1.
			y = (cellLayoutAttr.cellCountY - 1) - (i %
							(cellLayoutAttr.cellCountY));
			ComponentItemInfo widgetshortcutinfo = getItem(i);

			DrawerWidgetView widget2dshortcut = widgetViews.get(widgetshortcutinfo.label);
			if (widget2dshortcut == null) {
				Texture drawerWidgets;
				if (widgetAllKey != null && widgetAllKey.equals(widgetshortcutinfo.label)) {
					// The widget-all texture is built once and rebuilt only when its GL handle is
					// no longer positive. Other items load their texture using the label as the
					// resource key.
					if (widgetAllTexture == null || widgetAllTexture.getTextureObjectHandle() <= 0) {
						widgetAllTexture = createWidgetAllTexture(resourceManager, widgetAllWidth, widgetAllHeight);
					}
					drawerWidgets = widgetAllTexture;
					widgetshortcutinfo.label = widgetAllKey;
				} else {
					drawerWidgets = resourceManager.getOrLoadTexture(widgetshortcutinfo.label);
				}
				if (widgetBgTextureCache == null || widgetBgTextureCache.getTextureObjectHandle() <= 0) {
					if(widgetBgTexture != null) {
						widgetBgTextureCache = resourceManager.getOrLoadTexture(widgetBgTexture);
					}
				}
				widget2dshortcut = createWidgetView(widgetshortcutinfo.label, drawerWidgets, widgetBgTextureCache);
				// A preview icon is loaded for every new view except the widget-all entry that
				// already has a texture.
				if (drawerWidgets == null || (widgetAllKey == null) || !widgetAllKey.equals(widgetshortcutinfo.label)) {
					loadPreviewIcon(widget2dshortcut, widgetshortcutinfo);
				}
				widgetshortcutinfo.cellX = x;
				widgetshortcutinfo.cellY = y;
				widget2dshortcut.setItemInfo(widgetshortcutinfo);
				widget2dshortcut.buildViews();

				widget2dshortcut.mCellX = x;
				widget2dshortcut.mCellY = y;
				// Only newly built views are cached; reused views just get new cell coordinates
				// and info, and resetFlags is called on them first.
				widgetViews.put(widgetshortcutinfo.label, widget2dshortcut);
			} else {
				widget2dshortcut.resetFlags();
				if (widget2dshortcut.getParentNode() != null) {
					widget2dshortcut.removeFromParent();
				}
				widgetshortcutinfo.cellX = x;
				widgetshortcutinfo.cellY = y;
				widget2dshortcut.setItemInfo(widgetshortcutinfo);
				widget2dshortcut.mCellX = x;
				widget2dshortcut.mCellY = y;
			}
			cellLayout.addViewToCellLayout(widget2dshortcut, -1, widgetshortcutinfo.title, true);
			widget2dshortcut.setOnGestureListener(tapListener);
			
			// Called once for each added item, not only once after the loop.
			springScroll.refreshLayout();
		}
	}

	/**
	 * Scales the widget-all bitmap into a width×height ARGB bitmap and returns a texture keyed by
	 * widgetAllKey. The source bitmap is recycled after drawing. If the source is missing, the
	 * target bitmap is recycled and null is returned. The drawable's bounds are restored after
	 * drawing.
	 */
	private Texture createWidgetAllTexture(ResourceManager resourceManager, int width, int height) {
		Texture texture = null;
		Bitmap widgetAllBitmapFinal = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(widgetAllBitmapFinal);
		
		Bitmap widgetAllBitmap = resourceManager.loadBitmap(widgetAllKey, null);
		if(widgetAllBitmap != null){
			Drawable widgetAllDrawable = new BitmapDrawable(widgetAllBitmap);
			Rect oldBounds = widgetAllDrawable.getBounds();
			widgetAllDrawable.setBounds(0, 0, width, height);
			widgetAllDrawable.draw(canvas);
			widgetAllDrawable.setBounds(oldBounds);
			
			widgetAllBitmap.recycle();
			
			texture = resourceManager.toTexture(widgetAllKey, widgetAllBitmapFinal);
		} else {
			widgetAllBitmapFinal.recycle();
		}

		return texture;
	}

	/**
	 * Every item uses a DrawerWidgetWithBackgroundView with the same cell, icon, name sizes,
	 * fonts, colours and margins from the attributes.
	 */
	private DrawerWidgetView createWidgetView(String name, Texture widget,
			Texture widgetBg) {
		DrawerWidgetView widgetView;
		widgetView = new DrawerWidgetWithBackgroundView(widget, widgetBg,
				cellWidth, cellHeight,
				iconWidth, iconHeight,
				nameWidth, nameHeight,
				nameFontSize, spanFontSize, nameColor, spanColor,
				titleAlignment,
				nameGapV,
				nameMarginLeft, nameMarginRight, nameMarginTop, nameMarginBottom);
		return widgetView;
	}

	/**
	 * One listener is shared by all item views; the listener actor tells which view was tapped.
	 */
	private final UIGestureAdapter tapListener = new UIGestureAdapter() {
		@Override
		public void onTap(UIInputEvent event, float x, float y, int count, int button) {
			super.onTap(event, x, y, count, button);

			UIView view = (UIView)event.getListenerActor();
			HalfWidgetDrawer.this.onWidgetTap((UINode)view, event.getStageX(), event.getStageY());
		}
	};

	/**
	 * The widget-all entry is recognised by its label matching widgetAllKey together with a null
	 * componentName. Other items go to the callback with the stage coordinates. The tap is
	 * reported as handled in every case.
	 */
	private boolean onWidgetTap(UINode view, float stageX, float stageY) {
		if (view instanceof DrawerWidgetView) {
			DrawerWidgetView widgetView = (DrawerWidgetView)view;

			if (widgetView.getItemInfo() != null &&
					widgetView.getItemInfo() instanceof ComponentItemInfo) {
				ComponentItemInfo info = (ComponentItemInfo)widgetView.getItemInfo();
				float xPos = widgetView.getX();
				float yPos = widgetView.getY();

				widgetView.getParentNode().convertToWorldSpace(xPos, yPos);

				if (widgetAllKey != null && widgetAllKey.equals(info.label)
						&& info.componentName == null) {
					onWidgetAllTap();
				} else {
					if (callback != null) {
						callback.onItemClicked(info, stageX, stageY, widgetView);
					}
				}
			}
		}

		return true;
	}

	private void onWidgetAllTap() {
		if (callback != null) {
			callback.onAllWidgetsClicked();
		}
	}

	/**
	 * Builds a fresh physics instance over the cached views, shortcuts first and widgets after,
	 * which is not the cell order getItem uses. Items without a cached view are skipped. When the
	 * drawer is not visible from the root, it only stops the springs. Callers should stop the old
	 * instance first, as refresh does, since the field is overwritten.
	 */
	public void startSpringEffect() {
		if (this.isVisibleFromRoot()) {
			ArrayList<UICellView> widgets = new ArrayList<UICellView>();
			for(ComponentItemInfo widget : shortcutInfos) {
				UICellView cellView = widgetViews.get(widget.label);
				if (cellView != null) {
					widgets.add(cellView);
				}
			}
			for(ComponentItemInfo widget : widgetInfos) {
				UICellView cellView = widgetViews.get(widget.label);
				if (cellView != null) {
					widgets.add(cellView);
				}
			}
			
			springPhys = new CellViewSpringPhys(widgets, false, true, getWidth(), 
					cellLayoutAttr.height, cellWidth, cellHeight,
					rowCount, pageCount,
					getVisibleNumber(), getCurrentColumns(),
					cellLayoutAttr.paddingLeft, cellLayoutAttr.paddingTop,
					cellLayoutAttr.widthGap, cellLayoutAttr.heightGap);
			if (springScroll != null) {
				springScroll.setSpringPhys(springPhys);
			}
		} else {
			stopSpringEffect();
		}
	}

	/**
	 * The field is cleared before destroy so beforeRender cannot step an instance that is being
	 * destroyed.
	 */
	public void stopSpringEffect() {
		CellViewSpringPhys temp = springPhys;
		springPhys = null;
		if (temp != null) {
			temp.destroy();
		}
	}

	/**
	 * 根据横向和纵向的CellLayout计算参数
	 */
	private CellLayoutAttributes computeCellLayoutAttr(int cellCountX, int cellCountY,
			float  contentWidth, float  contentHeight,
			float cellWidth, float cellHeight,
			float marginTop, float marginBottom,
			float marginH, float gapH) {
		// Width and height start as the content size and are later replaced by updateScrollLayout.
		// With more than one row, the leftover height spreads into the row gap, and -1 margins are
		// used as they are.
		CellLayoutAttributes cellLayoutAttr = new CellLayoutAttributes();

		cellLayoutAttr.width = (int) contentWidth;
		cellLayoutAttr.height = (int) contentHeight;

		cellLayoutAttr.cellCountX = cellCountX;
		cellLayoutAttr.cellCountY = cellCountY;

		if (cellLayoutAttr.cellCountY > 1) {
			cellLayoutAttr.heightGap = (int) ((contentHeight - cellCountY * cellHeight -
					marginTop - marginBottom) / (cellCountY - 1));
		} else {
			cellLayoutAttr.heightGap = 0;
			// Single row: the leftover height fills whichever margins are unset. Height 400 and
			// cell 315 with both margins unset give 42.5 each, cast to 42. If neither margin is
			// -1, the top margin is recomputed from the bottom one.
			if (marginBottom == -1 && marginTop == -1) {
				marginTop = marginBottom = (contentHeight - cellHeight) / 2.0f;
			} else if (marginBottom == -1) {
				marginBottom = (contentHeight - cellHeight) - marginTop;
			} else {
				marginTop = (contentHeight - cellHeight) - marginBottom;
			}
		}

		cellLayoutAttr.paddingLeft = (int) marginH;
		cellLayoutAttr.paddingRight = (int) marginH;
		cellLayoutAttr.paddingTop = (int) marginTop;
		cellLayoutAttr.paddingBottom = (int) marginBottom;
		cellLayoutAttr.widthGap = (int) gapH;

		return cellLayoutAttr;
	}

	/**
	 * Starts one background thread per call and needs a non-null callback. Shortcuts get a drawer
	 * icon from their resolve info, pending widgets an icon sized by span, and plugin widgets
	 * their plugin preview. The texture is made on the GL thread under the info's label. Without
	 * Gdx.cntx, the bitmap is recycled.
	 */
	public void loadPreviewIcon(final DrawerWidgetView drawerWidgetView, final ComponentItemInfo info) {
		final IconCache iconCache = callback.getIconCache();

		if (iconCache != null) {
			new Thread() {
				@Override
				public void run() {
					Bitmap drawerWidget = null;

					if (info instanceof ResolveShortcutInfo) {
						final ResolveShortcutInfo shortcutInfo = (ResolveShortcutInfo)info;
						drawerWidget = WidgetUtils.createDrawerIcon(shortcutInfo.resolveInfo, iconCache, iconWidth, iconHeight);
					} else if (info instanceof PendingWidgetInfo) {
						PendingWidgetInfo widgetInfo = (PendingWidgetInfo)info;
						drawerWidget = WidgetUtils.createWidgetIcon(widgetInfo.providerInfo, iconCache,
								widgetInfo.spanX, widgetInfo.spanY,
								iconWidth, iconHeight);
					} else if (info instanceof PluginWidgetInfo) {
						final PluginWidgetInfo lqWidgetInfo = (PluginWidgetInfo)info;
						drawerWidget = lqWidgetInfo.plugin.getPreview();
					}
					if (drawerWidget != null) {
						if (Gdx.cntx != null) {
							final Bitmap bitmap = drawerWidget;
							Gdx.cntx.runOnGLThreadSafely(new Runnable() {
								public void run() {
									// Skipped if the drawer or the view was disposed in the
									// meantime. The bitmap is recycled whenever no texture was
									// made.
									if (!isDisposed() && !drawerWidgetView.isDisposed()) {
										Texture tex = ResourceManager.getInstance().toTexture(info.label, bitmap);
										if (tex != null) {
											drawerWidgetView.setIconTexture(tex);
										} 
										else {
											bitmap.recycle();
										}
									} else {
										bitmap.recycle();
									}
								}
							});
						} else {
							drawerWidget.recycle();
						}
					}
				}
			}.start();
		}
	}

}
