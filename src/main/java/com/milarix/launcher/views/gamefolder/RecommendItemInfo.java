/*
 * Holds the data of one recommended app as a launcher shortcut item, filled either through setters
 * or all at once from an AppData record by the second constructor. getIcon turns the item's bitmap
 * into a texture through the icon cache, or falls back to the stored or default texture, and sets
 * iconNeedsRefresh whenever the default is in use. Equality is by package name only, which is the
 * same key RecommendIconView registers under.
 */
package com.milarix.launcher.views.gamefolder;

import android.content.ComponentName;

import com.android.launcher.sdk10.IconCache;
import com.android.launcher.sdk10.ShortcutItemInfo;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.launcher.TextureLoadListener;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.views.icon.IconManager;
import com.melrelix.livesdk.modules.app.AppData;

public class RecommendItemInfo extends ShortcutItemInfo
{
	private float floatRate;
	private int sourceType;
	private long localTime;
	private String packageName;
	private long size;
	private String iconUrl;
	private String category1;
	private String category2;
	private String description;
	private String version2;
	private String appUrl;
	private String resId;
	/**
	 * Source record kept by the AppData constructor; it is null when the item is built with the
	 * no-argument constructor.
	 */
	private AppData appInfo;
	
	public void setFloatRate(float mFloatRate)
	{
		this.floatRate = mFloatRate;
	}
	
	public void setSourceType(int mIntSourceType)
	{
		this.sourceType = mIntSourceType;
	}
	
	public void setLocalTime(long mLongLocalTime)
	{
		this.localTime = mLongLocalTime;
	}
	
	public long getSize() {
		return size;
	}

	public void setSize(long mLongSize) {
		this.size = mLongSize;
	}

	public void setIconUrl(String mStrIconUrl)
	{
		this.iconUrl = mStrIconUrl;
	}
	
	public void setCategory1(String mStrCategory1)
	{
		this.category1 = mStrCategory1;
	}
	
	public void setCategory2(String mStrCategory2)
	{
		this.category2 = mStrCategory2;
	}
	
	public void setDescription(String mStrDescription)
	{
		this.description = mStrDescription;
	}
	
	public void setVersion(String mStrVersion)
	{
		this.version2 = mStrVersion;
	}
	
	public void setAppUrl(String mStrAppUrl)
	{
		this.appUrl = mStrAppUrl;
	}
	
	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String mPackageName) {
		packageName = mPackageName;
	}
	
	public void setResId(String mResId)
	{
		resId = mResId;
	}
	
	public RecommendItemInfo()
	{
		super();
        // item type of recommended entries
        this.itemType = -1001;
        this.customIcon = true;
	}
	
	public RecommendItemInfo(AppData app) {
		// Runs the no-argument constructor first so itemType and customIcon are set before fields
		// are copied from app.
		this();
		appInfo = app;
		title = app.getName();
        // The component is built from the package name and a fixed class string, so items for
        // different packages get different components.
        ComponentName cn = new ComponentName(app.getPackageName(), "lqlq"+".lq");
        setComponent(cn);
        setIconUrl(app.getIconUrl());
        setFloatRate(app.getRate());
        setLocalTime(app.getLocalTime());
        setSourceType(app.getSourceType());
        setPackageName(app.getPackageName());
        setAppUrl(app.getAppUrl());
        setCategory1(app.getCategoryOne());
        setCategory2(app.getCategoryTwo());
        setDescription(app.getDescription());
        setVersion(app.getVersion());
        setResId(app.getResId());
        setSize(app.getSize());
	}
	
	public AppData getAppInfo() {
		return appInfo;
	}
	
	@Override
	public Texture getIcon(IconCache iconCache, TextureLoadListener iconObserver, boolean forceUpdateIcon) {
        if(iconBitmap != null && !iconBitmap.isRecycled()) {
        	// The cache key is the intent as a string followed by the title.
        	String intentString = LauncherUtils.intentToString(intent) + title;
            icon = iconCache.getShortcutIconFromBitmap(intentString, iconBitmap, iconObserver, false);
        	// A null texture or a handle of 0 or less means there is no usable GL texture, so the
        	// default icon is used instead.
        	if (icon == null || icon.getTextureObjectHandle() <= 0) {
        		icon = IconManager.getInstance().getDefaultIconTexture();
        	}
        	
        	// Marks the item for a later refresh when only the default icon could be supplied.
        	iconNeedsRefresh = IconManager.getInstance().isDefaultIcon(icon);
    		return icon;
        } else {
        	// Without a usable bitmap, a valid stored texture is kept; otherwise the default is
        	// returned and a refresh is always requested.
        	if (icon == null || icon.getTextureObjectHandle() <= 0){
        		iconNeedsRefresh = true;
        		icon = IconManager.getInstance().getDefaultIconTexture();
        		return icon;
        	} else {
        		iconNeedsRefresh = IconManager.getInstance().isDefaultIcon(icon);
        		return icon;
        	}
        }
	}
	
	@Override
	public boolean equals(Object object) {
		if (object instanceof RecommendItemInfo) {
			RecommendItemInfo item = (RecommendItemInfo)object;
			// Two items with the same package name are equal whatever else differs; the other
			// item's package name is dereferenced, so it is expected to be set.
			if (item.getPackageName().equals(packageName)) {
				return true;
			}
		}
		return false;
	}
}
