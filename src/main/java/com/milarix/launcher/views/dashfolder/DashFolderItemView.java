/*
 * An icon view for dash folder items that draws a download-progress display over the app icon.
 * setupViews builds up to five overlay nodes (mask, front, progress background, progress timer,
 * percent label) and starts in the idle state, where only the front sprite shows. The constructor
 * registers appStubStatusListener with LiveSdkHelper. Progress callbacks for the bound package are
 * posted to the GL thread, where they switch between showProgressState and showIdleState.
 * setItemInfo subscribes the view through DashItemObservers to updates for its package. onReceive
 * either reloads overlay textures or swaps in a new ItemInfo and tears the overlays down, and
 * dispose unregisters both subscriptions.
 */
package com.milarix.launcher.views.dashfolder;

import android.content.Context;

import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.LauncherApplication;
import com.android.launcher.sdk10.ShortcutItemInfo;
import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.engine.framework.font.CustomTrueTypeFont;
import com.milarix.engine.framework.util.IntRect;
import com.milarix.launcher.nqsdk.DefaultListener;
import com.milarix.launcher.nqsdk.LiveSdkHelper;
import com.milarix.launcherframework.views.LauncherIconView;
import com.milarix.launcherframework.views.dashbox.DashIconDrawables;
import com.milarix.launcherframework.views.dashbox.DashItemInfo;
import com.milarix.uiengine.nodes.UIProgressTimer;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;
import com.melrelix.livesdk.SdkListener;
import com.melrelix.livesdk.modules.app.AppData;
import com.melrelix.livesdk.modules.app.AppStatus;

public class DashFolderItemView extends LauncherIconView {

	private UIProgressTimer progressTimer = null;
	private UITextLabelTTF percentLabel = null;
	/**
	 * The size scales with screen density, for example 13 at density 1.0 or 39 at density 3.0.
	 */
	private float progressFontSize = 13.0f * Gdx.graphics.getDensity();
	private UISprite maskSprite = null;
	private UISprite frontSprite;
	private UISprite progressBackground;

	int pendingState = 0;

	/**
	 * Reacts only when the bound item is a DashItemInfo whose package equals the reporting app's
	 * package; every other callback is ignored.
	 */
	protected DefaultListener appStubStatusListener = new DefaultListener() {

		@Override
		public void onAppDownloadProgress(final AppData app, final AppStatus appStatus) {
			System.out.println("onAppStubStatusUpdate  " + appStatus.getProgress());
			String itemPackName = app.getPackageName();
			ItemInfo itemInfo = DashFolderItemView.this.getItemInfo();
			String packName = null;
			if (itemInfo instanceof DashItemInfo) {
				DashItemInfo dashItemInfo = (DashItemInfo) itemInfo;
				packName = dashItemInfo.packageName;
				if (itemPackName.equals(packName)) {
					// A status other than NONE below 100 percent shows progress; NONE or progress 100
					// goes to the icon branch.
					if (appStatus.getStatus() != AppStatus.NONE && appStatus.getProgress() != 100) {
						// 进度条
						if (Gdx.cntx != null) {
							// Node changes run on the GL thread. The disposed check covers a view
							// that was disposed between posting and running.
							Gdx.cntx.runOnGLThreadSafely(new Runnable() {
								@Override
								public void run() {
									if(!isDisposed()){
										showProgressState();
										if (progressTimer != null) {
											progressTimer.setPercentage(appStatus.getProgress());
										}
										if (percentLabel != null) {
											percentLabel.setString(appStatus.getProgress() + "%");
											// Centers the label on the timer, but dividing by 1.9
											// subtracts a little more than half the label width.
											// Example: timer x 10, width 60, label width 38 gives
											// 10 + 30 - 20 = 20, one pixel left of exact
											// centering.
											percentLabel.setX(progressTimer.getX() + progressTimer.getWidth()/2.0f - percentLabel.getWidth()/1.9f);
										}
									}
								}
							});
						}
					} else {
						// 图标
						if (Gdx.cntx != null) {
							Gdx.cntx.runOnGLThreadSafely(new Runnable() {
								@Override
								public void run() {
									if(!isDisposed()){
										// At 100 percent every overlay, including the front
										// sprite, is hidden so only the icon remains. NONE below
										// 100 instead returns to the idle state, where the front
										// sprite shows.
										if (appStatus.getProgress() == 100) {
											progressTimer.setVisible(false);
											percentLabel.setVisible(false);
											progressBackground.setVisible(false);
											maskSprite.setVisible(false);
											frontSprite.setVisible(false);
										} else {
											showIdleState();
										}
									}
								}
							});
						}
					}
				}
			}
		}
	};

