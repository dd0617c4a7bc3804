/*
 * Resolves desktop (type 17) and locker (type 256) themes and serves their bitmaps, streams, icon
 * checks and font paths. The desktop constructor loads the default and current themes from
 * ThemeSettings, then initDefaultTheme may switch to a default zip theme and fills the icon map.
 * Nearly every lookup switches on the theme's sourceType to pick a reader: packageProcessor,
 * zipProcessor or assetsProcessor, or activeProcessor working on another package's Resources. The
 * shared state is currentTheme, activeProcessor, iconMap and localZipTheme. activateTheme and
 * activateIconTheme change that state, then ask ThemeChangeNotifier on the GL thread to notify
 * observers.
 */
package com.milarix.engine.framework.resources.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;

import com.milarix.uiengine.Gdx;
import com.milarix.engine.framework.resources.processor.AssetResourceProcessor;
import com.milarix.engine.framework.resources.processor.BirdIconThemeProcessor;
import com.milarix.engine.framework.resources.processor.DefaultThemeProcessor;
import com.milarix.engine.framework.resources.processor.ThemeResourceProcessor;
import com.milarix.engine.framework.resources.processor.ThemeResourceReader;
import com.milarix.engine.framework.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 
 * resolves the theme using the appropriate processor.
 * theme types: 17 desktop, 256 locker.
 * theme source types: 2 package assets, 3 zip file, 4, 5 outside package.
 *
 */
class ThemeResolver {
	//================================================================
	private ThemeInfo localZipTheme;

	/**
	 * Filled by loadIconMap in applyCurrentThemeContext. getIconMap returns this same map
	 * instance.
	 */
	private Map<String, String> iconMap = new HashMap<String, String>(0);

	//================================================================
	//processors
	//================================================================
	private ThemeResourceReader zipProcessor = new ThemeResourceReader();
	private DefaultThemeProcessor assetsProcessor;

	private Context context;
	private PackageManager packageManager;
	private AssetResourceProcessor packageProcessor;
	private ThemeSettings themeConfig;
	private ThemeInfo defaultTheme;
	private ThemeInfo currentTheme;
	private ThemeResourceProcessor activeProcessor;
	private ThemeSettings lockerConfig;
	private ThemeInfo lockerDefaultTheme;
	private ThemeInfo lockerCurrentTheme;


	//================================================================
	//implementation
	//================================================================
	public ThemeResolver(Context c) {
		// With no type given, the resolver is set up for the desktop (17).
		this(c, 17);
	}

	/**
	 * Any type other than 17 or 256 leaves every field except context null, so later lookups would
	 * have no processors or themes to use.
	 */
	public ThemeResolver(Context context, int type) {
		this.context = context;
		switch (type) {
		case 256:
			packageManager = this.context.getPackageManager();
			packageProcessor = new AssetResourceProcessor(this.context);
			assetsProcessor = new DefaultThemeProcessor(this.context);
			lockerConfig = new ThemeSettings(this.context, this, "theme_config_file_locker");
			// As for the desktop: the default from the package, the current from the stored
			// record. selectTheme(256) returns the current one, getLockerTheme the default.
			lockerDefaultTheme = lockerConfig.loadFallbackTheme();
			lockerCurrentTheme = lockerConfig.getTheme();
			initLockerTheme();
			break;
		case 17:
			packageManager = this.context.getPackageManager();
			packageProcessor = new AssetResourceProcessor(this.context);
			assetsProcessor = new DefaultThemeProcessor(this.context);
			themeConfig = new ThemeSettings(this.context, this);
			defaultTheme = themeConfig.loadPackageTheme();
			currentTheme = themeConfig.getTheme();
			// kind is dereferenced here, so the stored theme must have a non-null kind. "bird" is
			// the only kind that gets BirdIconThemeProcessor.
			if (currentTheme.kind.equals("bird")) {
				activeProcessor = new BirdIconThemeProcessor();
			} else {
				activeProcessor = new ThemeResourceProcessor();
			}
			// Must run last: initDefaultTheme reads defaultTheme, currentTheme and all the
			// processors assigned above.
			initDefaultTheme();
			break;
		default:
			break;
		}
	}

