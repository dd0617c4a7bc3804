/*
 * Builds launcher icon bitmaps by drawing an app's drawable or bitmap onto a fixed iconWidth by
 * iconHeight canvas, with an optional theme background board, a DST_IN mask and a cover overlay on
 * top. Sizes, zoom rules and board placement come from a theme config.xml that reloadTheme reads;
 * the compose and decorate methods then use these fields. Theme bitmaps are loaded lazily on first
 * use and cached, and the paired enabled/loadable flags stop repeated lookups after a miss until
 * recycleBitmaps clears both. A single instance is created by init and reached through
 * getInstance. It is registered as a theme observer, so onReceive clears the caches, rebuilds the
 * default icon texture and reloads the config.
 */
package com.milarix.launcherframework.views.icon;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.resources.theme.ThemeChangeNotifier;
import com.milarix.engine.framework.resources.theme.ThemeInfo;
import com.milarix.engine.framework.resources.theme.ThemeLoader;
import com.milarix.launcherframework.resources.LauncherResources;
import com.milarix.launcherframework.shadertheme.ShaderThemeSettings;
import com.milarix.launcherframework.views.workspace.WorkspacePreferences;
import com.milarix.launcherframework.wallpaper.WallpaperController;
import com.milarix.uiengine.graphics.UIBitmapUtils;
import com.milarix.uiengine.graphics.UITexture;
import com.milarix.uiengine.utils.UINotificationListener;
import com.milarix.uiengine.utils.UIRect;

import java.util.Random;

/**
 * Singleton that holds the current theme's icon geometry and its cached decoration bitmaps; most
 * drawing methods read and lazily fill the same fields.
 */
public class IconManager implements UINotificationListener {

	/**
	 * Context passed to init; used for preferences, the bundled logo resource and creating other
	 * packages' contexts.
	 */
	private Context context;

	/**
	 * Display density that composeDrawable assigns to bitmaps that carry no density of their own.
	 */
	private DisplayMetrics displayMetrics;

	/**
	 * Side length of the output icon in pixels. reloadTheme takes it from workspace preferences,
	 * then the theme's icon_size, then stored preferences with a default of 72.
	 */
	private int iconSize;
	/**
	 * Bounding box for the foreground artwork, equal to iconScale percent of iconWidth: 96 px at
	 * scale 80 gives (int) 76.8 = 76.
	 */
	private int maxIconWidth = -1;
	private int maxIconHeight = -1;
	/**
	 * Artwork scale as a percentage of the icon size; 100 means the artwork may fill the whole
	 * icon.
	 */
	private float iconScale = -1;
	/**
	 * When true, artwork smaller than the max bounds is scaled up to fit them with its aspect
	 * ratio kept.
	 */
	private boolean showZoom = true;
	/**
	 * Fraction of invisible area that decides between shrinkRatio and enlargeRatio. Any negative
	 * value turns off the trim-and-rescale step in composeDrawable and composeBitmap.
	 */
	private float transparentRatio = -1.0f;
	/**
	 * Output canvas size; every compose and decorate method allocates a bitmap of exactly
	 * iconWidth by iconHeight.
	 */
	private int iconWidth = -1;
	private int iconHeight = -1;

	/**
	 * Scratch rect used to save a drawable's bounds before a temporary setBounds/draw and to
	 * restore them afterwards.
	 */
	private final Rect tmpBounds = new Rect();

	/**
	 * Board placement: "out" paints the board directly under the masked icon, "in" paints it
	 * inside the masked layer or right under the artwork, and "" uses a board clipped by the theme
	 * mask.
	 */
	private String backBoardType = "in";
	/**
	 * Board for app icons (type 1); drawIconBoard reloads it on every call so that a random
	 * variant can be picked.
	 */
	private Bitmap backBoardBitmap = null;
	/**
	 * Cleared once neither a board variant nor the base board resource exists, so drawIconBoard
	 * stops drawing until recycleBitmaps runs.
	 */
	private boolean backBoardLoadable = true;
	/**
	 * Exclusive upper bound for the random board suffix; it shrinks to the last pick when that
	 * variant is missing.
	 */
	private int randomRange = 20;
	/**
	 * Last value drawn by pickResourceName; drawIconBoard uses it to narrow randomRange.
	 */
	private int randomValue = 0;
	/**
	 * Board for non-app icons (type 2), loaded once by drawBackBoard and reused until
	 * recycleBitmaps.
	 */
	private Bitmap backBoardBitmap2 = null;
	private boolean backBoardLoadable2 = true;
	/**
	 * Overlay drawn last by drawCover; coverEnabled turns false when the theme has no cover
	 * resource.
	 */
	private Bitmap coverBitmap = null;
	private boolean coverEnabled = true;
	/**
	 * From config system_has_mask; when false, the mask helpers return null for type 0 requests
	 * only.
	 */
	private boolean hasMask = true;
	/**
	 * Shared "theme_icon_mask" bitmap used for theme icons, for clipping boards and as the
	 * fallback when no app mask exists.
	 */
	private Bitmap maskBitmap = null;
	private boolean maskEnabled = true;
	/**
	 * icon_type read from the config; -1 when the attribute is absent.
	 */
	private int iconType = -1;
	private int iconMode = -1;

	/**
	 * ARGB form of the auto-selected text color, written only by getTextColor.
	 */
	private int textColorInt = -1;
	/**
	 * menu_type from the config; the default is 2 in the bird branch and 1 otherwise.
	 */
	private int menuType = 1;
	/**
	 * Label color as a hex string; the auto-selected black value "000000ff" puts alpha last,
	 * unlike the ARGB textColorInt.
	 */
	private String textColor = "ffffffff";
	private String textStyle = "Droid Sans Fallback";
	/**
	 * Set in reloadTheme by comparing String references, not contents.
	 */
	private boolean textColorChanged = true;
	/**
	 * Optional "app_mask" bitmap; types 1 and 2 use it in preference to the theme mask, and its
	 * presence changes how boards are placed.
	 */
	private Bitmap appMaskBitmap = null;
	private boolean appMaskEnabled = true;

	/**
	 * Multipliers applied to the max bounds after trimming: shrink when the icon has more
	 * invisible area than transparentRatio, enlarge otherwise.
	 */
	private float enlargeRatio = 1.0f;
	private float shrinkRatio = 1.0f;

	/**
	 * Set by markColorDirty and consumed by getTextColor, so the wallpaper brightness is sampled
	 * only once per change.
	 */
	private boolean colorDirty;

	// 生产占位图标
	private Texture defaultIconTexture;

	// 图标阴影
	private String shadeBackgroundName;

	/**
	 * The instance returned by getInstance; init replaces it and destroy clears it.
	 */
	private static IconManager instance;
	// 自定义机型的大图标密度
	private int largeIconDensity = -1;

	/**
	 * Private; instances come only from init, which first releases any previous instance.
	 */
	private IconManager(Context context) {
		setup(context);
	}

	/**
	 * Releases the old instance's bitmaps, default texture and theme observer first, so repeated
	 * init calls do not leave an old observer registered.
	 */
	public static void init(Context context) {
		if (instance != null) {
			instance.releaseDefaultIcon();
		}
		instance = new IconManager(context);
	}

	/**
	 * After this call, getInstance throws until init is called again.
	 */
	public static void destroy() {
		if (instance != null) {
			instance.releaseDefaultIcon();
		}
		instance = null;
	}

	/**
	 * Throws if init has not been called or destroy has cleared the instance.
	 */
	public static synchronized IconManager getInstance() {
		if (instance == null) {
			throw new RuntimeException("Icon manager must be setup in Application");
		}
		return instance;
	}

	public int getIconSize() {
		return iconSize;
	}

