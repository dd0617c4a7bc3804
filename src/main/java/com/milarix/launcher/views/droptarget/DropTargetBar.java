/*
 * Drives a bar of up to three drop targets that sits at the top edge and moves into view while an
 * item is dragged. onDragStart calls showFor, which picks a layout code (state2) from the dragged
 * item's type and package and passes it to setState, which re-adds and sizes the left, middle and
 * right targets. showFor then moves the bar from hiddenY to shownY. During the drag, onDragEnter
 * and onDragOver highlight the target under the last touch x, and onDrop hands the item to that
 * target and records dropAccepted. layoutPortrait and layoutLandscape read the theme once, size
 * the bar and its targets, recompute hiddenY and shownY, and reset state2 to 0 so the next
 * setState call rebuilds the children.
 */
package com.milarix.launcher.views.droptarget;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.launcher.sdk10.AppShortcutInfo;
import com.android.launcher.sdk10.ComponentItemInfo;
import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.LauncherAppWidgetInfo;
import com.android.launcher.sdk10.ShortcutItemInfo;
import com.android.launcher.sdk10.UserFolderInfo;
import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.resources.theme.ThemeLoader;
import com.milarix.launcher.nqsdk.LiveSdkHelper;
import com.milarix.launcher.views.dashfolder.DashFolderInfo;
import com.milarix.launcher.views.draglayer.ScrollDragLayer;
import com.milarix.launcher.views.gamefolder.GameFolderInfo;
import com.milarix.launcher.views.gamefolder.RedPointPrefs;
import com.milarix.launcherframework.language.LanguageObservers;
import com.milarix.launcherframework.utils.AppUtils;
import com.milarix.launcherframework.views.dashbox.DashItemInfo;
import com.milarix.launcherframework.views.droptarget.AbsDropTarget;
import com.milarix.launcherframework.views.droptarget.DropTargetCallback;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.actions.ease.UIEaseOutAction;
import com.milarix.uiengine.actions.interval.UIFadeToAction;
import com.milarix.uiengine.actions.interval.UIMoveToAction;
import com.milarix.uiengine.actions.interval.UIParallelAction;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.utils.UINotificationListener;
import com.milarix.uiengine.widgets.draglayer.UIDragObject;
import com.milarix.uiengine.widgets.draglayer.UIDragSource;

public class DropTargetBar extends AbsDropTarget implements UINotificationListener {

	private UINode backgroundNode;
	private InfoDropTarget leftTarget = createLeftTarget();
	private DeleteDropTarget middleTarget = createMiddleTarget();
	private UninstallDropTarget rightTarget = createRightTarget();

	/**
	 * Resting y of the bar, taken from the y set by the last layout (the screen height); hide
	 * moves the bar back here.
	 */
	private float hiddenY;
	/**
	 * Y of the shown bar, always one bar height below hiddenY, recomputed on every layout.
	 */
	private float shownY;
	/**
	 * 0 means no layout has been chosen yet, and every layout pass resets it to 0; the value also
	 * selects the hit zones used in onDragEnter, onDragOver and onDrop.
	 */
	private byte state2 = 0;// 1:one state(all target show as one), 2:three state(left, middle, right),3: two state(left, middle) 4:two state(left,right), 5:one state(left), 6:no target
	private String backgroundTextureName;
	/**
	 * Bar heights from the theme, 264 when the attribute is absent; each layout also saves the
	 * active one through DropTargetPrefs.
	 */
	int portraitHeight;
	int landscapeHeight;
	
	/**
	 * Written by onDrop, true only when the middle target takes the item; reported through
	 * isDropAccepted.
	 */
	private boolean dropAccepted = false;
	private float lastDragX;

	// if needs the margin left or right
	private int marginLeft = 0;
	private int marginRight = 0;
	private int landscapeMarginRight = 0;

	/**
	 * Null until the first layout; loadThemeAttributes fills it once and keeps those parsed values
	 * afterwards.
	 */
	private XmlReader.Element themeAttributes = null;

