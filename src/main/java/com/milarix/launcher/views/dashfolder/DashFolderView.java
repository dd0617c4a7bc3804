/*
 * Shows the not-yet-installed apps of a LiveSdk app-stub folder in the three-column grid of
 * AbstractDashGrid. setFolderInfo turns each AppStub into a DashItemInfo, skips installed packages
 * and passes the list to setData. refresh then calls createItemView, which builds an icon view for
 * the current orientation and starts an asynchronous icon load whose result is bound on the GL
 * thread. Later folder updates from the SDK are staged in pendingItems and shown only when resize2
 * runs, while a package-added broadcast removes the matching items. dispose undoes the SDK
 * listener and the receiver registered in the constructor.
 */
package com.milarix.launcher.views.dashfolder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.milarix.uiengine.Gdx;
import com.milarix.engine.framework.font.CustomTrueTypeFont;
import com.milarix.engine.framework.util.IntRect;
import com.milarix.engine.framework.util.PackageUtils;
import com.milarix.launcher.nqsdk.DefaultListener;
import com.milarix.launcher.nqsdk.LiveSdkHelper;
import com.milarix.launcherframework.utils.AppUtils;
import com.milarix.launcherframework.utils.ScreenOrientation;
import com.milarix.launcherframework.utils.StoragePaths;
import com.milarix.launcherframework.views.dashbox.DashItemInfo;
import com.milarix.launcherframework.views.folder.FolderCallback;
import com.milarix.launcherframework.views.workspace.WorkspacePreferences;
import com.melrelix.livesdk.LauncherSdk;
import com.melrelix.livesdk.commons.image.ImageLoadListener;
import com.melrelix.livesdk.modules.app.AppData;
import com.melrelix.livesdk.modules.app.AppStatus;
import com.melrelix.livesdk.modules.appstub.model.AppStub;
import com.melrelix.livesdk.modules.appstubfolder.model.AppStubFolder;

import java.util.ArrayList;
import java.util.List;

