/*
 * Reads and writes workspace layout and appearance settings as individual keyed values, and holds
 * no state between calls. Getters return the stored value when the key exists. Otherwise they fall
 * back to a value the caller passes in or to an app resource default, so callers that pass their
 * own fallback decide the default themselves. Portrait and landscape variants use separate keys,
 * so writing one orientation never overwrites the other. Only the two effects-position setters
 * post a SettingsNotifier notification after committing; every other setter posts nothing.
 */
package com.milarix.launcherframework.views.workspace;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.milarix.launcherframework.R;
import com.milarix.launcherframework.desktopsetting.SettingsNotifier;

/**
 * Static accessors over two separate stores: the private file "com_milarix_launcher_default_config"
 * and the app's default shared preferences. A key of the same name in the two stores holds two
 * independent values. The key strings are what is persisted, so renaming one orphans values
 * already saved. Reading a key with a getter of a type other than the one it was stored with
 * throws ClassCastException. Every setter uses commit(), which writes on the calling thread before
 * it returns, and the boolean result is ignored.
 */
public class WorkspacePreferences {
	// if true, the launcher will be scroll in a loop to navigate other screen.
	public static boolean isScrollLoop(Context c) {
		// The resource value is only the fallback: once scroll_loop is stored, changing
		// R.bool.workspace_scroll_loop in a later build no longer affects a device that already
		// has the key.
		SharedPreferences settings = c.getSharedPreferences("com_milarix_launcher_default_config", Context.MODE_PRIVATE);
		boolean isLoop = settings.getBoolean("scroll_loop",
				c.getResources().getBoolean(R.bool.workspace_scroll_loop));
		return isLoop;
	}
	
	public static int getEffectsPosition(Context c, int effectPos) {
		SharedPreferences settings = c.getSharedPreferences("com_milarix_launcher_default_config", Context.MODE_PRIVATE);
        // Returns effectPos unchanged when nothing is stored, e.g. getEffectsPosition(c, 0) on a
        // fresh install yields 0; after setEffectsPosition(c, 3) it yields 3 whatever fallback is
        // passed.
        effectPos = settings.getInt("workspace_effects_position", effectPos);
        return effectPos;
	}
	
	public static void setEffectsPosition(Context c, int pos) {
		SharedPreferences settings = c.getSharedPreferences("com_milarix_launcher_default_config", Context.MODE_PRIVATE);
        settings.edit().putInt("workspace_effects_position", pos).commit();
        // Posted after commit() has returned, so a listener that calls getEffectsPosition in
        // response already reads the new value.
        SettingsNotifier.postNotification("workspace_effects_position");
	}
	
	public static void setEffectsName(Context c, String name) {
		SharedPreferences settings = c.getSharedPreferences("com_milarix_launcher_default_config", Context.MODE_PRIVATE);
        // Unlike the two position setters, this posts no notification after writing.
        settings.edit().putString("workspace_effects_name", name).commit();
	}
	
	public static void setPreviewEffectsPosition(Context c, int pos) {
		SharedPreferences settings = c.getSharedPreferences("com_milarix_launcher_default_config", Context.MODE_PRIVATE);
        // Writes the same workspace_effects_position key as setEffectsPosition, so a preview
        // choice replaces the saved position; only the notification key differs, which lets
        // listeners tell a preview from a saved change.
        settings.edit().putInt("workspace_effects_position", pos).commit();
        SettingsNotifier.postNotification("preview_workspace_effects_position");
	}

	public static int getMaxScreenCount(Context c) {
		SharedPreferences settings = c.getSharedPreferences("com_milarix_launcher_default_config", Context.MODE_PRIVATE);
		// No check ties this to getScreenCount, so a stored screen count above this maximum is
		// still returned as stored.
		int screen = settings.getInt("default_max_screen_count", c.getResources().getInteger(
				R.integer.default_max_screen_count));
		return screen;
	}
	