	/**
	 * Screen size of the last full layout per orientation; -1 forces a full layout the first time,
	 * and a repeat of the same size takes the lighter relayout path.
	 */
	int lastPortraitWidth = -1;
	int lastPortraitHeight = -1;
	int lastLandscapeWidth = -1;
	int lastLandscapeHeight = -1;

	/**
	 * Falls back to 480x800 when Gdx.graphics is null.
	 */
	public DropTargetBar(DropTargetCallback callback) {
		super(callback);
		int width = 480;
		int height = 800;
		if (Gdx.graphics != null) {
			width = Gdx.graphics.getWidth();
			height = Gdx.graphics.getHeight();
		}
		// The three targets already exist here, because field initializers run after super
		// returns, so any layout started here can size them.
		layoutForOrientation(width, height);

		// backgroundTextureName is only set by loadThemeAttributes, so if no layout has read the
		// theme yet this loads nothing.
		loadBackground();

		layoutBackground();

		addLeftTarget();
		addMiddleTarget();
		addRightTarget();
		
		// The bar passes itself as the listener; dispose removes the registration, and onReceive
		// refreshes the labels.
		LanguageObservers.addLanguageObserver(this, this, null);
	}
	
	/**
	 * Does nothing when the code is unchanged. Otherwise it detaches all three targets and adds
	 * back the ones for the code, each with an equal share of the width; width 480 in code 2 gives
	 * three 160-wide targets at x 0, 160 and 320. Codes 0, 6 and any other value leave the bar
	 * with no targets.
	 */
	public void setState(byte status) {
		if (state2 != status) {
			state2 = status;
			leftTarget.removeFromParent();
			middleTarget.removeFromParent();
			rightTarget.removeFromParent();
			switch (status) {
				case 1:
					addChild(middleTarget);

					// Code 1 gives the whole width to the middle target alone.
					middleTarget.setWidth(getWidth());
					middleTarget.setX(0);
					break;
				case 2:
					addChild(leftTarget);
					addChild(middleTarget);
					addChild(rightTarget);

					leftTarget.setWidth(getWidth() / 3);
					leftTarget.setX(0);

					middleTarget.setWidth(getWidth() / 3);
					middleTarget.setX(getWidth() / 3);

					rightTarget.setWidth(getWidth() / 3);
					rightTarget.setX(getWidth() * 2 / 3);
					break;
				case 3:
					addChild(leftTarget);
					addChild(middleTarget);

					leftTarget.setWidth(getWidth() / 2);
					leftTarget.setX(0);

					middleTarget.setWidth(getWidth() / 2);
					middleTarget.setX(getWidth() / 2);
					
					break;
				case 4:
					addChild(leftTarget);
					addChild(rightTarget);
					
					leftTarget.setWidth(getWidth() / 2);
					leftTarget.setX(0);
					
					rightTarget.setWidth(getWidth() / 2);
					rightTarget.setX(getWidth() / 2);
					
					break;
				case 5:
					addChild(leftTarget);

					leftTarget.setWidth(getWidth());
					leftTarget.setX(0);
					break;
			}
			
		}
	}
	
	/**
	 * Parses the theme XML only on the first call. Margins default to 0 and both heights default
	 * to 264 when the XML lacks them.
	 */
	private void loadThemeAttributes() {
		if (themeAttributes == null) {
			themeAttributes = ThemeLoader.loadIconConfig("mi_toolbar_droptarget.xml");
			
			backgroundTextureName = themeAttributes.getAttribute("background", null);
			
			marginLeft = themeAttributes.getIntAttribute("margin_left", 0);
			marginRight = themeAttributes.getIntAttribute("margin_right", 0);
			landscapeMarginRight = themeAttributes.getIntAttribute("landscape_margin_right", 0);

			portraitHeight = themeAttributes.getIntAttribute("height", 264);
			landscapeHeight = themeAttributes.getIntAttribute("landscape_height", 264);
		}
	}

