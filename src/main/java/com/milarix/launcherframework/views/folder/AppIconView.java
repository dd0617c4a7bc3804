/*
 * Shows an app or shortcut icon as a sprite whose texture comes from the launcher icon cache,
 * either returned at once or delivered later through onTextureReady. bindInfo loads the first
 * texture from a copy of the item info and subscribes to notifications tagged with the item's
 * component name; onReceive reloads from the stored info when a theme or notification message
 * arrives. Every texture passes through replaceTexture, which either hands it straight to the
 * sprite or, when a shader theme is set, keeps a retained reference and lets the shader applier
 * build a shade sprite that setParentNode and the position setters keep beside the icon. dispose
 * releases that reference and unregisters from all three notifiers.
 */
package com.milarix.launcherframework.views.folder;

import android.content.ComponentName;
import android.content.Context;

import com.android.launcher.sdk10.AppShortcutInfo;
import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.LauncherApplication;
import com.android.launcher.sdk10.ShortcutItemInfo;
import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.launcher.TextureLoadListener;
import com.milarix.launcherframework.notification.NotificationNotifier;
import com.milarix.launcherframework.shadertheme.IconShaderApplier;
import com.milarix.launcherframework.shadertheme.ShaderThemeNotifier;
import com.milarix.launcherframework.shadertheme.ShaderThemeSettings;
import com.milarix.engine.framework.resources.theme.ThemeChangeNotifier;
import com.milarix.uiengine.graphics.UITexture;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.utils.UINotificationListener;

public class AppIconView  extends UISprite implements TextureLoadListener, UINotificationListener {
	private Texture texture;
	private ItemInfo info;
	/**
	 * Mirrors info.hidden: once either is true, bindInfo keeps both true, and only onTextureReady
	 * can set them back to false.
	 */
	private boolean overlay = false;
	/**
	 * Shader theme type read on each replaceTexture; -1 means no theme, or no context to read it
	 * from.
	 */
	private int themeIndex = -1;

	private IconShaderApplier shaderTheme = new IconShaderApplier();

	public AppIconView(ItemInfo itemInfo) {
		ShaderThemeNotifier.addShaderThemeObserver(this, this, null);
		bindInfo(itemInfo);
		ThemeChangeNotifier.addIconThemeObserver(this, this,null);

	}

	public void bindInfo(ItemInfo info) {
		// Without Gdx.cntx the info is not even stored, so later calls to onReceive and dispose see
		// it as null.
		if(Gdx.cntx == null){
			return;
		}
		this.info = info;

		if(overlay || this.info.hidden){
			overlay = true;
			this.info.hidden = true;
		}else{
			overlay = false;
			this.info.hidden = false;
		}
		Object obj = Gdx.cntx.getApplicationContext();
		if(obj == null || !(obj instanceof LauncherApplication)){
			return;
		}

		LauncherApplication app = (LauncherApplication)obj;

		switch(info.itemType){
		case 0: // application
		case 1: // shortcut
			if(info instanceof AppShortcutInfo){
				AppShortcutInfo appShortCut = (AppShortcutInfo)info;
				// The icon is loaded from a copy while info keeps the caller's object; the view is
				// passed as the listener so a texture finished later arrives through
				// onTextureReady, and a null return leaves the current texture in place.
				AppShortcutInfo appInfo = new AppShortcutInfo(appShortCut);

				Texture appTexture = appInfo.loadIcon(app.getIconCache(), this, false);
				if(appTexture != null){
					replaceTexture(appTexture);
				}

				ComponentName componentName = appInfo.getComponentName();
				if(componentName != null) {
					String tag = componentName.toString();
					// The component name string is the notification tag; dispose builds a tag the
					// same way to unregister.
					NotificationNotifier.addNotificationObserver(this, this, tag);
				}

			}else if(info instanceof ShortcutItemInfo){
				ShortcutItemInfo shortCutInfo = (ShortcutItemInfo)info;

				ShortcutItemInfo mItemInfo;
				// Only a shortcut with both a title and an intent is copied; otherwise an empty
				// ShortcutItemInfo supplies the icon and the tag.
				if (shortCutInfo.title != null && shortCutInfo.intent != null) {
					mItemInfo = new ShortcutItemInfo(shortCutInfo);
				} else {
					mItemInfo = new ShortcutItemInfo();
				}
				Texture itemTexture = mItemInfo.getIcon(app.getIconCache(), this, false);
				if(itemTexture != null){
					replaceTexture(itemTexture);
				}

				ComponentName componentName = mItemInfo.getComponent();
				if(componentName != null) {
					String tag = componentName.toString();
					NotificationNotifier.addNotificationObserver(this, this, tag);
				}

			}
			break;
		default :break;
		}

	}

	@Override
	public void onTextureReady(boolean shouldOverlay, Texture t) {
		// The overlay flag is stored and copied to info before the disposed check, so it is kept
		// even when the texture is dropped.
		this.overlay = shouldOverlay;
		if(this.info  != null){
			this.info.hidden = this.overlay;
		}

		if(this.isDisposed() || t == null) return;

		if(t != this.getTexture()) {
			replaceTexture(t);
		}
	}