	/**
	 *@param themeType
	 *@return theme info of the selected theme type
	 */
	public ThemeInfo selectTheme(final int themeType) {
		// This local shadows the field of the same name; the desktop case reads the field through
		// this.
		ThemeInfo currentTheme;
		switch (themeType) {
		case 256:
			currentTheme = lockerCurrentTheme;
			break;
		case 17:
		default:
			currentTheme = this.currentTheme;
			break;
		}
		return currentTheme;
	}

	/**
	 * @return the default theme, used when the current theme can't be loaded
	 */
	public ThemeInfo getDefaultTheme() {
		return defaultTheme;
	}

	/**
	 * @return the local loaded zip theme
	 */
	public ThemeInfo getLocalTheme() {
		return localZipTheme;
	}

	/**
	 * @return the locker theme, may be null.
	 */
	public ThemeInfo getLockerTheme() {
		return lockerDefaultTheme;
	}

	/**
	 * @return the icon map of the current theme (component or resource name to drawable name)
	 */
	public Map<String, String> getIconMap() {
		return iconMap;
	}

	public boolean isWallpaperChangePending() {
		return themeConfig.isWallpaperChangePending();
	}

	public void clearWallpaperChangePending() {
		themeConfig.clearWallpaperChangePending();
	}

	/**
	 * checks if current theme is an icon theme, else its a normal theme.
	 * 
	 * @return
	 */
	public boolean isCurrentIconTheme() {
		// Checks the same three kind strings as the static isIconTheme, but against currentTheme.
		return "icon".equals(currentTheme.kind) || "icon_sd".equals(currentTheme.kind) || "icon_assets_themes".equals(currentTheme.kind);
	}

	/**
	 * On the first run the preference flag is false, so applyDefaultZipTheme may make default.zip
	 * the current theme. The flag is then set even if no zip was found, so later starts only fall
	 * back to the zip when the current theme's resources are missing.
	 */
	private void initDefaultTheme() {
		boolean oldDefaultThemeState = isDefaultThemeApplied();
		if (oldDefaultThemeState || applyDefaultZipTheme()) {
			// the default zip theme is applied only if it wasn't before
		}
		// Runs even when the flag was already set, so localZipTheme is available as a bitmap
		// fallback on every start.
		loadDefaultZipTheme();
		// This is an identity comparison: a theme equal to the default but stored as a separate
		// object still gets the availability check.
		if (currentTheme != defaultTheme && !canLoadCurrentTheme()) {
			// Tries the default zip first; only if it can't be opened does the packaged default
			// become current, and that choice is not saved.
			if (!applyDefaultZipTheme())
				currentTheme = defaultTheme;
		}
		applyCurrentThemeContext();
		if (!oldDefaultThemeState)
			markDefaultThemeApplied();
	}
	//================================================================


	private void initLockerTheme() {
	}