	/**
	 * Portrait layout: reads the theme, then either relayouts for an unchanged size or does a full
	 * layout that also reloads and re-attaches the background.
	 */
	@Override
	protected void layoutPortrait(int width, int height) {
		Context context = null;
		if (Gdx.cntx != null) {
			context = ((Context)Gdx.cntx.getApplicationContext());
		}
		loadThemeAttributes();

		if (lastPortraitWidth == width && lastPortraitHeight == height) {
			relayoutPortrait(width, height);
		} else {
			lastPortraitWidth = width;
			lastPortraitHeight = height;

			// Width left after the theme margins; width 480 with margins of 20 and 20 gives 440.
			// The same width is passed to each target.
			int nWidth = width - marginLeft - marginRight;

			if (context != null) {
				// The height is persisted only when an application context exists; layout
				// continues without it.
				DropTargetPrefs.saveDropTargetHeight(context, portraitHeight);
			}

			 // the y must be at the top side
			setPosition(marginLeft, height);

			setSize(nWidth, portraitHeight);

			
			if (leftTarget != null) {
				leftTarget.layoutPortrait(themeAttributes, nWidth, portraitHeight);
			}
			
			if (middleTarget != null) {
				middleTarget.layoutPortrait(themeAttributes, nWidth, portraitHeight);
			}
			
			if (rightTarget != null) {
				rightTarget.layoutPortrait(themeAttributes, nWidth, portraitHeight);
			}

			// reload the background and Layout the background
			loadBackground();
			layoutBackground();

			hiddenY = getY();
			// The bar rests at hiddenY; showFor moves it one bar height lower to shownY, e.g.
			// screen height 800 and bar height 264 give 800 and 536.
			shownY = getY() - this.getHeight();
			
			// Reset so that the next showFor rebuilds and resizes the targets even when it picks
			// the same code as before, since setState skips work for an unchanged code.
			state2 = 0;
			lastDragX = 0;
		}
	}

	/**
	 * Repeats the portrait sizing for an unchanged screen size, but only resizes the existing
	 * background node instead of loading and re-adding it.
	 */
	private void relayoutPortrait(int width, int height) {
		Context context = null;
		if (Gdx.cntx != null) {
			context = ((Context)Gdx.cntx.getApplicationContext());
		}
		int nWidth = width - marginLeft - marginRight;

		if (context != null) {
			DropTargetPrefs.saveDropTargetHeight(context, portraitHeight);
		}

		// the y must be at the top side
		setPosition(marginLeft, height);

		setSize(nWidth, portraitHeight);
		if (leftTarget != null) {
			leftTarget.layoutPortrait(themeAttributes, nWidth, portraitHeight);
		}
		if (middleTarget != null) {
			middleTarget.layoutPortrait(themeAttributes, nWidth, portraitHeight);
		}
		if (rightTarget != null) {
			rightTarget.layoutPortrait(themeAttributes, nWidth, portraitHeight);
		}

		// Layout the background
		if (backgroundNode != null) {
			backgroundNode.setSize(getWidth(), getHeight());
			backgroundNode.setPosition(getWidth() / 2, getHeight() / 2);
		}

		hiddenY = getY();
		shownY = getY() - this.getHeight();
		
		state2 = 0;
		lastDragX = 0;
	}

	/**
	 * Same flow as layoutPortrait, using landscape_margin_right and landscape_height; neither
	 * landscape path loads or resizes the background.
	 */
	@Override
	protected void layoutLandscape(int width, int height) {
		Context context = null;
		if (Gdx.cntx != null) {
			context = ((Context)Gdx.cntx.getApplicationContext());
		}
		loadThemeAttributes();

		if (lastLandscapeWidth == width && lastLandscapeHeight == height) {
			relayoutLandscape(width, height);
		} else {
			lastLandscapeWidth = width;
			lastLandscapeHeight = height;
			// Width 800 with marginLeft 0 and landscapeMarginRight 40 gives 760.
			int nWidth = width - marginLeft - landscapeMarginRight;

			if (context != null) {
				DropTargetPrefs.saveDropTargetHeight(context, landscapeHeight);
			}

			setPosition(marginLeft, height);

			setSize(nWidth, landscapeHeight);

			if (leftTarget != null) {
				leftTarget.layoutLandscape(themeAttributes, nWidth, landscapeHeight);
			}
			
			if (middleTarget != null) {
				middleTarget.layoutLandscape(themeAttributes, nWidth, landscapeHeight); 
			}
			
			if (rightTarget != null) {
				rightTarget.layoutLandscape(themeAttributes, nWidth, landscapeHeight);
			}

			hiddenY = getY();
			shownY = getY() - this.getHeight();
			
			state2 = 0;
			lastDragX = 0;
		}
	}

