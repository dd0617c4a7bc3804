/*
 * Builds and runs the wallpaper page of the config center. It shows a horizontally scrolling grid
 * of cells that either open a wallpaper picker or apply a wallpaper directly. initWallpaperLists
 * fills five lists of WallpaperInfo2 once: entry points, SDK downloads, bundled numbered
 * wallpapers, a live list, and files from the system media folder. layoutCells walks these lists
 * in a fixed order, creates a WallpaperCell the first time each item is placed, and rebuilds the
 * edge spring effect through buildContent. Cell icons are composed by AsyncTask workers and turned
 * into textures on the GL thread. A tap plays the click effect and then applyWallpaper, which
 * shares currentWallpaperKey, applyingWallpaper and appliedCount with onWallpaperChanged; that
 * method re-derives which cell is selected.
 */
package com.milarix.launcher.views.configcenter.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.android.launcher.sdk10.ItemInfo;
import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.resources.theme.ThemeInfo;
import com.milarix.engine.framework.util.IntRect;
import com.milarix.launcher.configcenter.ConfigCenterContainer;
import com.milarix.launcher.nqsdk.LiveSdkHelper;
import com.milarix.launcher.views.configcenter.ConfigCenterAdapter;
import com.milarix.launcher.views.configcenter.ConfigCenterCallback;
import com.milarix.launcher.views.configcenter.icon.IconMaskManager;
import com.milarix.launcher.views.configcenter.wallpaper.wallpapermanger.WallpaperManagerActivity;
import com.milarix.launcher3.changhong.R;
import com.milarix.launcherframework.config.LauncherConfig;
import com.milarix.launcherframework.utils.StoragePaths;
import com.milarix.launcherframework.utils.ToastHelper;
import com.milarix.launcherframework.views.model.ModelItem;
import com.milarix.uiengine.events.UIGestureAdapter;
import com.milarix.uiengine.events.UIInputEvent;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.springEffect.CellViewSpringPhys;
import com.milarix.uiengine.widgets.celllayout.UICellView;
import com.melrelix.livesdk.commons.image.ImageLoadListener;
import com.melrelix.livesdk.modules.wallpaper.LiveWallpaperInfo;
import com.melrelix.livesdk.modules.wallpaper.LocalWallpaperListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WallpaperScrollView extends ConfigCenterContainer
{
	/**
	 * Log tag, used when SDK wallpaper loading fails and when a removal runs without an engine
	 * context.
	 */
	private static final String TAG = "MIConfigCenterWallpaperScrollView";
	//点击动画是否进行中
	private boolean tapPending = false;
	//是否正在应用壁纸
	private boolean applyingWallpaper = false;
	private int pendingIndex = 0;

	//背景配置
	private String localBackground;
	/**
	 * Loaded by loadStyle from the style element. Each name is passed as the icon file of one
	 * entry cell's ThemeWallpaperIconTask: local goes to index 9, online to 3, live to 2, system
	 * to 1 and gallery to 4.
	 */
	private String onlineBackground;
	private String liveBackground;
	private String systemBackground;
	private String galleryBackground;

	//壁纸Item配置
	private int portraitRowCount;
	/**
	 * Row counts per orientation, fed to createLayoutAttributes. The resulting cellCountY is the
	 * number of items in each column, because layoutCells fills the grid column by column.
	 */
	private int landscapeRowCount;

	/**
	 * Height of the icon plus one line of text plus iconTextMargin. It is the content height for
	 * titled entry cells and for SDK preview cells.
	 */
	private int iconAreaHeight;

	//当前壁纸的key
	private String currentWallpaperKey;

	//是否启用该壁纸列表
	private boolean[] enabledSources = {
		true,	//系统壁纸
		false,	//动态壁纸
		true,	//在线壁纸
		false,	//相册壁纸
		true,	//提供的默认壁纸
		true,	//SDK壁纸
		false,
		true	//本地壁纸
	};

	private boolean listsInitialized = false;//是否初始化了几种壁纸项的列表

	boolean pendingRefresh = false;

	/**
	 * 配置中心点击监听
	 */
	protected final UIGestureAdapter tapListener = new UIGestureAdapter() {
		// applyingWallpaper acts as a gate. The first tap sets it, and later taps are ignored
		// until applyWallpaper, onResume or onWallpaperChanged clears it. tapPending separately
		// stops a second click effect from starting before the first effect's runnable has run.
		@Override
		public void onTap(UIInputEvent event, float x, float y, int tapCount, int button) {
			super.onTap(event, x, y, tapCount, button);
			UIView view = (UIView) event.getListenerActor();

			if (!applyingWallpaper) {
				applyingWallpaper = true;
				
				if(view instanceof WallpaperCell)
				{
					final WallpaperCell imageView = (WallpaperCell)view;
					
					// Runs when the click effect finishes. It applies the wallpaper only when the
					// cell's item info is a WallpaperInfo2, and only in that case clears
					// tapPending.
					Runnable back = new Runnable()
					{

						@Override
						public void run() {
							ItemInfo info = imageView.getItemInfo();
							
							if(info instanceof WallpaperInfo2)
							{
								WallpaperInfo2 wallpaperInfo = (WallpaperInfo2)info;
								applyWallpaper(wallpaperInfo);
								tapPending = false;
							}
						}
						
					};
					if(!tapPending)
					{
						tapPending = true;
						imageView.playClickEffect(resourcesAdapter.getClickEffectType(), back);
					}
					
				}
			}
		}
	};

	private int appliedCount = 0;//已应用次数，为了使桌面启动时不刷选中态

	private ArrayList<WallpaperInfo2> entranceInfos = new ArrayList<WallpaperInfo2>(4);	//入口
	private ArrayList<WallpaperInfo2> downloadedInfos = new ArrayList<WallpaperInfo2>(1);//下载
	private ArrayList<WallpaperInfo2> localInfos = new ArrayList<WallpaperInfo2>(1);	//本身携带的壁纸
	/**
	 * Placed between the bundled items and the system media items in the order used by
	 * layoutCells, updatePageCount and buildContent.
	 */
	private ArrayList<WallpaperInfo2> localLiveInfos = new ArrayList<WallpaperInfo2>();
	private ArrayList<WallpaperInfo2> systemMediaInfos = new ArrayList<WallpaperInfo2>();// 系统下需要显示的壁纸，系统media目录下

	private WallpaperInfo2 defaultInfo; //添加主题和preset下的默认壁纸

	private WallpaperInfo2 onlineInfo;	//在线壁纸

	private WallpaperInfo2 galleryInfo;	//相册壁纸

	/**
	 * Taken from the first-run flag in LauncherConfig. The first onWallpaperChanged that arrives
	 * with no wallpaper applied from this view consumes it, and also clears the stored flag.
	 */
	private boolean usePreviousWallpaper;
	
	/**
	 * usePreviousWallpaper falls back to false when either the engine context or its application
	 * context is null, so the first-run branch in onWallpaperChanged is then never taken.
	 */
	public WallpaperScrollView(ConfigCenterCallback callback) 
	{
		super(callback);
		
		if (Gdx.cntx != null)
		{
			Context context = (Context) Gdx.cntx.getApplicationContext();
			if (null != context)
			{
				usePreviousWallpaper = LauncherConfig.isWallpaperChangedFirstRun(context);
			}
			else
			{
				usePreviousWallpaper = false;
			}
		}
		else
		{
			usePreviousWallpaper = false;
		}
		
	}

	/**
	 * If the adapter reports a null or empty id, the key becomes "wallpaper_default". That matches
	 * the id of the bundled default entry, so the default cell is selected when it is laid out.
	 */
	@Override
	public void setResourcesAdapter(ConfigCenterAdapter adapter) 
	{
		super.setResourcesAdapter(adapter);
		if (resourcesAdapter != null) 
		{
			currentWallpaperKey = resourcesAdapter.getCurrentWallpaperId();

			if (currentWallpaperKey == null || currentWallpaperKey.equals("")) 
			{
				currentWallpaperKey = "wallpaper_default";
			}
		}
	}

	/**
	 * Reopens the tap gate on resume. Index 1 and 4 taps leave applyingWallpaper true while
	 * another screen is open, and without this reset no tap would apply after returning.
	 */
	@Override
	public void onResume() 
	{
		super.onResume();
		scrollEnabled = false;
		applyingWallpaper = false;
	}

	/**
	 * Every attribute has a default except the two row counts. Margins default to -1 and are
	 * passed unchanged to createLayoutAttributes.
	 */
	@Override
	protected void loadStyle(XmlReader.Element jsonValue, boolean portrait) 
	{
		super.loadStyle(jsonValue, portrait);

		//图标cell大小
		cellWidth = jsonValue.getIntAttribute("wallpaper_item_width", 180);
		cellHeight = jsonValue.getIntAttribute("wallpaper_item_height", 180);


		//页边距
		marginTop = jsonValue.getInt("wallpaper_margin_top", -1);		//视口上
		landscapeMarginTop = jsonValue.getInt("landscape_wallpaper_margin_top", -1);
		marginBottom = jsonValue.getInt("wallpaper_margin_bottom", -1);	//视口下
		landscapeMarginBottom = jsonValue.getInt("landscape_wallpaper_margin_bottom", -1);
		
		portraitRowCount = jsonValue.getIntAttribute("wallpaper_row_number");
		landscapeRowCount = jsonValue.getIntAttribute("landscape_wallpaper_row_number");


		//图标大小及文字配置
		iconWidth = jsonValue.getIntAttribute("icon_width", 96);
		iconHeight = jsonValue.getIntAttribute("icon_height", 96);
		textSize = jsonValue.getFloatAttribute("icon_text_size", 51.0f);
		textColor = jsonValue.getAttribute("icon_text_color", null);
		iconTextMargin = jsonValue.getIntAttribute("icon_text_margin", 0);
		
		selectedWidth = jsonValue.getIntAttribute("item_selected_width", 68);
		selectedHeight = jsonValue.getIntAttribute("item_selected_height", 68);

		// Text height comes from the font metrics at textSize plus the "font.offset" engine
		// preference, which defaults to 5. Example: descent minus ascent of 60 with offset 5 gives
		// fontHeight 65.
		Paint p = new Paint();
		p.setTextSize(textSize);
		Paint.FontMetricsInt fontMetrics = p.getFontMetricsInt();
		int offset = Gdx.app.getPreferences("ui.engine").getInteger("font.offset", 5);
		int fontHeight = (int) (Math.ceil(fontMetrics.descent - fontMetrics.ascent) + offset);

		int textLines = 1;
		int textHeight = textLines * fontHeight;

		textAreaWidth = cellWidth;
		iconAreaHeight = iconHeight + textHeight + iconTextMargin;

		// Centers the icon horizontally and centers the whole icon-plus-text block vertically.
		// Example: cellWidth 180 and iconWidth 96 give x = 42; cellHeight 180 and iconAreaHeight
		// 96 + 65 + 0 = 161 give y = 9.
		int firstTouchX = (cellWidth - iconWidth) / 2;
		int firstTouchY = (cellHeight - iconAreaHeight) / 2;
		if (iconRect == null) 
		{
			iconRect = new IntRect(firstTouchX, firstTouchY, iconWidth, iconHeight);
		} 
		else 
		{
			iconRect.setBounds(firstTouchX, firstTouchY, iconWidth, iconHeight);
		}

		int lastTouchX = (cellWidth - textAreaWidth) / 2;
		// The text area starts below the icon plus the text margin: 96 + 14 + 0 = 110. Because
		// textAreaWidth equals cellWidth, the text area spans the whole cell width from x = 0.
		int lastTouchY = iconHeight + firstTouchY + iconTextMargin;
		int lastTouchWidth = textAreaWidth;
		// The text rectangle is exactly one text line high, since textLines is fixed at 1.
		int lastTouchHeight = textHeight;
		if (textRect == null) {
			textRect = new IntRect(lastTouchX, lastTouchY, lastTouchWidth, lastTouchHeight);
		} else 
		{
			textRect.setBounds(lastTouchX, lastTouchY, lastTouchWidth, lastTouchHeight);
		}

		localBackground = jsonValue.getAttribute("wallpaper_local", null);	//本地
		onlineBackground = jsonValue.getAttribute("wallpaper_online_bg", null);//在线
		liveBackground = jsonValue.getAttribute("wallpaper_live_bg", null);//动态
		systemBackground = jsonValue.getAttribute("wallpaper_system", null);//系统
		galleryBackground = jsonValue.getAttribute("wallpaper_gallery", null);//从相册中选取
	}

	/**
	 * Portrait layout passes -1 and portraitRowCount to createLayoutAttributes and copies the
	 * derived cellCountY into countY and columns. Page counting and cell placement are posted to
	 * the GL thread, skipped if the view has been disposed by then, and the adapter is then sent
	 * onModuleLoaded(0).
	 */
	@Override
	public void layoutPortrait(int rootWidth, int rootHeight, int parentWidth, int parentHeight, XmlReader.Element jsonValue) 
	{
		super.layoutPortrait(rootWidth, rootHeight, parentWidth, parentHeight, jsonValue);
		layoutAttributes = createLayoutAttributes(-1,
				portraitRowCount, portraitWidth, portraitContentHeight, cellWidth, cellHeight, marginTop, marginBottom, marginH, gapH);
		countY = layoutAttributes.cellCountY;
		// columns mirrors countY, the per-column item count, and buildContent passes it on to the
		// spring physics through getColumns.
		columns = countY;
		// The lists are filled after layoutAttributes is set, because later SDK callbacks call
		// updatePageCount, which divides by layoutAttributes.cellCountY.
		initWallpaperLists();

		if (Gdx.cntx != null)
		{
			Gdx.cntx.runOnGLThreadSafely(new Runnable() {
				@Override
				public void run() {
					if (isDisposed()) {
						return;
					}
					updatePageCount();
					layoutCells();

					if (resourcesAdapter != null) 
					{
						resourcesAdapter.onModuleLoaded(0);
					}
				}
			});
		}

	}

	/**
	 * Same flow as portrait, but with the landscape row count and margins. initWallpaperLists
	 * returns at once after its first call, so switching orientation does not add the items a
	 * second time.
	 */
	@Override
	public void layoutLandscape(int rootWidth, int rootHeight, int parentWidth, int parentHeight, XmlReader.Element jsonValue) 
	{
		super.layoutLandscape(rootWidth, rootHeight, parentWidth, parentHeight, jsonValue);
		layoutAttributes = createLayoutAttributes(-1, 
				landscapeRowCount, landscapeWidth, landscapeContentHeight, cellWidth, cellHeight, landscapeMarginTop, landscapeMarginBottom, marginH, gapH);
		countY = layoutAttributes.cellCountY;
		columns = countY;
		initWallpaperLists();

		if (Gdx.cntx != null) 
		{
			Gdx.cntx.runOnGLThreadSafely(new Runnable() {
				@Override
				public void run() {
					if (isDisposed()) {
						return;
					}
					updatePageCount();
					layoutCells();
					if (resourcesAdapter != null) 
					{
						resourcesAdapter.onModuleLoaded(0);
					}
				}
			});
		}
	}
	
	@Override
	public void release() 
	{
		super.release();
	}
	
	/**
	 * The spring effect is rebuilt only while the view is reachable from the root; otherwise it is
	 * destroyed. Cells are gathered in the same list order that layoutCells uses, and items whose
	 * cell does not exist yet are skipped.
	 */
	@Override
	public void buildContent() 
	{
		if(this.isVisibleFromRoot())
		{
			ArrayList<UICellView> viewList = new ArrayList<UICellView>();
			
			for (WallpaperInfo2 info : entranceInfos) {
				if (info.cell != null) {
					viewList.add(info.cell);
				}
			}

			for (WallpaperInfo2 info : downloadedInfos) {
				if (info.cell != null) {
					viewList.add(info.cell);
				}
			}

			for (WallpaperInfo2 info : localInfos) {
				if (info.cell != null) {
					viewList.add(info.cell);
				}
			}
			
			for (WallpaperInfo2 info : localLiveInfos) {
				if (info.cell != null) {
					viewList.add(info.cell);
				}
			}
			
			for (WallpaperInfo2 info : systemMediaInfos) {
				if (info.cell != null) {
					viewList.add(info.cell);
				}
			}
			
			//边缘滑动特效
			springPhysics = new CellViewSpringPhys(viewList, false, true, 
					this.getWidth(), 
					layoutAttributes.height, 
					cellWidth,
					cellHeight,
					countY,
					countX,
					this.getVisibleNumber(),
					this.getColumns(),
					layoutAttributes.paddingLeft,
					layoutAttributes.paddingTop,
					layoutAttributes.widthGap,
					layoutAttributes.heightGap);
			// The physics object is replaced on every call. When springScroll is null, the new
			// physics is only stored in springPhysics.
			if(springScroll != null)
			{
				springScroll.setSpringPhys(springPhysics);
			}
		}else
		{
			this.destroySpring();
		}
		
	}

	/**
	 * Removes every view and then re-adds the items in list order: entries, downloads, bundled,
	 * live, system media. Every call in this class comes from a GL-thread runnable. Items fill
	 * columns from the bottom: with cellCountY 2, i = 0 goes to (0,1), i = 1 to (0,0) and i = 2 to
	 * (1,1).
	 */
	public void layoutCells() 
	{
		Context context = null;
		if (Gdx.cntx != null) 
		{
			context = (Context) Gdx.cntx.getApplicationContext();
		}
		int entranceCount = entranceInfos.size();
		int localWallpaperCount = localInfos.size();
		int downloadedCount = downloadedInfos.size();
		int localLiveCount = localLiveInfos.size();
		int systemMediaCount = systemMediaInfos.size(); //  系统下需要显示的壁纸，系统media目录下
		int total = entranceCount + localWallpaperCount + downloadedCount + localLiveCount + systemMediaCount;

		cellLayout.removeAllViews();

		for (int i = 0; i < total; i++) 
		{
			// Column is the integer quotient and row is counted down from the top row index.
			// Example: cellCountY 3 and i = 4 give cellX 1 and cellY 3 - 1 - 1 = 1.
			int cellX = i / layoutAttributes.cellCountY;
			int cellY = layoutAttributes.cellCountY - 1 - (i % layoutAttributes.cellCountY);

			// Each branch subtracts the sizes of the lists before it. Example: with 4 entries and
			// 2 downloads, i = 5 selects downloadedInfos.get(1), and i = 6 moves on to
			// localInfos.get(0).
			WallpaperInfo2 info = null;
			if (i < entranceCount) 
			{
				info = entranceInfos.get(i);
			} else if (i < entranceCount + downloadedCount) 
			{
				info = downloadedInfos.get(i - entranceCount);
			} else if (i < entranceCount + downloadedCount + localWallpaperCount) 
			{
				info = localInfos.get(i - entranceCount - downloadedCount);
			} else if (i < entranceCount + downloadedCount + localWallpaperCount + localLiveCount)
			{
				info = localLiveInfos.get(i - entranceCount - downloadedCount - localWallpaperCount);
			} else if (i < entranceCount + downloadedCount + localWallpaperCount + localLiveCount + systemMediaCount)
			{
				info = systemMediaInfos.get(i - entranceCount - downloadedCount - localWallpaperCount - localLiveCount);
			}
			if (info == null) 
			{
				continue;
			}

			// A cell is created by item index the first time an item is placed. The index codes
			// are 0 for the default, 1 system, 2 live, 3 online, 4 gallery, 5 bundled numbered, 8
			// system media file and 9 local manager. SDK items (index 6) already have their cell
			// from WallpaperBitmapCallback when they are added.
			if (info.cell == null) 
			{
				int infoId = info.index;

				switch (infoId) 
				{
				// The default entry has no title. Its preview bitmap comes from the base theme
				// when one exists and from the adapter otherwise. It is kept in defaultInfo so
				// that clearSelection and selectCurrentWallpaper can reach its cell.
				case 0: {
					WallpaperCell imageView = new WallpaperCell(resourcesAdapter, null, cellWidth, cellHeight, textAreaWidth,
							iconAreaHeight, iconRect, textRect, null,
							textSize, textColor, false,selectedWidth, selectedHeight);
					imageView.updateIconState((ModelItem) null);
					info.cell = imageView;
					imageView.setItemInfo(info);

					ThemeInfo defaultTheme = ResourceManager.getInstance().getBaseTheme();

					if (null == defaultTheme)
					{
						Bitmap background = resourcesAdapter.getPreviewBitmap();
						// The task recycles the bitmap it is given once the icon is composed, so
						// the bitmap must not be used here afterwards. Texture keys are
						// "config_center_" plus the wallpaper id.
						new ThemeWallpaperIconTask("config_center_" + info.wallpaperId, imageView, background, null, iconHeight).execute();
					} else 
					{
						Bitmap background = resourcesAdapter.loadThemeBitmap(defaultTheme);
						new ThemeWallpaperIconTask("config_center_" + info.wallpaperId, imageView, background, null, iconHeight).execute();
					}

					defaultInfo = info;
					break;
				}
				// Titled entry cells take the full text area width and iconAreaHeight. Their icon
				// is the style's image, loaded through the adapter with no background bitmap.
				case 1: {
					String wallpaperTitle = "Local Wallpaper";
					if (context != null) {
						wallpaperTitle = context.getString(R.string.config_center_wallpaper_local_text);
					}
					WallpaperCell imageView = new WallpaperCell(resourcesAdapter, wallpaperTitle, cellWidth, cellHeight, textAreaWidth,
							iconAreaHeight, iconRect, textRect, null,
							textSize, textColor, false,selectedWidth, selectedHeight);
					imageView.updateIconState((ModelItem) null);
					info.cell = imageView;
					info.titleResId = R.string.config_center_wallpaper_local_text;

					imageView.setItemInfo(info);

					new ThemeWallpaperIconTask("config_center_" + info.wallpaperId, imageView, (String) null, systemBackground, iconAreaHeight).execute();
					break;
				}
				case 2: {
					String wallpaperTitle = "Live Wallpaper";
					if (context != null) {
						wallpaperTitle = context.getString(R.string.config_center_wallpaper_live_text);
					}
					WallpaperCell imageView = new WallpaperCell(resourcesAdapter, wallpaperTitle, cellWidth, cellHeight, textAreaWidth,
							iconAreaHeight, iconRect, textRect, null,
							textSize, textColor, false,selectedWidth, selectedHeight);
					imageView.updateIconState((ModelItem) null);
					info.cell = imageView;
					info.titleResId = R.string.config_center_wallpaper_live_text;

					imageView.setItemInfo(info);

					new ThemeWallpaperIconTask("config_center_" + info.wallpaperId, imageView, (String) null, liveBackground, iconAreaHeight).execute();
					break;
				}
				case 3: 
				{
					String wallpaperTitle = "Cloud Wallpaper";
					if (context != null) 
					{
						wallpaperTitle = context.getString(R.string.config_center_wallpaper_online_text);
					}
					WallpaperCell imageView = new WallpaperCell(resourcesAdapter, wallpaperTitle, cellWidth, cellHeight, textAreaWidth,
							iconAreaHeight, iconRect, textRect, null,
							textSize, textColor, false,selectedWidth, selectedHeight);
					imageView.updateIconState((ModelItem) null);
					info.cell = imageView;
					info.titleResId = R.string.config_center_wallpaper_online_text;

					imageView.setItemInfo(info);

					new ThemeWallpaperIconTask("config_center_" + info.wallpaperId, imageView, (String) null, onlineBackground, iconAreaHeight).execute();
					break;
				}
				// The gallery cell, like the bundled, system media and SDK-less untitled cells,
				// passes iconWidth and iconHeight instead of the text area sizes, and true for the
				// flag that the titled entries pass as false.
				case 4: 
				{
					WallpaperCell imageView = new WallpaperCell(resourcesAdapter, null, cellWidth, cellHeight, iconWidth,
							iconHeight, iconRect, textRect, null,
							textSize, textColor, true,selectedWidth, selectedHeight);
					imageView.updateIconState((ModelItem) null);
					info.cell = imageView;

					imageView.setItemInfo(info);

					new ThemeWallpaperIconTask("config_center_" + info.wallpaperId, imageView, (String) null, galleryBackground, iconHeight).execute();
					break;
				}
				// titleText holds a bundled name such as "wallpaper_small_03". It is passed as the
				// background file and loaded through the adapter.
				case 5: {
					WallpaperCell imageView = new WallpaperCell(resourcesAdapter, null, cellWidth, cellHeight, iconWidth,
							iconHeight, iconRect, textRect, null,
							textSize, textColor, true,selectedWidth, selectedHeight);
					imageView.updateIconState((ModelItem) null);
					info.cell = imageView;

					imageView.setItemInfo(info);

					new ThemeWallpaperIconTask("config_center_" + info.wallpaperId, imageView, info.titleText, (String) null, iconHeight).execute();
					break;
				}
				// titleText is a file name listed from the system media folder, and
				// WallpaperIconTask decodes it straight from that folder.
				case 8: {
					WallpaperCell imageView = new WallpaperCell(resourcesAdapter, null, cellWidth, cellHeight, iconWidth,
							iconHeight, iconRect, textRect, null,
							textSize, textColor, true,selectedWidth, selectedHeight);
					imageView.updateIconState((ModelItem) null);
					info.cell = imageView;

					imageView.setItemInfo(info);

					new WallpaperIconTask("config_center_" + info.wallpaperId, imageView, info.titleText, iconHeight).execute();
					break;
				}
				case 9: {
					String wallpaperTitle = "Wallpaper Manager";
					if (context != null) {
						wallpaperTitle = context.getString(R.string.config_center_wallpapermanager_local_text);
					}
					WallpaperCell imageView = new WallpaperCell(resourcesAdapter, wallpaperTitle, cellWidth, cellHeight, textAreaWidth,
							iconAreaHeight, iconRect, textRect, null,
							textSize, textColor, false,selectedWidth, selectedHeight);
					imageView.updateIconState((ModelItem) null);
					info.cell = imageView;
					info.titleResId = R.string.config_center_wallpapermanager_local_text;

					imageView.setItemInfo(info);

					new ThemeWallpaperIconTask("config_center_" + info.wallpaperId, imageView, (String) null, localBackground, iconAreaHeight).execute();
					break;
				}
				default:
					break;

				}

				// A new cell gets its grid position, the shared tap listener and, when its id
				// equals currentWallpaperKey, the selected state. clearSelection runs first so
				// that at most one of the cells it covers stays selected.
				if (info.cell != null) 
				{
					info.cell.mCellX = cellX;
					info.cell.mCellY = cellY;
					cellLayout.addViewToCellLayout(info.cell, -1, info.titleText, true);
					
					info.cell.setOnGestureListener(tapListener);
					springScroll.refreshLayout();

					if (currentWallpaperKey != null) 
					{
						if (currentWallpaperKey.equals(info.wallpaperId)) {
							clearSelection();
							info.cell.setSelected(true);
						}
					}
				}

			} else 
			{
				// A cell that already exists is detached from any parent node before it is
				// re-added at its new grid position.
				if (info.cell != null) 
				{
					if (info.cell.getParentNode() != null) 
					{
						info.cell.removeFromParent();
					}

					info.cell.mCellX = cellX;
					info.cell.mCellY = cellY;
					cellLayout.addViewToCellLayout(info.cell, -1, info.titleText, true);
					
					info.cell.setOnGestureListener(tapListener);
					springScroll.refreshLayout();
					if (currentWallpaperKey != null) 
					{
						if (currentWallpaperKey.equals(info.wallpaperId)) {
							clearSelection();
							info.cell.setSelected(true);
						}
					}
				}
			}
		}
		
		// The spring built earlier refers to the old cell list, so it is destroyed here and
		// rebuilt from the current cells by buildContent.
		destroySpring();

		buildContent();
	}

	/**
	 * 初始化壁纸列表
	 */
	private void initWallpaperLists() 
	{
		// Runs only once, even though both layout methods call it. The entry order is system (1),
		// live (2, only when enabled and the live picker package is installed), online (3), local
		// manager (9), gallery (4), then default (0). With the flags as initialized, the live and
		// gallery entries are skipped.
		if (listsInitialized) 
		{
			return;
		}
		listsInitialized = true;

		Context context = null;
		if (Gdx.cntx != null) {
			context = (Context) Gdx.cntx.getApplicationContext();
		}

		//入口
		if (enabledSources[0]) 
		{
			WallpaperInfo2 info = createInfo("config_center_wallpaper_system", "wallpaper_system", 1);
			if (null != info) 
			{
				entranceInfos.add(info);
			} 
		}

		if (enabledSources[1] && (context != null) && StoragePaths.isPackageInstalled(context, "com.android.wallpaper.livepicker")) 
		{
			WallpaperInfo2 info = createInfo("config_center_wallpaper_live", "wallpaper_live", 2);
			if (null != info) 
			{
				entranceInfos.add(info);
			}
		}

		if (enabledSources[2]) 
		{
			onlineInfo = createInfo("config_center_wallpaper_online", "wallpaper_online", 3);
			if (null != onlineInfo) 
			{
				entranceInfos.add(onlineInfo);
			}
		}

		if (enabledSources[7]) 
		{
			WallpaperInfo2 info = createInfo("config_center_wallpaper_local", "wallpaper_local", 9);
			if (null != info) 
			{
				entranceInfos.add(info);
			}
		}

		if (enabledSources[3]) 
		{
			galleryInfo = createInfo("config_center_wallpaper_gallery", "wallpaper_gallery", 4);
			if (null != galleryInfo) 
			{
				entranceInfos.add(galleryInfo);
			}
		}

		// The default entry depends on whether the adapter has a default wallpaper, checked
		// against the base theme when one exists. The result is written back to enabledSources[4],
		// replacing its initial true.
		ThemeInfo defaultTheme = ResourceManager.getInstance().getBaseTheme();

		boolean bundledWallpaperAvailable;
		if (null == defaultTheme) 
		{
			bundledWallpaperAvailable = resourcesAdapter.hasDefaultWallpaper();
		} else 
		{
			bundledWallpaperAvailable = resourcesAdapter.hasDefaultWallpaper(defaultTheme);
		}
		enabledSources[4] = bundledWallpaperAvailable;

		//在主题或者preset下的默认壁纸wallpaper_default.jpg
		if (enabledSources[4]) 
		{
			WallpaperInfo2 info = createInfo("wallpaper_default", "wallpaper_default", 0);
			if (null != info) 
			{
				entranceInfos.add(info);
			}
		}

		//内置的壁纸Item
		if (null != context) 
		{
			Resources res = context.getResources();
			// The bundled count comes from an integer resource and items are numbered from 1.
			// Example: a sum of 12 yields wallpaper_01 through wallpaper_12. No context means no
			// bundled items.
			int sum = res.getInteger(R.integer.config_center_built_in_wallpaper_sum);

			for (int i = 1; i <= sum; i++) 
			{
				WallpaperInfo2 info = createNumberedInfo(i, 5);
				if (null != info) 
				{
					localInfos.add(info);
				}
			}
		}

		// 系统media目录下需要显示的壁纸

		ArrayList<String> sysFileList = listWallpaperFiles("/system/media/config/wallpaper/");
		if(!sysFileList.isEmpty()){
			
			for(String file : sysFileList){
				WallpaperInfo2 info = createSimpleInfo(file, 8);
				if (info != null) {
					systemMediaInfos.add(info);}
			}
			
		}

		// SDK wallpapers load on a separate thread. Their results come back through a listener,
		// and the list changes are made on the GL thread.
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				if (enabledSources[5])
				{
					loadSdkWallpapers(); //加载SDK壁纸
				}
			}
		}).start();
		
	}

	/**
	 * 创建一个新的基础信息
	 *
	 * @param titleResStr 标题
	 * @param wallpaperId wallpaperId
	 * @param index       索引
	 * @return 新的基础信息
	 */
	private WallpaperInfo2 createInfo(String titleResStr, String wallpaperId, int index) {
		// Never returns null, and sets only the id, the title key and the index.
		WallpaperInfo2 info = new WallpaperInfo2();

		info.wallpaperId = wallpaperId;
		info.titleText = titleResStr;
		info.index = index;

		return info;
	}

	/**
	 * 创建一个内置的Item信息
	 *
	 * @return 内置的Item信息信息
	 */
	private WallpaperInfo2 createNumberedInfo(int i, int index) {
		WallpaperInfo2 info = null;

		info = new WallpaperInfo2();

		// Pads one-digit numbers to two digits. Example: i = 7 gives id wallpaper_07 and title
		// wallpaper_small_07, while i = 12 gives wallpaper_12 and wallpaper_small_12.
		if (i < 10) {
			info.wallpaperId = "wallpaper_0" + i;
			info.titleText = "wallpaper_small_0" + i;
		} else {
			info.wallpaperId = "wallpaper_" + i;
			info.titleText = "wallpaper_small_" + i;
		}
		info.index = index;

		return info;
	}

	/**
	 * 创建一个简单的壁纸Item信息
	 *
	 * @return 简单的壁纸Item信息
	 */
	private WallpaperInfo2 createSimpleInfo(String name, int index) {
		WallpaperInfo2 info = null;

		info = new WallpaperInfo2();

		// The file name serves both as the id and as the title, and the title is later rewritten
		// to find the full-size file.
		info.wallpaperId = name;
		info.titleText = name;	//wallpaper_small_27.png
		info.index = index;

		return info;
	}

	/**
	 * 应用壁纸，不同壁纸安装不同的响应来实现 switch的对应值详见ItemInfo的index
	 *
	 * @param target 目标壁纸对象
	 */
	private void applyWallpaper(WallpaperInfo2 target) 
	{
		// Does nothing when the engine context or its activity context is missing. Which branch
		// runs is chosen by target.index.
		if (null != Gdx.cntx) 
		{
			final Context context = (Context) Gdx.cntx.getActivityContext();
			if (null != context) 
			{
				scrollEnabled = false;
				WallpaperManager m = WallpaperManager.getInstance(context); //系统壁纸管理器
				final WallpaperInfo2 info = target;
				int type = target.index;
				// The gate is cleared before the switch. Index 1 and 4 set it again because they
				// leave the launcher. While it is set, onWallpaperChanged stores the placeholder
				// key "wallpaper_" instead of the adapter's id.
				applyingWallpaper = false;
				switch (type) 
				{
				case 0:
				case 5:
				case 6:
				{
					// Choosing the wallpaper that is already current only shows a toast; nothing
					// is applied and the key is not touched.
					if (info.wallpaperId.equals(currentWallpaperKey)) 
					{
						applyingWallpaper = false;
						ToastHelper.showOtherToast(context, context.getString(R.string.config_center_wallpaper_current_string));
						break;
					}

					// Bundled wallpapers are read as the id plus ".jpg" from the system theme,
					// synchronously in the click-effect runnable. The key and the adapter id are
					// updated only after setStream succeeds, and a null stream shows the failure
					// toast.
					if (type == 5)
					{
						ThemeInfo systemTheme = ResourceManager.getInstance().getSystemTheme();
						InputStream is = ResourceManager.getInstance().getThemeImageStream(systemTheme, info.wallpaperId  + ".jpg");
						ToastHelper.showOtherToast(context, context.getString(R.string.config_center_wallpaper_setting));

						if (null != is) 
						{
							try 
							{
								m.setStream(is);
								currentWallpaperKey = info.wallpaperId;

								if (null != resourcesAdapter) 
								{
									resourcesAdapter.setCurrentWallpaperId(currentWallpaperKey);
								}
								appliedCount++;//桌面启动时第一次更换壁纸才为true

							} catch (IOException e) 
							{
								applyingWallpaper = false;
								e.printStackTrace();
							} finally 
							{
								try 
								{
									if (is != null) 
									{
										is.close();
									}
								} catch (IOException e) 
								{
									e.printStackTrace();
								}
							}
							break;
						}
						ToastHelper.showOtherToast(context, context.getString(R.string.config_center_wallpaper_destroy_string));
						applyingWallpaper = false;
						break;
					}

					// SDK wallpapers need mounted external storage. useWallpaper runs on a worker
					// thread. On failure the item is removed from the lists, through a GL-thread
					// runnable, and removed from the SDK.
					if (type == 6)
					{
						if (!StoragePaths.isExternalStorageMounted())
						{
							applyingWallpaper = false;
							ToastHelper.showOtherToast(context, context.getString(R.string.lf_settings_no_sdcard_content));
							break;
						}
						ToastHelper.showOtherToast(context, context.getString(R.string.config_center_wallpaper_setting));

						new Thread(new Runnable() {

							@Override
							public void run() {
								boolean applyWallpaper = LiveSdkHelper.useWallpaper(context, info.data);
								applyingWallpaper = false;
								
								if (applyWallpaper) 
								{
									currentWallpaperKey = info.wallpaperId;
									if (null != resourcesAdapter) 
									{
										resourcesAdapter.setCurrentWallpaperId(currentWallpaperKey);
									}
									appliedCount++;//桌面启动时第一次更换壁纸才为true
								}
								else 
								{
									ToastHelper.showOtherToast(context, context.getString(R.string.config_center_wallpaper_destroy_string));
									removeWallpaperInfo(info);
									LiveSdkHelper.removeWallpaper((Context) Gdx.cntx.getActivityContext(), info.data);
								}
							}
						}).start();
						break;
					}

					// The default wallpaper is applied on a worker thread. It first tries a
					// stream: the adapter's stream when there is no base theme, otherwise the id
					// plus ".jpg" from the base theme. If the theme lookup throws, sysDefaultTheme
					// is still false, so the bitmap fallback below uses the adapter's bitmap.
					if (type == 0)
					{
						new Thread(new Runnable() {
							@Override
							public void run() 
							{
								try 
								{
									InputStream is = null;
									boolean sysDefaultTheme = false;
									
									ThemeInfo defaultTheme = ResourceManager.getInstance().getBaseTheme();
									
									try 
									{
										if (null == defaultTheme)
										{
											is = resourcesAdapter.openWallpaperStream();
										} else 
										{
											is = ResourceManager.getInstance().getThemeImageStream(defaultTheme, info.wallpaperId + ".jpg");
											sysDefaultTheme = true;
										}

										if (null != is)
										{
											// On the stream path the key is stored before
											// setStream. The return still passes through the
											// finally block, which closes the stream.
											currentWallpaperKey = info.wallpaperId;	//wallpaper_default
											ToastHelper.showOtherToast(context, context.getString(R.string.config_center_wallpaper_setting));

											if (null != resourcesAdapter) 
											{
												resourcesAdapter.setCurrentWallpaperId(currentWallpaperKey);
											}

											m.setStream(is);
											appliedCount++;
											return;
										}

									} catch (IOException e) {
										applyingWallpaper = false;
										e.printStackTrace();
									} catch (Exception e) {
										applyingWallpaper = false;
										e.printStackTrace();
									} finally {
										if (null != is) {
											is.close();
										}
									}

									//无法通过流设置时改用图片设置壁纸
									Bitmap bitmap;
									// The bitmap fallback is reached when the stream was null or
									// opening it threw. Without a bitmap, the failure toast is
									// shown.
									if (sysDefaultTheme)
									{
										bitmap = ResourceManager.getInstance().loadBitmapFromTheme(defaultTheme, "wallpaper_default.jpg", null);
									} else
									{
										bitmap = resourcesAdapter.getWallpaperBitmap();
									}

									if (null != bitmap)
									{
										currentWallpaperKey = info.wallpaperId;
										if (null != resourcesAdapter) 
										{
											resourcesAdapter.setCurrentWallpaperId(currentWallpaperKey);
										}
										appliedCount++;
										ToastHelper.showOtherToast(context, context.getString(R.string.config_center_wallpaper_setting));
										m.setBitmap(bitmap);
									} else
									{
										applyingWallpaper = false;
										ToastHelper.showOtherToast(context, context.getString(R.string.config_center_wallpaper_destroy_string));
									}
								} catch (IOException e) {
									applyingWallpaper = false;
									e.printStackTrace();
								}
							}
						}).start();
					}
					break;
				}

				// Closes the config center and, when closing completes, starts the system
				// ACTION_SET_WALLPAPER activity on the UI thread.
				case 1:
					applyingWallpaper = true;

					Runnable clickCompleteRunnable = new Runnable() {
						@Override
						public void run() {
							final Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);

							if (null != Gdx.cntx) 
							{
								try 
								{
									Gdx.cntx.runOnUIThreadSafely(new Runnable() 
									{
										@Override
										public void run() 
										{
											context.startActivity(intent);
										}
									});
								} 
								catch (ActivityNotFoundException ane)
								{
									ToastHelper.showToast(context, R.string.activity_not_found, Toast.LENGTH_SHORT);
								}
								catch (SecurityException  e) 
								{
									ToastHelper.showToast(context, R.string.activity_not_found, Toast.LENGTH_SHORT);
								}
							}

						}
					};
					if (callback != null) {
						callback.closeConfigCenter(true, clickCompleteRunnable);
					}

					return;

				// Opens the live wallpaper picker activity by its explicit component in a new task
				// after the config center closes.
				case 2: 
					applyingWallpaper = false;

					Runnable clickCompleteRunnable2 = new Runnable() {
						@Override
						public void run() {
							if (null != Gdx.cntx) {
								ComponentName cn = new ComponentName(
										"com.android.wallpaper.livepicker",
										"com.android.wallpaper.livepicker.LiveWallpaperActivity");
								final Intent intent = new Intent(Intent.ACTION_MAIN);
								intent.addCategory(Intent.CATEGORY_LAUNCHER);
								intent.setComponent(cn);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

								try 
								{
									Gdx.cntx.runOnUIThreadSafely(new Runnable() 
									{
										@Override
										public void run() 
										{
											context.startActivity(intent);
										}
									});
								} 
								catch (ActivityNotFoundException ane) 
								{
									ToastHelper.showToast(context, R.string.activity_not_found, Toast.LENGTH_SHORT);

								}
								catch (SecurityException  e) 
								{
									ToastHelper.showToast(context, R.string.activity_not_found, Toast.LENGTH_SHORT);

								} 
							}
						}
					};
					if (callback != null) {
						callback.closeConfigCenter(true, clickCompleteRunnable2);
					}

					return;

				// Opens the SDK's online wallpaper screen after the config center closes.
				case 3: {
					applyingWallpaper = false;

					Runnable clickCompleteRunnable3 = new Runnable() {
						@Override
						public void run() {
							LiveSdkHelper.showFragment(context, 2, 2);
						}
					};
					if (callback != null) {
						callback.closeConfigCenter(true, clickCompleteRunnable3);
					}

					return;
				}

				// Needs an Activity context to start the image chooser for result. The picked
				// image returns to that activity's onActivityResult under request code 74.
				case 4: {
					applyingWallpaper = true;

					Runnable clickCompleteRunnable5 = new Runnable() {
						@Override
						public void run() {
							if (null != Gdx.cntx && context instanceof Activity) {
								final Activity activity = (Activity) context;
								final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
								intent.addCategory(Intent.CATEGORY_OPENABLE);
								intent.setType("image/*");

								try 
								{
									Gdx.cntx.runOnUIThreadSafely(new Runnable() {

										@Override
										public void run() {
											activity.startActivityForResult(Intent.createChooser(intent, context.getString(
													R.string.config_center_pick_image_title)), 74);
										}
									});
								} catch (ActivityNotFoundException ane) {
									ToastHelper.showToast(context, R.string.activity_not_found, Toast.LENGTH_SHORT);
								}catch (SecurityException  e) {
									ToastHelper.showToast(context, R.string.activity_not_found, Toast.LENGTH_SHORT);
								}
							}
						}
					};
					if (callback != null) {
						callback.closeConfigCenter(true, clickCompleteRunnable5);
					}

					return;
				}
				//系统media目录下的壁纸
				case 8:
					
					scrollEnabled = true;

					
					ToastHelper.showOtherToast(context, context.getString(R.string.config_center_wallpaper_setting));

					FileInputStream fis = null;
					try {
						File file = new File("/system/media/config/wallpaper/"
						+ info.titleText.replace("_small_", "_").replace("png", "jpg"));
						
						fis = new FileInputStream(file);

						m.setStream(fis);	//系统壁纸
						currentWallpaperKey = target.wallpaperId;

						if (null != resourcesAdapter) {
							resourcesAdapter.setCurrentWallpaperId(currentWallpaperKey);
						}
						appliedCount++;
					} catch (IOException e) {
						ToastHelper.showOtherToast(context, context.getString(R.string.config_center_wallpaper_destroy_string));
						applyingWallpaper = false;
						e.printStackTrace();
					} finally 
					{
						try 
						{
							if (fis != null) 
							{
								fis.close();
							}
						} catch (IOException e) 
						{
							e.printStackTrace();
						}
					}
					break;
				// Opens WallpaperManagerActivity in a new task after closing, then falls through
				// to default, which only breaks.
				case 9:
				{
					Runnable clickCompleteRunnable6 = new Runnable() 
					{
						@Override
						public void run()
						{

							Intent intent = new Intent(context, WallpaperManagerActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					};
					if (callback != null)
					{
						callback.closeConfigCenter(true, clickCompleteRunnable6);
					}
				}
				default:break;
				}
			}
		}
	}

	/**
	 * 加载SDK壁纸
	 */
	private void loadSdkWallpapers() 
	{
		// Runs on the thread started by initWallpaperLists. A null or empty result list is
		// ignored; any other list starts a WallpaperLoadQueue, whose constructor begins loading at
		// once.
		Context context = null;
		if (null != Gdx.cntx) 
		{
			context = (Context) Gdx.cntx.getActivityContext();
		}
		if (null != context) 
		{
				LiveSdkHelper.registerThemeListener(context, new LocalWallpaperListener()
				{
						
						@Override
						public void onLoadFailed() 
						{
							Log.e(TAG, "getLocalWallpaper...获取SDK壁纸报错");
						}

						@Override
						public void onWallpapersLoaded(List<LiveWallpaperInfo> list) 
						{
							if (null == list || list.size() == 0) 
							{
								return;
							}
	
							
							new WallpaperLoadQueue(list);
						}
				});
		}
	}
	//列出所有预设的壁纸文件
	private ArrayList<String> listWallpaperFiles(String path){
		// Returns only regular files named wallpaper_small_*.png. A missing folder or a null
		// listing gives an empty list, and the order is whatever File.listFiles returns.
		ArrayList<String> tempFileList = new ArrayList<String>();
		File tempFile = new File(path);
		
		if(tempFile.exists())
		{
			File[] fileList = tempFile.listFiles();
			if(fileList != null)
			{
				for(File file:fileList)
				{
					String fileName = file.getName();
					if(file.isFile() && fileName.endsWith(".png") && fileName.startsWith("wallpaper_small_"))
					{
						tempFileList.add(fileName);
					}
				}
			}
		}
		return tempFileList;
	}
	/**
	 * 依次加载SDK壁纸图标的队列
	 */
	class WallpaperLoadQueue 
	{
		/**
		 * Loads SDK previews one after another. loadCurrent requests the item at index, and each
		 * success or failure callback calls onItemLoaded, which advances index. After the last
		 * item it computes the page count and lays out once. The list must be non-empty, which
		 * onWallpapersLoaded ensures.
		 */
		private List<LiveWallpaperInfo> wallpapers;
		private int index = 0;

		WallpaperLoadQueue(List<LiveWallpaperInfo> wallpapers) 
		{

			this.wallpapers = wallpapers;
			loadCurrent();
		}

		public synchronized void onItemLoaded() 
		{
			// Both methods are synchronized on the queue, so index advances once per callback.
			index++;
			if (index == wallpapers.size()) 
			{
				updatePageCount();
				layoutCells();
			} else {
				loadCurrent();
			}
		}

		private synchronized void loadCurrent() 
		{
			LiveWallpaperInfo wallpaper = wallpapers.get(index);

			WallpaperInfo2 info = new WallpaperInfo2();
			// SDK items use index 6, the preview path as titleText, and the SDK object as data.
			// data is what removeDownloadedWallpaper matches against and what useWallpaper
			// applies.
			info.wallpaperId = wallpaper.getId();
			info.titleText = wallpaper.getPreviewPath();
			info.index = 6;
			info.data = wallpaper;
			Context context = null;
			if (null != Gdx.cntx) {
				context = (Context) Gdx.cntx.getActivityContext();
			}

			if (null != context) 
			{
				LiveSdkHelper.loadWallpaper(context, wallpaper, new WallpaperBitmapCallback(info, this));
			}
		}
	}

	/**
	 * 接收SDK壁纸的bitmap，生成图标并加入下载列表
	 */
	class WallpaperBitmapCallback implements ImageLoadListener
	{
		/**
		 * Works in two modes. With a queue, used for the bulk load, it appends to downloadedInfos
		 * and advances the queue. Without one, used by addDownloadedWallpaper, it inserts at the
		 * front and lays out immediately.
		 */
		private WallpaperInfo2 info;
		private WallpaperLoadQueue callBack;

		public WallpaperBitmapCallback(WallpaperInfo2 info) 
		{
			this.info = info;
		}

		public WallpaperBitmapCallback(WallpaperInfo2 info, WallpaperLoadQueue callBack) 
		{
			this.info = info;
			this.callBack = callBack;
		}

		@Override
		public void onLoaded(Bitmap bitmap) 
		{
			final ResourceManager manager = ResourceManager.getInstance();

			// The icon is composed on the thread that delivers the callback, and the source bitmap
			// is then recycled. Only texture creation and list changes move to the GL thread.
			final Bitmap wallpaper = IconMaskManager.getInstance().composeIcon(bitmap, cellWidth, cellHeight, null, iconWidth, iconHeight,iconAreaHeight);
			if (null != bitmap) 
			{
				bitmap.recycle();
			}
			if (null != Gdx.cntx) 
			{
				Gdx.cntx.runOnGLThreadSafely(new Runnable() 
				{
					@Override
					public void run() 
					{
						if (isDisposed()) {
							return;
						}
						final Texture texture = manager.toTexture(info.wallpaperId, wallpaper);

						if (null != info) 
						{
							// contains relies on WallpaperInfo2's equality. A matching item
							// already in downloadedInfos makes info null, so nothing is added, but
							// the queue still advances.
							if (downloadedInfos.contains(info))
							{
								info = null;
							} else {
								if (null == info.cell) {
									info.cell = new WallpaperCell(resourcesAdapter, texture, null, cellWidth, cellHeight, textAreaWidth,
										iconAreaHeight, iconRect, textRect, null,
										textSize, textColor, false,selectedWidth, selectedHeight);
								info.cell.updateIconState((ModelItem) null);
								} else {
									info.cell.updateTexture(texture);
								}
							info.cell.setItemInfo(info);
							}
						}

						if (null != callBack)//异步加载壁纸
						{
							if (null != info) 
							{
								downloadedInfos.add(info);
							}

							callBack.onItemLoaded();
						} else {
							if (null != info) 
							{
								downloadedInfos.add(0, info);//在列表中的第一个，布局更新
								updatePageCount();
								layoutCells();
							}
						}
					}
				});
			}
		}

		/**
		 * Only queue mode reacts to a failure, by advancing so one failed preview does not stop
		 * the rest. A single add that fails adds nothing.
		 */
		@Override
		public void onFailed() {
			if (null != callBack && null != Gdx.cntx) {
				Gdx.cntx.runOnGLThreadSafely(new Runnable() 
				{
					@Override
					public void run() 
					{
						if (isDisposed()) {
							return;
						}
						callBack.onItemLoaded();
					}
				});
			}
		}

	}

	/**
	 * Composes a cell icon from an image in the system media folder on the AsyncTask worker. It
	 * then posts the bitmap to the GL thread, which stores it as a texture under key and sets it
	 * on the cell.
	 */
	private class WallpaperIconTask extends AsyncTask<Void, Void, Void>
	{
		private Bitmap background;
		private String key;
		private WallpaperCell view;
		private String backgroundFile;
		private int contentHeight;

		WallpaperIconTask(String key, WallpaperCell imageView,
				String backgroundFile, int contetHeight) 
		{
			this.key = key;
			this.view = imageView;
			this.backgroundFile = backgroundFile;
			this.contentHeight = contetHeight;
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			ResourceManager resourceManager = ResourceManager.getInstance();

			// A texture already cached under key is reused, and nothing is decoded.
			if (resourceManager.hasTexture(key)) {
				view.updateTexture(resourceManager.getOrLoadTexture(key));
			} else {
				Bitmap background = null;

				if (null != this.background) {
					background = this.background;
				} else if (null != backgroundFile) 
				{
					background = BitmapFactory.decodeFile(
							"/system/media/config/wallpaper/" + backgroundFile);
				}

				// If decoding fails, background is null and composeIcon receives null as the
				// background.
				Bitmap wallpaper = IconMaskManager.getInstance().composeIcon(background,
						cellWidth, cellHeight, null, iconWidth, iconHeight, contentHeight);

				if (null != background) 
				{
					background.recycle();
				}

				if (null != Gdx.cntx) {
					final ResourceManager manager = resourceManager;
					final Bitmap bmp = wallpaper;

					Gdx.cntx.runOnGLThreadSafely(new Runnable() 
					{
						@Override
						public void run() 
						{
							if (isDisposed()) 
							{
								return;
							}
							Texture texture = manager.toTexture(key, bmp);

							view.updateTexture(texture);
						}
					});
				}
			}
			return null;
		}

	}

	/**
	 * Composes a cell icon from a background, given either as a bitmap or as a theme file name,
	 * and an optional overlay icon file, both loaded through the adapter. The texture is created
	 * on the GL thread under key.
	 */
	private class ThemeWallpaperIconTask extends AsyncTask<Void, Void, Void>
	{
		private String key;
		private WallpaperCell view;
		private String backgroundFile;
		private Bitmap background;
		private String iconFile;
		private Bitmap icon;
		private int contentHeight;
		
		ThemeWallpaperIconTask(String key, WallpaperCell imageView,
				String backgroundFile, String iconFile, int contetHeight)
		{
			this.key = key;
			this.view = imageView;
			this.backgroundFile = backgroundFile;
			this.iconFile = iconFile;
			this.contentHeight = contetHeight;
		}

		ThemeWallpaperIconTask(String key, WallpaperCell imageView,
				Bitmap background, String iconFile, int contetHeight)
		{
			this.key = key;
			this.view = imageView;
			this.background = background;
			this.iconFile = iconFile;
			this.contentHeight = contetHeight;
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			ResourceManager resourceManager = ResourceManager.getInstance();

			if (resourceManager.hasTexture(key)) 
			{
				view.updateTexture(resourceManager.getOrLoadTexture(key));
			} else {
				Bitmap background = null;

				if (null != this.background) 
				{
					background = this.background;
				} else if (null != backgroundFile) {
					background = resourcesAdapter.loadBitmap(backgroundFile); //加载主题下的图片
				}

				Bitmap icon = null;

				if (null != this.icon) {
					icon = this.icon;
				} else if (null != iconFile) {
					icon = resourcesAdapter.loadBitmap(iconFile); //加载主题下的图片
				}

				Bitmap wallpaper = IconMaskManager.getInstance().composeIcon(background,
						cellWidth, cellHeight, icon, iconWidth, iconHeight, contentHeight);

				// Both the background and the icon are recycled after composing, including a
				// background bitmap handed in through the constructor.
				if (null != background) {
					background.recycle();
				}

				if (null != icon) {
					icon.recycle();
				}

				if (null != Gdx.cntx) {
					final ResourceManager manager = resourceManager;
					final Bitmap bmp = wallpaper;

					Gdx.cntx.runOnGLThreadSafely(new Runnable() {
						@Override
						public void run() {
							if (isDisposed())
							{
								return;
							}
							Texture texture = manager.toTexture(key, bmp);
							view.updateTexture(texture);
						}
					});
				}

			}
			return null;
		}
	}

	/**
	 * 删除下载的内容后，从列表中删除该壁纸的信息
	 *
	 * @param app 被删除的壁纸
	 */
	public void removeDownloadedWallpaper(LiveWallpaperInfo app) 
	{
		// Runs on the GL thread. It finds the first downloaded item whose SDK data has the same
		// id, removes it and lays the grid out again. If nothing matches, nothing changes.
		if (null != app) 
		{
			if (null == Gdx.cntx) {

				Log.e(TAG, "WARNING!!! Gdx.ctnx is null in onWallpaperDelete");
			} else {
				final LiveWallpaperInfo wallpaper = app;
				Gdx.cntx.runOnGLThreadSafely(new Runnable() 
				{
					@Override
					public void run() 
					{
						if (isDisposed()) 
						{
							return;
						}

						WallpaperInfo2 target = null;

						for (int i = 0; i < downloadedInfos.size(); i++) 
						{
							WallpaperInfo2 info = downloadedInfos.get(i);
							Object object = info.data;

							if (null != object && (object instanceof LiveWallpaperInfo)) 
							{
								LiveWallpaperInfo tempInfo = (LiveWallpaperInfo) object;

								if (tempInfo.getId().equals(wallpaper.getId())) 
								{
									target = info;
									break;
								}
							}
						}
						if (null != target) 
						{
							downloadedInfos.remove(target);
							updatePageCount();
							layoutCells();
						}
					}
				});
			}
		}
	}

	/**
	 * Skips ids already listed; contains relies on WallpaperInfo2's equality with only the id
	 * filled in. Otherwise it loads the preview, and the queue-less callback inserts the item at
	 * the front of the downloads.
	 */
	public void addDownloadedWallpaper(LiveWallpaperInfo app) {
		if (null != app) {
			WallpaperInfo2 info = new WallpaperInfo2();
			info.wallpaperId = app.getId();

			if (!downloadedInfos.contains(info)) {
				info.index = 6;
				info.data = app;

				Context context = null;
				if (null != Gdx.cntx) {
					context = (Context) Gdx.cntx.getActivityContext();
				}

				if (null != context) {
					LiveSdkHelper.loadWallpaper(context, app, new WallpaperBitmapCallback(info));
				}
			}
		}
	}

	/**
	 * 删除下载的内容后，从列表中删除该壁纸的信息
	 * 
	 * @param info
	 *            待删除的信息
	 */
	public void removeWallpaperInfo(final WallpaperInfo2 info) 
	{
		// Runs on the GL thread. It removes the item from the downloads or, failing that, from the
		// bundled list, then relays out even when neither list held it.
		if (null != info) 
		{
			if (null == Gdx.cntx) 
			{
				Log.e(TAG,"WARNING!!! Gdx.ctnx is null in onWallpaperDestroyDeleteWallpaper");
			} else 
			{

				Gdx.cntx.runOnGLThreadSafely(new Runnable() 
				{
					@Override
					public void run() 
					{
						if (isDisposed()) {
							return;
						}
						
						if(downloadedInfos.contains(info))
						{
							downloadedInfos.remove(info);
						}
						else if(localInfos.contains(info))
						{
							localInfos.remove(info);
						}
						updatePageCount();
						layoutCells();
					}
				});
			}
		}
	}

	/**
	 *通过所有壁纸信息计算行列数
	 */
	public synchronized void updatePageCount() 
	{
		// countX is the number of columns, the ceiling of total over cellCountY. Example: 11 items
		// with cellCountY 2 give 10 / 2 + 1 = 6. With 0 items, -1 / 2 truncates to 0, so countX is
		// still 1.
		int numEntranceItems = entranceInfos.size();
		int numBundledItems = localInfos.size();
		int numDownloadItems = downloadedInfos.size();
		int numLocalItems = localLiveInfos.size();
		int numPresetItems = systemMediaInfos.size();
		int total = numEntranceItems + numBundledItems + numDownloadItems + numLocalItems + numPresetItems;

		countX = (total - 1) / layoutAttributes.cellCountY + 1;
		updateLayoutSize();
	}

	/**
	 * 清除所有选择
	 */
	private void clearSelection() 
	{

		// Entry cells other than the default are never deselected here, since they are not in
		// these lists.
		for (WallpaperInfo2 info : downloadedInfos) {
			if (info.cell != null) {
				info.cell.deselect();
			}
		}

		for (WallpaperInfo2 info : localInfos) {
			if (info.cell != null) {
				info.cell.deselect();
			}
		}
		
		for (WallpaperInfo2 info : systemMediaInfos) {
			if (info.cell != null) {
				info.cell.deselect();
			}
		}

		if (null != defaultInfo) {
			defaultInfo.cell.deselect();
		}
	}

	/**
	 * 选中当前的壁纸
	 */
	private void selectCurrentWallpaper() 
	{
		// Searches bundled, then downloaded, then system media items and selects only the first id
		// match. The default cell is checked last, by its fixed key.
		for (int i = 0; i < localInfos.size(); i++) {
			WallpaperInfo2 info = localInfos.get(i);
			if (info.wallpaperId.equals(currentWallpaperKey)) {
				info.cell.setSelected(true);
				return;
			}
		}

		for (int i = 0; i < downloadedInfos.size(); i++) {
			WallpaperInfo2 info = downloadedInfos.get(i);
			if (info.wallpaperId.equals(currentWallpaperKey)) {
				info.cell.setSelected(true);
				return;
			}
		}
		
		for (int i = 0; i < systemMediaInfos.size(); i++) {
			WallpaperInfo2 info = systemMediaInfos.get(i);
			if (info.wallpaperId.equals(currentWallpaperKey)) {
				info.cell.setSelected(true);
				return;
			}
		}

		if ("wallpaper_default".equals(currentWallpaperKey)) 
		{
			if (null != defaultInfo) 
			{
				defaultInfo.cell.setSelected(true);
			}
		}
	}

	/**
	 * Re-derives the current key after a wallpaper change. While the gate is set it stores
	 * "wallpaper_". Otherwise it reads the adapter's id, and when nothing has been applied yet it
	 * also consumes the first-run flag.
	 */
	public void onWallpaperChanged(String wallpaperId) 
	{
		if (applyingWallpaper) 
		{
			currentWallpaperKey = "wallpaper_";

			if (null != resourcesAdapter) 
			{
				resourcesAdapter.setCurrentWallpaperId(currentWallpaperKey);
			}
		} else 
		{
			if (appliedCount <= 0) {
				if (usePreviousWallpaper) 
				{
					currentWallpaperKey = resourcesAdapter.getCurrentWallpaperId();
					if (null != Gdx.cntx) 
					{
						Context context = (Context) Gdx.cntx.getApplicationContext();
						if (null != context) 
						{
							LauncherConfig.setWallpaperChangedFirstRun(context, false);	//删除首次运行标志位
						}
					}
					
					usePreviousWallpaper = false;
				} else
				{
					currentWallpaperKey = resourcesAdapter.getCurrentWallpaperId();
				}
			} else 
			{
				currentWallpaperKey = resourcesAdapter.getCurrentWallpaperId();
				usePreviousWallpaper = false;
			}
		}

		applyingWallpaper = false;
		// Each wallpaper applied here raised appliedCount, and each change event lowers it again,
		// never below 0. Example: one apply gives 1, and the matching change event takes the else
		// branch and returns it to 0.
		appliedCount--;
		if (appliedCount < 0)
		{
			appliedCount = 0;
		}
		clearSelection();
		selectCurrentWallpaper();
	}


}