	public DashFolderItemView(String title, boolean isPortrait,
			int width, int height, int textMaxWidth, int textMaxHeight,
			IntRect iconRect, IntRect textRect, float textFontSize,
			int lanscapeTextMaxWidth, int lanscapeTextMaxHeight,
			IntRect lanscapeIconRect, IntRect lanscapeTextRect,
			float landscapeTextFontSize, CustomTrueTypeFont textFactory) {
		
		super(title, isPortrait, width, height, textMaxWidth, textMaxHeight,
				iconRect, textRect, textFontSize, lanscapeTextMaxWidth,
				lanscapeTextMaxHeight, lanscapeIconRect, lanscapeTextRect,
				landscapeTextFontSize, textFactory, true);
		// Overlays are built after the super constructor, so getNode() already has the position
		// and size they copy.
		setupViews();

		// Without a GL context the listener is never registered, and this view gets no progress
		// updates.
		if (Gdx.cntx != null) {
			Context ctx = (Context) Gdx.cntx.getApplicationContext();
			if (ctx != null) {
				LiveSdkHelper.registerListener(ctx, (SdkListener) appStubStatusListener);
			}
		}

		enableTouch();
	}

	@Override
	public void relayout(boolean isPortrait, int width, int height,
			int textMaxWidth, int textMaxHeight, IntRect iconRect,
			IntRect textRect, CustomTrueTypeFont textFactory,
			float textFontSize) {
		// After the base layout moves the node, the overlays follow it. The mask takes the node's
		// full size, while the front sprite takes only its width.
		super.relayout(isPortrait, width, height, textMaxWidth, textMaxHeight,
				iconRect, textRect, textFactory, textFontSize);

		if (maskSprite!=null){
			maskSprite.setPosition(getNode().getPosition());
			maskSprite.setSize(getNode().getSize());
		}
		if (frontSprite != null) {
			frontSprite.setPosition(getNode().getPosition());
			frontSprite.setWidth(getNode().getWidth());
		}
		if (progressBackground!=null){
			progressBackground.setPosition(getNode().getPosition());
		}
		if (progressTimer!=null ){
			progressTimer.setPosition(getNode().getPosition());
		}
		if (percentLabel != null) {
			// Keeps the same centering rule as setupViews; with no timer, the label sits at the
			// node position.
			if (progressTimer != null) {
				float percentLabelX = progressTimer.getX() + progressTimer.getWidth()/2.0f - percentLabel.getWidth()/1.9f;
				float percentLabelY = progressTimer.getY() + progressTimer.getHeight()/2.0f - percentLabel.getHeight()/2.0f;
				percentLabel.setPosition(percentLabelX, percentLabelY);
			} else {
				percentLabel.setPosition(getNode().getPosition());
			}
		}
	}

	@Override
	public void setItemInfo(ItemInfo itemInfo) {

		// A DashItemInfo is stored directly instead of going through the inherited setItemInfo.
		// Its icon is requested with this view as the load listener and applied only if it differs
		// from the current texture. If the application context is null, or the item is of another
		// type, the inherited method handles it.
		if (itemInfo instanceof DashItemInfo) {
			this.itemInfo = itemInfo;
			DashItemInfo dashItemInfo = (DashItemInfo) itemInfo;
			LauncherApplication app = (LauncherApplication)Gdx.cntx.getApplicationContext();
			if(app != null) {
				Texture texture = dashItemInfo.getIcon(app.getIconCache(), this, false);
				if (texture != null && texture != getIconTexture()) {
					setIconTexture(texture);
				}
				String packName = dashItemInfo.packageName;
				// The view is both tag and listener; dispose and onReceive unregister with the
				// same tag and package.
				DashItemObservers.register(this, this, packName);
				return;
			}
		}
		super.setItemInfo(itemInfo);
	}

	@Override
	public void setIconTexture(Texture texture) {
		// Only the icon sprite's texture changes; nothing happens while iconSprite is null.
		if (iconSprite != null) {
			iconSprite.setTexture(texture);
		}
	}
	   
