/*
 * Single shared instance that opens and closes full-screen folder views for DashFolderInfo items.
 * show caches one DashFolderView2 per folder id and adds it to the callback's drag layer. It then
 * plays a jalousie in-animation on the GL thread and reports an app action for the folder id to
 * LiveSdkHelper. hide plays the out-animation, moves the view back to the start point, detaches it
 * and restores orientation. Any home notification closes an open folder, and destroy disposes
 * every cached view and drops the instance.
 */
package com.milarix.launcher.views.dashfolder;

import android.content.Context;

import com.milarix.uiengine.Gdx;
import com.milarix.launcher.nqsdk.LiveSdkHelper;
import com.milarix.launcherframework.notification.HomeNotifier;
import com.milarix.launcherframework.views.folder.FolderCallback;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.interval.UIJalousieXToOrthAsyncInAction;
import com.milarix.uiengine.actions.interval.UIJalousieXToOrthAsyncOutAction;
import com.milarix.uiengine.utils.UINotificationListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class DashFolderManager implements UINotificationListener {
	/**
	 * The view from the last show. It stays set after hide, so isShowing checks its parent rather
	 * than null.
	 */
	private DashFolderView2 currentFolderView;
	/**
	 * Start point passed to show; hide puts the view back there before detaching it.
	 */
	private float startX;
	private float startY;
	/**
	 * Callback from the last show, whose orientation hide restores.
	 */
	private FolderCallback sourceCallback;

	private static DashFolderManager instance;
	
	private HashMap<Long, DashFolderView2> folderViews = new HashMap<Long, DashFolderView2>();
	private HashMap<Long, DashFolderInfo> folderInfos = new HashMap<Long, DashFolderInfo>();
	
	/**
	 * Shared by both animations: 0.8 seconds in 15 steps, with 1/30 s (about 0.033 s) between
	 * steps.
	 */
	private float animDuration = 0.8f;
	private int stepCount = 15;
	private float stepDelay = 1.0f/30;
	
	private DashFolderManager() {
		HomeNotifier.addHomeObserver(this, this, null);
	}
	
	/**
	 * Creates the instance lazily; after destroy the next call builds a new one, which registers
	 * again for home notifications.
	 */
	public static DashFolderManager getInstance() {
		if (instance == null) {
			instance = new DashFolderManager();
		}
		return instance;
	}
	
	public static void destroy() {
		if (instance != null) {
			instance.release();
			instance = null;
		}
	}
	
	/**
	 * Drops the cached view for this folder id and disposes it if it is still live; an unknown id
	 * does nothing.
	 */
	public void removeFolderView(long key) {
		DashFolderView2 view = folderViews.remove(key);
		if (view != null && !view.isDisposed()) {
			view.removeFromParent();
			view.dispose();
		}
	}
	
	@Override
	public void onReceive(Object userData) {
		// Any home notification closes an open folder with animation; the payload is ignored.
		if (isShowing()) {
			hide(true);
		}
	}
	
	public void show(DashFolderInfo folderInfo, final FolderCallback callback, float startX, float startY) {
		// Does nothing while a folder is open or when the callback has no drag layer, so at most
		// one folder shows at a time.
		if (callback != null && callback.getDragLayer() != null && !isShowing()) {
			sourceCallback = callback;
			// Toggled here and reverted through sourceCallback.resetOrientation when the folder
			// hides.
			callback.toggleOrientation();
			this.startX = startX;
			this.startY = startY;
			// A cached view is reused; the view is sized to the current screen, or to 480x800 when
			// graphics are unavailable.
			currentFolderView = folderViews.get(folderInfo.id);
			if (currentFolderView == null) {
				currentFolderView = new DashFolderView2(callback, folderInfo);
				currentFolderView.bindFolderInfo(folderInfo);
				currentFolderView.setAnchorPoint(0.5f, 0.5f);
				currentFolderView.ignoreAnchorPointForPosition(false);
				folderViews.put(folderInfo.id, currentFolderView);
			}
			int width = 480;
			int height = 800;
			if (Gdx.graphics != null) {
				width = Gdx.graphics.getWidth();
				height = Gdx.graphics.getHeight();
			}
			currentFolderView.resize3(width, height);
			// Detaching first lets a cached view be added again without keeping an old parent.
			currentFolderView.removeFromParent();
			callback.getDragLayer().addChild(currentFolderView);
			currentFolderView.setVisible(false);
			// With anchor 0.5 and screen-sized bounds, this centers the view, for example at (240,
			// 400) on a 480x800 screen.
			currentFolderView.setPosition(currentFolderView.getWidth()/2, currentFolderView.getHeight()/2);
			if (Gdx.cntx != null) {
				Gdx.cntx.runOnGLThreadSafely(new Runnable() {
					@Override
					public void run() {
						// Rechecked because the view may be disposed or detached before the
						// runnable runs.
						if (currentFolderView != null && !currentFolderView.isDisposed() && currentFolderView.getParentNode() != null) {
							UIJalousieXToOrthAsyncInAction rotateXToOrthAction = UIJalousieXToOrthAsyncInAction.obtain(animDuration, currentFolderView, stepCount, stepDelay);
							rotateXToOrthAction.addListener(new UIAction.UIActionAdapter() {
								@Override
								public void onActionStop(UIAction action) {
									if (currentFolderView != null && !currentFolderView.isDisposed() && currentFolderView.getParentNode() != null) {
										// After the animation stops, the view is reset to centered
										// at full scale.
										currentFolderView.setPosition(currentFolderView.getWidth()/2, currentFolderView.getHeight()/2);
										currentFolderView.setScale(1f);
									} 
								}
							});
							currentFolderView.stopAllActions();
							currentFolderView.runAction(rotateXToOrthAction);
						}
					}
				});
			}
			
			if (Gdx.cntx != null) {
				Context ctx = (Context) Gdx.cntx.getApplicationContext();
				if (ctx != null) {
					LiveSdkHelper.performAppAction(ctx, folderInfo.getFolder().getId(), 1);
				}
			}
		}
	}
	
	public boolean isShowing() {
		return currentFolderView != null && currentFolderView.getParentNode() != null;
	}
	
	/**
	 * With anim, the out-animation runs first and the detach is posted to the GL thread again once
	 * it stops. Without anim, the same reset happens at once. Either way the scale returns to 1,
	 * the position returns to the start point, the view is detached and orientation is restored.
	 */
	public void hide(boolean anim) {
		if (currentFolderView != null && !currentFolderView.isDisposed()) {
			if (anim) {
				if (Gdx.cntx != null) {
					Gdx.cntx.runOnGLThreadSafely(new Runnable() {
						@Override
						public void run() {
							if (currentFolderView != null && !currentFolderView.isDisposed() && currentFolderView.getParentNode() != null) {
								UIJalousieXToOrthAsyncOutAction rotateXToOrthAction = UIJalousieXToOrthAsyncOutAction.obtain(animDuration, currentFolderView, stepCount, stepDelay);
								rotateXToOrthAction.addListener(new UIAction.UIActionAdapter() {
									@Override
									public void onActionStop(UIAction action) {
										if (Gdx.cntx != null) {
											Gdx.cntx.runOnGLThreadSafely(new Runnable() {
												@Override
												public void run() {
													if (currentFolderView != null && !currentFolderView.isDisposed() && currentFolderView.getParentNode() != null) {
														currentFolderView.setScale(1f);
														currentFolderView.setPosition(startX, startY);
														currentFolderView.removeFromParent();
														if (sourceCallback != null) {
															sourceCallback.resetOrientation();
														}
													} 
												}
											});
											
										}
									}
								});
								currentFolderView.stopAllActions();
								currentFolderView.runAction(rotateXToOrthAction);
							}
						}
					});
				}
			} else {
				currentFolderView.setScale(1f);
				currentFolderView.setPosition(startX, startY);
				currentFolderView.removeFromParent();
				if (sourceCallback != null) {
					sourceCallback.resetOrientation();
				}
			}
		}
	}
	
	/**
	 * Unregisters from home notifications, disposes every cached view and the current one, and
	 * nulls both maps; it runs only through destroy.
	 */
	private void release() {
		HomeNotifier.removeHomeObserver(this);
		
		Set<Long> keys = folderViews.keySet();
		Iterator<Long> iterator = keys.iterator();
		while(iterator.hasNext()) {
			long key = iterator.next();
			DashFolderView2 view = folderViews.get(key);
			if (view != null && !view.isDisposed()) {
				view.removeFromParent();
				view.dispose();
			}
		}
		folderViews.clear();
		folderViews = null;
		if (folderInfos != null) {
			folderInfos.clear();
			folderInfos = null;
		}
		if (currentFolderView != null && !currentFolderView.isDisposed()) {
			currentFolderView.removeFromParent();
			currentFolderView.dispose();
			currentFolderView = null;
		}
	}

}