	/**
	 * Landscape sizing for an unchanged screen size; it also resets state2 and lastDragX like the
	 * full path.
	 */
	private void relayoutLandscape(int width, int height) {
		Context context = null;
		if (Gdx.cntx != null) {
			context = ((Context)Gdx.cntx.getApplicationContext());
		}
		int nWidth = width - marginLeft - landscapeMarginRight;

		if (context != null) {
			DropTargetPrefs.saveDropTargetHeight(context, landscapeHeight);
		}

		setPosition(marginLeft, height);

		setSize(nWidth, landscapeHeight);

		if (leftTarget != null) {
			leftTarget.layoutLandscape(themeAttributes, nWidth, landscapeHeight);
		}
		
		if (middleTarget != null) {
			middleTarget.layoutLandscape(themeAttributes, nWidth, landscapeHeight);
		}
		
		if (rightTarget != null) {
			rightTarget.layoutLandscape(themeAttributes, nWidth, landscapeHeight);
		}

		hiddenY = getY();
		shownY = getY() - this.getHeight();
		
		state2 = 0;
		lastDragX = 0;
	}

	/**
	 * Chooses the layout code for the dragged item, then shows the bar only if the base-class
	 * state says it is hidden.
	 */
	@Override
	public void showFor(ItemInfo itemInfo, boolean anim) {
		Context context = null;
		if (Gdx.cntx != null) {
			context = ((Context)Gdx.cntx.getApplicationContext());
		}
		// Only app shortcuts, shortcuts, widgets and component items yield a package; folders and
		// dash items give null.
		String packageName = getItemPackageName(itemInfo);

		// The checks run in this order, so widgets and component items take code 1 before the
		// package branch is reached.
		if (itemInfo instanceof DashItemInfo)
		{
			setState((byte)0x1);
		}else if(itemInfo instanceof GameFolderInfo) {
			// When RedPointPrefs reports availability, a non-empty game folder gets no targets (6)
			// and an empty one gets the middle target alone (1); otherwise the code is 6.
			if (context != null && RedPointPrefs.isNqSdkAvailable(context)) {
				if (((GameFolderInfo)itemInfo).getContents().size() > 0) {
					setState((byte)0x6);
				}else {
					setState((byte)0x1);
				}
			}else {
				setState((byte)0x6);
			}
		}else if(itemInfo instanceof DashFolderInfo){
			DashFolderInfo dashItemInfo = (DashFolderInfo)itemInfo;
			// A dash folder that has a folder while LiveSdkHelper is not ready gets no targets;
			// every other dash folder gets code 1.
			if (dashItemInfo != null
					&& dashItemInfo.getFolder() != null
					&& !LiveSdkHelper.isSdkReady(context)) {
					setState((byte)0x6);
				}else {
					setState((byte)0x1);
				}
		}else if (itemInfo instanceof LauncherAppWidgetInfo) {
			setState((byte)0x1);
		}else if (itemInfo instanceof ComponentItemInfo) {
			setState((byte)0x1);
		}else if (itemInfo instanceof UserFolderInfo)
		{
			// A non-empty user folder gets no targets, and an empty one gets the middle target
			// alone.
			if (((UserFolderInfo)itemInfo).getContents().size() > 0)
			{
				setState((byte)0x6);
			}else {
				setState((byte)0x1);
			}
		}else if (packageName != null)
		{
			// item type 1: shortcut
			if (itemInfo instanceof ShortcutItemInfo && ((ShortcutItemInfo)itemInfo).itemType == 1)
			{
				ShortcutItemInfo info = (ShortcutItemInfo) itemInfo;
				ComponentName cn = ((ShortcutItemInfo)itemInfo).intent
						.getComponent();
				// Only a component intent with ACTION_MAIN and the launcher category counts as an
				// app entry; any other type-1 shortcut falls to code 1.
				if (cn != null && info.intent.getAction() != null 
						&& info.intent.getCategories() != null
						&& info.intent.getAction().equals(Intent.ACTION_MAIN) 
						&& info.intent.getCategories().contains("android.intent.category.LAUNCHER"))
				{
					// 2 all three targets, 5 only left(Target is left)
					if (context != null && context.getPackageName().equals(packageName) || isSystemPackage(packageName))
					{
						setState((byte)0x5);
					}else {
						setState((byte)0x2);	
					}
				}else 
				{
					setState((byte)0x1);
					
				}
			}else if (context != null && context.getPackageName().equals(packageName) || isSystemPackage(packageName))
			{
				setState((byte)0x5);
			}else {
				setState((byte)0x4);
			}
		}else {
			// No package and no matching type: the middle target alone.
			setState((byte)0x1);
		}

		// state belongs to the base class. Here 1 acts as hidden and 2 as shown, so for a bar that
		// is already shown, only its targets are updated.
		if (state == 1) {
			if (Gdx.cntx != null) {
				Object obj = Gdx.cntx.getActivityContext();
				if (obj != null && obj instanceof Activity) {
					// Fullscreen is enabled while the bar is shown; hide disables it again.
					AppUtils.enableFullscreen((Activity) obj);
				}
			}

			this.setVisible(true);

			if (anim) {
				// A 0.1 s move to shownY, eased out with rate 2.5, runs in parallel with a fade to
				// full opacity.
				UIEaseOutAction moveTo = UIEaseOutAction.obtain(
						UIMoveToAction.obtain(0.1f, 0, shownY), 2.5f);
				UIFadeToAction fadeTo = UIFadeToAction.obtain(0.1f, 1.0f);
				UIParallelAction paralAction = UIParallelAction.obtain(moveTo,
						fadeTo);
				paralAction.addListener(new UIAction.UIActionListener() {

					@Override
					public void onActionUpdate(UIAction action, float updatePercent) {
						
					}

					@Override
					public void onActionStop(UIAction action) {
						// Snaps to the final position and opacity once the action stops.
						DropTargetBar.this.setPosition(0, shownY);
						DropTargetBar.this.setOpacity(1);
						
					}

					@Override
					public void onActionStart(UIAction action) {
						
					}
				});

				this.runAction(paralAction);
			} else {
				// Without animation the bar jumps straight to its shown position and full opacity.
				this.setPosition(0, shownY);
				this.setOpacity(1);
			}

			state = 2;
		}
	}

