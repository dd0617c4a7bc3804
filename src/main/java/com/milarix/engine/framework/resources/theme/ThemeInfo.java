package com.milarix.engine.framework.resources.theme;

import android.graphics.Bitmap;

import java.util.List;

/**
 * One theme as the resolver, the loader, the settings and the theme screens see it: where its
 * files are, what kind of theme it is, and what the screens show of it.
 */
public class ThemeInfo {

	/**
	 * Where the files are: 2 the package's assets, 3 a zip file, 4 an assets folder of this
	 * package, 5 the drawables of an installed theme package.
	 */
	public int sourceType;

	/**
	 * "" for a package theme, "sd" for a zip, "assets_themes" for an assets folder, "bird" for a
	 * theme package of the bird kind; "icon_sd" and "icon_assets_themes" mark icon themes.
	 */
	public String kind;

	/**
	 * The theme type, 17 desktop or 256 locker; bit 0 makes activation reload the icon map.
	 */
	public int flags;

	public String packageName;

	/**
	 * The zip file of a zip theme.
	 */
	public String path;

	/**
	 * The folder of the theme's files, ending in '/', e.g. "venus/".
	 */
	public String basePath;

	/**
	 * The icon folder of a zip theme, e.g. "icon/720x1280/".
	 */
	public String iconPath;

	public String id;
	public String name;
	public String title;

	/**
	 * The preview images, themepreview.jpg of the theme.
	 */
	public List<Bitmap> previews;

	/**
	 * Addresses of the preview images of a theme the SDK downloaded.
	 */
	public List<String> previewImages;

	public boolean applyNewTheme;
	public boolean randomBackboard;
	public int resourceSdkVersion;
	public int runtimeSdkVersion;

	public boolean imported;
	public boolean needApply;
	public boolean isCurrent;
	public boolean isApplying;
}