	/**
	 * In auto-color mode, a dirty flag triggers one sample of the wallpaper's dominant brightness.
	 * Above 151 the text becomes black, so 200 gives "000000ff" and 120 gives "ffffffff".
	 * Otherwise the value from the last reloadTheme is returned unchanged.
	 */
	public String getTextColor() {
		// update the text color mode (white or black) within a given color
		if (IconConfigPrefs.supportsAutoColor(context) == true) {
			if (colorDirty == true) {
				colorDirty = false;

				// a bright wallpaper gets black text
				if (WallpaperController.getInstance().getDominantBrightness() > 151.0f) {
					textColor = "000000ff";
					textColorInt = 0xff000000;
				} else {
					textColor = "ffffffff";
					textColorInt = 0xffffffff;
				}
			}
		}
		return textColor;
	}

	/**
	 * Returns false when no theme color has been stored; otherwise compares the stored string with
	 * the current text color.
	 */
	public boolean isTextColorDefault() {
		String color = IconConfigPrefs.getThemeColor(context);
		if (color == null) {
			return false;
		}
		return color.equals(textColor);
	}

	public String getTextStyle() {
		return textStyle;
	}

	public int getIconType() {
		return iconType;
	}

	public int getLargeIconDensity() {
		return largeIconDensity;
	}

	/**
	 * Theme-change callback. Caches are cleared first so that the next composition loads the new
	 * theme's resources. The default icon falls back to the bundled logo when the theme has none,
	 * and the config is reloaded last.
	 */
	@Override
	public void onReceive(Object userObject) {
		recycleBitmaps();
		ResourceManager resourceManager = ResourceManager.getInstance();
		Bitmap defaultBitmap = resourceManager.loadIcon("theme_icon_default").bitmap;
		if (defaultBitmap == null) {
			defaultBitmap = BitmapFactory.decodeResource(context.getResources(), LauncherResources.drawableResources.logo);
		}
		defaultBitmap = decorateIcon(defaultBitmap);
		defaultIconTexture = resourceManager.createTexture("theme_icon_default", defaultBitmap);

		ShaderThemeSettings.setShaderThemeTypeOffGlThread(context, -1);
		reloadTheme();
	}

	/**
	 * Synchronized on this, like composeDrawable and decorateBitmap, so caches are not recycled
	 * while one of those is drawing. Every lazily loaded bitmap and its flag is reset so the next
	 * use reloads it. The shade texture is released by name, and board, zoom and type options
	 * return to defaults that reloadTheme sets again.
	 */
	public void recycleBitmaps() {
		synchronized (this) {
			if (backBoardBitmap != null && !(backBoardBitmap.isRecycled())) {
				backBoardBitmap.recycle();
			}
			backBoardBitmap = null;
			backBoardLoadable = true;
			if (backBoardBitmap2 != null && !(backBoardBitmap2.isRecycled())) {
				backBoardBitmap2.recycle();
			}
			backBoardBitmap2 = null;
			backBoardLoadable2 = true;
			if (coverBitmap != null && !(coverBitmap.isRecycled())) {
				coverBitmap.recycle();
			}
			coverBitmap = null;
			coverEnabled = true;
			if (maskBitmap != null && !(maskBitmap.isRecycled())) {
				maskBitmap.recycle();
			}
			maskBitmap = null;
			maskEnabled = true;
			if (appMaskBitmap != null && !(appMaskBitmap.isRecycled())) {
				appMaskBitmap.recycle();
			}
			appMaskBitmap = null;
			appMaskEnabled = true;
			if (shadeBackgroundName != null) {
				ResourceManager resourceManager = ResourceManager.getInstance();
				resourceManager.releaseTexture(shadeBackgroundName);
				shadeBackgroundName = null;
			}

			hasMask = true;
			randomRange = 20;
			randomValue = 0;

			shrinkRatio = 1.0f;
			enlargeRatio = 1.0f;

			showZoom = false;
			backBoardType = "in";
			iconType = -1;
		}
	}

	/**
	 * largeIconDensity stays -1 below API 15 or if the query throws; loadAppIconAsync then uses
	 * the package manager's default icon.
	 */
	private void setup(Context context) {
		this.context = context;
		displayMetrics = context.getResources().getDisplayMetrics();

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				largeIconDensity = activityManager.getLauncherLargeIconDensity();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		ThemeChangeNotifier.addThemeObserver(this, this, null);
	}