	@Override
	public void hide(boolean anim) {
		// Only hides a shown bar; returns the bar to hiddenY, fades it out and leaves it invisible.
		if (state == 2) {
			if (Gdx.cntx != null) {
				Object obj = Gdx.cntx.getActivityContext();
				if (obj != null && obj instanceof Activity) {
					AppUtils.disableFullscreen((Activity) obj);
				}
			}

			// Kept visible while the fade-out runs; the stop listener or the else branch then
			// makes it invisible.
			this.setVisible(true);

			if (anim) {
				// A 0.2 s move without easing, twice the show duration, paired with a fade to zero
				// opacity.
				UIMoveToAction moveTo = UIMoveToAction.obtain(0.2f, 0, hiddenY);
				UIFadeToAction fadeTo = UIFadeToAction.obtain(0.2f, 0.0f);
				UIParallelAction parallelAction = UIParallelAction.obtain(
						moveTo, fadeTo);
				parallelAction.addListener(new UIAction.UIActionListener() {

					@Override
					public void onActionUpdate(UIAction action, float updatePercent) {

					}

					@Override
					public void onActionStop(UIAction action) {
						DropTargetBar.this.setPosition(0, hiddenY);
						DropTargetBar.this.setOpacity(0);
						DropTargetBar.this.setVisible(false);
					}

					@Override
					public void onActionStart(UIAction action) {
						
					}
				});
				this.runAction(parallelAction);
			} else {
				this.setPosition(0, hiddenY);
				this.setOpacity(0);
				this.setVisible(false);
			}
			
			state = 1;
		}
	}

