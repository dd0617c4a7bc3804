/*
 * Holds one theme entry and links it to its ThemeCell; reset detaches and disposes that cell and
 * sets themeId to -1, meaning no theme.
 */
package com.milarix.launcher.views.configcenter.theme;

import com.android.launcher.sdk10.ItemInfo;

public class ThemeInfo extends ItemInfo
{
    public ThemeCell cellView;
	public String title;
	public String themeName;
	public int titleResId;
	public int themeId;
	public Object tag;

	public ThemeInfo()
	{
		themeId = -1;
	}

	@Override
	public void reset()
	{
		// reset leaves titleResId and tag untouched.
		this.title = null;
		this.themeName = null;
		if (this.cellView != null)
		{
			this.cellView.setItemInfo(null);
			this.cellView.dispose();
		}
		this.cellView = null;
		this.themeId = -1;
	}

}