	/**
	 * Reads icon geometry and text options from one of two configs. For a theme of kind "bird" it
	 * uses the system theme's config and takes the scale from an integer resource in the theme
	 * package. For any other theme it uses the current config.xml with its 3rd_icon_* attributes.
	 * Callers must run this before composing, because iconWidth and iconHeight start at -1.
	 */
	public void reloadTheme() {
		ResourceManager resourceManager = ResourceManager.getInstance();
		ThemeInfo mCurrentTheme = resourceManager.getCurrentTheme();
		// 切片图标主题
		String themeSource = mCurrentTheme.kind;
		if (!TextUtils.isEmpty(themeSource) && themeSource.equals("bird")) {
			XmlReader.Element element = ThemeLoader.loadIconConfigFromTheme(resourceManager.getSystemTheme(), "config.xml");

			if (Gdx.cntx != null) {
				// A workspace preference of -1 means no size has been set, so the config and then
				// the stored preference are tried next.
				iconSize = WorkspacePreferences.getIconSize((Context) Gdx.cntx.getApplicationContext(), -1);
			}
			if (iconSize == -1) {
				iconSize = element.getIntAttribute("icon_size", -1);
			}
			// For example, with no workspace size and no icon_size attribute, the size stored for
			// this resolution is used (default 72). A size found earlier is saved under the
			// current resolution instead.
			if (iconSize == -1) {
				iconSize = IconConfigPrefs.getIconSize(context, resourceManager.getResolution(), 72);
			} else {
				IconConfigPrefs.saveIconSize(context, resourceManager.getResolution(), iconSize);
			}
			this.iconHeight = iconWidth = iconSize;
			// A negative result, meaning the package or resource was not found, falls back to 100
			// percent.
			this.iconScale = getIconScaleFromBird(context, mCurrentTheme.packageName);
			if (iconScale < 0) {
				iconScale = 100.0f;
			}
			maxIconHeight = maxIconWidth = (int) ((iconScale / 100) * iconWidth);
			this.showZoom = true;
			// A negative ratio keeps the trim-and-rescale step off for these themes.
			this.transparentRatio = -0.01f;

			this.iconType = element.getIntAttribute("icon_type", -1);
			// Any explicit icon_type resets the shader theme type.
			if (this.iconType != -1) {
				ShaderThemeSettings.setShaderThemeTypeOffGlThread(context, -1);
			}
			this.enlargeRatio = 1.0f;
			this.shrinkRatio = 1.0f;
			// showZoom was set to true just above, so this branch always takes the plain zoom path
			// with both ratios at 1.
			if (!showZoom && (enlargeRatio != 1.0f || shrinkRatio != 1.0f)) {
				// scale by the transparent area ratio
				if (transparentRatio == -1.0f) {
					transparentRatio = 0.2f;
				}
			} else {
				// plain zoom mode
				this.showZoom = true;
				this.enlargeRatio = 1.0f;
				this.shrinkRatio = 1.0f;
			}

			this.hasMask = element.getBooleanAttribute("system_has_mask", true);
			this.backBoardType = element.getAttribute("type_back_board", "in");
			this.shadeBackgroundName = element.getAttribute("icon_shade_background", null);

			// Compares theme objects by identity to decide whether the system theme is active.
			boolean isDefaultTheme = (resourceManager.getSystemTheme() == resourceManager.getCurrentTheme());
			final String defaultTextColor = "ffffffff";
			String iconTextColor = element.getAttribute("text_color", defaultTextColor);
			if (isDefaultTheme) {
				IconConfigPrefs.saveThemeColor(context, defaultTextColor);
			}

			this.textColorChanged = (textColor != iconTextColor);
			textColor = iconTextColor;

			// set the text style
			this.textStyle = resourceManager.getTextStyle(element.getAttribute("text_style", "Droid Sans Fallback"));
			
			// Bird themes default menu_type to 2.
			this.menuType = element.getIntAttribute("menu_type", 2);
			
		} else {
			XmlReader.Element element = ThemeLoader.loadConfig("config.xml");

			// This local shadows the field, so the preference calls below pass this.context
			// explicitly.
			Context context = null;
			if (Gdx.cntx != null) {
				context = (Context) Gdx.cntx.getApplicationContext();
				iconSize = WorkspacePreferences.getIconSize(context, -1);
			}
			if (iconSize == -1) {
				iconSize = element.getIntAttribute("icon_size", -1);
			}
			if (iconSize == -1) {
				iconSize = IconConfigPrefs.getIconSize(this.context, resourceManager.getResolution(), 72);
			} else {
				IconConfigPrefs.saveIconSize(this.context, resourceManager.getResolution(), iconSize);
			}
			this.iconHeight = iconWidth = iconSize;
			iconScale = element.getFloatAttribute("3rd_icon_scale", 100.0f);
			Log.i("IconManager","509--m3rdIconScale = "+iconScale);
			// The workspace preference overrides the config scale, with the config value as its
			// default.
			iconScale = WorkspacePreferences.getConfig3rdIconScale(context, (int) iconScale);
			Log.i("IconManager","511--m3rdIconScale = "+iconScale);
			maxIconHeight = maxIconWidth = (int) ((iconScale / 100) * iconWidth);
			this.showZoom = element.getBooleanAttribute("3rd_icon_show_zoom", true);
			// The config stores a percentage: 30 becomes 0.3, and the default of -100 becomes
			// -1.0, which marks it as unset.
			this.transparentRatio = element.getFloatAttribute("3rd_icon_transparent_ratio", -100f) / 100;

			this.iconType = element.getIntAttribute("icon_type", -1);

			this.enlargeRatio = element.getFloatAttribute("enlarge_ratio", 1.0f);
			this.shrinkRatio = element.getFloatAttribute("shrink_ratio", 1.0f);

			// Trimming with shrink or enlarge applies only when zoom is off and a ratio differs
			// from 1, and an unset ratio then becomes 0.2. In every other case zoom is forced on
			// and both ratios reset to 1, so a configured ratio still trims but never rescales.
			if (!showZoom && (enlargeRatio != 1.0f || shrinkRatio != 1.0f)) {
				// scale by the transparent area ratio
				if (transparentRatio == -1.0f) {
					transparentRatio = 0.2f;
				}
			} else {
				// plain zoom mode
				this.showZoom = true;
				this.enlargeRatio = 1.0f;
				this.shrinkRatio = 1.0f;
			}

			this.hasMask = element.getBooleanAttribute("system_has_mask", true);
			this.backBoardType = element.getAttribute("type_back_board", "in");
			this.shadeBackgroundName = element.getAttribute("icon_shade_background", null);

			boolean isDefaultTheme = (resourceManager.getSystemTheme() == resourceManager.getCurrentTheme());
			final String defaultTextColor = "ffffffff";
			String iconTextColor = element.getAttribute("text_color", defaultTextColor);
			if (isDefaultTheme) {
				IconConfigPrefs.saveThemeColor(this.context, defaultTextColor);
			}

			this.textColorChanged = (textColor != iconTextColor);
			textColor = iconTextColor;

			// set the text style
			this.textStyle = resourceManager.getTextStyle(element.getAttribute("text_style", "Droid Sans Fallback"));
			
			ThemeInfo defaultTheme = resourceManager.getBaseTheme();
			// Outside the system theme, menu_type comes from the base theme's config when a base
			// theme exists.
			if (defaultTheme != null && isDefaultTheme == false) {
				this.menuType = ThemeLoader.loadIconConfigFromTheme(defaultTheme, "config.xml").getIntAttribute("menu_type", 1);
			} else {
				this.menuType = element.getIntAttribute("menu_type", 1);
			}
		}
	}

	/**
	 * Besides clearing caches, this unregisters the theme observer, so it is only called when an
	 * instance is being retired.
	 */
	public  void releaseDefaultIcon(){
		recycleBitmaps();

		ThemeChangeNotifier.removeThemeObserver(this);
		ResourceManager resourceManager = ResourceManager.getInstance();
		if(resourceManager.hasTexture("theme_icon_default")){
			Texture downIconTexture = resourceManager.getTexture("theme_icon_default");
			// The default texture is released and disposed only if it is a UITexture.
			if (downIconTexture instanceof UITexture) {
				((UITexture)downIconTexture).release();
				downIconTexture.dispose();
			}
		}
	}

	/**
	 * Synchronized on the class rather than the instance; the flag takes effect on the next
	 * getTextColor call.
	 */
	public void markColorDirty() {
		synchronized (IconManager.class) {
			this.colorDirty = true;
		}
	}

	/**
	 * Load icon for application or shortcut with a thread
	 */
	public void loadAppIconAsync(boolean isAppIconBoard, final Object lock, final PackageManager pm, final ActivityInfo info, final IconCallback callback) {
		// Each request gets its own thread, which holds the caller's lock for the whole load, so
		// requests sharing a lock run one at a time. The callback runs on that worker thread.
		new Thread() {
			@Override
			public void run() {
				synchronized (lock) {
					Drawable drawable = null;
					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && largeIconDensity > -1) {
							// load the icon at the launcher's large icon density from the app's own resources
							Context ctx = IconManager.this.context.createPackageContext(info.packageName, Context.CONTEXT_IGNORE_SECURITY);
							drawable = ctx.getResources().getDrawableForDensity(info.getIconResource(), largeIconDensity);
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Falls back to the package manager's icon when the density path is
					// unavailable or failed.
					if (drawable == null) {
						drawable = info.loadIcon(pm);
					}
					// The drawable's callback is cleared after composition, which has finished
					// drawing it.
					Bitmap icon = composeIcon(isAppIconBoard, drawable);
					drawable.setCallback(null);
					callback.onIconReady(icon);
				}
			}
		}.start();
	}

	/**
	 * Load a stored icon with a thread
	 */
	public void loadStoredIconAsync(final ResourceManager.IconResult androidResource, final Object lock, final IconCallback callback) {
		// Like loadAppIconAsync, this holds the caller's lock for the whole load and calls back on
		// the worker thread.
		new Thread() {
			@Override
			public void run() {
				synchronized (lock) {
					Bitmap rawIcon = ResourceManager.getInstance().loadIcon(androidResource.name).bitmap;
					// decorateBitmap draws into a new bitmap, so the raw icon can be recycled once
					// it returns.
					Bitmap icon = decorateIcon(rawIcon);
					if (rawIcon != null) {
						rawIcon.recycle();
					}
					callback.onIconReady(icon);
				}
			}
		}.start();
	}

	/**
	 * Load icon for third part application or shortcut
	 */
	public void loadAppIcon(boolean isAppIconBoard, PackageManager pm, ActivityInfo info, IconCallback callback) {
		// Runs on the caller's thread and calls back on it.
		Bitmap icon = composeIcon(isAppIconBoard, info.loadIcon(pm));
		callback.onIconReady(icon);
	}

	/**
	 * Decorate a bitmap icon and recycle the source bitmap
	 */
	public void loadBitmapIcon(Bitmap icon, IconCallback callback) {
		// The input bitmap is recycled, so callers must not use it after this call.
		Bitmap result = decorateIcon(icon);
		icon.recycle();
		callback.onIconReady(result);
	}

	/**
	 * Compose a drawable into bitmap
	 */
	public Bitmap composeIcon(boolean isAppIconBoard, Drawable drawable) {
		// Passing coverEnabled means the cover is drawn unless an earlier lookup found no cover
		// resource.
		if (drawable == null) {
			return null;
		} else {
			return composeDrawable(isAppIconBoard, coverEnabled, drawable);
		}
	}

