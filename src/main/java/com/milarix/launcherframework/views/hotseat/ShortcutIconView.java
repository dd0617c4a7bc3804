package com.milarix.launcherframework.views.hotseat;

import android.graphics.Bitmap;

import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.ShortcutItemInfo;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.util.IntRect;
import com.milarix.launcherframework.views.LauncherIconView;
import com.milarix.launcherframework.views.hotseat.utils.HotseatViewUtils;
import com.milarix.launcherframework.views.icon.IconManager;

/**
 * Hotseat icon of the given icon size that shows a themed texture for the target package item.
 */
public class ShortcutIconView extends LauncherIconView {

	public ShortcutIconView(int iconWidth, int iconHeight) {
		super(null, true, iconWidth, iconHeight, iconWidth, iconHeight, 
				new IntRect(0, 0, iconWidth, iconHeight), null, 0f, 
				iconWidth, iconHeight, new IntRect(0, 0, iconWidth, iconHeight), null, 0f, null, false);
	}
	
	@Override
	public void onReceive(Object message) {
		ItemInfo itemInfo = getItemInfo();
		// Messages are dropped when the view has no item info.
		if (null != itemInfo) {
			if (itemInfo instanceof ShortcutItemInfo) {
				if (HotseatViewUtils.isTargetPackageItem((ShortcutItemInfo) itemInfo)) {
					// the target package item, change it in async thread.
					final ResourceManager resourceManager = ResourceManager.getInstance();
					// Bitmap loading and decoration run on a worker thread. Only texture creation
					// is posted back, since textures must be made on the GL thread.
					if (!resourceManager.hasTexture("xx_xx")) {
						// no texture yet, so load it asynchronously
						Thread loadThread = new Thread() {
							@Override
							public void run() {
								Bitmap appButtonBitmap = resourceManager.loadIcon("xx_xx").bitmap;
								final Bitmap fAppButtonBitmap = IconManager.getInstance().decorateIcon(appButtonBitmap);
								// Without an application handle the decorated bitmap is discarded.
								if (com.milarix.uiengine.Gdx.cntx != null) {
									com.milarix.uiengine.Gdx.cntx.runOnGLThreadSafely(new Runnable() {
										@Override
										public void run() {
											Texture iconTexture = resourceManager.createTexture("xx_xx", fAppButtonBitmap);
											setIconTexture(iconTexture);
										}
									});
								}
							}
						};
						
						loadThread.start();
					} else {
						// already made for another view or an earlier message: show it.
						setIconTexture(resourceManager.getTexture("xx_xx"));
					}
					
					// Target items never reach super.onReceive, even when the texture already
					// exists.
					return;
				}
			}
			
			// default process.
			super.onReceive(message);
		}
	}
}