	/**
	 * A null callback allows showing; otherwise callback.canDrop() decides, and drags whose info
	 * is not an ItemInfo are ignored.
	 */
	@Override
	public void onDragStart(UIDragSource source, UINode dragView,
			Object dragInfo, int dragAction) {
		if (callback == null || callback.canDrop()) {
			if (dragInfo instanceof ItemInfo) {
				showFor((ItemInfo) dragInfo, true);
			}
		}
	}

	@Override
	public void onDragEnd() {
		
	}

	@Override
	public boolean isDropEnabled() {
		return true;
	}

	/**
	 * acceptDrop always returns true, so this always runs: all targets are reset, then the one
	 * under the touch is highlighted.
	 */
	@Override
	public void onDragEnter(UIDragObject dragObject) {
		if (acceptDrop(dragObject)) {
			middleTarget.showNormal();
			leftTarget.showNormalIcon();
			rightTarget.showNormal();
			
			// X of the last touch on the drag layer. With width 480 in code 2, x 200 lies between
			// 160 and 320, so the middle target is highlighted.
			lastDragX = getDragPosition(dragObject.mDragView, null)[0];
			switch (state2) {
				case 1:
					middleTarget.showSelected();
					break;
				case 2:
					if (lastDragX <= getWidth() / 3) {
						leftTarget.showFocusIcon();
					}else if (lastDragX <= getWidth() * 2 / 3) {
						middleTarget.showSelected();
					}else {
						rightTarget.showFocus();
					}
					break;
				case 3:
					// At exactly half the width, the left target wins, here and in every
					// half-split check below.
					if (lastDragX <= getWidth() / 2) {
						leftTarget.showFocusIcon();
					}else if (lastDragX > getWidth() / 2) {
						middleTarget.showSelected();
					}
					break;
				case 4:
					if (lastDragX <= getWidth() / 2) {
						leftTarget.showFocusIcon();
					} else if (lastDragX > getWidth() / 2) {
						rightTarget.showFocus();
					}
					break;
				case 5:
					leftTarget.showFocusIcon();
					break;
			}
		}
	}

	/**
	 * Recomputes the zone on every move; each branch clears the other targets before highlighting
	 * one, and codes 1 and 5 only re-highlight their single target.
	 */
	@Override
	public void onDragOver(UIDragObject dragObject) {
		float[] pos = getDragPosition(dragObject.mDragView, null);
		switch (state2) {
			case 1:
				middleTarget.showSelected();
				break;
			case 2:
				if (pos[0] <= getWidth() / 3) {
					lastDragX = pos[0];
					middleTarget.showNormal();
					rightTarget.showNormal();
					leftTarget.showFocusIcon();
				}else if (pos[0] <= getWidth() * 2 / 3) {
					lastDragX = pos[0];
					leftTarget.showNormalIcon();
					rightTarget.showNormal();
					middleTarget.showSelected();
				}else {
					lastDragX = pos[0];
					leftTarget.showNormalIcon();
					middleTarget.showNormal();
					rightTarget.showFocus();
				}
				break;
			case 3:
				if (pos[0] > getWidth() / 2) {
					lastDragX = pos[0];
					leftTarget.showNormalIcon();
					middleTarget.showSelected();
				} else if (pos[0] <= getWidth() / 2){
					lastDragX = pos[0];
					middleTarget.showNormal();
					leftTarget.showFocusIcon();
				}
				break;
			case 4:
				if (pos[0] > getWidth() / 2) {
					lastDragX = pos[0];
					leftTarget.showNormalIcon();
					rightTarget.showFocus();
				}else if(pos[0] <= getWidth() / 2) {
					lastDragX = pos[0];
					rightTarget.showNormal();
					leftTarget.showFocusIcon();
				}
				break;
			case 5:
				leftTarget.showFocusIcon();
				break;
		}
	}

	/**
	 * Clears the highlight on all three targets, whichever ones are currently attached.
	 */
	@Override
	public void onDragExit(UIDragObject dragObject) {
		middleTarget.showNormal();
		leftTarget.showNormalIcon();
		rightTarget.showNormal();
	}