	/**
	 * Compose a icon bitmap into another bitmap
	 */
	public Bitmap composeBitmapIcon(Bitmap icon) {
		if (icon == null) {
			return null;
		} else {
			// false selects the type 2 back board rather than the app icon board.
			icon = composeBitmap(false, coverEnabled, icon);
			return icon;
		}
	}

	/**
	 * Compose a drawable into another bitmap
	 */
	public Bitmap composeDrawable(boolean isAppIconBoard, boolean cover, Drawable drawable) {

		// Steps: optionally trim transparent edges and pick a scale, fit the artwork into the max
		// bounds, then draw board, masked or plain artwork, and cover onto an iconWidth by
		// iconHeight canvas. The lock is held throughout because lazily loaded bitmaps and
		// backBoardType are read and written here.
		synchronized (this) {
			int w = maxIconWidth;
			int h = maxIconHeight;
			Bitmap orgBitmap = null;
			int intrinsicWidth = drawable.getIntrinsicWidth();
			int intrinsicHeight = drawable.getIntrinsicHeight();
			if (drawable instanceof PaintDrawable) {
				PaintDrawable painter = (PaintDrawable) drawable;
				painter.setIntrinsicWidth(w);
				painter.setIntrinsicHeight(h);
			} else if (drawable instanceof BitmapDrawable) {
				// Ensure the bitmap has a density.
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				orgBitmap = bitmapDrawable.getBitmap();
				// Without a density the bitmap would draw at its raw pixel size; the display
				// density makes it scale like a resource bitmap.
				if (orgBitmap.getDensity() == Bitmap.DENSITY_NONE) {
					if (displayMetrics != null) {
						bitmapDrawable.setTargetDensity(displayMetrics);
					}
				}
			}

			// Only bitmap drawables are trimmed. The cut rect is one pixel larger than the
			// reported bounds. For a 59x59 rect, |59/60 - 1| ≈ 0.017 < 0.1, so the crop is treated
			// as square. For 80x40, |80/41 - 1| ≈ 0.95, so the 81x41 crop is centered in an 81x81
			// square with offsetY 20.
			if (transparentRatio >= 0.0f && orgBitmap != null) {
				UIRect rect = UIBitmapUtils.getBitmapTransparentCutOffRect(orgBitmap, 10);
				int x = rect.left;
				int y = rect.top;
				int cutWidth = rect.width() + 1;
				int cutHeight = rect.height() + 1;
				float ratio = Math.abs((rect.width() / (float) cutHeight) - 1);
				if (!orgBitmap.isRecycled()) {
					if (ratio < 0.1f) {
						// regard as square
						orgBitmap = Bitmap.createBitmap(orgBitmap, x, y, cutWidth, cutHeight);
					} else {
						orgBitmap = Bitmap.createBitmap(orgBitmap, x, y, cutWidth, cutHeight);
						int offsetX = 0;
						int offsetY = 0;
						int size = cutWidth > cutHeight ? cutWidth : cutHeight;
						if (cutWidth > cutHeight) {
							offsetX = 0;
							offsetY = (size - cutHeight) / 2;
						} else {
							offsetX = (size - cutWidth) / 2;
							offsetY = 0;
						}
						Bitmap newBitmap = Bitmap.createBitmap(size, size, orgBitmap.getConfig());
						Canvas canvas = new Canvas(newBitmap);
						canvas.drawBitmap(orgBitmap, offsetX, offsetY, null);
						orgBitmap.recycle();
						orgBitmap = newBitmap;
					}
				}
				drawable = new BitmapDrawable(orgBitmap);
				float precent = UIBitmapUtils.getBitmapInvisibleAreaPrecent(orgBitmap, 0.0f);
				// For example, with a max size of 72 and shrinkRatio 0.9, an icon that is mostly
				// transparent gets bounds of (int) 64.8 = 64.
				if (precent > transparentRatio) {
					h = (int) (h * shrinkRatio);
					w = (int) (w * shrinkRatio);
				} else {
					h = (int) (h * enlargeRatio);
					w = (int) (w * enlargeRatio);
				}
			}

			// Non-positive intrinsic sizes, such as those of drawables with no natural size, are
			// left unchanged.
			if (intrinsicWidth > 0 && intrinsicHeight > 0) {
				if (intrinsicWidth <= w && intrinsicHeight <= h) {
					// not larger than the limit
					if (showZoom && (intrinsicWidth < w || intrinsicHeight < h)) {
						int gapw = w - intrinsicWidth;
						int gaph = h - intrinsicHeight;
						float ratio = intrinsicWidth / (float) intrinsicHeight;
						intrinsicWidth = w;
						intrinsicHeight = h;
						if (gapw > gaph) {
							intrinsicWidth = (int) (h * ratio);
						} else {
							intrinsicHeight = (int) (w / ratio);
						}
					} else {
						intrinsicWidth = w;
						intrinsicHeight = h;
					}

				} else {
					// keep its proportion
					int gapw = intrinsicWidth - w;
					int gaph = intrinsicHeight - h;
					float ratio = intrinsicWidth / (float) intrinsicHeight;
					intrinsicHeight = h;
					intrinsicWidth = w;
					if (gapw > gaph) {
						intrinsicHeight = (int) (w / ratio);
					} else {
						intrinsicWidth = (int) (h * ratio);
					}
				}
			}

			int width = iconWidth;
			int height = iconHeight;

			Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

			// Once the app mask loads, the shared backBoardType becomes "" for this and every
			// later call until recycleBitmaps. That changes board placement in composeBitmap,
			// decorateBitmap and the mask helpers too.
			if (appMaskEnabled && appMaskBitmap == null) {
				String maskName = "app_mask";
				ResourceManager res = ResourceManager.getInstance();
				appMaskBitmap = res.loadIcon(maskName).bitmap;
				if (appMaskBitmap == null) {
					appMaskEnabled = false;
				} else {
					backBoardType = "";
				}
			} else if (appMaskEnabled) {
				backBoardType = "";
			}
			// "out" paints the full board under everything; "" paints a board that has been
			// clipped to the theme mask.
			if ("out".equals(backBoardType)) {
				if (isAppIconBoard) {
					drawIconBoard(canvas, width, height);
				} else {
					drawBackBoard(canvas, width, height);
				}
			} else if ("".equals(backBoardType)) {
				Bitmap backBoard = createBoardBitmap((byte) (isAppIconBoard ? 1 : 2), width, height);
				if (backBoard != null) {
					// The destination is width by width, which fills the canvas because
					// reloadTheme always sets iconWidth equal to iconHeight.
					Rect dst = new Rect(0, 0, width, width);
					BitmapDrawable boardDrawable = new BitmapDrawable(backBoard);
					tmpBounds.set(boardDrawable.getBounds());
					boardDrawable.setBounds(dst);
					boardDrawable.draw(canvas);
					boardDrawable.setBounds(tmpBounds);
				}

			}

			// Type 1 is the app icon board and type 2 the generic back board; both prefer app_mask
			// over the theme mask.
			Bitmap maskedBitmap = createMaskedDrawable((byte) (isAppIconBoard ? 1 : 2), drawable, intrinsicWidth, intrinsicHeight, width, height);
			if (maskedBitmap != null) {
				Rect dst = new Rect(0, 0, width, width);
				BitmapDrawable iconMaskDrawable = new BitmapDrawable(maskedBitmap);
				tmpBounds.set(iconMaskDrawable.getBounds());
				iconMaskDrawable.setBounds(dst);
				iconMaskDrawable.draw(canvas);
				iconMaskDrawable.setBounds(tmpBounds);
			} else {
				if ("in".equals(backBoardType)) {
					if (isAppIconBoard) {
						drawIconBoard(canvas, width, height);
					} else {
						drawBackBoard(canvas, width, height);
					}
				}
				// Unmasked artwork is centered: a 72x54 drawing on a 96 px canvas gets left 12 and
				// top 21.
				int left = (width - intrinsicWidth) / 2;
				int top = (height - intrinsicHeight) / 2;

				// The caller's drawable keeps its original bounds after being drawn here.
				tmpBounds.set(drawable.getBounds());
				drawable.setBounds(left, top, left + intrinsicWidth, top + intrinsicHeight);
				drawable.draw(canvas);
				drawable.setBounds(tmpBounds);

			}

			if (cover) {
				drawCover(canvas);
			}
			return result;
		}
	}