	public static void setScreenCount(Context c, int screenCount) {
		SharedPreferences settings = c.getSharedPreferences("com_milarix_launcher_default_config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Written to default_screen_count, the key getScreenCount reads; the count is not
		// range-checked, so 0 or a negative value is stored as given.
		editor.putInt("default_screen_count", screenCount);
		editor.commit();
	}
	
	public static int getScreenCount(Context c) {
		SharedPreferences settings = c.getSharedPreferences("com_milarix_launcher_default_config", Context.MODE_PRIVATE);
		// The resource fallback is R.integer.screen_count, not a resource named after the key, so
		// changing default_screen_count resources has no effect here.
		int screenCount = settings.getInt("default_screen_count", c.getResources().getInteger(
				R.integer.screen_count));
		return screenCount;
	}
	
	public static void setDefaultScreen(Context c, int screen) {
		SharedPreferences settings = c.getSharedPreferences("com_milarix_launcher_default_config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The index is stored without clamping against getScreenCount; e.g. 5 with a count of 3 is
		// kept as 5.
		editor.putInt("default_screen", screen);
		editor.commit();
	}

	public static int getDefaultScreen(Context c) {
		SharedPreferences settings = c.getSharedPreferences("com_milarix_launcher_default_config", Context.MODE_PRIVATE);
		// Falls back to R.integer.default_screen until setDefaultScreen has stored a value.
		int screen = settings.getInt("default_screen", c.getResources().getInteger(
				R.integer.default_screen));
		return screen;
	}
	
	public static void setTextSize(Context c, float textSize) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = settings.edit();
		// Stored with putFloat, so it must be read back with getFloat as getTextSize does; the key
		// keeps its capital S, and a lowercase spelling would name a different key.
		editor.putFloat("workspace_text_Size", textSize);
		editor.commit();
	}
	
	public static float getTextSize(Context c, float textSize) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		// The caller's textSize is only the fallback; reassigning the parameter changes nothing
		// for the caller, who gets the result through the return value.
		textSize = settings.getFloat("workspace_text_Size",textSize);
		return textSize;
	}
	