	@Override
	public boolean acceptDrop(UIDragObject dragObject) {
		return true;
	}

	@Override
	public boolean isDropAccepted()
	{
		return dropAccepted;
	}
	
	/**
	 * Uses the same zone boundaries as onDragOver, so the highlighted target receives the item.
	 */
	@Override
	public void onDrop(UIDragObject dragObject) {
		String packageName = getItemPackageName(dragObject.mDragInfo);
		float[] pos = getDragPosition(dragObject.mDragView, null);
		switch (state2) {
			case 1:
				// Code 1 marks the drop accepted unless the item is a game folder, but still
				// passes it to the middle target either way.
				dropAccepted = true;
				if (dragObject != null && dragObject.mDragInfo instanceof GameFolderInfo)
				{
					dropAccepted = false;
				}
				middleTarget.onDrop(dragObject, packageName);
				break;
			case 2:	
				if (pos[0] <= getWidth() / 3) {
					dropAccepted = false;
					leftTarget.onDrop(dragObject, packageName);
				}else if (pos[0] <= getWidth() * 2 / 3) {
					dropAccepted = true;
					middleTarget.onDrop(dragObject, packageName);
				}else
				{
					dropAccepted = false;
					// The right target is reached through onDragDrop, the left and middle ones
					// through onDrop.
					rightTarget.onDragDrop(dragObject, packageName);
				}
				break;
			case 3:
				if (pos[0] > getWidth() / 2) {
					dropAccepted = true;
					middleTarget.onDrop(dragObject, packageName);
				}else if (pos[0] <= getWidth() / 2) {
					dropAccepted = false;
					leftTarget.onDrop(dragObject, packageName);
				}
				break;
			case 4:
				if (pos[0] > getWidth() / 2) {
					dropAccepted = false;
					rightTarget.onDragDrop(dragObject, packageName);
				}else if (pos[0] <= getWidth() / 2){
					dropAccepted = false;
					leftTarget.onDrop(dragObject, packageName);
				}
				break;
			case 5: // Only for the launcher's own or a system package
				dropAccepted = false;
		 		leftTarget.onDrop(dragObject, packageName);
				break;
			// Code 6 hands the item to no target.
			case 6:
				dropAccepted = false;
				break;
		}
	}

	/**
	 * A fling is handled like a drop at the last touch position; the velocity is not used.
	 */
	@Override
	public void onFlingToDelete(UIDragObject dragObject, com.badlogic.gdx.math.Vector2 velocity) {
		onDrop(dragObject);
	}

	@Override
	public boolean isAcceptedSource(UIDragSource source, Object info) {
		return super.isAcceptedSource(source, info);
	}

	@Override
	public boolean isFromLauncherView(UIDragObject dragObject) {
		return super.isFromLauncherView(dragObject);
	}

	@Override
	public boolean isShortcutDrag(UIDragObject dragObject) {
		return super.isShortcutDrag(dragObject);
	}

	@Override
	public boolean isWidgetDrag(UIDragObject dragObject) {
		return super.isWidgetDrag(dragObject);
	}

	@Override
	public boolean isWorkspaceItemDrag(UIDragObject dragObject) {
		return super.isWorkspaceItemDrag(dragObject);
	}

	public DropTargetCallback getCallback() {
		return this.callback;
	}

