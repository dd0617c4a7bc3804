/*
 * Runs a slide-in configuration panel with four tab modules (wallpaper, theme, effects, settings),
 * each laid out for portrait or landscape from a theme XML read once by loadThemeConfig. A panel
 * gesture calls showPanel first, which sets shownY to 0 and hiddenY to minus the panel height.
 * Then come dragPanel and settlePanel, or togglePanel, all of which move Y between those two
 * values. The panel is its own tween target, so the eased show and dismiss animations send their
 * progress back through updateTweenAction. That method uses the same move and clip helpers as
 * dragging, keeping the overlay node from the callback clipped in step with the panel. The
 * constructor registers language, wallpaper-reset and icon-theme observers plus a broadcast
 * receiver, and dispose unregisters them.
 */
package com.milarix.launcher.views.configcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.Log;

import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.resources.theme.ThemeChangeNotifier;
import com.milarix.engine.framework.resources.theme.ThemeInfo;
import com.milarix.engine.framework.resources.theme.ThemeLoader;
import com.milarix.launcher.configcenter.ConfigCenterBackground;
import com.milarix.launcher.configcenter.ConfigCenterTabFrame;
import com.milarix.launcher.nqsdk.LiveSdkHelper;
import com.milarix.launcher.views.configcenter.effects.EffectsCenter;
import com.milarix.launcher.views.configcenter.icon.IconMaskManager;
import com.milarix.launcher.views.configcenter.settings.SettingsConfigCenter;
import com.milarix.launcher.views.configcenter.theme.ThemePanel;
import com.milarix.launcher.views.configcenter.utils.StringUtils;
import com.milarix.launcher.views.configcenter.wallpaper.WallpaperCallbacks;
import com.milarix.launcher.views.configcenter.wallpaper.WallpaperController;
import com.milarix.launcher3.changhong.R;
import com.milarix.launcherframework.language.LanguageObservers;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.utils.ScreenOrientation;
import com.milarix.launcherframework.views.TabContentView;
import com.milarix.launcherframework.views.TabHostView;
import com.milarix.launcherframework.views.TabHostView.TabItem;
import com.milarix.launcherframework.views.icon.IconManager;
import com.milarix.launcherframework.views.tab.PositionedTabView;
import com.milarix.launcherframework.views.tab.TabContainer.CenterLocation;
import com.milarix.launcherframework.views.tab.TabContainer.TabLabelView;
import com.milarix.launcherframework.views.tab.TabContainer.TabLocation;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.base.UIActionTween;
import com.milarix.uiengine.actions.base.UIActionTweenListener;
import com.milarix.uiengine.actions.ease.UIEaseElasticOutAction;
import com.milarix.uiengine.nodes.UIColorView;
import com.milarix.uiengine.nodes.UINineSprite;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIView;
import com.milarix.uiengine.utils.UINotificationListener;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Implements the adapter the tab modules call back into, the wallpaper seek listener, and the
 * tween listener whose updateTweenAction receives the progress of its own show and dismiss tweens.
 */
public class ConfigCenterView extends PositionedTabView implements ConfigCenterAdapter, WallpaperCallbacks.SeekListener, UIActionTweenListener {

	private static final String TAG = ConfigCenterView.class.getSimpleName();
	private WallpaperController mWallpaperTab;
	private ThemePanel mThemeTab;
	private EffectsCenter mEffectsTab;
	private SettingsConfigCenter mSettingsTab;
	/**
	 * Static, so setTweenDuration changes it for every instance. Only the dismiss tween reads it;
	 * animateShow always uses 0.8 seconds.
	 */
	private static float tweenDuration = 0.8f;
	/**
	 * The four modules in the order initChildren adds them. The list index is the tab index that
	 * notifyTabShown switches on, so the order must match the tab name resource.
	 */
	private ArrayList<UINode> children;
	/**
	 * Set only by showPanel. Until then both are 0, so drag and settle maths assume showPanel ran
	 * first.
	 */
	private float shownY;
	private float hiddenY;
	/**
	 * Overlay node from the callback that is clipped to the visible part of the panel. It is
	 * fetched again whenever it is found detached from its parent.
	 */
	private UINode backgroundNode;
    private String themeColorHex;
    //  以九宫格的实现背景图
    private Texture bgTexture;
    
    /**
     * Name of the nine-patch background texture, taken from the "bg" attribute of the theme
     * config. When it is null, createExtraView adds no background.
     */
    private String bgName;
	/**
	 * Non-null once the theme config is loaded, which stops loadThemeConfig from re-reading
	 * heights, font size and icon masks on every layout.
	 */
	private XmlReader.Element tabConfig;
	private TabHostView tabWidget;
	private TabContentView tabAdapter;
	/**
	 * Subtracted from the panel width and used as its X offset. layoutChildren(int, int) resets
	 * both to 0.
	 */
	private int leftInset;
	private int rightInset;
	/**
	 * Cached size per orientation, with -1 meaning unknown. A layout that matches the cache takes
	 * the lighter relayout path, and a layout of one orientation seeds the other with swapped
	 * dimensions.
	 */
	private int portraitWidth;
	private int portraitHeight;
	private int landscapeWidth;
	private int landscapeHeight;
    private WallpaperApplyReceiver wallpaperReceiver;
	private ConfigCenterCallback callback2;