	public static void setLandscapeTextSize(Context c, float textSize) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = settings.edit();
		// Kept apart from the portrait key workspace_text_Size, so each orientation keeps its own
		// size.
		editor.putFloat("landscape_workspace_text_size", textSize);
		editor.commit();
	}
	
	public static float getLandscapeTextSize(Context c, float textSize) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		// Like getTextSize, returns the caller's value unchanged until setLandscapeTextSize has
		// stored one.
		textSize = settings.getFloat("landscape_workspace_text_size",textSize);
		return textSize;
	}

	public static void setIconTextMargin(Context c, int iconTextMargin) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = settings.edit();
		// This key lives in the default preferences; getConfigIconTextMargin reads
		// icon_text_margin from the config file instead, so a value set here is not seen there.
		editor.putInt("workspace_icon_text_margin", iconTextMargin);
		editor.commit();
	}
	
	public static int getIconTextMargin(Context c, int iconTextMargin) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		// Returns the caller's iconTextMargin until setIconTextMargin has stored a value.
		iconTextMargin = settings.getInt("workspace_icon_text_margin",iconTextMargin);
		return iconTextMargin;
	}
	
	public static void setLandscapeIconTextMargin(Context c, int iconTextMargin) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = settings.edit();
		// Landscape counterpart of setIconTextMargin under its own key, so the portrait margin is
		// left untouched.
		editor.putInt("landscape_workspace_icon_text_margin", iconTextMargin);
		editor.commit();
	}
	
	public static void setIconTextHeight(Context c, int iconTextHeight) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = settings.edit();
		// A separate key from workspace_icon_text_text_height, which setIconTextTextHeight writes;
		// the two heights never share a value.
		editor.putInt("workspace_icon_text_height", iconTextHeight);
		editor.commit();
	}
	
	public static int getIconTextHeight(Context c, int iconTextHeight) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		// Reads only the portrait key; landscape callers must use getLandscapeIconTextHeight.
		iconTextHeight = settings.getInt("workspace_icon_text_height", iconTextHeight);
		return iconTextHeight;
	}
	
	public static void setLandscapeIconTextHeight(Context c, int iconTextHeight) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("landscape_workspace_icon_text_height", iconTextHeight);
		editor.commit();
	}
	
	public static int getLandscapeIconTextHeight(Context c, int iconTextHeight) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		iconTextHeight = settings.getInt("landscape_workspace_icon_text_height", iconTextHeight);
		return iconTextHeight;
	}
	
	public static void setIconTextTextHeight(Context c, int iconTextHeight) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = settings.edit();
		// Its own key, distinct from workspace_icon_text_height, so setting one height leaves the
		// other unchanged.
		editor.putInt("workspace_icon_text_text_height", iconTextHeight);
		editor.commit();
	}
	
	public static int getIconTextTextHeight(Context c, int iconTextHeight) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		iconTextHeight = settings.getInt("workspace_icon_text_text_height", iconTextHeight);
		return iconTextHeight;
	}
	
	public static void setLandscapeIconTextTextHeight(Context c, int iconTextHeight) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = settings.edit();
		// Landscape pair of the key above; the two orientations are read and written
		// independently.
		editor.putInt("landscape_workspace_icon_text_text_height", iconTextHeight);
		editor.commit();
	}
	
	public static int getLandscapeIconTextTextHeight(Context c, int iconTextHeight) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		iconTextHeight = settings.getInt("landscape_workspace_icon_text_text_height", iconTextHeight);
		return iconTextHeight;
	}
	
	public static void setIconTextWidth(Context c, int iconTextWidth) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = settings.edit();
		// Stored in the default preferences, while getConfigIconTextWidth reads icon_text_width
		// from the config file; the two widths are independent.
		editor.putInt("workspace_icon_text_width", iconTextWidth);
		editor.commit();
	}
	
	public static int getIconTextWidth(Context c, int iconTextWidth) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		// Returns the caller's iconTextWidth until setIconTextWidth has stored a value.
		iconTextWidth = settings.getInt("workspace_icon_text_width", iconTextWidth);
		return iconTextWidth;
	}
	
	public static void setLandscapeIconTextWidth(Context c, int iconTextWidth) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = settings.edit();
		// Landscape counterpart under its own key, read back by getLandscapeIconTextWidth.
		editor.putInt("landscape_workspace_icon_text_width", iconTextWidth);
		editor.commit();
	}
	
	public static int getLandscapeIconTextWidth(Context c, int iconTextWidth) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		iconTextWidth = settings.getInt("landscape_workspace_icon_text_width", iconTextWidth);
		return iconTextWidth;
	}

	public static void setCellWidth(Context c, int cellWidth) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = settings.edit();
		// Writes cell_width in the default preferences; getConfigCellWidth reads a cell_width key
		// from the config file instead, so a value set here is not seen there.
		editor.putInt("cell_width", cellWidth);
		editor.commit();
	}
	
	public static int getCellWidth(Context c, int cellWidth) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		// Reads the default-preferences cell_width written by setCellWidth, not the config-file
		// value.
		cellWidth = settings.getInt("cell_width", cellWidth);
		return cellWidth;
	}
	
	public static void setCellHeight(Context c, int cellHeight) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = settings.edit();
		// Same split as cell_width: getConfigCellHeight reads cell_height from the config file,
		// not this value.
		editor.putInt("cell_height", cellHeight);
		editor.commit();
	}
	
	public static int getCellHeight(Context c, int cellHeight) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		cellHeight = settings.getInt("cell_height", cellHeight);
		return cellHeight;
	}

	public static void setLandscapeCellWidth(Context c, int cellWidth) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = settings.edit();
		// A separate landscape key, so setting it leaves the portrait cell_width unchanged.
		editor.putInt("landscape_cell_width", cellWidth);
		editor.commit();
	}

	public static int getLandscapeCellWidth(Context c, int cellWidth) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		// Returns the caller's cellWidth when no landscape width has been stored.
		return settings.getInt("landscape_cell_width", cellWidth);
	}
	
	public static void setLandscapeCellHeight(Context c, int cellHeight) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = settings.edit();
		// Landscape counterpart of setCellHeight under its own key.
		editor.putInt("landscape_cell_height", cellHeight);
		editor.commit();
	}
	
	public static int getLandscapeCellHeight(Context c, int cellHeight) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		cellHeight = settings.getInt("landscape_cell_height", cellHeight);
		return cellHeight;
	}
	
	public static int getDefaultCellCountX(Context c) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		// Column count comes from the default preferences with a resource fallback, unlike the
		// screen counts, which live in the config file.
		int screen = settings.getInt("default_cell_count_x", c.getResources().getInteger(
				R.integer.default_cell_count_x));
		return screen;
	}
	
	public static int getDefaultLandscapeCellCountX(Context c) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		// The landscape count has its own key and resource, so portrait and landscape grids can
		// differ in column count.
		int screen = settings.getInt("default_landscape_cell_count_x", c.getResources().getInteger(
				R.integer.default_landscape_cell_count_x));
		return screen;
	}
	
	public static int getDefaultCellCountY(Context c) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		// Row count, read from the same store and in the same way as getDefaultCellCountX.
		int screen = settings.getInt("default_cell_count_y", c.getResources().getInteger(
				R.integer.default_cell_count_y));
		return screen;
	}
	
	public static int getDefaultLandscapeCellCountY(Context c) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		// Landscape row count with its own resource fallback.
		int screen = settings.getInt("default_landscape_cell_count_y", c.getResources().getInteger(
				R.integer.default_landscape_cell_count_y));
		return screen;
	}
	
	public static int getCellLayoutMarginBottom(Context c) {
		// getDimensionPixelSize rounds the dimension to whole pixels and gives at least 1 for a
		// non-zero size; this pixel value is the fallback until a larger margin is stored.
		int defaultBottom = c.getResources().getDimensionPixelSize(R.dimen.workspace_margin_bottom);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		int height = settings.getInt(
				"celllayout_margin_bottom", defaultBottom);
		return height;
	}

	// only stored when larger than the current value
	public static void setCellLayoutMarginBottom(Context c, int height) {
		int oldHeight = getCellLayoutMarginBottom(c);
		// The current value includes the resource default, so on a fresh install a height at or
		// below that default is dropped; e.g. with a default of 10, setting 8 stores nothing and
		// 10 is still returned, setting 12 stores 12, and a later 11 is ignored.
		if (height > oldHeight) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("celllayout_margin_bottom", height);
			editor.commit();
		}
	}
	
	public static int getLandscapeCellLayoutMarginBottom(Context c) {
		// Landscape default from its own dimension resource, rounded to pixels the same way as the
		// portrait bottom margin.
		int defaultBottom = c.getResources().getDimensionPixelSize(R.dimen.workspace_landscape_margin_bottom);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		int height = settings.getInt(
				"landscape_celllayout_margin_bottom", defaultBottom);
		return height;
	}
	
	public static void setLandscapeCellLayoutMarginBottom(Context c, int height) {
		int oldHeight = getLandscapeCellLayoutMarginBottom(c);
		// Same grow-only rule as the portrait bottom margin, compared against the landscape value
		// and its landscape default.
		if (height > oldHeight) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("landscape_celllayout_margin_bottom", height);
			editor.commit();
		}
	}

	public static int getCellLayoutMarginTop(Context c) {
		// The cast truncates where getDimensionPixelSize would round; e.g. a dimension of 7.8 px
		// gives 7 here, while the bottom margin's method would give 8.
		int defaultTop = (int) c.getResources().getDimension(R.dimen.workspace_margin_top);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		return settings.getInt("celllayout_margin_top",
				defaultTop);
	}

	public static void setCellLayoutMarginTop(Context c, int height) {
		int oldHeight = getCellLayoutMarginTop(c);
		// Grow-only, like the bottom margin: a height not above the current top margin, default
		// included, is not written.
		if (height > oldHeight) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("celllayout_margin_top", height);
			editor.commit();
		}
	}
	
	public static int getLandscapeCellLayoutMarginTop(Context c) {
		int defaultTop = (int) c.getResources().getDimension(R.dimen.workspace_landscape_margin_top);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		return settings.getInt("landscape_celllayout_margin_top", defaultTop);
	}

	public static void setLandscapeCellLayoutMarginTop(Context c, int height) {
		// Writes unconditionally, unlike the portrait top setter and both bottom setters, so a
		// smaller value replaces a larger one.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("landscape_celllayout_margin_top", height);
		editor.commit();
	}
	
	public static void setCellLayoutMarginLeft(Context c, int margin) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = settings.edit();
		// Written to the default preferences; getConfigCellLayoutMarginLeft reads a key of the
		// same name from the config file, and the two values are independent.
		editor.putInt("celllayout_margin_left", margin);
		editor.commit();
	}

	public static void setLandscapeCellLayoutMarginLeft(Context c, int margin) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("landscape_celllayout_margin_left", margin);
		editor.commit();
	}
	
	public static int getCellLayoutMarginRight(Context c) {
		// Fallback rounded to pixels with getDimensionPixelSize, like the bottom margin.
		int defaultRight = c.getResources().getDimensionPixelSize(R.dimen.workspace_margin_right);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		int height = settings.getInt(
				"celllayout_margin_right", defaultRight);
		return height;
	}

	public static void setCellLayoutMarginRight(Context c, int margin) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = settings.edit();
		// Unlike the top and bottom setters, writes without comparing, so the right margin can
		// shrink.
		editor.putInt("celllayout_margin_right", margin);
		editor.commit();
	}
	
	public static int getLandscapeCellLayoutMarginRight(Context c) {
		// Landscape right margin with its own dimension resource as the fallback.
		int defaultRight = c.getResources().getDimensionPixelSize(R.dimen.workspace_landscape_margin_right);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		int height = settings.getInt(
				"landscape_celllayout_margin_right", defaultRight);
		return height;
	}

	public static void setLandscapeCellLayoutMarginRight(Context c, int margin) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = settings.edit();
		// Writes unconditionally, like the portrait right margin.
		editor.putInt("landscape_celllayout_margin_right", margin);
		editor.commit();
	}
	
	public static int getCellX(Context c,int cellX) {
		// None of the setters in this class writes cell_x, cell_y or the other config-file keys
		// read below, so unless that file is filled elsewhere each of these getters returns the
		// caller's fallback.
		SharedPreferences settings = c.getSharedPreferences("com_milarix_launcher_default_config", Context.MODE_PRIVATE);
		cellX = settings.getInt("cell_x", cellX);
		return cellX;
	}
	
	public static int getCellY(Context c,int cellY) {
		SharedPreferences settings = c.getSharedPreferences("com_milarix_launcher_default_config", Context.MODE_PRIVATE);
		cellY = settings.getInt("cell_y", cellY);
		return cellY;
	}
	
	public static int getIconSize(Context c,int iconSize) {
		SharedPreferences settings = c.getSharedPreferences("com_milarix_launcher_default_config", Context.MODE_PRIVATE);
		iconSize = settings.getInt("icon_size", iconSize);
		return iconSize;
	}
	
	public static int getConfigCellWidth(Context c,int cellWidth) {
		SharedPreferences settings = c.getSharedPreferences("com_milarix_launcher_default_config", Context.MODE_PRIVATE);
		// Same key name as getCellWidth but a different store, so the two methods can return
		// different widths for the same device.
		cellWidth = settings.getInt("cell_width", cellWidth);
		return cellWidth;
	}
	
	public static int getConfigCellHeight(Context c,int cellHeight) {
		SharedPreferences settings = c.getSharedPreferences("com_milarix_launcher_default_config", Context.MODE_PRIVATE);
		// Reads the config-file cell_height, independent of the default-preferences value written
		// by setCellHeight.
		cellHeight = settings.getInt("cell_height", cellHeight);
		return cellHeight;
	}
	//for calculatorWidgetView
	public static int getCalculatorWidgetCellWidth(Context c,int cellWidth) {
		SharedPreferences settings = c.getSharedPreferences("com_milarix_launcher_default_config", Context.MODE_PRIVATE);
		// A key of its own, separate from cell_width, so this width does not follow the general
		// cell size.
		cellWidth = settings.getInt("calculator_widget_cell_width", cellWidth);
		return cellWidth;
	}
	
	public static int getCalculatorWidgetCellHeight(Context c,int cellHeight) {
		SharedPreferences settings = c.getSharedPreferences("com_milarix_launcher_default_config", Context.MODE_PRIVATE);
		cellHeight = settings.getInt("calculator_widget_cell_height", cellHeight);
		return cellHeight;
	}
	public static int getConfigCellLayoutMarginLeft(Context c,int margin) {
		SharedPreferences settings = c.getSharedPreferences("com_milarix_launcher_default_config", Context.MODE_PRIVATE);
		// Same key name that setCellLayoutMarginLeft writes, but in the config file, so that
		// setter's value is not returned here.
		margin = settings.getInt("celllayout_margin_left", margin);
		return margin;
	}
	
	public static int getConfigCellLayoutMarginRight(Context c,int margin) {
		SharedPreferences settings = c.getSharedPreferences("com_milarix_launcher_default_config", Context.MODE_PRIVATE);
		// Config-file counterpart of getCellLayoutMarginRight, which reads the default preferences
		// and falls back to a resource rather than to the caller.
		margin = settings.getInt("celllayout_margin_right", margin);
		return margin;
	}
	
	public static int getConfigCellLayoutMarginTop(Context c,int margin) {
		SharedPreferences settings = c.getSharedPreferences("com_milarix_launcher_default_config", Context.MODE_PRIVATE);
		// Returns the caller's fallback, not the workspace_margin_top resource used by
		// getCellLayoutMarginTop.
		margin = settings.getInt("celllayout_margin_top", margin);
		return margin;
	}
	
	public static int getConfigCellLayoutMarginBottom(Context c,int margin) {
		SharedPreferences settings = c.getSharedPreferences("com_milarix_launcher_default_config", Context.MODE_PRIVATE);
		// Independent of the grow-only value kept by setCellLayoutMarginBottom, which lives in the
		// other store.
		margin = settings.getInt("celllayout_margin_bottom", margin);
		return margin;
	}
	
	public static int getConfigIconTextWidth(Context c,int width) {
		SharedPreferences settings = c.getSharedPreferences("com_milarix_launcher_default_config", Context.MODE_PRIVATE);
		// Reads icon_text_width, a different key and store from workspace_icon_text_width.
		width = settings.getInt("icon_text_width", width);
		return width;
	}
	
	public static int getConfigIconTextMargin(Context c,int margin) {
		SharedPreferences settings = c.getSharedPreferences("com_milarix_launcher_default_config", Context.MODE_PRIVATE);
		margin = settings.getInt("icon_text_margin", margin);
		return margin;
	}
	
	public static int getConfigTextSize(Context c,int textSize) {
		SharedPreferences settings = c.getSharedPreferences("com_milarix_launcher_default_config", Context.MODE_PRIVATE);
		// Read as an int, whereas getTextSize reads a float from the default preferences; the key
		// names differ too, so the two sizes never share a value.
		textSize = settings.getInt("text_size", textSize);
		return textSize;
	}
	
	public static int getConfigTextLines(Context c,int textlines) {
		SharedPreferences settings = c.getSharedPreferences("com_milarix_launcher_default_config", Context.MODE_PRIVATE);
		// Returns the caller's textlines until the config file holds text_lines.
		textlines = settings.getInt("text_lines", textlines);
		return textlines;
	}
	
	public static int getConfigMarginLeft(Context c,int margin) {
		SharedPreferences settings = c.getSharedPreferences("com_milarix_launcher_default_config", Context.MODE_PRIVATE);
		// margin_left is a different key from celllayout_margin_left, so this margin is separate
		// from the cell layout margins above.
		margin = settings.getInt("margin_left", margin);
		return margin;
	}
	
	public static int getConfigMarginRight(Context c,int margin) {
		SharedPreferences settings = c.getSharedPreferences("com_milarix_launcher_default_config", Context.MODE_PRIVATE);
		margin = settings.getInt("margin_right", margin);
		return margin;
	}
	
	public static int getConfigMarginBottom(Context c,int margin) {
		SharedPreferences settings = c.getSharedPreferences("com_milarix_launcher_default_config", Context.MODE_PRIVATE);
		margin = settings.getInt("margin_bottom", margin);
		return margin;
	}
	
	public static int getConfigMarginTop(Context c,int margin) {
		SharedPreferences settings = c.getSharedPreferences("com_milarix_launcher_default_config", Context.MODE_PRIVATE);
		margin = settings.getInt("margin_top", margin);
		return margin;
	}
	
	/**
	 * Read as a plain int; no conversion to a fraction is done here, so callers must apply
	 * whatever scaling the stored value needs.
	 */
	public static int getConfig3rdIconScale(Context c,int scale) {
		SharedPreferences settings = c.getSharedPreferences("com_milarix_launcher_default_config", Context.MODE_PRIVATE);
		scale = settings.getInt("3rd_icon_scale", scale);
		return scale;
	}
	
	public static boolean isSupportIconText(Context c) {
		SharedPreferences settings = c.getSharedPreferences("com_milarix_launcher_default_config", Context.MODE_PRIVATE);
		// The stored value, when present, overrides R.bool.support_icon_text, just as scroll_loop
		// overrides its resource in isScrollLoop.
		boolean supportIconText = settings.getBoolean("support_icon_text",
				c.getResources().getBoolean(R.bool.support_icon_text));
		return supportIconText;
	}
}