	/**
	 * Compose a bitmap into another bitmap
	 */
	public Bitmap composeBitmap(boolean isAppIconBoard, boolean cover, Bitmap iconBitmap) {

		int w = maxIconWidth;
		int h = maxIconHeight;
		Bitmap orgBitmap = iconBitmap;
		int intrinsicWidth = orgBitmap.getWidth();
		int intrinsicHeight = orgBitmap.getHeight();

		if (transparentRatio >= 0.0f && iconBitmap != null) {
			UIRect rect = UIBitmapUtils.getBitmapTransparentCutOffRect(orgBitmap, 10);
			int x = rect.left;
			int y = rect.top;
			int cutWidth = rect.width() + 1;
			int cutHeight = rect.height() + 1;
			float ratio = Math.abs((rect.width() / (float) cutHeight) - 1);
			if (ratio < 0.1f) {
				// regard as square
				orgBitmap = Bitmap.createBitmap(orgBitmap, x, y, cutWidth, cutHeight);
			} else {
				orgBitmap = Bitmap.createBitmap(orgBitmap, x, y, cutWidth, cutHeight);
				int offsetX = 0;
				int offsetY = 0;
				int size = cutWidth > cutHeight ? cutWidth : cutHeight;
				if (cutWidth > cutHeight) {
					offsetX = 0;
					offsetY = (size - cutHeight) / 2;
				} else {
					offsetX = (size - cutWidth) / 2;
					offsetY = 0;
				}
				Bitmap newBitmap = Bitmap.createBitmap(size, size, orgBitmap.getConfig());
				Canvas canvas = new Canvas(newBitmap);
				canvas.drawBitmap(orgBitmap, offsetX, offsetY, null);
				orgBitmap.recycle();
				orgBitmap = newBitmap;
			}
			float precent = UIBitmapUtils.getBitmapInvisibleAreaPrecent(orgBitmap, 0.0f);
			if (precent > transparentRatio) {
				h = (int) (h * shrinkRatio);
				w = (int) (w * shrinkRatio);
			} else {
				h = (int) (h * enlargeRatio);
				w = (int) (w * enlargeRatio);
			}
		}

		// With zoom off, a small bitmap keeps its own size. With zoom on, 48x36 in a 72x72 box has
		// gapw 24 < gaph 36, so it becomes 72x54.
		if (intrinsicWidth > 0 && intrinsicHeight > 0) {
			if (intrinsicWidth <= w && intrinsicHeight <= h) {
				// It's small, use it
				if (!showZoom || (intrinsicWidth >= w && intrinsicHeight >= h)) {
					w = intrinsicWidth;
					h = intrinsicHeight;
				} else {
					int gapw = w - intrinsicWidth;
					int gaph = h - intrinsicHeight;
					float ratio = intrinsicWidth / (float) intrinsicHeight;
					if (gapw > gaph) {
						w = (int) (h * ratio);
					} else {
						h = (int) (w / ratio);
					}
				}

			} else {
				// keep its proportion
				int gapw = intrinsicWidth - w;
				int gaph = intrinsicHeight - h;
				float ratio = intrinsicWidth / (float) intrinsicHeight;
				if (gapw > gaph) {
					h = (int) (w / ratio);
				} else {
					w = (int) (h * ratio);
				}
			}
		}

		int width = iconWidth;
		int height = iconHeight;

		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		// An available or already loaded app mask gives "out", and a missing one gives "in"; this
		// choice only adds a board and does not replace the field.
		String iconBackBoardType = this.backBoardType;
		if (appMaskEnabled && appMaskBitmap == null) {
			String maskName = "app_mask";
			ResourceManager res = ResourceManager.getInstance();
			appMaskBitmap = res.loadIcon(maskName).bitmap;
			if (appMaskBitmap == null) {
				appMaskEnabled = false;
				iconBackBoardType = "in";
			} else {
				iconBackBoardType = "out";
			}
		} else if (appMaskEnabled) {
			iconBackBoardType = "out";
		} else {
			iconBackBoardType = "in";
		}

		// A field value of "out" paints the plain board. A local "out" from the app mask paints
		// the board clipped to the theme mask, and falls back to the plain board when there is no
		// theme mask.
		if ("out".equals(iconBackBoardType) || "out".equals(backBoardType)) {
			if ("out".equals(backBoardType)) {
				if (isAppIconBoard) {
					drawIconBoard(canvas, width, height);
				} else {
					drawBackBoard(canvas, width, height);
				}
			} else {
				Bitmap backBoard = createBoardBitmap((byte) (isAppIconBoard ? 1 : 2), width, height);
				if (backBoard != null) {
					Rect dst = new Rect(0, 0, width, width);
					BitmapDrawable boardDrawable = new BitmapDrawable(backBoard);
					tmpBounds.set(boardDrawable.getBounds());
					boardDrawable.setBounds(dst);
					boardDrawable.draw(canvas);
					boardDrawable.setBounds(tmpBounds);
				} else {
					if (isAppIconBoard) {
						drawIconBoard(canvas, width, height);
					} else {
						drawBackBoard(canvas, width, height);
					}
				}
			}
		}

		// Unlike composeDrawable, the artwork is drawn at the fitted w by h, since the intrinsic
		// size here is only used as input to the fit.
		Bitmap maskedBitmap = createMaskedBitmap((byte) (isAppIconBoard ? 1 : 2), orgBitmap, w, h, width, height);
		if (maskedBitmap != null) {
			Rect dst = new Rect(0, 0, width, width);
			BitmapDrawable iconMaskDrawable = new BitmapDrawable(maskedBitmap);
			tmpBounds.set(iconMaskDrawable.getBounds());
			iconMaskDrawable.setBounds(dst);
			iconMaskDrawable.draw(canvas);
			iconMaskDrawable.setBounds(tmpBounds);
		} else {
			if ("in".equals(backBoardType)) {
				if (isAppIconBoard) {
					drawIconBoard(canvas, width, height);
				} else {
					drawBackBoard(canvas, width, height);
				}
			}

			int left = (width - w) / 2;
			int top = (height - h) / 2;

			BitmapDrawable drawable = new BitmapDrawable(orgBitmap);
			tmpBounds.set(drawable.getBounds());
			drawable.setBounds(left, top, left + w, top + h);
			drawable.draw(canvas);
			drawable.setBounds(tmpBounds);

		}

		if (cover) {
			drawCover(canvas);
		}

		return result;
	}

	/**
	 * Decorates with the cover overlay included.
	 */
	public Bitmap decorateIcon(Bitmap bitmap) {
		return decorateBitmap(bitmap, true);
	}