	@Override
	public void dispose() {
		// The SDK listener is removed first, so no progress update is posted for a view being torn
		// down.
		if (Gdx.cntx != null) {
			Context ctx = (Context) Gdx.cntx.getApplicationContext();
			if (ctx != null) {
				LiveSdkHelper.unregisterListener(ctx, appStubStatusListener);
			}
		}
		
		ItemInfo info = getItemInfo();
		String pkg = null;
		// The package used for unregistering is the DashItemInfo package or, for another shortcut,
		// its component's package.
		if (info instanceof DashItemInfo) {
			DashItemInfo dashInfo = (DashItemInfo) info;
			pkg = dashInfo.packageName;
		} else if (info instanceof ShortcutItemInfo) {
			ShortcutItemInfo shortCutInfo = (ShortcutItemInfo) info;
			if (shortCutInfo.getComponent() != null) {
				pkg = shortCutInfo.getComponent().getPackageName();
			}
		}
		if (pkg != null) {
			DashItemObservers.unregister(this, pkg);
		}
		
		super.dispose();
		info.reset();
	}

	@Override
	public void onReceive(Object userObject) {
		// Objects that are not ItemInfo are broadcast messages. Text-color and language messages
		// go straight to the parent. Any other message first reloads the overlay textures from
		// DashIconDrawables.
		if (!(userObject instanceof ItemInfo)) {
			if ("icon_text_color_change".equals(userObject)) {
				super.onReceive(userObject);
			} else if ("language_changed".equals(userObject)) {
				super.onReceive(userObject);
			} else {
				// 更新蒙版图片
				if (maskSprite != null) {
					Texture maskTextrue = DashIconDrawables.getBackgroundTexture();
					if (maskTextrue != null) {
						maskSprite.setTexture(maskTextrue);
					}
				}
				// 更新前景图片
				if (frontSprite != null) {
					Texture frontTexture = DashIconDrawables.getFrontTexture();
					if (frontTexture != null) {
						frontSprite.setTexture(frontTexture);
					}
				}
				// 更新进度条图片
				if (progressBackground != null) {
					Texture progressBGTexture = DashIconDrawables.getProgressBackgroundTexture();
					if (progressBGTexture != null) {
						progressBackground.setTexture(progressBGTexture);
					}
				}

				if (progressTimer != null) {
					Texture progressTexture = DashIconDrawables.getProgressTexture();
					if (progressTimer.getSprite() != null) {
						progressTimer.getSprite().setTexture(progressTexture);
					}
				}
				super.onReceive(userObject);
			}
		} else {
			// 替换为新的条目信息
			ItemInfo itemInfo = null;
			Context ctx = null;
			if (Gdx.cntx != null) {
				ctx = (Context) Gdx.cntx.getApplicationContext();
			}
			ItemInfo oldItemInfo = getItemInfo();
			itemInfo = (ItemInfo) userObject;
			itemInfo.container = -100L;
			itemInfo.cellX = oldItemInfo.cellX;
			itemInfo.cellY = oldItemInfo.cellY;
			itemInfo.screen = oldItemInfo.screen;
			setItemInfo(itemInfo);
			// The old item is unsubscribed and reset only when a context exists; setItemInfo has
			// already subscribed the new item's package.
			if (ctx != null) {
				if (oldItemInfo instanceof DashItemInfo) {
					DashItemInfo dashInfo = (DashItemInfo) oldItemInfo;
					if (dashInfo.packageName != null) {
						DashItemObservers.unregister(this, dashInfo.packageName);
					}
				}
				oldItemInfo.reset();
			}

			// 恢复进度条等占用的数据信息
			if (progressTimer != null) {
				progressTimer.removeFromParent();
				progressTimer.dispose();
				progressTimer = null;
			}
			if (percentLabel != null) {
				percentLabel.removeFromParent();
				percentLabel.dispose();
				percentLabel = null;
			}
			if (maskSprite != null) {
				maskSprite.removeFromParent();
				maskSprite.dispose();
				maskSprite = null;
			}
			if (frontSprite != null) {
				frontSprite.removeFromParent();
				frontSprite.dispose();
				frontSprite = null;
			}
			if (progressBackground != null) {
				progressBackground.removeFromParent();
				progressBackground.dispose();
				progressBackground = null;
			}
		}
	}