    /**
     * Receives wallpaper-apply broadcasts and passes the wallpaper id from the intent to the
     * wallpaper module so it shows the newly applied wallpaper.
     */
    private class WallpaperApplyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (StringUtils.isSameText("com.live.store.wallpaper.apply", intent.getAction())) {
                String strid = intent.getStringExtra("wallpaperid");
                Log.d(TAG, "listener onCurrentWallpaperUpdate strid:" + strid);
                if (mWallpaperTab != null) {
                	mWallpaperTab.setWallpaper(strid);
                }
            }
        }
    }
	/**
	 * Tab bar height, portrait content height and landscape content height, in that order, all
	 * read from the theme config. The panel height is content height plus tab bar height.
	 */
	private float tabWidgetHeight;
	private float tabContentHeight;
	private float landscapeTabContentHeight;
	private ArrayList<TabHostView.TabItem> tabItems;
    private float tabFontSize;
	/**
	 * One flag per module index 0 to 3. onModuleLoaded notifies the callback only once every flag
	 * is set.
	 */
	private boolean[] loadedModules = new boolean[4];

	public WallpaperController getWallpaperTab() {
		return mWallpaperTab;
	}

	public ThemePanel getThemeTab() {
		return mThemeTab;
	}

	/**
	 * Every observer registered here is keyed on this view and removed in dispose. The broadcast
	 * receiver is registered on the application context, the same one dispose unregisters from.
	 */
	public ConfigCenterView(ConfigCenterCallback callback, TabLocation location, CenterLocation alignment) {
		super(location, alignment, callback);
		enableTouch();
		this.callback2 = callback;
		LanguageObservers.addLanguageObserver(this, new TabLabelListener(), null);
        com.milarix.launcherframework.wallpaper.WallpaperController.getInstance().registerObserver(this, new WallpaperResetListener(), null);
        ThemeChangeNotifier.addIconThemeObserver(this, new ThemeColorListener(), null);
        registerWallpaperReceiver();
	}

	/**
	 * Recomputes the colour on every call. It is white ("FFFFFF") when there is no context, when
	 * the prefs say theme colour is unsupported, or when the icon text colour is the default;
	 * otherwise it is the icon manager's text colour.
	 */
	public String getThemeColorHex() {
        if (Gdx.cntx == null) {
            return "FFFFFF";
        }
        Context context = (Context) Gdx.cntx.getApplicationContext();
        boolean isSupport = ConfigCenterPrefs.isThemeColorSupported(context);
        IconManager iconManger = IconManager.getInstance();
        if (!isSupport || iconManger.isTextColorDefault()) {
            themeColorHex = "FFFFFF";
        } else {
	        themeColorHex = iconManger.getTextColor();
        }
        return themeColorHex;
    }

    public void setTweenDuration(float duration) {
		ConfigCenterView.tweenDuration = duration;
	}

	public void resetTweenDuration() {
		ConfigCenterView.tweenDuration = 0.8f;
	}
    
	/**
	 * Notifies only on a real visibility change. moveForShow and the animate methods call
	 * setVisible(true) on every step, so without this check the callback's onDialogShown would run
	 * every frame.
	 */
	@Override
	public void setVisible(boolean visible) {
		boolean oldVisible = super.isVisible();
		super.setVisible(visible);
		if (oldVisible != visible) {
			if (visible) {
				onPanelShown();
			} else {
				onPanelHidden();
			}
		}
	}

	/**
	 * Hides the panel at once, then posts the orientation-specific layout to the GL thread. The
	 * disposed check covers a panel disposed before the runnable runs, and an orientation that is
	 * neither portrait nor landscape gets no layout.
	 */
	@Override
	public void resize(final int width, final int height) {
		LauncherUtils.noOp("configcenter--begin");
		notifyAllTabsHidden();
		setY(hiddenY);
		setVisible(false);
		if (Gdx.cntx != null) {
			Gdx.cntx.runOnGLThreadSafely(new Runnable() {
				@Override
				public void run() {
					if (!isDisposed()) {
						int orientation = ScreenOrientation.getScreenOrientation();
						if (orientation == Configuration.ORIENTATION_PORTRAIT) {
							layoutPortrait(width, height);
						} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
							layoutLandscape(width, height);
						}
					}
				}
			});
		}
		LauncherUtils.noOp("configcenter--end");
	}

	/**
	 * Undoes the constructor's registrations and releases the icon masks set up by
	 * loadThemeConfig. The receiver field is nulled so a second dispose does not unregister it
	 * again.
	 */
	@Override
	public void dispose() {
        IconMaskManager.release();
        ThemeChangeNotifier.removeIconThemeObserver(this);
        LanguageObservers.removeLanguageObserver(this);
        com.milarix.launcherframework.wallpaper.WallpaperController.getInstance().unregisterObserver(this);
        if (wallpaperReceiver != null && Gdx.cntx != null) {
            ((Context) Gdx.cntx.getApplicationContext()).unregisterReceiver(wallpaperReceiver);
            wallpaperReceiver = null;
        }
		super.dispose();
	}

	/**
	 * Returns null when no background name is configured or the texture fails to load. A loaded
	 * texture is kept in bgTexture and reused by later calls.
	 */
	@Override
	protected UINode createExtraView() {
		UINineSprite sprite = null;
		if (bgName != null) {
			if (bgTexture == null) {
				bgTexture = ResourceManager.getInstance().getOrLoadTexture(bgName);
				if (bgTexture == null) {
					return sprite;
				}
			}
			sprite = new UINineSprite(bgTexture, 4, 4, 4, 4);
			sprite.ignoreAnchorPointForPosition(true);
			sprite.setSize(getWidth(), getHeight());
		}
		return sprite;
	}

	/**
	 * Clearing the cached sizes to -1 forces layoutPortrait or layoutLandscape into the full
	 * layout branch, which rebuilds the container rather than only resizing it.
	 */
	@Override
	protected void layoutChildren(int width, int height) {
		portraitWidth = -1;
		portraitHeight = -1;
		landscapeWidth = -1;
		landscapeHeight = -1;
		leftInset = 0;
		rightInset = 0;
		int orientation = ScreenOrientation.getScreenOrientation();
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			layoutPortrait(width, height);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layoutLandscape(width, height);
		}
		onPanelShown();
	}

	/**
	 * Builds one tab item per entry in the tab name array, with white labels and a theme-coloured
	 * indicator one tab wide, for example 1080 / 4 = 270. tabFontSize and tabWidgetHeight are
	 * whatever loadThemeConfig has set by the time this runs.
	 */
	@Override
	protected void initContent() {
        if (Gdx.cntx != null) {
	        Context context = (Context) Gdx.cntx.getApplicationContext();
	        String[] tabs = context.getResources().getStringArray(R.array.config_center_tabwidget);
	        tabItems = new ArrayList<>();
	        IconManager iconManager = IconManager.getInstance();
	        for (int i = 0; i < tabs.length; i++) {
                ColorTextLabel nameLabel = new ColorTextLabel(tabs[i], iconManager.getTextStyle(), tabFontSize, 
						"FFFFFF");
	            TabLabelView labelView = new TabLabelView(null, nameLabel);
	            UINode selectedBackground = createTabIndicator(getWidth() / tabs.length, tabWidgetHeight);
	            TabItem tabItem = new ConfigCenterTabItem(i, getLocation(), selectedBackground, null, null, labelView);
	            tabItems.add(tabItem);		            
	        }
        }
	}
	
    /**
     * Builds a bar 6 units tall of the given width in the current theme colour, anchored at its
     * bottom-left corner. showSelected and ThemeColorListener recolour it later.
     */
    private UINode createTabIndicator(float width, float height) {
        UIColorView selectedView = new UIColorView(Color.valueOf(getThemeColorHex()));
        selectedView.setAnchorPoint(0f, 0f);
        selectedView.ignoreAnchorPointForPosition(false);
        selectedView.setSize(width, 6);
        selectedView.setPosition(0, 0);
        return selectedView;
    }

	/**
	 * Created once and reused, so repeated calls from the superclass return the same tab bar.
	 */
	@Override
	protected TabHostView createTabBar() {
		if (tabWidget == null) {
			tabWidget = new ConfigCenterBackground(this, getLocation());
		}
		return tabWidget;
	}

	/**
	 * Created once and reused, so repeated calls from the superclass return the same content
	 * container.
	 */
	@Override
	protected TabContentView createContentContainer() {
		if (tabAdapter == null) {
			tabAdapter = new ConfigCenterTabFrame(this, location);
		}
		return tabAdapter;
	}

	/**
	 * Returns null when there is no activity context.
	 */
	@Override
	public String getCurrentWallpaperId() {
		if (Gdx.cntx != null && Gdx.cntx.getActivityContext() != null) {
			return LiveSdkHelper.getCurrentWallpaperId((Context) Gdx.cntx.getActivityContext());
		}
		return null;
	}

	//获取系统主题默认壁纸的流
	@Override
	public InputStream openWallpaperStream() {
		ThemeInfo themeInfo = ResourceManager.getInstance().getSystemTheme();
		return ResourceManager.getInstance().getThemeImageStream(themeInfo, "wallpaper_default.jpg");
	}

	//获取系统主题默认壁纸的Bitmap
	@Override
	public Bitmap getWallpaperBitmap() {
		ThemeInfo themeInfo = ResourceManager.getInstance().getSystemTheme();
		return ResourceManager.getInstance().loadBitmapFromTheme(themeInfo, "wallpaper_default.jpg", null);
	}

	//res包中是否有内置的默认壁纸
	@Override
	public boolean hasDefaultWallpaper() {
		ThemeInfo themeInfo = ResourceManager.getInstance().getSystemTheme();
		// Checks the small preview image, not the full-size wallpaper_default.jpg that
		// openWallpaperStream and getWallpaperBitmap read.
		return ResourceManager.getInstance().hasThemeImage(themeInfo, "wallpaper_small_default.png");
	}

	//获取默认壁纸
	@Override
	public Bitmap getPreviewBitmap() {
		ThemeInfo themeInfo = ResourceManager.getInstance().getSystemTheme();
		return ResourceManager.getInstance().loadBitmapFromTheme(themeInfo, "wallpaper_small_default.png", null);
	}

	//指定主题中是否有内置的小尺寸默认壁纸
	@Override
	public boolean hasDefaultWallpaper(ThemeInfo themeInfo) {
		return ResourceManager.getInstance().hasThemeImage(themeInfo, "wallpaper_small_default.png");
	}

	//从res包读取内置的壁纸bitmap
	@Override
	public Bitmap loadThemeBitmap(ThemeInfo themeInfo) {
		return ResourceManager.getInstance().loadBitmapFromTheme(themeInfo, "wallpaper_small_default.png", null);
	}

	/**
	 * Saves the id both in the local prefs and through the SDK helper. Without a context it does
	 * nothing.
	 */
	@Override
	public void setCurrentWallpaperId(String id) {
		if (Gdx.cntx != null) {
			ConfigCenterPrefs.saveWallpaper((Context) Gdx.cntx.getApplicationContext(), id);
			LiveSdkHelper.setCurrentWallpaperId((Context) Gdx.cntx.getApplicationContext(), id);
		}
	}
	
	/**
	 * Indices of 4 or more are ignored. Once all four flags are set, every later call notifies the
	 * callback again, including a repeat for an already loaded index. For example, loading 0, 1
	 * and 2 returns early, and loading 3 calls onModulesLoaded.
	 */
	@Override
	public void onModuleLoaded(int index) {
	    if (index < loadedModules.length) {
	        loadedModules[index] = true;
	        // 所有模块加载完成后才通知回调
	        for (boolean isLoaded : loadedModules) {
	            if (!isLoaded) {
	                return;
	            }
	        }
	        if (callback2 != null) {
	            callback2.onModulesLoaded();
	        }
	    }
	}

	/**
	 * An item that is not a ConfigCenterTabItem yields index -1, which makes notifyTabShown notify
	 * all four modules.
	 */
	@Override
	public void selectTab(TabItem item) {
		super.selectTab(item);
		int tabIndex = -1;
		if (item instanceof ConfigCenterTabItem) {
			tabIndex = ((ConfigCenterTabItem) item).getTabIndex();
		}
		notifyTabShown(tabIndex);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public int getClickEffectType() {
		return ConfigCenterPrefs.getClickEffectType((Context) Gdx.cntx.getApplicationContext());
	}

	@Override
	public Bitmap loadBitmap(String name) {
        return ResourceManager.getInstance().loadBitmap(name, null);
	}
	
	/**
	 * Falls back to 1080x1920 when Gdx.graphics is not available yet. Each module gets the seek
	 * listener or callback it needs before the first layout.
	 */
	public void initChildren() {
	    int orientation = ScreenOrientation.getScreenOrientation();
		children = new ArrayList<UINode>();
		int width = 1080;
		int height = 1920;
		if (Gdx.graphics != null) {
			width = Gdx.graphics.getWidth();
			height = Gdx.graphics.getHeight();
		}
		mWallpaperTab = new WallpaperController(this.callback2, this);
        mWallpaperTab.setSeekListener(this);
        children.add(mWallpaperTab);
		mThemeTab = new ThemePanel(this.callback2, this);
		children.add(mThemeTab);
		mEffectsTab = new EffectsCenter(this.callback2, this);
		children.add(mEffectsTab);
        mSettingsTab = new SettingsConfigCenter(this.callback2, this);
		children.add(mSettingsTab);
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			layoutPortrait(width, height);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layoutLandscape(width, height);
		}
	}
	
	/**
	 * Re-fetches the overlay from the callback if it was detached, then clips it to the full panel
	 * height at the origin. This is the fully shown state that animateShow sets when it ends.
	 */
	private void updateBackgroundClip() {
		if (backgroundNode != null) {
			if (backgroundNode.getParentNode() == null) {
				backgroundNode = null;
				if (callback2 != null) {
					backgroundNode = callback2.getOverlayNode();
				}
			}
			backgroundNode.setPosition(0, 0);
			backgroundNode.setClippingRect(0, 0, backgroundNode.getWidth(), ConfigCenterView.this.getHeight());
		}
	}
	
	/**
	 * Shows the bottom `percent` of the overlay. For a 1000-high panel at 0.3, the clip height is
	 * 300 and the node sits at y 700. A height that truncates to 0 leaves the overlay unchanged.
	 */
	private void clipBackgroundShow(float percent) {
		int height = (int) (ConfigCenterView.this.getHeight() * percent);
		if (backgroundNode != null && height > 0) {
			if (backgroundNode.getParentNode() == null) {
				backgroundNode = null;
				if (callback2 != null) {
					backgroundNode = callback2.getOverlayNode();
				}
			}
			backgroundNode.setPosition(0, ConfigCenterView.this.getHeight()
					- (ConfigCenterView.this.getHeight() * percent));
			backgroundNode.setClippingRect(0, 0, backgroundNode.getWidth(), height);
		}
	}
	
	/**
	 * Mirror of clipBackgroundShow for dismissal. At 0.3 on a 1000-high panel, 700 stays visible,
	 * placed at y 300.
	 */
	private void clipBackgroundDismiss(float percent) {
		int height = (int) ((1 - percent) * ConfigCenterView.this.getHeight());
		if (backgroundNode != null && height > 0) {
			if(backgroundNode.getParentNode() == null) {
				backgroundNode = null;
				if (callback2 != null) {
					backgroundNode = callback2.getOverlayNode();
				}
			}
			if (backgroundNode != null) {
				backgroundNode.setPosition(0, ConfigCenterView.this.getHeight() * percent);
				backgroundNode.setClippingRect(0, 0, backgroundNode.getWidth(), height);
			}
		}
	}
	
	/**
	 * Direction 1 starts fully hidden (y = -height) so an upward drag can reveal the panel.
	 * Direction -1 starts fully shown for a dismiss drag. Any other value only records shownY and
	 * hiddenY. Returns false when a folder is open or the view is disposed.
	 */
	public boolean showPanel(int direction) {
		boolean success = true;
		if (callback2.isFolderOpen() || this.isDisposed()) {
			return false;
		}
		stopAllActions();
		this.setVisible(true);
		shownY = 0;
		hiddenY = -ConfigCenterView.this.getHeight();
		if (direction == 1) {
			setY(hiddenY);
		} else if (direction == -1) {
			setY(shownY);
		}
		return success;
	}
	
	/**
	 * 该函数处理与拖动事件相关的移动
	 */
	public boolean dragPanel(int direction, float percent) {
		boolean success = true;
		if (callback2.isFolderOpen()) {
			return false;
		}
		if (direction == 1) {
			moveForShow(percent);
			clipBackgroundShow(percent);
		} else if (direction == -1) {
			moveForDismiss(percent);
			clipBackgroundDismiss(percent);
		}
		return success;
	}
	
	/**
	 * 处理上拉时，配置中心界面的显示问题。
	 */
	private void moveForShow(float percent) {
		this.setVisible(true);
		float desY = hiddenY + (ConfigCenterView.this.getHeight() * percent);
		setY(desY);
	}
	
	/**
	 * 处理下拉时，配置中心界面的显示问题。
	 */
	private void moveForDismiss(float percent) {
		float desY = shownY - (ConfigCenterView.this.getHeight() * percent);
		setY(desY);
	}
	
	/**
	 * Progress is the shown fraction, (height + y) / height; for example, y -250 on a 1000-high
	 * panel gives 0.75. Showing tweens from 0.75 to 1. Dismissing passes 1 - 0.75 = 0.25, because
	 * the dismiss helpers measure the hidden fraction. Only the dismiss path runs the runnable.
	 */
	public boolean settlePanel(int direction, Runnable runnable) {
		boolean success = true;
		if (callback2.isFolderOpen()) {
			return false;
		}
		if (direction == 1) {
			float curY = ConfigCenterView.this.getY();
			float progress = (ConfigCenterView.this.getHeight() + curY) / (ConfigCenterView.this.getHeight());
			animateShow(progress);
		} else if (direction == -1) {
			float curY = ConfigCenterView.this.getY();
			float progress = (ConfigCenterView.this.getHeight() + curY) / (ConfigCenterView.this.getHeight());
			animateDismiss(1 - progress, runnable);
		}
		return success;
	}
	
	/**
	 * Stops any running tween first so two tweens never drive Y at once. Then it tweens from the
	 * given fraction to 1 over a fixed 0.8 seconds with elastic-out easing. The selected module is
	 * told it is shown when the tween starts, and Y and the clip are snapped to the fully shown
	 * state when it stops.
	 */
	private void animateShow(float percent) {
		stopAllActions();
		setVisible(true);
		UIActionTween action = UIActionTween.obtain(0.8f, "show", null, percent, 1,
				this);
		UIEaseElasticOutAction action2 = UIEaseElasticOutAction.obtain(action, 2.0f);
		action.addListener(new UIAction.UIActionAdapter() {
			@Override
			public void onActionStart(UIAction action) {
				super.onActionStart(action);
				int tabIndex = -1;
				TabItem item = getSelectedItem();
				if (item != null && item instanceof ConfigCenterTabItem) {
					tabIndex = ((ConfigCenterTabItem) item).getTabIndex();
				}
				notifyTabShown(tabIndex);
			}

			@Override
			public void onActionStop(UIAction action) {
				setY(shownY);
				updateBackgroundClip();
			}
		});
		this.runAction(action2);
	}
	
	private void dismissPanel(float percent) {
		animateDismiss(percent, null);
	}

	/**
	 * 设置当前面板的消失动画，结束后执行runnable。
	 */
	private void animateDismiss(float percent, final Runnable runnable) {
		if (!isDisposed()) {
			stopAllActions();
			setVisible(true);
			UIActionTween action = UIActionTween.obtain(tweenDuration, "dismiss", null, percent, 1,
					this);
			UIEaseElasticOutAction action2 = UIEaseElasticOutAction.obtain(action, 2.0f);
			action.addListener(new UIAction.UIActionAdapter() {
				@Override
				public void onActionStop(UIAction action) {
					notifyAllTabsHidden();
					ConfigCenterView.this.setY(hiddenY);
					ConfigCenterView.this.setVisible(false);
					if (runnable != null) {
						runnable.run();
					}
				}
			});
			this.runAction(action2);
		}
	}
	
	/**
	 * Shows the panel only when the shown fraction is strictly between 0.5 and 1. Otherwise it
	 * dismisses, including from fully shown (1) or fully hidden (0); the latter tweens from 1 to 1
	 * and simply ends hidden. For example, y -300 on a 1000-high panel gives 0.7, which shows.
	 * Returns true only when it shows.
	 */
	public boolean togglePanel(int direction) {
		boolean success = false;
		if (callback2 != null && callback2.isFolderOpen()) {
			return success;
		}
		if (!this.isVisible()) {
			this.setY(hiddenY);
			this.setVisible(true);
		}
		float curY = ConfigCenterView.this.getY();
		float percent = (ConfigCenterView.this.getHeight() + curY) / ConfigCenterView.this.getHeight();
		if (percent > 0.5f && percent < 1) {
			animateShow(percent);
			success = true;
		} else {
			dismissPanel(1 - percent);
		}
		return success;
	}
	
	/**
	 * Puts the overlay at the panel's top edge with a clip 1 unit high, so it starts almost fully
	 * hidden until the drag or tween clip helpers grow it.
	 */
	private void onPanelShown() {
		if (callback2 != null) {
			callback2.onDialogShown(this);
			backgroundNode = callback2.getOverlayNode();
			if (backgroundNode != null) {
				backgroundNode.setPosition(0, ConfigCenterView.this.getHeight());
				backgroundNode.setClippingRect(0f, 0f, backgroundNode.getWidth(), 1f);
			}
		}
	}
	
	private void onPanelHidden() {
		callback2.onDialogHidden();
	}
	
	/**
	 * Indices 0 to 3 follow the module order of initChildren. Any other index, such as the -1 used
	 * when no tab index is known, notifies all four modules.
	 */
	private void notifyTabShown(int tabIndex){
		if(tabIndex == 0){
			if(mWallpaperTab != null) mWallpaperTab.onTabShown();	
		} else if (tabIndex == 1) {
			if(mThemeTab != null) mThemeTab.onTabShown();	
		} else if(tabIndex == 2){
			if(mEffectsTab != null) mEffectsTab.onTabShown();
		} else if(tabIndex == 3){
			if(mSettingsTab != null) mSettingsTab.onTabShown();
		}else{
			notifyAllTabsShown();
		}
	}
	
	/*
	 * 界面显示的时候调用
	 */
	private void notifyAllTabsShown() {
		if(mWallpaperTab != null) mWallpaperTab.onTabShown();
		if(mThemeTab != null) mThemeTab.onTabShown();
		if(mEffectsTab != null) mEffectsTab.onTabShown();
		if(mSettingsTab != null) mSettingsTab.onTabShown();
	}
	
	/*
	 * 界面隐藏的时候调用
	 */
	private void notifyAllTabsHidden() {
		if (mWallpaperTab!= null) mWallpaperTab.onTabHidden();
		if (mThemeTab != null)mThemeTab.onTabHidden();;
		if (mEffectsTab != null)mEffectsTab.onTabHidden();
		if(mSettingsTab != null) mSettingsTab.onTabHidden();
	}

	/**
	 * Hides at once without animation. setVisible(false) still fires onPanelHidden when the panel
	 * was visible.
	 */
	public void hidePanel() {
		notifyAllTabsHidden();
		setY(hiddenY);
		this.setVisible(false);
	}
	
	/**
	 * When the inset-reduced width and the height match the cached portrait size, only a relayout
	 * is done. Otherwise the cache is updated, and an unknown landscape size is seeded with
	 * swapped values, for example 1080x1920 portrait giving 1920x1080 landscape.
	 */
	private void layoutPortrait(int width, int height) {
		loadThemeConfig();
		width -= leftInset + rightInset;
		setX(leftInset);
		setSize(width, tabContentHeight + tabWidgetHeight);
		if (portraitWidth == width && portraitHeight == height) {
			relayoutChildren(width, height, true);
		} else {
			portraitWidth = width;
			portraitHeight = height;
			if (landscapeWidth == -1) {
				landscapeWidth = height;
			}
			if (landscapeHeight == -1) {
				landscapeHeight = width;
			}
			layoutChildren(width, height, true);
		}
	}
	
	/**
	 * Landscape counterpart of layoutPortrait. It uses the landscape content height, and an
	 * unknown portrait size is seeded with the swapped dimensions.
	 */
	private void layoutLandscape(int width, int height) {
		loadThemeConfig();
		width -= leftInset + rightInset;
		setX(leftInset);
		setSize(width, landscapeTabContentHeight + tabWidgetHeight);
		if (landscapeWidth == width && landscapeHeight == height) {
			relayoutChildren(width, height, false);
		} else {
			landscapeWidth = width;
			landscapeHeight = height;
			if (portraitWidth == -1) {
				portraitWidth = height;
			}
			if (portraitHeight == -1) {
				portraitHeight = width;
			}
			layoutChildren(width, height, false);
		}
	}
	
	/**
	 * Full layout. Every module gets both orientations' sizes with the insets removed from the
	 * widths, so it can prepare either layout. initContainer then binds the tab items to the
	 * modules, but only after both lists exist.
	 */
	private void layoutChildren(int width, int height, boolean isPortrait) {
		if (contentContainer != null) {
			if (isPortrait) {
				contentContainer.setSize(width, tabContentHeight);				
			} else {
				contentContainer.setSize(width, landscapeTabContentHeight);
			}
			contentContainer.layoutItem(portraitWidth, portraitHeight, landscapeWidth, landscapeHeight, tabConfig);
		}
		if (tabBar != null) {
			tabBar.setSize(width, tabWidgetHeight);
			tabBar.layoutItem(portraitWidth, portraitHeight, landscapeWidth, landscapeHeight, tabConfig);
		}
		if (mWallpaperTab != null) {
			if (isPortrait) {
				mWallpaperTab.layoutPortrait(portraitWidth - leftInset - rightInset, portraitHeight, 
						landscapeWidth - leftInset - rightInset, landscapeHeight, tabConfig);
			} else {
				mWallpaperTab.layoutLandscape(portraitWidth - leftInset - rightInset, portraitHeight, 
						landscapeWidth - leftInset - rightInset, landscapeHeight, tabConfig);
			}
		}
		if (mThemeTab != null) {
			if (isPortrait) {
				mThemeTab.layoutPortrait(portraitWidth - leftInset - rightInset, portraitHeight, 
						landscapeWidth - leftInset - rightInset, landscapeHeight, tabConfig);
			} else {
				mThemeTab.layoutLandscape(portraitWidth - leftInset - rightInset, portraitHeight, 
						landscapeWidth - leftInset - rightInset, landscapeHeight, tabConfig);
			}
		}
		if (mEffectsTab != null) {
			if (isPortrait) {
				mEffectsTab.layoutPortrait(portraitWidth - leftInset - rightInset, portraitHeight, 
						landscapeWidth - leftInset - rightInset, landscapeHeight, tabConfig);
			} else {
				mEffectsTab.layoutLandscape(portraitWidth - leftInset - rightInset, portraitHeight, 
						landscapeWidth - leftInset - rightInset, landscapeHeight, tabConfig);
			}
		}
		if (mSettingsTab != null) {
			if (isPortrait) {
				mSettingsTab.layoutPortrait(portraitWidth - leftInset - rightInset, portraitHeight, 
						landscapeWidth - leftInset - rightInset, landscapeHeight, tabConfig);
			} else {
				mSettingsTab.layoutLandscape(portraitWidth - leftInset - rightInset, portraitHeight, 
						landscapeWidth - leftInset - rightInset, landscapeHeight, tabConfig);
			}
		}
		if (tabItems != null && children != null) {
			initContainer(tabItems, children);		
		}
	}

	/**
	 * Same sizing as layoutChildren, but the container and tab bar are refreshed in place and
	 * updateContainer is used instead of initContainer, so the existing bindings are kept.
	 */
	private void relayoutChildren(int width, int height, boolean isPortrait) {
	    if (contentContainer != null) {
	        if (isPortrait) {
	            contentContainer.setSize(width, tabContentHeight);  
	        } else {
                contentContainer.setSize(width, landscapeTabContentHeight);
            }
	        contentContainer.relayout();
	    }
	    if (tabBar != null) {
	        tabBar.setSize(width, tabWidgetHeight);
	        tabBar.refreshTabs();
	    }
        if (mWallpaperTab != null) {
            if (isPortrait) {
                mWallpaperTab.layoutPortrait(portraitWidth - leftInset - rightInset, portraitHeight, 
                        landscapeWidth - leftInset - rightInset, landscapeHeight, tabConfig);
            } else {
                mWallpaperTab.layoutLandscape(portraitWidth - leftInset - rightInset, portraitHeight, 
                        landscapeWidth - leftInset - rightInset, landscapeHeight, tabConfig);
            }
        }
        if (mThemeTab != null) {
            if (isPortrait) {
                mThemeTab.layoutPortrait(portraitWidth - leftInset - rightInset, portraitHeight, 
                        landscapeWidth - leftInset - rightInset, landscapeHeight, tabConfig);
            } else {
                mThemeTab.layoutLandscape(portraitWidth - leftInset - rightInset, portraitHeight, 
                        landscapeWidth - leftInset - rightInset, landscapeHeight, tabConfig);
            }
        }
        if (mEffectsTab != null) {
            if (isPortrait) {
                mEffectsTab.layoutPortrait(portraitWidth - leftInset - rightInset, portraitHeight, 
                        landscapeWidth - leftInset - rightInset, landscapeHeight, tabConfig);
            } else {
                mEffectsTab.layoutLandscape(portraitWidth - leftInset - rightInset, portraitHeight, 
                        landscapeWidth - leftInset - rightInset, landscapeHeight, tabConfig);
            }
        }
        if (mSettingsTab != null) {
            if (isPortrait) {
                mSettingsTab.layoutPortrait(portraitWidth - leftInset - rightInset, portraitHeight, 
                        landscapeWidth - leftInset - rightInset, landscapeHeight, tabConfig);
            } else {
                mSettingsTab.layoutLandscape(portraitWidth - leftInset - rightInset, portraitHeight, 
                        landscapeWidth - leftInset - rightInset, landscapeHeight, tabConfig);
            }
        }
        if (tabItems != null && children != null) {
            updateContainer(tabItems, children);    
        }
	}
	
	/**
	 * Runs its body only on the first call. Besides the sizes, it passes the mask and
	 * selected-icon names to IconMaskManager, which dispose releases.
	 */
	private void loadThemeConfig() {
		if (tabConfig == null) {
			tabConfig = ThemeLoader.loadIconConfig("mi_config_center.xml");
			tabWidgetHeight = tabConfig.getFloat("tab_widget_height");
			tabContentHeight = tabConfig.getFloat("tab_content_height");
			landscapeTabContentHeight = tabConfig.getFloat("landscape_tab_content_height");
            tabFontSize = tabConfig.getFloat("tab_widget_font_size");
			bgName = tabConfig.getAttribute("bg", null);
            String mask = tabConfig.getAttribute("icon_mask", null);
            String selected = tabConfig.getAttribute("icon_selected", null);
            IconMaskManager.setup(mask, selected);
        }
	}
	
	/**
	 * Tab item that stores its position so selection and tween callbacks can tell notifyTabShown
	 * which module to notify.
	 */
	class ConfigCenterTabItem extends TabItem {
		private int tabIndex;

        public ConfigCenterTabItem(int tabIndex, TabLocation location, UINode selectedBackground,
                UINode focusBackground, UINode normalBackground, UIView titleView) {
			super(location, selectedBackground, focusBackground, normalBackground, titleView);
            this.tabIndex = tabIndex;
		}
		
		/**
		 * Selected tabs take the current theme colour for both the label and the indicator bar.
		 */
		@Override
		public void showSelected() {
            super.showSelected();
            //  更新TabLabel颜色
            if (title instanceof TabLabelView) {
                TabLabelView tabLabelView = (TabLabelView) title;
                UITextLabelTTF textLabel = tabLabelView.getLabel();
                textLabel.setFontFillColor(Color.valueOf(ConfigCenterView.this.getThemeColorHex()));
            }

            if (selectedBackground instanceof UIColorView) {
                selectedBackground.setColor(Color.valueOf(ConfigCenterView.this.getThemeColorHex()));
            }
		}
		
		/**
		 * Only the label returns to white.
		 */
		@Override
		public void showNormal() {
		    super.showNormal();
		    //  更新TabLabel颜色
		    if (title instanceof TabLabelView) {
		        TabLabelView tabLabelView = (TabLabelView) title;
		        UITextLabelTTF textLabel = tabLabelView.getLabel();
		        textLabel.setFontFillColor(Color.valueOf("FFFFFF"));
		    }
		}

		/**
		 * Each child is removed from any previous parent before it is added, so re-attaching does
		 * not leave a node under two parents. Backgrounds and title are centred to fill the item,
		 * while the indicator spans the full width at the bottom and keeps its own height.
		 */
		@Override
        protected void attachChildren() {
            if (focusBackground != null) {
                focusBackground.removeFromParent();
                focusBackground.ignoreAnchorPointForPosition(false);
                focusBackground.setAnchorPoint(0.5f, 0.5f);
                focusBackground.setSize(getWidth(), getHeight());
                focusBackground.setPosition(getWidth() / 2, getHeight() / 2);
                focusBackground.setVisible(true);
                addChild(focusBackground);
            }
            if (normalBackground != null) {
                normalBackground.removeFromParent();
                normalBackground.ignoreAnchorPointForPosition(false);
                normalBackground.setAnchorPoint(0.5f, 0.5f);
                normalBackground.setSize(getWidth(), getHeight());
                normalBackground.setPosition(getWidth() / 2, getHeight() / 2);
                normalBackground.setVisible(true);
                addChild(normalBackground);
            }
            if (selectedBackground != null) {
                selectedBackground.removeFromParent();
                selectedBackground.ignoreAnchorPointForPosition(true);
                selectedBackground.setSize(getWidth(), selectedBackground.getHeight());
                selectedBackground.setPosition(0, -1);
                addChild(selectedBackground);
            }
            if (pressedBackground != null) {
                pressedBackground.removeFromParent();
                pressedBackground.ignoreAnchorPointForPosition(false);
                pressedBackground.setAnchorPoint(0.5f, 0.5f);
                pressedBackground.setSize(getWidth(), getHeight());
                pressedBackground.setPosition(getWidth() / 2, getHeight() / 2);
                addChild(pressedBackground);
            }
            if (title != null) {
                title.removeFromParent();
                title.ignoreAnchorPointForPosition(false);
                title.setAnchorPoint(0.5f, 0.5f);
                title.setPosition(getWidth() / 2, getHeight() / 2);
                addChild(title);
            }
        }
		
		/**
		 * Reapplies the attach geometry without reparenting. Here the indicator sits at y 0,
		 * whereas attachChildren puts it at y -1.
		 */
		@Override
		public void layoutItemChildren() {
            if (focusBackground != null) {
                focusBackground.ignoreAnchorPointForPosition(false);
                focusBackground.setAnchorPoint(0.5f, 0.5f);
                focusBackground.setSize(getWidth(), getHeight());
                focusBackground.setPosition(getWidth() / 2, getHeight() / 2);
                focusBackground.setVisible(true);
            }
            if (normalBackground != null) {
                normalBackground.ignoreAnchorPointForPosition(false);
                normalBackground.setAnchorPoint(0.5f, 0.5f);
                normalBackground.setSize(getWidth(), getHeight());
                normalBackground.setPosition(getWidth() / 2, getHeight() / 2);
                normalBackground.setVisible(true);
            }
			if (selectedBackground != null) {
				selectedBackground.ignoreAnchorPointForPosition(true);
				selectedBackground.setAnchorPoint(0.5f, 0.5f);
				selectedBackground.setSize(getWidth(), selectedBackground.getHeight());
                selectedBackground.setPosition(0, 0);
			}
			if (pressedBackground != null) {
				pressedBackground.ignoreAnchorPointForPosition(false);
				pressedBackground.setAnchorPoint(0.5f, 0.5f);
				pressedBackground.setSize(getWidth(), getHeight());
				pressedBackground.setPosition(getWidth() / 2, getHeight() / 2);
			}
			if (title != null) {
				title.ignoreAnchorPointForPosition(false);
				title.setAnchorPoint(0.5f, 0.5f);
				title.setPosition(getWidth() / 2, getHeight() / 2);
			}
		}
		
		/**
		 * Keeps the selected, pressed and normal backgrounds as wide as the item.
		 */
		@Override
	    public void setWidth(float width) {
	        super.setWidth(width);
            if (selectedBackground != null) {
                selectedBackground.setWidth(width);
            }
            if (pressedBackground != null) {
                pressedBackground.setWidth(width);
            }
            if (normalBackground != null) {
                normalBackground.setWidth(width);
            }
	    }
		
		/**
		 * Only widths are passed on, so the indicator keeps its height while the item's height
		 * changes.
		 */
		@Override
		public void setSize(float width, float height) {
			super.setSize(width, height);
            if (selectedBackground != null) {
                selectedBackground.setWidth(width);
            }
            if (pressedBackground != null) {
                pressedBackground.setWidth(width);
            }
            if (normalBackground != null) {
                normalBackground.setWidth(width);
            }
		}
		
		public int getTabIndex() {
			return tabIndex;
		}
	}
	
	/**
	 * On a language change, reloads the tab names and sets them on the existing labels by
	 * position. Nothing changes when the item count differs from the new array length. Exceptions,
	 * such as a title that is not a TabLabelView, are caught and printed.
	 */
	class TabLabelListener implements UINotificationListener {

        @Override
        public void onReceive(Object data) {
			if(Gdx.cntx != null) {
				Context context = (Context) Gdx.cntx.getApplicationContext();
				if(null == context) {
					return;
				}
				String[] tabs = context.getResources().getStringArray(R.array.config_center_tabwidget);
				try {
					if (tabItems != null && tabItems.size() == tabs.length) {
						for (int i = 0; i < tabs.length; i++) {
							UIView titleView = tabItems.get(i).getTitleView();
							TabLabelView labelView = (TabLabelView) titleView;
				            com.milarix.uiengine.widgets.textlabels.UITextLabelTTF label = labelView.getLabel();
                            label.setString(tabs[i]);
                         }
                    }
                } catch (Exception e) { 
                	e.printStackTrace();
                }
            }
        }
    }

    /**
     * Clears the wallpaper module's selection by passing an empty id.
     */
    class WallpaperResetListener implements UINotificationListener {

        @Override
        public void onReceive(Object data) {
            if (mWallpaperTab != null) {
                mWallpaperTab.setWallpaper("");
            }
            
        }
    }
    
    /**
     * Runs only when the selected item is a ConfigCenterTabItem. Each indicator is recoloured when
     * theme colour is supported, and only the selected tab's label takes the new colour. A label's
     * font name is replaced only when it differs from the icon manager's current text style.
     */
    class ThemeColorListener implements UINotificationListener {

        @Override
        public void onReceive(Object data) {
            if(Gdx.cntx != null) {
	            Context context = (Context) Gdx.cntx.getApplicationContext();
	            if (context != null && tabItems != null) {
		            boolean hasThemeColor = ConfigCenterPrefs.isThemeColorSupported(context);
		            TabItem item = getSelectedItem();
		            if (item != null && item instanceof ConfigCenterTabItem) {
		            	ConfigCenterTabItem curItem = (ConfigCenterTabItem) item;
		            	IconManager iconManger = IconManager.getInstance();
		            	try {
		            		int size = tabItems.size();
		            		for (int i = 0; i < size; i++) {
		            			TabItem tab = tabItems.get(i);
		            			//	同步底部的悬停效果的颜色
		            			UINode selectedBackground = tab.getSelectedBackground();
		            			if (hasThemeColor && selectedBackground != null && 
		            					selectedBackground instanceof UIColorView) {
		            				selectedBackground.setColor(Color.valueOf(getThemeColorHex()));
		            			}
                                //  更新tab字体颜色
                                //  通过判断回调之前和之后的fontStyle是否一样来判断是否有变化
                                TabLabelView nameImageView = (TabLabelView) tab.getTitleView();
                                UITextLabelTTF nameLabel = nameImageView.getLabel();
                                String oldFontStyle = nameLabel.getFontName();
                                String newFontStyle = iconManger.getTextStyle();
                                boolean isFontStyleChaged = false;
                                if (!oldFontStyle.equals(newFontStyle)) {
                                    isFontStyleChaged = true;
                                }
			            		if (hasThemeColor && nameLabel != null) {
			            			if (i == curItem.getTabIndex()) {
	                                    //  选中时颜色修改
	                                    if (hasThemeColor) {
	                                        nameLabel.setFontFillColor(Color.valueOf(getThemeColorHex()), !isFontStyleChaged);
	                                    } 
			            			}
                                }
                                if (isFontStyleChaged) {
                                    nameLabel.setFontName(newFontStyle);
                                }
                            }
                        } catch (Exception e) { 
                        	e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Tween progress runs from the start fraction given to animateShow or animateDismiss up to 1.
     * It is sent to the same move and clip helpers that dragPanel uses, so the animation continues
     * exactly where the finger left off.
     */
    @Override
    public void updateTweenAction(float progress, String userObject, Object object) {
        if (userObject.equals("show")) {
            moveForShow(progress);
            clipBackgroundShow(progress);
        } else if (userObject.equals("dismiss")) {
            moveForDismiss(progress);
            clipBackgroundDismiss(progress);
        } 
    }
    
    /**
     * Listens only for the wallpaper-apply action that WallpaperApplyReceiver checks. The receiver
     * goes on the application context, which is the one dispose unregisters from.
     */
    private void registerWallpaperReceiver() {
        wallpaperReceiver = new WallpaperApplyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.live.store.wallpaper.apply");
        ((Context) Gdx.cntx.getApplicationContext()).registerReceiver(wallpaperReceiver, filter);
    }
}