	/**
	 * Used for icons that come from the theme itself. The bitmap is stretched to the full canvas
	 * and masked with the theme mask only (type 0, and only when hasMask is set), and no board is
	 * drawn.
	 */
	public Bitmap decorateBitmap(Bitmap bitmap, boolean cover) {

		synchronized (this) {
			int w = iconWidth;
			int h = iconHeight;

			int width = iconWidth;
			int height = iconHeight;

			Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

			if ("out".equals(backBoardType)) {
				drawNoBoard(canvas, width, height);
			}

			Bitmap maskedBitmap = createMaskedBitmap((byte) 0, bitmap, iconWidth, iconHeight, width, height);
			if (maskedBitmap != null) {
				Rect dst = new Rect(0, 0, width, width);
				BitmapDrawable iconMaskDrawable = new BitmapDrawable(maskedBitmap);
				tmpBounds.set(iconMaskDrawable.getBounds());
				iconMaskDrawable.setBounds(dst);
				iconMaskDrawable.draw(canvas);
				iconMaskDrawable.setBounds(tmpBounds);
			} else {

				// w and h equal the canvas size, so left and top are 0 and the bitmap fills the
				// whole icon.
				int left = (width - w) / 2;
				int top = (height - h) / 2;

				BitmapDrawable drawable = new BitmapDrawable(bitmap);
				tmpBounds.set(drawable.getBounds());
				drawable.setBounds(left, top, left + w, top + h);
				drawable.draw(canvas);
				drawable.setBounds(tmpBounds);

			}
			if (cover) {
				drawCover(canvas);
			}
			return result;

		}
	}

	/**
	 * The cached board is recycled and reloaded on every call so that each icon can get a
	 * different random variant. If that variant is missing, the base board is used and randomRange
	 * narrows to the failed pick: range 20 with pick 7 missing gives future picks in 0 to 6.
	 */
	private void drawIconBoard(Canvas canvas, int width, int height) {
		if (backBoardLoadable) {
			ResourceManager res = ResourceManager.getInstance();
			if (backBoardBitmap != null) {
				backBoardBitmap.recycle();
				backBoardBitmap = null;
			}
			String iconBackBoardName = pickResourceName("theme_icon_background", "_");
			backBoardBitmap = res.loadIcon(iconBackBoardName).bitmap;
			if (backBoardBitmap == null) {
				backBoardBitmap = res.loadIcon("theme_icon_background").bitmap;
				if (randomValue > 0) {
					randomRange = randomValue;
				}
			}
			if (backBoardBitmap == null) {
				backBoardLoadable = false;
			} else {
				BitmapDrawable drawable = new BitmapDrawable(backBoardBitmap);
				tmpBounds.set(drawable.getBounds());
				drawable.setBounds(0, 0, width, height);
				drawable.draw(canvas);
				drawable.setBounds(tmpBounds);
			}
		}
	}

	/**
	 * Returns the board at the mask's native size with the mask shape applied, or null when the
	 * mask is disabled or missing, or when hasMask is false and the type is 0. Callers scale the
	 * result into their canvas.
	 */
	private Bitmap createBoardBitmap(byte type, int width, int height) {
		if (hasMask || type != 0) {
			ResourceManager res = ResourceManager.getInstance();

			if (!maskEnabled) {
				return null;
			}
			if (maskBitmap == null) {
				maskBitmap = res.loadIcon("theme_icon_mask").bitmap;
				if (maskBitmap == null) {
					maskEnabled = false;
					return null;
				}
			}

			Bitmap maskBoard = maskBitmap;
			if (maskBoard == null) {
				return null;
			}
			int w = maskBoard.getWidth();
			int h = maskBoard.getHeight();

			Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

			if (type == 1) {
				drawIconBoard(canvas, w, h);
			} else if (type == 2) {
				drawBackBoard(canvas, w, h);
			} else if (type == 0) {
				drawNoBoard(canvas, w, h);
			}

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			// DST_IN keeps board pixels only where the mask is opaque and scales their alpha by
			// the mask's alpha.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

			// Draw the mask onto the canvas
			canvas.drawBitmap(maskBoard, 0, 0, paint);

			return result;
		} else {
			return null;
		}
	}

	/**
	 * Draws nothing; type 0 callers get no board.
	 */
	private void drawNoBoard(Canvas canvas, int width, int height) {
	}

	/**
	 * Unlike drawIconBoard, this loads the base background once and reuses it without a random
	 * variant.
	 */
	private void drawBackBoard(Canvas canvas, int width, int height) {
		if (backBoardLoadable2) {
			ResourceManager res = ResourceManager.getInstance();
			if (backBoardBitmap2 == null) {
				backBoardBitmap2 = res.loadIcon("theme_icon_background").bitmap;
				if (backBoardBitmap2 == null) {
					backBoardLoadable2 = false;
					return;
				}
			}
			BitmapDrawable drawable = new BitmapDrawable(backBoardBitmap2);
			tmpBounds.set(drawable.getBounds());
			drawable.setBounds(0, 0, width, height);
			drawable.draw(canvas);
			drawable.setBounds(tmpBounds);
		}
	}

