package com.milarix.engine.framework.resources.theme;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.InputStream;
import java.util.Map;

/**
 * manages themes, this is a facade class for theme resource access.
 */
public class ThemeManager {

	private Context context;
	/**
	 * Built with the one-argument constructor, which sets up only the desktop (17) configuration.
	 * The locker fields stay unset.
	 */
	private final ThemeResolver resolver;

	public ThemeManager(Context android) {
		this.context = android;
		this.resolver = new ThemeResolver(context);
	}

	//================================================================
	// theme type 17: desktop, 256: locker
	//================================================================

	/**
	 * 
	 * @return a ThemeInfo instance representing the local theme
	 */
	public ThemeInfo getLocalTheme() {
		return resolver.getLocalTheme();
	}

	/**
	 * 
	 * @return the default theme of the desktop type.
	 */
	public ThemeInfo getDefaultTheme() {
		// Returns the resolver's default theme, not the user's selection. getActiveTheme returns
		// the selected theme.
		return resolveTheme(17);
	}
	
	/**
	 * Only 256 selects the locker theme. Every other value, including unknown ones, returns the
	 * desktop default theme.
	 */
	public ThemeInfo resolveTheme(int type) {
		ThemeInfo result;
		switch (type) {
		case 256:
			result = resolver.getLockerTheme();
			break;
		case 17:
		default:
			result = resolver.getDefaultTheme();
			break;
		}
		return result;
	}

	/**
	 * 
	 * @return the theme the users selected.
	 */
	public ThemeInfo getActiveTheme() {
		return getThemeByType(17);
	}

	/**
	 * 
	 * @param type
	 * @return the theme associated to the passed theme type.
	 */
	public ThemeInfo getThemeByType(int type) {
		// For 256 this returns the resolver's lockerCurrentTheme. For any other type it returns
		// the current desktop theme.
		return resolver.selectTheme(type);
	}

	/**
	 * stores the passed theme in the desktop theme config.
	 * 
	 * @param theme
	 */
	public void applyTheme(ThemeInfo theme) {
		applyThemeOfType(theme, 17);
	}

	public void applyThemeOfType(ThemeInfo theme, int type) {
		resolver.saveTheme(theme, type);
	}

	/**
	 * activates the passed theme and notifies the theme observers.
	 * 
	 * @param theme
	 */
	public void activateTheme(ThemeInfo theme) {
		resolver.activateTheme(theme);
	}

	public void activateIconTheme(ThemeInfo theme) {
		resolver.activateIconTheme(theme);
	}

	//================================================================

	/**
	 * get the bitmap in the response name from the current theme or the default
	 * theme, if not found the defaultBmp is returned.
	 * 
	 * @param resname
	 * @param defaultBmp
	 * @return
	 */
	public Bitmap getBitmapOrDefault(String resname, Bitmap defaultBmp) {
		// Lookup order is current theme, then the local zip theme if one is loaded, then the
		// default theme, then defaultBmp.
		return resolver.getBitmapOrDefault(resname, defaultBmp);
	}

	/**
	 * get the bitmap named name in the passed theme, if not found the
	 * defaultBmp is returned.
	 * 
	 * @param theme
	 * @param name
	 * @param defaultBmp
	 * @return
	 */
	public Bitmap getBitmapFromTheme(ThemeInfo theme, String name, Bitmap defaultBmp) {
		// Looks only in the passed theme, with no fallback to other themes before defaultBmp.
		Bitmap b = resolver.loadBitmap(theme, name);
		if (b == null)
			b = defaultBmp;
		
		return b;
	}

	/**
	 * check if the theme has the named resource.
	 * 
	 * @param theme
	 * @param resName
	 * @return
	 */
	public boolean hasResource(ThemeInfo theme, String resName) {
		return resolver.hasResource(theme, resName);
	}

	/**
	 * get the icon map of the current theme.
	 * 
	 * @return
	 */
	public Map<String, String> getIconMap() {
		return resolver.getIconMap();
	}

	/**
	 * checks for if current theme is kind of icon theme.
	 * 
	 * @return
	 */
	public boolean isIconThemeActive() {
		return resolver.isCurrentIconTheme();
	}

	/**
	 * check if a saved (non-icon) theme's wallpaper change is still pending.
	 * 
	 * @return
	 */
	public boolean isWallpaperChangePending() {
		return resolver.isWallpaperChangePending();
	}

	/**
	 * clears the pending wallpaper-change flag.
	 */
	public void clearWallpaperChangePending() {
		resolver.clearWallpaperChangePending();
	}

	/**
	 * load the local theme or create it.
	 * 
	 * @param fallback
	 * @param preview
	 * @return
	 */
	public ThemeInfo loadLocalTheme(boolean fallback, boolean preview) {
		return resolver.loadLocalTheme(fallback, preview);
	}

	/**
	 * loads the theme installed in the named package.
	 * 
	 * @param package_name
	 * @param loadpreviews
	 * @return
	 */
	public ThemeInfo createPackageTheme(String package_name, boolean loadpreviews) {
		return resolver.createPackageTheme(package_name, loadpreviews);
	}

	/**
	 * loads the theme of current context name package.
	 * 
	 * @param preview
	 * @return
	 */
	public ThemeInfo getThemeWithPreview(boolean preview) {
		return createPackageThemeOfType(17, preview);
	}

	public ThemeInfo createPackageThemeOfType(int theme_type, boolean preview) {
		// Always uses this app's own package name, so the result reads from the app's own assets
		// (source type 2).
		return resolver.createPackageThemeOfType(context.getPackageName(), theme_type, preview);
	}

	/**
	 * loads the theme in the passed zip path.
	 * 
	 * @param zip_path
	 * @param preview
	 * @return
	 */
	public ThemeInfo createZipTheme(String zip_path, boolean preview) {
		return createZipThemeOfType(17, zip_path, preview);
	}

	public ThemeInfo createZipThemeOfType(int theme_type, String zipPath, boolean preview) {
		return resolver.createThemeFromZip(theme_type, zipPath, preview);
	}

	/**
	 * get current theme's text font path
	 *
	 * @return the text font path
	 */
	public String getTextStyle(String textName) {
		// Reads from the current desktop theme. Returns an empty string for source types other
		// than 2 to 5.
		return resolver.getTextStyle(17, textName);
	}

	/**
	 * retrieve the bitmap named name from the current theme.
	 * 
	 * @param name
	 * @return name as bitmap else null;
	 */
	public Bitmap getBitmap(String name) {
		return resolver.getCurrentBitmap(name);
	}

	/**
	 * checks if the current theme has the named resource.
	 * 
	 * @param name
	 * @return
	 */
	public boolean hasCurrentResource(String name) {
		// Checks the icon variant of the resource lookup, unlike hasResource, which uses the plain
		// lookup.
		return resolver.hasCurrentResource(name);
	}

	/**
	 * loads a resource as bitmap from the passed theme by name.
	 * 
	 * @param theme
	 * @param name
	 * @return null if not found.
	 */
	public Bitmap loadBitmap(ThemeInfo theme, String name) {
		// Delegates to the resolver's icon lookup (getBitmap), not to its plain loadBitmap.
		return resolver.getBitmap(theme, name);
	}

	/**
	 * open named stream from current theme.
	 * 
	 * @param path
	 * @return
	 */
	public InputStream openStream(String path) {
		return resolver.openCurrentStream(path);
	}

	/**
	 * open named stream from specific theme.
	 * 
	 * @param theme
	 * @param path
	 * @return
	 */
	public InputStream openThemeStream(ThemeInfo theme, String path) {
		return resolver.openStream(theme, path);
	}

}