	/**
	 * Each image overlay is created only if DashIconDrawables supplies its texture, while the
	 * percent label is always created. Each overlay copies the node's anchor mode and position so
	 * it lines up with the icon.
	 */
	private void setupViews() {
		
		Texture maskTextrue = DashIconDrawables.getBackgroundTexture();
		if (maskTextrue != null) {
			maskSprite = new UISprite(maskTextrue);
			maskSprite.ignoreAnchorPointForPosition(this.getNode().isIgnoreAnchorPointForPosition());
			maskSprite.setPosition(this.getNode().getPosition());
			maskSprite.setSize(getNode().getSize());
			addChild(maskSprite, 2);
		}
		Texture frontTexture = DashIconDrawables.getFrontTexture();
		if (frontTexture != null) {
			frontSprite = new UISprite(frontTexture);
			frontSprite.setAnchorPoint(0.5f, 0.5f);
			frontSprite.ignoreAnchorPointForPosition(this.getNode().isIgnoreAnchorPointForPosition());
			frontSprite.setPosition(this.getNode().getPosition());
			frontSprite.setWidth(this.getNode().getWidth());
			addChild(frontSprite, 2);
		}
		Texture progressBGTexture = DashIconDrawables.getProgressBackgroundTexture();
		if (progressBGTexture != null) {
			progressBackground = new UISprite(progressBGTexture);
			progressBackground.ignoreAnchorPointForPosition(this.getNode().isIgnoreAnchorPointForPosition());
			progressBackground.setPosition(this.getNode().getPosition());
			addChild(progressBackground, 2);
		}
		Texture progressTexture = DashIconDrawables.getProgressTexture();
		if (progressTexture != null) {
			// Linear filtering smooths the progress texture when it is drawn scaled.
			progressTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			UISprite sprite = new UISprite(progressTexture);
			progressTimer = new UIProgressTimer(sprite);
			progressTimer.ignoreAnchorPointForPosition(this.getNode().isIgnoreAnchorPointForPosition());
			progressTimer.setPosition(this.getNode().getPosition());
			progressTimer.setPercentage(0);
			addChild(progressTimer, 2);
		}
		percentLabel = new UITextLabelTTF("0%", progressFontSize);
		percentLabel.setAnchorPoint(0.5f, 0.5f);
		percentLabel.ignoreAnchorPointForPosition(this.getNode().isIgnoreAnchorPointForPosition());
		if (progressTimer != null) {
			float percentLabelX = progressTimer.getX() + progressTimer.getWidth()/2.0f - percentLabel.getWidth()/1.9f;
			float percentLabelY = progressTimer.getY() + progressTimer.getHeight()/2.0f - percentLabel.getHeight()/2.0f;
			percentLabel.setPosition(percentLabelX, percentLabelY);
		} else {
			percentLabel.setPosition(this.getNode().getPosition());
		}
		addChild(percentLabel, 2);
		// Starts idle, with only the front sprite visible, until a progress callback arrives.
		showIdleState();
	}

	private void showIdleState() {
		if (progressTimer != null) progressTimer.setVisible(false);
		if (percentLabel != null) percentLabel.setVisible(false);
		if (progressBackground != null) progressBackground.setVisible(false);
		if (maskSprite != null) maskSprite.setVisible(false);
		if (frontSprite != null) frontSprite.setVisible(true);
	}

	/**
	 * Shows every overlay except the front sprite, and expects all five overlays to exist.
	 */
	private void showProgressState() {
		progressTimer.setVisible(true);
		percentLabel.setVisible(true);
		progressBackground.setVisible(true);
		maskSprite.setVisible(true);
		frontSprite.setVisible(false);
	}

	/**
	 * Performs the same teardown as onReceive does for a replaced item, for callers outside this
	 * class.
	 */
	public void clearViews() {
		if (progressTimer != null) {
			progressTimer.removeFromParent();
			progressTimer.dispose();
			progressTimer = null;
		}
		if (percentLabel != null) {
			percentLabel.removeFromParent();
			percentLabel.dispose();
			percentLabel = null;
		}
		if (maskSprite != null) {
			maskSprite.removeFromParent();
			maskSprite.dispose();
			maskSprite = null;
		}
		if (frontSprite != null) {
			frontSprite.removeFromParent();
			frontSprite.dispose();
			frontSprite = null;
		}
		if (progressBackground != null) {
			progressBackground.removeFromParent();
			progressBackground.dispose();
			progressBackground = null;
		}
	}
}