	/**
	 * Builds a width by height layer: an "in" board if configured, the icon centered at w by h,
	 * then the mask stretched over the whole layer with DST_IN, so board and icon share the mask's
	 * shape. Type 0 uses only the theme mask; types 1 and 2 prefer app_mask and fall back to the
	 * theme mask. Returns null when no mask applies.
	 */
	private Bitmap createMaskedBitmap(byte type, Bitmap iconBitmap, int w, int h, int width, int height) {

		if (hasMask || type != 0) {
			ResourceManager res = ResourceManager.getInstance();

			Bitmap maskBoard = null;
			Bitmap result = null;

			if (type == 0) {
				if (!maskEnabled) {
					return null;
				}
				if (maskBitmap == null) {
					maskBitmap = res.loadIcon("theme_icon_mask").bitmap;
					if (maskBitmap == null) {
						maskEnabled = false;
						return null;
					}
				}
				maskBoard = maskBitmap;
			} else {
				if (!appMaskEnabled && !maskEnabled) {
					return null;
				}
				if (appMaskEnabled && appMaskBitmap == null) {
					String maskName = "app_mask";
					appMaskBitmap = res.loadIcon(maskName).bitmap;
					if (appMaskBitmap == null) {
						appMaskEnabled = false;
					}
				}
				maskBoard = appMaskBitmap;
				// maskBoard can still be null here if the theme mask was already known to be
				// missing, and the null check below handles that case.
				if (!appMaskEnabled) {
					if (maskEnabled && maskBitmap == null) {
						maskBitmap = res.loadIcon("theme_icon_mask").bitmap;
						if (maskBitmap == null) {
							maskEnabled = false;
							return null;
						}
					}
					maskBoard = maskBitmap;
				}
			}

			if (maskBoard == null) {
				return null;
			}
			int maskWidth = maskBoard.getWidth();
			int maskHeight = maskBoard.getHeight();

			result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

			if ("in".equals(backBoardType)) {
				if (type == 1) {
					drawIconBoard(canvas, width, height);
				} else if (type == 2) {
					drawBackBoard(canvas, width, height);
				} else if (type == 0) {
					drawNoBoard(canvas, width, height);
				}
			}

			int left = (width - w) / 2;
			int top = (height - h) / 2;
			Rect iconDst = new Rect(left, top, left + w, top + h);
			BitmapDrawable drawable = new BitmapDrawable(iconBitmap);
			tmpBounds.set(drawable.getBounds());
			drawable.setBounds(iconDst);
			drawable.draw(canvas);
			drawable.setBounds(tmpBounds);

			// The mask is stretched from its native size to the full layer, so a 192x192 mask on a
			// 96x96 layer is drawn at half scale.
			Rect maskSrc = new Rect(0, 0, maskWidth, maskHeight);
			Rect maskDst = new Rect(0, 0, width, height);

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

			// Draw the mask onto the canvas
			canvas.drawBitmap(maskBoard, maskSrc, maskDst, paint);
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Same as createMaskedBitmap but draws a Drawable, and restores its bounds afterwards so the
	 * caller's drawable is left as it was.
	 */
	private Bitmap createMaskedDrawable(byte type, Drawable iconDrawable, int w, int h, int width, int height) {

		if (hasMask || type != 0) {
			ResourceManager res = ResourceManager.getInstance();

			Bitmap maskBoard = null;
			Bitmap result = null;

			if (type == 0) {
				if (!maskEnabled) {
					return null;
				}
				if (maskBitmap == null) {
					maskBitmap = res.loadIcon("theme_icon_mask").bitmap;
					if (maskBitmap == null) {
						maskEnabled = false;
						return null;
					}
				}
				maskBoard = maskBitmap;
			} else {
				if (!appMaskEnabled && !maskEnabled) {
					return null;
				}
				if (appMaskEnabled && appMaskBitmap == null) {
					String maskName = "app_mask";
					appMaskBitmap = res.loadIcon(maskName).bitmap;
					if (appMaskBitmap == null) {
						appMaskEnabled = false;
					}
				}
				maskBoard = appMaskBitmap;
				if (!appMaskEnabled) {
					if (maskEnabled && maskBitmap == null) {
						maskBitmap = res.loadIcon("theme_icon_mask").bitmap;
						if (maskBitmap == null) {
							maskEnabled = false;
							return null;
						}
					}
					maskBoard = maskBitmap;
				}
			}

			if (maskBoard == null) {
				return null;
			}
			int maskWidth = maskBoard.getWidth();
			int maskHeight = maskBoard.getHeight();

			result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

			if ("in".equals(backBoardType)) {
				if (type == 1) {
					drawIconBoard(canvas, width, height);
				} else if (type == 2) {
					drawBackBoard(canvas, width, height);
				} else if (type == 0) {
					drawNoBoard(canvas, width, height);
				}
			}

			int left = (width - w) / 2;
			int top = (height - h) / 2;
			Rect iconDst = new Rect(left, top, left + w, top + h);
			tmpBounds.set(iconDrawable.getBounds());
			iconDrawable.setBounds(iconDst);
			iconDrawable.draw(canvas);
			iconDrawable.setBounds(tmpBounds);

			Rect maskSrc = new Rect(0, 0, maskWidth, maskHeight);
			Rect maskDst = new Rect(0, 0, width, height);

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

			// Draw the mask onto the canvas
			canvas.drawBitmap(maskBoard, maskSrc, maskDst, paint);
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Also locks on this; the lock is reentrant, so calls from inside composeDrawable do not
	 * block. A cover larger than the icon is scaled down with its aspect kept, and a smaller one
	 * is drawn centered at native size. For example, a 120x100 cover on 96x96 has gapw 24 > gaph
	 * 4, giving 96x80 at top 8.
	 */
	private void drawCover(Canvas canvas) {
		synchronized (this) {
			if (coverEnabled == false) {
				return;
			}

			ResourceManager res = ResourceManager.getInstance();

			if (coverBitmap == null) {
				coverBitmap = res.loadIcon("theme_icon_cover").bitmap;
				if (coverBitmap == null) {
					coverEnabled = false;
					return;
				}
			}
			int intrinsicWidth = iconWidth;
			int intrinsicHeight = iconHeight;

			int w = coverBitmap.getWidth();
			int h = coverBitmap.getHeight();
			if (w > 0 && h > 0) {
				if (w > intrinsicWidth || h > intrinsicHeight) {
					// keep its proportion
					int gapw = w - intrinsicWidth;
					int gaph = h - intrinsicHeight;
					float ratio = w / (float) h;
					w = intrinsicWidth;
					h = intrinsicHeight;
					if (gapw > gaph) {
						h = (int) (w / ratio);
					} else {
						w = (int) (h * ratio);
					}
				}
			}
			canvas.save();
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			Rect src = new Rect(0, 0, coverBitmap.getWidth(), coverBitmap.getHeight());
			int left = (intrinsicWidth - w) / 2;
			int top = (intrinsicHeight - h) / 2;
			Rect dst = new Rect(left, top, left + w, top + h);
			canvas.drawBitmap(coverBitmap, src, dst, paint);
			canvas.restore();
		}
	}

	/**
	 * Picks a number in [0, randomRange). A pick of 0 returns the base name; 7 with "_" returns
	 * "theme_icon_background_7". randomRange is only ever replaced by a positive pick, so nextInt
	 * never gets a zero bound.
	 */
	private String pickResourceName(String filename, String cutoffLine) {
		Random random = new Random();
		randomValue = random.nextInt(randomRange);
		if (randomValue > 0 && randomValue < randomRange) {
			return (filename + cutoffLine + randomValue);
		}
		return filename;
	}

	/**
	 * Reuses a texture already registered under the default name. Otherwise it builds one from the
	 * theme or the bundled logo, decorates it, registers it and retains it.
	 */
	public void loadDefaultIcon(){
		ResourceManager resourceManager = ResourceManager.getInstance();
		if(resourceManager.hasTexture("theme_icon_default")) {
			defaultIconTexture = resourceManager.getTexture("theme_icon_default");
		}
		else{
			Bitmap defaultBitmap = resourceManager.loadIcon("theme_icon_default").bitmap;
			if (defaultBitmap == null) {
				defaultBitmap = BitmapFactory.decodeResource(context.getResources(), LauncherResources.drawableResources.logo);
			}
			defaultBitmap = decorateIcon(defaultBitmap);
			defaultIconTexture = resourceManager.createTexture("theme_icon_default", defaultBitmap);
			if (defaultIconTexture instanceof UITexture) {
				((UITexture)defaultIconTexture).retain();
			}
		}
	}

	/**
	 * Returns null when no texture was loaded or its GL handle is not positive.
	 */
	public Texture getDefaultIconTexture() {
		if (defaultIconTexture != null && defaultIconTexture.getTextureObjectHandle() > 0) {
			return defaultIconTexture;
		} else {
			return null;
		}
	}

	/**
	 * A null texture counts as the default icon, so callers treat a missing icon as a placeholder.
	 */
	public boolean isDefaultIcon(Texture texture) {
		// a missing texture counts as the default icon
		return (texture == null || texture == getDefaultIconTexture());
	}

	/**
	 * Creates and registers the shade texture on first request under its configured name;
	 * recycleBitmaps releases it by that name.
	 */
	public Texture getShadeBackgroundTexture() {
		if (shadeBackgroundName == null) {
			return null;
		} else {
			Texture shadeBackgroundTexture = null;
			ResourceManager resourceManager = ResourceManager.getInstance();
			if (resourceManager.hasTexture(shadeBackgroundName)) {
				shadeBackgroundTexture = resourceManager.getTexture(shadeBackgroundName);
			} else {
				Bitmap iconShadeBackground = resourceManager.loadIcon(shadeBackgroundName).bitmap;
				shadeBackgroundTexture = resourceManager.createTexture(shadeBackgroundName, iconShadeBackground);
			}
			
			return shadeBackgroundTexture;
		}
	}
	
	/**
	 * Fits the bitmap into iconWidth by iconHeight with its aspect kept, scaling small ones up,
	 * and returns a bitmap of the fitted size rather than the full canvas. It is masked through
	 * createMaskedIcon, or drawn as a plain scaled copy when there is no theme mask.
	 */
	public Bitmap makeMaskedIcon(Bitmap iconBitmap, int boardMode) {

		int w = iconWidth;
		int h = iconHeight;
		Bitmap orgBitmap = iconBitmap;
		int intrinsicWidth = orgBitmap.getWidth();
		int intrinsicHeight = orgBitmap.getHeight();
		if (intrinsicWidth > 0 && intrinsicHeight > 0) {
			if (intrinsicWidth <= w && intrinsicHeight <= h) {
				// It's small, use it
				if (intrinsicWidth >= w && intrinsicHeight >= h) {
					w = intrinsicWidth;
					h = intrinsicHeight;
				} else {
					int gapw = w - intrinsicWidth;
					int gaph = h - intrinsicHeight;
					float ratio = intrinsicWidth / (float) intrinsicHeight;
					if (gapw > gaph) {
						w = (int) (h * ratio);
					} else {
						h = (int) (w / ratio);
					}
				}

			} else {
				// keep its proportion
				int gapw = intrinsicWidth - w;
				int gaph = intrinsicHeight - h;
				float ratio = intrinsicWidth / (float) intrinsicHeight;
				if (gapw > gaph) {
					h = (int) (w / ratio);
				} else {
					w = (int) (h * ratio);
				}
			}
		}

		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		Bitmap maskedBitmap = createMaskedIcon(iconBitmap, w, h, boardMode);
		if (maskedBitmap != null) {
			Rect dst = new Rect(0, 0, w, h);
			BitmapDrawable iconMaskDrawable = new BitmapDrawable(maskedBitmap);
			tmpBounds.set(iconMaskDrawable.getBounds());
			iconMaskDrawable.setBounds(dst);
			iconMaskDrawable.draw(canvas);
			iconMaskDrawable.setBounds(tmpBounds);
		} else {

			BitmapDrawable drawable = new BitmapDrawable(iconBitmap);
			tmpBounds.set(drawable.getBounds());
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
			drawable.setBounds(tmpBounds);
		}

		return result;
	}
	
	/**
	 * Fits the caller's reference size rather than the bitmap's own, then draws the bitmap
	 * stretched into that box. For example, 200x100 into 96x96 has gapw 104 > gaph 4, giving
	 * 96x48. Non-positive sizes skip fitting and go straight to createBitmap, which rejects them.
	 */
	public Bitmap makeMaskedIconSized(Bitmap iconBitmap, int boardMode, int size_w, int size_h) {

		int w = iconWidth;
		int h = iconHeight;
		int intrinsicWidth = size_w;
		int intrinsicHeight = size_h;
		if (intrinsicWidth > 0 && intrinsicHeight > 0) {
			if (intrinsicWidth <= w && intrinsicHeight <= h) {
				// It's small, scale it up to the limit
				if (intrinsicWidth < w || intrinsicHeight < h) {
					int gapw = w - intrinsicWidth;
					int gaph = h - intrinsicHeight;
					float ratio = intrinsicWidth / (float) intrinsicHeight;
					intrinsicWidth = w;
					intrinsicHeight = h;
					if (gapw > gaph) {
						intrinsicWidth = (int) (h * ratio);
					} else {
						intrinsicHeight = (int) (w / ratio);
					}
				}

			} else {
				// keep its proportion
				int gapw = intrinsicWidth - w;
				int gaph = intrinsicHeight - h;
				float ratio = intrinsicWidth / (float) intrinsicHeight;
				intrinsicHeight = h;
				intrinsicWidth = w;
				if (gapw > gaph) {
					intrinsicHeight = (int) (w / ratio);
				} else {
					intrinsicWidth = (int) (h * ratio);
				}
			}
		}

		Bitmap result = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		Bitmap maskedBitmap = createMaskedIcon(iconBitmap, intrinsicWidth, intrinsicHeight, boardMode);
		if (maskedBitmap != null) {
			Rect dst = new Rect(0, 0, intrinsicWidth, intrinsicHeight);
			BitmapDrawable iconMaskDrawable = new BitmapDrawable(maskedBitmap);
			tmpBounds.set(iconMaskDrawable.getBounds());
			iconMaskDrawable.setBounds(dst);
			iconMaskDrawable.draw(canvas);
			iconMaskDrawable.setBounds(tmpBounds);
		} else {

			BitmapDrawable drawable = new BitmapDrawable(iconBitmap);
			tmpBounds.set(drawable.getBounds());
			drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
			drawable.draw(canvas);
			drawable.setBounds(tmpBounds);
		}

		return result;
	}

	/**
	 * Resizes w by h so that one axis matches the mask, then draws the icon and applies the mask
	 * at its native size, anchored by boardMode: 0 top-left, 1 bottom-left, 2 top-right, 3
	 * bottom-right. Any other boardMode leaves the icon unmasked.
	 */
	private Bitmap createMaskedIcon(Bitmap iconBitmap, int w, int h, int boardMode) {

		ResourceManager res = ResourceManager.getInstance();

		Bitmap maskBoard = null;
		Bitmap result = null;

		if (!maskEnabled) {
			return null;
		}
		if (maskEnabled && maskBitmap == null) {
			maskBitmap = res.loadIcon("theme_icon_mask").bitmap;
			if (maskBitmap == null) {
				maskEnabled = false;
				return null;
			}
		}
		maskBoard = maskBitmap;

		if (maskBoard == null) {
			return null;
		}
		int maskWidth = maskBoard.getWidth();
		int maskHeight = maskBoard.getHeight();

		// Both branches compute the same thing: start from the mask size and derive the axis with
		// the smaller gap from the aspect ratio. A 96x48 icon with a 192x192 mask has gapw 96 <
		// gaph 144, so it becomes 384x192, and the mask covers one 192x192 corner.
		if (w < maskWidth || h < maskHeight) {
			// It's small, fit it to the mask
			int gapw = maskWidth - w;
			int gaph = maskHeight - h;
			float ratio = w / (float) h;
			h = maskHeight;
			w = maskWidth;
			if (gapw > gaph) {
				h = (int) (w / ratio);
			} else {
				w = (int) (h * ratio);
			}

		} else {
			// fit it to the mask, keeping its proportion
			int gapw = w - maskWidth;
			int gaph = h - maskHeight;
			float ratio = w / (float) h;
			h = maskHeight;
			w = maskWidth;
			if (gapw > gaph) {
				h = (int) (w / ratio);
			} else {
				w = (int) (h * ratio);
			}
		}

		result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		Rect iconDst = new Rect(0, 0, w, h);
		BitmapDrawable drawable = new BitmapDrawable(iconBitmap);
		tmpBounds.set(drawable.getBounds());
		drawable.setBounds(iconDst);
		drawable.draw(canvas);
		drawable.setBounds(tmpBounds);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		// Draw the mask onto the canvas
		if (boardMode == 0) {
			canvas.drawBitmap(maskBoard, 0, 0, paint);
		} else if (boardMode == 1) {
			canvas.drawBitmap(maskBoard, 0, h - maskHeight, paint);
		} else if (boardMode == 2) {
			canvas.drawBitmap(maskBoard, w - maskWidth, 0, paint);
		} else if (boardMode == 3) {
			canvas.drawBitmap(maskBoard, w - maskWidth, h - maskHeight, paint);
		}
		return result;
	}

	/**
	 * Packs channels as RGBA with red in the top byte, truncating each channel: opaque red (1, 0,
	 * 0, 1) gives 0xFF0000FF.
	 */
	public static int toRgba(Color color) {
		return ((int)(color.r*255.0f) << 24) | ((int)(color.g*255.0f) << 16) | ((int)(color.b*255.0f) << 8) | ((int)(color.a*255.0f));
	}

	/**
	 * Returns -1 when the theme package cannot be opened or defines no configIconScale integer;
	 * reloadTheme replaces negative values with 100.
	 */
	private float getIconScaleFromBird(Context context, String packageName) {
		float mIconScale = -1;
		String tag = "configIconScale";
		Context c;
		try {
			c = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
			int mInteger = getIntegerId(c, tag, packageName);
			if (mInteger > 0) {
				mIconScale = c.getResources().getInteger(mInteger);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return mIconScale;
	}

	private int getIntegerId(Context context, String key, String packageName) {
		return getResourceId(context, "integer", key, packageName);
	}

	/**
	 * getIdentifier returns 0 when no such resource exists, which getIconScaleFromBird tests
	 * before reading the value.
	 */
	private int getResourceId(Context context, String type, String key, String packageName) {
		return context.getResources().getIdentifier(key, type, packageName);
	}
	
	/**
	 * Called on the worker thread for the async loaders and on the caller's thread otherwise. The
	 * bitmap can be null when composeIcon receives a null drawable.
	 */
	public interface IconCallback {
		public void onIconReady(Bitmap icon);
	}
}