public class DashFolderView extends AbstractDashGrid<DashItemInfo> {
	/**
	 * Set by setFolderInfo and replaced on each SDK update; folderListener expects it to be set
	 * already.
	 */
	private DashFolderInfo folderInfo;
	// 文件夹更新后待应用的数据，在 resize2 时刷新到界面
	private List<DashItemInfo> pendingItems = new ArrayList<DashItemInfo>();
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(Object userObject) {
			if (userObject instanceof DashItemInfo) {
				Context context = Gdx.cntx != null ? (Context) Gdx.cntx.getApplicationContext(): null;
				if (context != null) {
					DashItemInfo appitem = (DashItemInfo) userObject;
					String packageName = appitem.packageName;
					// Installed state is read again at click time, so an app installed after the
					// grid was built is opened directly instead of through its stub.
					if (!PackageUtils.isPackageInstalled(context, packageName)) {
						// For a missing package, the stored stub intent is started after the
						// resource is reported with code 3; the intent object is changed in place
						// and reused by later clicks.
						Intent launcherIntent = appitem.intent;
						launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						LiveSdkHelper.reportResource(context, appitem.resId, appitem.packageName, 3);
						launcherIntent.putExtra("from", "dashIconFolder");
						AppUtils.startActivity(context, launcherIntent);
					} else {
						PackageUtils.launchPackage(context, packageName);
					}
				}
			}
		}
	};
	/**
	 * Drops the items of a newly installed package. The match is done on the broadcast thread. The
	 * removal is posted to the GL thread and skipped if the view has been disposed by then.
	 * Nothing is removed when Gdx.cntx is null.
	 */
	BroadcastReceiver packageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				Uri data = intent.getData();
				// With the "package" data scheme set in the constructor's filter, the
				// scheme-specific part of the URI is the package name.
				String pkg = data.getSchemeSpecificPart();
				ArrayList<DashItemInfo> removes = new ArrayList<DashItemInfo>();
				// Matches are collected first, so dataList is not changed while it is walked; each
				// match then posts its own removal and refresh.
				for (DashItemInfo item : dataList) {
					String value = item.packageName;
					if (pkg.equals(value)) {
						removes.add(item);
					}
				}
				for (final DashItemInfo removeInfo : removes) {
					if (Gdx.cntx != null) {
						Gdx.cntx.runOnGLThreadSafely(new Runnable() {
							@Override
							public void run() {
								if (!isDisposed()) {
									dataList.remove(removeInfo);
									refresh();
								}
							}
						});
					}
				}
			}
		}
	};
	private DefaultListener folderListener = new DefaultListener() {
		@Override
		public void onFolderUpdate(AppStubFolder result) {
			Context context = Gdx.cntx != null ? (Context) Gdx.cntx.getApplicationContext() : null;
			// The folder model is replaced at once, but the grid is not touched here; the filtered
			// list only goes to pendingItems.
			folderInfo.setFolder(result);
			ArrayList<DashItemInfo> models = new ArrayList<DashItemInfo>();
			List<AppStub> appstubs = result.getAppStubs();
			for (AppStub appstub : appstubs) {
				AppData data = appstub.getApp();
				DashItemInfo model = new DashItemInfo(data.getName(), data.getPackageName(), data.getRate(),
						data.getSourceType(), data.getLocalTime(), data.getAppUrl(), data.getCategoryOne(),
						data.getCategoryTwo(), data.getDescription(), data.getIconUrl(), data.getVersion(),
						data.getResId());
				// Same filter as setFolderInfo: installed packages are left out, and so is every
				// stub when no context is available.
				if (context != null && !StoragePaths.isPackageInstalled(context, model.packageName)) {
					Intent launcherIntent = LiveSdkHelper.getLaunchIntent(context, data);
					model.intent = launcherIntent;
					models.add(model);
				}
			}
			// Locked against resize2, which drains this list. The previous pending list is
			// replaced, not merged. An update that yields no items leaves nothing pending, so
			// resize2 keeps the old items.
			synchronized (pendingItems) {
				pendingItems.clear();
				pendingItems.addAll(models);
			}
		}
	};
	private float viewWidth;
	private float viewHeight;
	private FolderCallback callback;

	private CustomTrueTypeFont textFactory;

	private int portraitCellWidth;
	private int portraitCellHeight;
	private int landscapeCellWidth;
	private int landscapeCellHeight;

	private float textFontSize;
	private float landscapeTextFontSize;

	private int iconTextWidth;
	private int landscapeIconTextWidth;
	private int iconTextHeight;
	private int landscapeIconTextHeight;
	private int textHeight;
	private int landscapeTextHeight;

	protected IntRect iconRect;
	protected IntRect landscapeIconRect;
	protected IntRect textRect;
	protected IntRect landscapeTextRect;

	public DashFolderView(FolderCallback callback, float width, float height) {
		super(width, height);
		this.viewWidth = width;
		this.viewHeight = height;
		this.callback = callback;

		Context context = Gdx.cntx != null ? (Context) Gdx.cntx.getApplicationContext() : null;

		// Without a callback the icon texture defaults to 80×80 and textFactory stays null.
		int textureWidth = callback != null ? callback.getIconWidth() : 80;
		int textureHeight = callback != null ? callback.getIconHeight() : 80;

		textFactory = callback != null ? callback.getTextFactory() : null;

		// Each metric gets a hard-coded value first, then is replaced from WorkspacePreferences
		// only when a context exists, with the hard-coded value passed as the second argument.
		portraitCellWidth = 160;
		portraitCellHeight = 160;
		landscapeCellWidth = 160;
		landscapeCellHeight = 160;
		if (context != null) {
			portraitCellWidth = WorkspacePreferences.getCellWidth(context, portraitCellWidth);
			landscapeCellWidth = WorkspacePreferences.getLandscapeCellWidth(context, landscapeCellWidth);
			portraitCellHeight = WorkspacePreferences.getCellHeight(context, portraitCellHeight);
			landscapeCellHeight = WorkspacePreferences.getLandscapeCellHeight(context, landscapeCellHeight);
		}

		textFontSize = 20;
		landscapeTextFontSize = 20;
		if (context != null) {
			textFontSize = WorkspacePreferences.getTextSize(context, textFontSize);
			landscapeTextFontSize = WorkspacePreferences.getLandscapeTextSize(context, landscapeTextFontSize);
		}

		iconTextWidth = 100;
		landscapeIconTextWidth = 100;
		if (context != null) {
			iconTextWidth = WorkspacePreferences.getIconTextWidth(context, iconTextWidth);
			landscapeIconTextWidth = WorkspacePreferences.getLandscapeIconTextWidth(context, landscapeIconTextWidth);
		}

		iconTextHeight = 150;
		landscapeIconTextHeight = 150;
		if (context != null) {
			iconTextHeight = WorkspacePreferences.getIconTextHeight(context, iconTextHeight);
			landscapeIconTextHeight = WorkspacePreferences.getLandscapeIconTextHeight(context, landscapeIconTextHeight);
		}

		textHeight = 30;
		landscapeTextHeight = 30;
		if (context != null) {
			textHeight = WorkspacePreferences.getIconTextTextHeight(context, textHeight);
			landscapeTextHeight = WorkspacePreferences.getLandscapeIconTextTextHeight(context, landscapeTextHeight);
		}

		// The icon is centred horizontally and the icon-and-text block is centred vertically; with
		// the defaults, x = (160 - 80) / 2 = 40 and y = (160 - 150) / 2 = 5.
		int x = (portraitCellWidth - textureWidth) / 2;
		int y = (portraitCellHeight - iconTextHeight) / 2;
		if (iconRect == null) {
			iconRect = new IntRect(x, y, textureWidth, textureHeight);
		} else {
			iconRect.setBounds(x, y, textureWidth, textureHeight);
		}

		// Landscape uses the same texture size but its own cell and block sizes.
		x = (landscapeCellWidth - textureWidth) / 2;
		y = (landscapeCellHeight - landscapeIconTextHeight) / 2;
		if (landscapeIconRect == null) {
			landscapeIconRect = new IntRect(x, y, textureWidth, textureHeight);
		} else {
			landscapeIconRect.setBounds(x, y, textureWidth, textureHeight);
		}

		x = (portraitCellWidth - iconTextWidth) / 2;
		// The text row sits at the far end of that block: with the defaults, x = (160 - 100) / 2 =
		// 30 and y = 160 - 5 - 30 = 125.
		y = portraitCellHeight - (portraitCellHeight - iconTextHeight) / 2 - textHeight;
		int width2 = iconTextWidth;
		int height2 = textHeight;
		if (textRect == null) {
			textRect = new IntRect(x, y, width2, height2);
		} else {
			textRect.setBounds(x, y, width2, height2);
		}

		x = (landscapeCellWidth - landscapeIconTextWidth) / 2;
		y = landscapeCellHeight - (landscapeCellHeight - landscapeIconTextHeight) / 2 - landscapeTextHeight;
		width2 = landscapeIconTextWidth;
		height2 = landscapeTextHeight;
		if (landscapeTextRect == null) {
			landscapeTextRect = new IntRect(x, y, width2, height2);
		} else {
			landscapeTextRect.setBounds(x, y, width2, height2);
		}

		// Both registrations are paired with the unregistrations in dispose; the receiver goes
		// through the callback, so it is registered only when one exists.
		if (context != null) {
			LiveSdkHelper.registerListener(context, folderListener);
		}
		if (this.callback != null) {
			IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			receiverFilter.addDataScheme("package");
			this.callback.registerReceiver(packageReceiver, receiverFilter);
		}
	}

	@Override
	public void dispose() {
		super.dispose();

		Context context = Gdx.cntx != null ? (Context) Gdx.cntx.getApplicationContext() : null;
		if (context != null) {
			LiveSdkHelper.unregisterListener(context, folderListener);
		}

		// Same guard as the registration, so the receiver is unregistered only when it was
		// registered.
		if (callback != null) {
			callback.unregisterReceiver(packageReceiver);
		}
	}

	/**
	 * 创建item view
	 */
	@Override
	protected DashFolderItemView createItemView(final DashItemInfo info, int i) {
		// Stays null when Gdx.cntx or its application context is missing, which makes refresh drop
		// the item from dataList.
		DashFolderItemView icon = null;
		if (Gdx.cntx != null) {
			Context context = (Context) Gdx.cntx.getApplicationContext();
			if (context != null) {
				AppData data = toAppModel(info);
				icon = createIconView(context, info, data);
				final DashFolderItemView finalIcon = icon;
				// Callback for the asynchronous icon fetch started below; a failure is only
				// logged.
				ImageLoadListener callback = new ImageLoadListener() {

					@Override
					public void onFailed() {
						Log.e("DashFolder", "load dashicon error");
					}

					@Override
					public void onLoaded(final Bitmap result) {
						if (Gdx.cntx != null) {
							// Binding is posted to the GL thread and skipped if the grid was
							// disposed in the meantime.
							Gdx.cntx.runOnGLThreadSafely(new Runnable() {
								@Override
								public void run() {
									if (!isDisposed()) {
										Log.d("DashFolder", "load bitmap finish");
										info.setIconBitmap(result);
										// finalIcon is the view returned below, so a late bitmap
										// updates the view already placed in the grid and reruns
										// its status checks.
										bindIconView(finalIcon, info);
									}
								}
							});
						}
					}
				};

				LauncherSdk.getInstance(context).loadAppIcon(data, callback);
			}
		}

		return icon;
	}

	/**
	 * 设置
	 */
	public void setFolderInfo(DashFolderInfo dashFolderInfo) {
		// When context is null no item passes the filter, so the grid is emptied.
		Context context = Gdx.cntx != null ? (Context) Gdx.cntx.getApplicationContext() : null;
		this.folderInfo = dashFolderInfo;
		ArrayList<DashItemInfo> models = new ArrayList<DashItemInfo>();
		List<AppStub> appstubs = dashFolderInfo.getFolder().getAppStubs();
		for (AppStub appstub : appstubs) {
			AppData data = appstub.getApp();
			DashItemInfo model = new DashItemInfo(data.getName(), data.getPackageName(), data.getRate(),
					data.getSourceType(), data.getLocalTime(), data.getAppUrl(), data.getCategoryOne(),
					data.getCategoryTwo(), data.getDescription(), data.getIconUrl(), data.getVersion(),
					data.getResId());
			if (context != null && !StoragePaths.isPackageInstalled(context, model.packageName)) {
				Intent launcherIntent = LiveSdkHelper.getLaunchIntent(context, data);
				model.intent = launcherIntent;
				models.add(model);
			}
		}
		setOnItemClickListener(itemClickListener);
		setData(models);
	}

	/**
	 * 获取DashFolderInfo 
	 */
	public DashFolderInfo getFolderInfo() {
		return folderInfo;
	}

	/**
	 * 绑定图标信息
	 */
	public DashFolderItemView bindIconView(DashFolderItemView appIconView, final DashItemInfo iteminfo) {
		// Same red-dot rules as createIconView; keep the two in step. The dot is only ever hidden
		// here: when the status is DOWNLOADED, when the progress is 100, or when the package is
		// installed.
		appIconView.setItemInfo(iteminfo);
		String packageName = iteminfo.packageName;
		Context context = Gdx.cntx != null ? (Context) Gdx.cntx.getApplicationContext() : null;
		AppData data = toAppModel(iteminfo);

		AppStatus appstatus = LiveSdkHelper.queryAppStatus(context, data);
		if (appstatus != null) {
			if (appstatus.getStatus() == AppStatus.DOWNLOADED) {
				appIconView.clearViews();
			} else if (appstatus.getProgress() == 100) {
				appIconView.clearViews();
			}
		}

		if (PackageUtils.isPackageInstalled(context, packageName)) {
			appIconView.clearViews();
		}

		return appIconView;
	}

	/**
	 * 创建并初始化图标
	 */
	public DashFolderItemView createIconView(Context context, final DashItemInfo iteminfo, AppData data) {
		DashFolderItemView appIconView = buildItemView(iteminfo);
		appIconView.setItemInfo(iteminfo);
		AppStatus appstatus = LiveSdkHelper.queryAppStatus(context, data);
		if (appstatus != null) {
			if (appstatus.getStatus() == AppStatus.DOWNLOADED) {
				appIconView.clearViews();
			} else if (appstatus.getProgress() == 100) {
				appIconView.clearViews();
			}
		}

		String packageName = iteminfo.packageName;
		if (PackageUtils.isPackageInstalled(context, packageName)) {
			appIconView.clearViews();
		}

		return appIconView;
	}

	/**
	 * 创建图标
	 */
	private DashFolderItemView buildItemView(DashItemInfo appItem) {
		// Only the cell size follows the current orientation; both portrait and landscape metrics
		// are passed, so the view gets both sets.
		int orientation = ScreenOrientation.getScreenOrientation();
		boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
		int cellWidth = isPortrait ? portraitCellWidth : landscapeCellWidth;
		int cellHeight = isPortrait ? portraitCellHeight : landscapeCellHeight;
		DashFolderItemView view = null;
		if (appItem instanceof DashItemInfo) {
			view = new DashFolderItemView(appItem.title.toString(), isPortrait, cellWidth, cellHeight,
					iconTextWidth, iconTextHeight, iconRect, textRect, textFontSize, landscapeIconTextWidth,
					landscapeIconTextHeight, landscapeIconRect, landscapeTextRect, landscapeTextFontSize, textFactory);
		}
		return view;
	}

	/**
	 * 转换成AppData对象
	 */
	private AppData toAppModel(DashItemInfo appItem) {
		// Rebuilds the SDK model from the item's fields, the reverse of the DashItemInfo
		// construction in setFolderInfo, so the status query and the icon load see the same app
		// data. The version comes from version3 and the type is fixed at 2.
		AppData appModel = new AppData();
		appModel.setName(appItem.title.toString());
		appModel.setPackageName(appItem.packageName);
		appModel.setRate(appItem.rate);
		appModel.setSourceType(appItem.sourceType);

		appModel.setLocalTime(appItem.localTime);
		appModel.setAppUrl(appItem.appUrl);
		appModel.setCategoryOne(appItem.categoryOne);
		appModel.setCategoryTwo(appItem.categoryTwo);
		appModel.setDescription(appItem.description);
		appModel.setIconUrl(appItem.iconUrl);
		appModel.setVersion(appItem.version3);
		appModel.setResId(appItem.resId);
		appModel.setType(2);
		return appModel;
	}

	/**
	 * 重置大小
	 */
	public void resize2(float width, float height) {
		boolean updateIcon = false;
		// Example: the same width and height with nothing pending skips refresh; a size change
		// alone, or pending items alone, each lead to one refresh.
		if (width != viewWidth || height != viewHeight) {
			updateIcon = true;
		}
		// Only the recorded size changes; the grid's setSize is not called here.
		viewWidth = width;
		viewHeight = height;
		synchronized (pendingItems) {
			if (pendingItems.size() > 0) {
				// dataList is cleared and refilled in place, so the list object first given to
				// setData now holds the SDK update.
				dataList.clear();
				dataList.addAll(pendingItems);
				pendingItems.clear();
				updateIcon = true;
			}
		}

		if (updateIcon) {
			Log.d("DashFolder", "Dash folder refresh data");
			refresh();
		}
	}
}