	/**
	 * checks if the resources of the current theme are available.
	 * @return
	 */
	private boolean canLoadCurrentTheme() {
		// Each source type asks its own reader whether the theme's folder exists. Type 5 checks
		// the installed package's resources, and a missing package counts as unavailable.
		switch (currentTheme.sourceType) {
		case 2:
			return packageProcessor.hasThemeFolder(currentTheme);
		case 3:
			return zipProcessor.hasIconFolder(currentTheme);
		case 4:
			return assetsProcessor.hasThemeFolder(currentTheme);
		case 5:
			try {
				Resources resources = packageManager.getResourcesForApplication(currentTheme.packageName);
				if (resources != null)
					return activeProcessor.isAvailable(resources);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		return false;
	}
	//================================================================


	private boolean loadDefaultZipTheme() {
		// Returns true whenever localZipTheme is already set with a zip path.
		if (localZipTheme != null && localZipTheme.path != null)
			return true;
		// localZipTheme is created before the zip is checked. If the file is missing,
		// localZipTheme stays as it was. If the file can't be opened as a zip, it stays set with a
		// null path.
		boolean loadable = false;
		// The system media path wins. The sdcard path is only tried when no file exists there.
		File file = new File("/system/media/config", "default.zip");
		if (!file.exists())
			file = new File("/sdcard/lqLauncher/config", "default.zip");
		if (file.exists() && file.isFile()) {
			localZipTheme = loadLocalTheme(true, false);
			ZipFile zipFile = null;
			try {
				// The ZipFile is opened only to prove the archive is readable and is closed in
				// finally; the readers open it again later by path.
				zipFile = new ZipFile(file);
				localZipTheme.path = file.getAbsolutePath();
				loadable = true;
			} catch (ZipException e1) {
				loadable = false;
				e1.printStackTrace();
			} catch (IOException e2) {
				loadable = false;
				e2.printStackTrace();
			} finally {
				if (zipFile != null) {
					try {
						zipFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return loadable;
	}

	/**
	 * @return true if the theme is applied and can be loaded.
	 */
	private boolean applyDefaultZipTheme() {
		boolean applied = loadDefaultZipTheme();
		if (applied) {
			// setCurrentTheme also saves the zip theme to the desktop config, so it remains the
			// current theme after a restart.
			setCurrentTheme(localZipTheme);
			markDefaultThemeApplied();
		}
		return applied;
	}

	/**
	 * @return true if the default theme has already been applied.
	 */
	private boolean isDefaultThemeApplied() {
		// markDefaultThemeApplied writes the same file and key.
		SharedPreferences sp = context.getSharedPreferences("theme_config_file_launcher", Context.MODE_PRIVATE);
		return sp.getBoolean("use_default_theme_key", false);
	}

	private void markDefaultThemeApplied() {
		SharedPreferences sp = context.getSharedPreferences("theme_config_file_launcher", Context.MODE_PRIVATE);
		// commit writes synchronously, so the flag is on disk before initDefaultTheme goes on.
		sp.edit().putBoolean("use_default_theme_key", true).commit();
	}

	private void applyCurrentThemeContext() {
		String package_name = context.getPackageName();
		// Reset on every call so a BirdIconThemeProcessor from an earlier bird theme does not stay
		// active for a theme of another kind.
		activeProcessor = new ThemeResourceProcessor();
		switch (currentTheme.sourceType) {
		case 2:
		case 3:
		case 4:
			package_name = context.getPackageName();
			break;
		case 5:
			if (currentTheme.kind.equals("bird")) {
				activeProcessor = new BirdIconThemeProcessor();
				String pkg = currentTheme.packageName;
				// A bird theme with an empty package name, or the launcher's own package name,
				// takes its package from the system setting "curTheme".
				if (StringUtils.isEmpty(pkg) || pkg.equals(package_name)) {
					pkg = Settings.System.getString(context.getContentResolver(), "curTheme");
				}
				package_name = pkg;
			} else {
				package_name = currentTheme.packageName;
			}
			break;
		default:
			break;
		}
		try {
			// If the package is not found, loadIconMap is skipped, and iconMap keeps whatever
			// it held before.
			Context newContext = context.createPackageContext(package_name, Context.CONTEXT_IGNORE_SECURITY);
			if (newContext != null) {
				// The processor fills the shared iconMap that getIconMap hands out, so holders of
				// that map see the new entries.
				activeProcessor.loadIconMap(context, newContext, iconMap);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static boolean isIconTheme(ThemeInfo theme) {
		return "icon".equals(theme.kind) || "icon_sd".equals(theme.kind) || "icon_assets_themes".equals(theme.kind);
	}

	/**
	 * Saves and switches the theme without reloading the icon map or notifying observers.
	 */
	public void setCurrentTheme(ThemeInfo theme) {
		themeConfig.saveTheme(theme);
		currentTheme = theme;
	}

	/**
	 * Turns an icon kind back into its plain kind ("icon_sd" to "sd", "icon_assets_themes" to
	 * "assets_themes") on the passed object. activateIconTheme does the reverse.
	 */
	public void activateTheme(ThemeInfo theme) {
		if (theme.kind.equals("icon_sd")) {
			theme.kind = "sd";
		} else if (theme.kind.equals("icon_assets_themes")) {
			theme.kind = "assets_themes";
		}
		themeConfig.saveTheme(theme);
		currentTheme = theme;
		// Tests bit 0 of flags. For example, flags 17 (binary 10001) has it set and reloads the
		// icon map, while 256 does not.
		boolean flag = (theme.flags & 1) >= 1;
		if (flag)
			applyCurrentThemeContext();
		// When Gdx.cntx is null no notification is sent, but the theme is still saved and current.
		if (Gdx.cntx != null) {
			Gdx.cntx.runOnGLThreadSafely(new Runnable() {

				@Override
				public void run() {
					ThemeChangeNotifier.notifyThemeChanged();
				}

			});
		}
	}

	public void activateIconTheme(ThemeInfo theme) {
		if (theme.kind.equals("sd")) {
			theme.kind = "icon_sd";
		} else if (theme.kind.equals("assets_themes")) {
			theme.kind = "icon_assets_themes";
		}

		themeConfig.saveTheme(theme);
		currentTheme = theme;
		// Unlike activateTheme, the icon map is always reloaded here, whatever the theme's flags.
		applyCurrentThemeContext();
		if (Gdx.cntx != null) {
			Gdx.cntx.runOnGLThreadSafely(new Runnable() {

				@Override
				public void run() {
					ThemeChangeNotifier.notifyThemeChanged();
				}

			});
		}
	}

	/**
	 * Only writes the config record; currentTheme and the icon map stay as they are. Unknown types
	 * are written to the desktop config.
	 */
	public void saveTheme(ThemeInfo theme, int theme_type) {
		switch (theme_type) {
		case 256:
			lockerConfig.writeThemeConfig(theme);
			break;
		default:
		case 17:
			themeConfig.writeThemeConfig(theme);
			break;
		}
	}

	/**
	 * Uses each reader's general resource check; checkResource below uses the icon checks for
	 * types 2 to 4. A null resName returns false.
	 */
	public boolean hasResource(ThemeInfo theme, String resName) {
		boolean hasRes = false;
		if (resName != null) {
			switch (theme.sourceType) {
			case 2:
				hasRes = packageProcessor.hasResource(theme, resName);
				break;
			case 3:
				hasRes = zipProcessor.hasFile(theme, resName);
				break;
			case 4:
				hasRes = assetsProcessor.hasResource(theme, resName);
				break;
			case 5:
				try {
					Resources r = packageManager.getResourcesForApplication(theme.packageName);
					if (r != null) {
						hasRes = activeProcessor.hasDrawable(r, theme.packageName, resName);
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
		return hasRes;
	}

	/**
	 * checks if the current theme has the named icon resource.
	 * 
	 * @param resName
	 * @return
	 */
	public boolean hasCurrentResource(String resName) {
		return checkResource(currentTheme, resName);
	}

	/**
	 * Type 5 is handled the same way as in hasResource, through activeProcessor.hasDrawable on the
	 * package's Resources.
	 */
	public boolean checkResource(ThemeInfo theme, String resName) {
		boolean hasRes = false;
		if (resName != null) {
			switch (theme.sourceType) {
			case 2:
				hasRes = packageProcessor.hasIconResource(theme, resName);
				break;
			case 3:
				hasRes = zipProcessor.hasIconFile(theme, resName);
				break;
			case 4:
				hasRes = assetsProcessor.hasIconResource(theme, resName);
				break;
			case 5:
				try {
					Resources r = packageManager.getResourcesForApplication(theme.packageName);
					if (r != null) {
						hasRes = activeProcessor.hasDrawable(r, theme.packageName, resName);
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

		return hasRes;
	}

	public Bitmap getCurrentBitmap(String name) {
		return getBitmap(currentTheme, name);
	}

	/**
	 * Uses the icon loaders (loadIcon, loadIconBitmap). loadBitmap below uses the general loaders
	 * for types 2 to 4.
	 */
	public Bitmap getBitmap(ThemeInfo theme, String bitmapName) {
		Bitmap bmp = null;
		if (bitmapName != null) {
			switch (theme.sourceType) {
			case 2:
				bmp = packageProcessor.loadIcon(theme, bitmapName);
				break;
			case 3:
				bmp = zipProcessor.loadIconBitmap(theme, bitmapName);
				break;
			case 4:
				bmp = assetsProcessor.loadIcon(theme, bitmapName);
				break;
			case 5:
				try {
					Resources r = packageManager.getResourcesForApplication(theme.packageName);
					if (r != null) {
						bmp = activeProcessor.loadDrawable(r, theme.packageName, bitmapName);
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
		return bmp;
	}

	public Bitmap getBitmapOrDefault(String name, Bitmap def) {
		return getBitmapOfType(17, name, def);
	}

	/**
	 * Locker lookup tries lockerCurrentTheme, then lockerDefaultTheme. Unknown types return def
	 * without any lookup.
	 */
	public Bitmap getBitmapOfType(int themeType, String name, Bitmap def) {
		// Desktop lookup order is current theme, then the local zip theme if set, then the default
		// theme, then def. Each step runs only if the one before returned null.
		Bitmap result;
		switch (themeType) {
		case 256:
			result = loadBitmap(lockerCurrentTheme, name);
			if (result == null)
				result = loadBitmap(lockerDefaultTheme, name);
			if (result == null)
				result = def;
			break;
		case 17:
			result = loadBitmap(currentTheme, name);

			if (result == null && localZipTheme != null) {
				result = loadBitmap(localZipTheme, name);
			}

			if (result == null) {
				result = loadBitmap(defaultTheme, name);
			}

			if (result == null) {
				result = def;
			}
			break;
		default:
			result = def;
			break;
		}

		return result;
	}


	/**
	 * A null bitmapName returns null without checking theme, and an unknown sourceType also yields
	 * null.
	 */
	public Bitmap loadBitmap(ThemeInfo theme, String bitmapName) {
		Bitmap bmp = null;
		if (bitmapName != null) {
			switch (theme.sourceType) {
			case 2:
				bmp = packageProcessor.loadBitmap(theme, bitmapName);
				break;
			case 3:
				bmp = zipProcessor.loadBitmap(theme, bitmapName);
				break;
			case 4:
				bmp = assetsProcessor.loadBitmap(theme, bitmapName);
				break;
			case 5:
				try {
					Resources r = packageManager.getResourcesForApplication(theme.packageName);
					if (r != null) {
						bmp = activeProcessor.loadDrawable(r, theme.packageName, bitmapName);
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
		return bmp;
	}

	/**
	 * opens a stream from the current theme
	 * @param path
	 * @return
	 */
	public InputStream openCurrentStream(String path) {
		// The caller owns the returned stream and must close it, as loadPreviews does. Type 5
		// passes the theme to activeProcessor.openFile instead of going through package Resources.
		InputStream stream = null;
		if (path != null) {
			switch (currentTheme.sourceType) {
			case 2:
				stream = packageProcessor.openStream(currentTheme, path);
				break;
			case 3:
				stream = zipProcessor.openStream(currentTheme, path);
				break;
			case 4:
				stream = assetsProcessor.openStream(currentTheme, path);
				break;
			case 5:
				stream = activeProcessor.openFile(currentTheme, path);
				break;
			default:
				break;
			}
		}

		return stream;
	}

	/**
	 * opens a stream from specific theme
	 * @param theme
	 * @param path
	 * @return
	 */
	public InputStream openStream(ThemeInfo theme, String path) {
		InputStream is = null;
		if (path != null) {
			switch (theme.sourceType) {
			case 2:
				is = packageProcessor.openStream(theme, path);
				break;
			case 3:
				is = zipProcessor.openStream(theme, path);
				break;
			case 4:
				is = assetsProcessor.openStream(theme, path);
				break;
			case 5:
				is = activeProcessor.openFile(theme, path);
				break;
			default:
				break;
			}
		}

		return is;
	}

	/**
	 * @param fallback creates the local theme if it doesn't exist yet
	 * @param loadpreviews
	 * @return the local zip theme, or null if it doesn't exist and fallback is false.
	 */
	public ThemeInfo loadLocalTheme(boolean fallback, boolean loadpreviews) {
		// The local zip theme is built once and cached. It gets sourceType 3 but no path here;
		// loadDefaultZipTheme sets the path once the zip is readable.
		ThemeInfo result = null;
		if (localZipTheme == null) {
			if (!fallback) {
				return result;
			}
			localZipTheme = new ThemeInfo();
			localZipTheme.flags = 17;
			localZipTheme.sourceType = 3;
			localZipTheme.kind = "sd";
			localZipTheme.packageName = context.getPackageName();
			localZipTheme.basePath = "venus/";
		}
		// Previews are reloaded on each call with loadpreviews set, replacing the earlier list.
		if (loadpreviews) {
			loadPreviews(localZipTheme);
		}
		result = localZipTheme;
		return result;
	}

	private void loadPreviews(ThemeInfo theme) {
		// Only one preview image, "themepreview.jpg", is read, so the list holds at most one
		// bitmap. If the stream can't be opened or decoded, the list stays empty.
		theme.previews = new ArrayList<Bitmap>(1);
		// openStream picks the package or zip reader by the theme's sourceType.
		final InputStream is = openStream(theme, "themepreview.jpg");
		if (is != null) {
			Bitmap bmp = BitmapFactory.decodeStream(is, null, null);
			if (bmp != null) {
				theme.previews.add(bmp);
			}
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * returns a theme from the desired package.
	 * @param package_name
	 * @param loadpreviews
	 * @return
	 */
	public ThemeInfo createPackageTheme(String package_name, boolean loadpreviews) {
		return createPackageThemeOfType(package_name, 17, loadpreviews);
	}

	/**
	 * returns a theme from the desired package for locker.
	 * @param package_name
	 * @param loadpreviews
	 * @return
	 */
	public ThemeInfo createLockerTheme(String package_name, boolean loadpreviews) {
		return createPackageThemeOfType(package_name, 256, loadpreviews);
	}

	public ThemeInfo createPackageThemeOfType(String package_name, int theme_type, boolean loadpreviews) {
		ThemeInfo theme = new ThemeInfo();
		// flags takes the theme type, so a desktop theme has flags 17 and bit 0 set, which makes
		// activateTheme reload the icon map.
		theme.flags = theme_type;
		switch (theme_type) {
		// The locker branch does not read loadpreviews; only the desktop branch loads previews.
		case 256:
			theme.sourceType = 2;
			theme.kind = "";
			theme.packageName = package_name;
			theme.basePath = "locker/";
			break;
		case 17: 
			theme.sourceType = 2;
			theme.kind = "";
			theme.packageName = package_name;
			theme.basePath = "venus/";
			if (loadpreviews) {
				loadPreviews(theme);
			}
			break;
		default:
			theme.sourceType = 2;
			theme.kind = "";
			theme.packageName = package_name;
			theme.basePath = "venus/";
			break;
		}

		return theme;
	}

	/**
	 * loads a theme from a zip file path.
	 * 
	 * @param theme_type
	 * @param zip_path
	 * @param loadpreviews
	 * @return
	 */
	public ThemeInfo createThemeFromZip(int theme_type, String zip_path, boolean loadpreviews) {
		ThemeInfo theme;
		switch (theme_type) {
		case 256:
			theme = createLockerZipTheme(zip_path, loadpreviews);
			break;
		case 17:
		default:
			theme = createZipTheme(zip_path, loadpreviews);
			break;
		}
		return theme;
	}
	
	public ThemeInfo createLockerZipTheme(String zip_path, boolean loadpreviews) {
		File f = new File(zip_path);
		ThemeInfo theme = createLockerTheme(context.getPackageName(), loadpreviews);
		theme.kind = "sd";
		theme.sourceType = 3;
		try {
			theme.path = f.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			theme = createLockerTheme(context.getPackageName(), loadpreviews);
		}
		return theme;
	}
	
	public ThemeInfo createZipTheme(String zip_path, boolean loadpreviews) {
		File f = new File(zip_path);
		// Previews are off here and loaded below after sourceType becomes 3, so openStream reads
		// them from the zip, not from the package.
		ThemeInfo theme = createPackageTheme(context.getPackageName(), false);
		theme.kind = "sd";
		theme.sourceType = 3;
		try {
			theme.path = f.getAbsolutePath();
			if (loadpreviews) {
				loadPreviews(theme);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The fallback is a plain package theme of the launcher's own package, with previews
			// loaded from it if asked.
			theme = createPackageTheme(context.getPackageName(), loadpreviews);
		}
		return theme;
	}
	
	/**
	 * Locker themes always get an empty path; any other type resolves against currentTheme by its
	 * source type.
	 */
	public String getTextStyle(int themeType, String textName) {
		String result;
		switch (themeType) {
		case 256:
			result = "";
			break;
		case 17:
		default:
			switch (currentTheme.sourceType)
			{
			case 2:
				result = packageProcessor.buildFilePath(currentTheme, textName);
				break;
			case 3:
				result = zipProcessor.getFontPath(currentTheme, textName);
				break;
			case 4:
				result = assetsProcessor.buildFilePath(currentTheme, textName);
				break;
			case 5:
				result = activeProcessor.getTextStylePath(currentTheme, textName);
				break;
				default:
					result ="";
					break;
			}
			break;
		}
		return result;
	}
}