	@Override
	public void onReceive(Object userObject) {
		if(Gdx.cntx == null){
			return;
		}
		Object obj = Gdx.cntx.getApplicationContext();

		// A shader theme change feeds back the texture already held, or the sprite's current one
		// when none is held, so replaceTexture reads the new theme type and reruns the applier;
		// this branch does not need the LauncherApplication.
		if("shader_theme_changed".equals(userObject)) {
			if(this.texture != null) {
				replaceTexture(this.texture);
			}else{
				replaceTexture(getTexture());
			}
			return;
		}

		if(obj == null || !(obj instanceof LauncherApplication)){
			return;
		}

		LauncherApplication app = (LauncherApplication)obj;
		if(app == null) return;
		if(info != null)
			switch(info.itemType){
			case 0: // application
			case 1: // shortcut
				if(info instanceof AppShortcutInfo){
					AppShortcutInfo appInfo = (AppShortcutInfo)info;
					// Other messages reload from the stored info with the last argument true and
					// swap only when the cache returns a different texture.
					Texture appTexture = appInfo.loadIcon(app.getIconCache(), this, true);

					if(appTexture != null && appTexture != getTexture()){
						replaceTexture(appTexture);
					}


				}else if(info instanceof ShortcutItemInfo){
					ShortcutItemInfo shortCutInfo = (ShortcutItemInfo)info;
					Texture itemTexture = shortCutInfo.getIcon(app.getIconCache(), this, true);

					if(itemTexture != null && itemTexture != getTexture()){
						replaceTexture(itemTexture);
					}

				}
				break;
			default :break;
			}


	}

	@Override
	public void setParentNode(UINode node) {
		super.setParentNode(node);
		// The shade sprite is added once, as a sibling in the new parent, and only while it has no
		// parent of its own.
		if(shaderTheme != null && shaderTheme.getShadeSprite() != null) {
			if(shaderTheme.getShadeSprite().getParentNode() == null) {
				node.addChild(shaderTheme.getShadeSprite());
			}
		}
	}

	@Override
	public void setPosition(float px, float py) {
		super.setPosition(px, py);
		if(shaderTheme != null && shaderTheme.getShadeSprite() != null) {
			// Copying the anchor mode and position keeps the shade sprite over the icon; setX and
			// setY do the same per axis.
			shaderTheme.getShadeSprite().ignoreAnchorPointForPosition(isIgnoreAnchorPointForPosition());
			shaderTheme.getShadeSprite().setPosition(getPosition());
		}
	}

	@Override
	public void setX(float px) {
		super.setX(px);
		if(shaderTheme != null && shaderTheme.getShadeSprite() != null) {
			shaderTheme.getShadeSprite().ignoreAnchorPointForPosition(isIgnoreAnchorPointForPosition());
			shaderTheme.getShadeSprite().setX(getX());
		}
	}

	@Override
	public void setY(float py) {
		super.setY(py);
		if(shaderTheme != null && shaderTheme.getShadeSprite() != null) {
			shaderTheme.getShadeSprite().ignoreAnchorPointForPosition(isIgnoreAnchorPointForPosition());
			shaderTheme.getShadeSprite().setY(getY());
		}
	}

	@Override
	public void dispose(){
		if(this.texture != null){

			if(this.texture instanceof UITexture){
				UITexture tex = (UITexture)this.texture;
				tex.release();
			}
		}
		this.texture = null;

		if(shaderTheme != null) {
			shaderTheme.clearShaderFilters();
			shaderTheme = null;
		}

		ShaderThemeNotifier.removeShaderThemeObserver(this);

		// The component name is read before super.dispose so the notification observer can be
		// removed under its tag.
		ComponentName componentName = null;
		if(info != null){
			if(info instanceof AppShortcutInfo){
				AppShortcutInfo appInfo = (AppShortcutInfo) info;
				componentName = appInfo.getComponentName();
			}else if(info instanceof ShortcutItemInfo){
				ShortcutItemInfo shortCutInfo = (ShortcutItemInfo)info;
				componentName = shortCutInfo.getComponent();
			}
		}
		ThemeChangeNotifier.removeIconThemeObserver(this);
		if(componentName != null) {
			String cn = componentName.toString();
			NotificationNotifier.removeNotificationObserver(this, cn);
		}
		super.dispose();
	}

	public void replaceTexture(Texture t){
		if(isDisposed() || t == null) return;
		boolean isShader = false;
		if(info != null){
			isShader = info.hidden;
		}

		themeIndex = -1;
		if(Gdx.cntx != null){
			Context context = (Context) Gdx.cntx.getApplicationContext();
			if(context != null) {
				themeIndex = ShaderThemeSettings.getShaderThemeType(context);
			}
		}
		// With a theme the view keeps its own reference: the old texture is released, the new one
		// stored, set on the sprite and retained, and the theme is applied on every call. Example:
		// holding A under theme 2, replaceTexture(B) releases A, retains B and applies theme 2; a
		// second call with B only reapplies the theme.
		if(themeIndex > -1) {
			if (this.texture != t) {
				if(this.texture != null){
					if(this.texture instanceof UITexture){
						UITexture tex = (UITexture)this.texture;
						tex.release();
					}
				}

				this.texture = t;

				setTexture(this.texture);

				if(this.texture != null){
					if(this.texture instanceof UITexture){
						UITexture tex = (UITexture)this.texture;
						tex.retain();
					}
				}

			}

			if(shaderTheme != null) {
				shaderTheme.applyShaderTheme(themeIndex, getParentNode(), this, t, isShader);
			}
		} else {
			// Without a theme any held texture is released and the field cleared, so the sprite
			// shows t with no retained reference and dispose has nothing to release.
			if(this.texture != null){
				if(this.texture instanceof UITexture){
					UITexture tex = (UITexture)this.texture;
					tex.release();
				}

				this.texture = null;
			}

			setTexture(t);
		}
	}
}