	/**
	 * True for preinstalled apps and updated preinstalled apps. Null or empty names, packages that
	 * are not installed, and a null Gdx.cntx all give false.
	 */
	public static boolean isSystemPackage(String pkgName) {
		boolean isSystem = false;
		if (!TextUtils.isEmpty(pkgName) && Gdx.cntx != null) {
			Context context = ((Context) Gdx.cntx.getApplicationContext());
			PackageManager pm = context.getPackageManager();
			try {
				int flags = pm.getApplicationInfo(pkgName, 0).flags;
				if ((flags & ApplicationInfo.FLAG_SYSTEM) != 0
						|| (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
					isSystem = true;
				}
			} catch (PackageManager.NameNotFoundException ne) {
			}
		}
		return isSystem;
	}

	/**
	 * Fills xy when given, otherwise allocates a new array. The drag view's parent must be a
	 * ScrollDragLayer, or the cast throws ClassCastException.
	 */
	private float[] getDragPosition(UINode dragView, float[] xy) {
		if (xy == null) {
			xy = new float[2];
		}

		// Values come from the layer's last touch rather than the drag view's own position, and
		// callers compare x directly with the bar's width.
		xy[0] = ((ScrollDragLayer) dragView.getParentNode()).getLastTouchX();
		xy[1] = ((ScrollDragLayer) dragView.getParentNode()).getLastTouchY();

		return xy;
	}

	/**
	 * Returns null for any other type and whenever the relevant component is null.
	 */
	private String getItemPackageName(Object info) {
		String packageName = null;
		if (info instanceof AppShortcutInfo) {
			AppShortcutInfo appShortcutInfo = (AppShortcutInfo) info;
			ComponentName cn = appShortcutInfo.getComponentName();
			if (cn != null) {
				packageName = cn.getPackageName();
			}
		} else if (info instanceof ShortcutItemInfo) {
			ShortcutItemInfo shortcutInfo = (ShortcutItemInfo) info;
			// an explicit package set on the intent wins over the component
			if (shortcutInfo.intent != null
					&& shortcutInfo.intent.getPackage() != null) {
				packageName = shortcutInfo.intent.getPackage();
			} else {
				ComponentName cn = shortcutInfo.getComponent();
				if (cn != null) {
					packageName = cn.getPackageName();
				}
			}
		} else if (info instanceof LauncherAppWidgetInfo) {
			LauncherAppWidgetInfo widgetInfo = (LauncherAppWidgetInfo) info;
			// Widgets are identified by their provider's package.
			ComponentName cn = widgetInfo.providerName;
			if (cn != null) {
				packageName = cn.getPackageName();
			}
		} else if (info instanceof ComponentItemInfo) {
			ComponentItemInfo pendingAddItemInfo = (ComponentItemInfo) info;
			ComponentName cn = pendingAddItemInfo.componentName;
			if (cn != null) {
				packageName = cn.getPackageName();
			}
		}
		return packageName;
	}

	/**
	 * Creates the sprite only once. A null or empty texture name, or a texture that fails to load,
	 * leaves backgroundNode null and the bar without a background.
	 */
	private void loadBackground() {
		if (backgroundNode == null && backgroundTextureName != null
				&& !backgroundTextureName.equals("")) {
			ResourceManager instance = ResourceManager.getInstance();
			Texture backTexture = instance
					.getOrLoadTexture(backgroundTextureName);
			if (backTexture != null) {
				backgroundNode = new UISprite(backTexture);
			}
		}
	}

	private UninstallDropTarget createRightTarget() {
		return new UninstallDropTarget(this);
	}
	
	private DeleteDropTarget createMiddleTarget() {
		return new DeleteDropTarget(this);
	}

	private InfoDropTarget createLeftTarget() {
		return new InfoDropTarget(this);
	}

	/**
	 * Detaches the node first so repeated layouts attach a single copy, sizes it to the whole bar,
	 * places it at the bar's midpoint, and adds it with -1 as the order argument.
	 */
	private void layoutBackground() {
		if (backgroundNode != null) {
			backgroundNode.removeFromParent();
			backgroundNode.setSize(getWidth(), getHeight());
			backgroundNode.setPosition(getWidth() / 2, getHeight() / 2);
			this.addChild(backgroundNode, -1);
		}
	}

	private void addRightTarget() {
		if (rightTarget != null) {
			this.addChild(rightTarget);
		}
	}

	private void addMiddleTarget() {
		if (middleTarget != null) {
			this.addChild(middleTarget);
		}
	}

	private void addLeftTarget() {
		if (leftTarget != null) {
			this.addChild(leftTarget);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		LanguageObservers.removeLanguageObserver(this);
	}

	@Override
	public void onReceive(Object params) {
		if (leftTarget != null) {
			leftTarget.refreshLabel();
		}
		if (middleTarget != null) {
			middleTarget.updateLabel();
		}
		if (rightTarget != null) {
			rightTarget.refreshLabel();
		}
	}
}
