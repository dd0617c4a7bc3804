/*
 * Extends LauncherModel with folder, hidden-app and custom-shortcut handling. Folder entries with
 * a special id become GameFolderInfo, and packages known to LiveSdkHelper are hidden. Rows whose
 * intent names a dash-folder shortcut load as DashFolderInfo, built from LiveSdkHelper folder data
 * and the row's stored icon. isCustomItem tests the component with DashFolderUtils, while
 * createCustomItem only checks the com.dash.folder package prefix.
 */
package com.milarix.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.IconCache;
import com.android.launcher.sdk10.LauncherApplication;
import com.android.launcher.sdk10.LauncherModel;
import com.android.launcher.sdk10.LauncherSettings;
import com.android.launcher.sdk10.ShortcutItemInfo;
import com.android.launcher.sdk10.UserFolderInfo;
import com.milarix.launcher.nqsdk.LiveSdkHelper;
import com.milarix.launcher.views.dashfolder.DashFolderInfo;
import com.milarix.launcher.views.dashfolder.DashFolderUtils;
import com.milarix.launcher.views.gamefolder.GameFolderInfo;
import com.melrelix.livesdk.modules.appstubfolder.model.AppStubFolder;

import java.util.HashMap;

public class MILauncherModel extends LauncherModel {
	
	public MILauncherModel(final LauncherApplication app, IconCache iconCache) {
		super(app,iconCache);
	}

	@Override
	protected UserFolderInfo getOrCreateFolder(HashMap<Long, FolderInfo> folders, long id) {
		FolderInfo folderInfo = folders.get(id);
		// An existing entry that is not a UserFolderInfo is replaced, so after this call the map
		// holds the returned object for this id.
		if (folderInfo == null || (!(folderInfo instanceof UserFolderInfo))) {
            if (LauncherSettings.FavoritesColumns.isSpecialId(id)) {
            	folderInfo = new GameFolderInfo();
            } else {
            	folderInfo = new UserFolderInfo();
            }
        	if (folderInfo != null) {
        		folders.put(id, folderInfo);
        	}
        }

        return (UserFolderInfo) folderInfo;
	}

	@Override
	public boolean isAppHidden(String pkgName, String className) {
		// Any package LiveSdkHelper reports counts as hidden; className is not consulted.
		boolean isHidden = LiveSdkHelper.hasPackage(launcherApp, pkgName);
    	if (isHidden) {
    		Log.d("MILauncherModel", "package->" + pkgName + " is game");
    	}
        return isHidden;
    }
	@Override
    public boolean isCustomItem(Cursor c, Context context,final int itemTypeIndex,
            final int iconPackageIndex, final int iconResourceIndex, final int iconIndex,
            final int titleIndex,final Intent intent) {
		// Intents without a component are never custom.
		ComponentName cn = intent.getComponent();
		if (cn != null) {
			String pkg = cn.getPackageName();
			String cls = cn.getClassName();
			if (DashFolderUtils.isDashFolderShortcut(pkg, cls)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
    public ShortcutItemInfo createCustomItem(Cursor c, Context context,final int itemTypeIndex,
            final int iconPackageIndex, final int iconResourceIndex, final int iconIndex,
            final int titleIndex,final Intent intent) {
		ShortcutItemInfo info = null;
        ComponentName cn = intent.getComponent();
        String pkg = cn != null ? cn.getPackageName() : null;
        // Example: package com.dash.folder12 gives folderId 12. A suffix that is empty or not a
        // number makes Long.parseLong throw NumberFormatException. Packages without the prefix
        // return null.
        if (pkg != null && pkg.startsWith("com.dash.folder")) {
	        String folderIdVal = pkg.substring("com.dash.folder".length(),
	        		pkg.length());
	        long folderId = Long.parseLong(folderIdVal);
	        AppStubFolder folderData = LiveSdkHelper.getFolder(context.getApplicationContext(), folderId);
			DashFolderInfo appInfo = new DashFolderInfo(folderData);
			// The icon comes from the cursor's iconIndex column, not from the folder data.
			Bitmap icon = decodeIconFromCursor(c, iconIndex);
			appInfo.setIconBitmap(icon);
			info = appInfo;
        }
        
        return info;
    }
	
}
