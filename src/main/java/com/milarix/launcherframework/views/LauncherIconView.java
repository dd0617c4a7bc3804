/*
 * Builds a launcher cell node that shows an app or shortcut icon sprite above centred portrait and
 * landscape title labels, placed from the rectangles passed to the constructor and to relayout.
 * The constructor registers the view with the language, icon-theme and shader-theme notifiers, and
 * optionally the text-colour notifier. setItemInfo loads the icon and adds notification and
 * smart-move observers keyed by the component name. onReceive then dispatches on the notification
 * parameter to restyle titles, relabel, re-theme or reload the icon. setIconTexture,
 * getIconTexture and dispose share the retained iconTexture field, and dispose releases everything
 * before handing the view to IconViewCache.
 */
package com.milarix.launcherframework.views;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;

import com.android.launcher.sdk10.AppShortcutInfo;
import com.android.launcher.sdk10.ItemInfo;
import com.android.launcher.sdk10.LauncherApplication;
import com.android.launcher.sdk10.LauncherSettings;
import com.android.launcher.sdk10.ShortcutItemInfo;
import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.engine.framework.font.CustomTrueTypeFont;
import com.milarix.engine.framework.language.LanguageNotifier;
import com.milarix.engine.framework.resources.theme.ThemeChangeNotifier;
import com.milarix.engine.framework.util.IntRect;
import com.milarix.launcher.TextureLoadListener;
import com.milarix.launcherframework.launcher.IconViewCache;
import com.milarix.launcherframework.launcher.SystemBarSettings;
import com.milarix.launcherframework.nodes.IconEffectNode;
import com.milarix.launcherframework.notification.NotificationNotifier;
import com.milarix.launcherframework.resources.textcolor.TextColorNotifier;
import com.milarix.launcherframework.shadertheme.IconShaderApplier;
import com.milarix.launcherframework.shadertheme.ShaderThemeNotifier;
import com.milarix.launcherframework.shadertheme.ShaderThemeSettings;
import com.milarix.launcherframework.smartmoving.HomescreenSmartMoveNotifier;
import com.milarix.launcherframework.smartmoving.SmartMoveInfo;
import com.milarix.launcherframework.smartmoving.SmartMoveNotifier;
import com.milarix.launcherframework.utils.AppUtils;
import com.milarix.launcherframework.views.icon.IconManager;
import com.milarix.launcherframework.views.iconsign.IconSignManager;
import com.milarix.uiengine.base.UIZone;
import com.milarix.uiengine.font.UIFont;
import com.milarix.uiengine.graphics.UITexture;
import com.milarix.uiengine.nodes.UIColorView;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.utils.UINotificationListener;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;

public class LauncherIconView extends IconEffectNode implements TextureLoadListener, UINotificationListener {
	// the background view
	private boolean hasColorBackground = false;
	/**
	 * Only created when hasColorBackground is set; setSize, setWidth and setHeight resize it so it
	 * always covers the whole cell.
	 */
	private UIColorView colorBackground;

    /**
     * Kept equal to itemInfo.hidden: onTextureReady copies its flag into the item, and once this
     * is true setItemInfo also forces the item to hidden.
     */
    private boolean overlayActive = false;

	protected String title;
	protected UISprite iconSprite;
	protected UITextLabelTTF portraitTitle;
	protected UITextLabelTTF landscapeTitle;
	/**
	 * Together with iconTopY, this is the top-right corner of the icon, where the install badge is
	 * centred. For example, icon rect x 10 and width 48 give 58; y 20 and iconTextHeight 80 give
	 * iconTopY 100.
	 */
	protected int iconRightX;
	protected int iconTopY;

	//Shader theme effect
	private IconShaderApplier shaderHelper;

	/**
	 * -1 means no shader theme. setIconTexture re-reads the value from ShaderThemeSettings on
	 * every call.
	 */
	private int shaderThemeId = -1;
    /**
     * Set only while a shader theme is active, and holds a retain on a UITexture. That retain is
     * released when the texture is replaced, when the theme goes away, or in dispose.
     */
    private Texture iconTexture;


    /**
     * Empty instance used only by copyWithZone when no zone copy object is supplied; it creates no
     * children and registers no observers.
     */
    private LauncherIconView() {
    }

	/**
	 * Computes the icon geometry for both orientations but sizes and places the sprite only for
	 * the current one. Title labels are created only when title is non-null, and just the current
	 * orientation's label is visible.
	 */
	public LauncherIconView(String title, boolean isPortrait,
			int cellWidth, int cellHeight,
			int iconTextWidth, int iconTextHeight,
			IntRect iconRectangle, IntRect textRectangle, float textFontSize,
			int landscapeIconTextWidth, int landscapeIconTextHeight,
			IntRect landscapeIconRectangle, IntRect landscapeTextRectangle,
			float landscapeTextFontSize, CustomTrueTypeFont textFactory, boolean usedForChooser) {
		if (hasColorBackground) {
            colorBackground = new UIColorView(Color.RED);
            addChild(colorBackground);
		}
		
		this.title = title;

		int xMargin = iconRectangle.x;
		int yMargin = iconRectangle.y;
		int width = iconRectangle.width;
		int height = iconRectangle.height;
		float iconX = xMargin;
		// The sprite's y plus its height equals iconTopY: yMargin 20, iconTextHeight 80 and height
		// 48 give y 52, and 52 + 48 = 100.
		float iconY = yMargin + iconTextHeight - height;

		int xMarginLandscape = landscapeIconRectangle.x;
		int yMarginLandscape = landscapeIconRectangle.y;
		int widthLandscape = landscapeIconRectangle.width;
		int heightLandscape = landscapeIconRectangle.height;
		float iconXLandscape = xMarginLandscape;
		float iconYLandscape = yMarginLandscape + landscapeIconTextHeight - heightLandscape;

		// The badge corner is tracked for the active orientation only; relayout recomputes it from
		// whichever rectangle it receives.
		if (isPortrait) {
			iconRightX = xMargin + width;
			iconTopY = yMargin + iconTextHeight;
		} else {
			iconRightX = xMarginLandscape + widthLandscape;
			iconTopY = yMarginLandscape + landscapeIconTextHeight;
		}

		setSize(cellWidth, cellHeight);

        iconSprite = new UISprite();

        // With the anchor ignored, setPosition places the sprite's origin corner, so iconX and
        // iconY are its lower-left point.
        iconSprite.ignoreAnchorPointForPosition(true);
		if (isPortrait) {
            iconSprite.setSize(width, height);
            iconSprite.setPosition(iconX, iconY);
		} else {
            iconSprite.setSize(widthLandscape, heightLandscape);
            iconSprite.setPosition(iconXLandscape, iconYLandscape);
		}
        addChild(iconSprite);

        if (title != null) {
            CustomTrueTypeFont fTextFactory;
            // Falls back to a fresh font factory, and the same factory instance is shared by both
            // title labels.
            if (textFactory == null) {
                fTextFactory = new CustomTrueTypeFont();
            } else {
                fTextFactory = textFactory;
            }
            int textWidth = textRectangle.width;
            int textHeight = textRectangle.height;
            int textWidthLandscape = landscapeTextRectangle.width;
            int textHeightLandscape = landscapeTextRectangle.height;
            IconManager iconManager = IconManager.getInstance();
			// Both labels are built up front, so an orientation change only needs to reposition
			// them and swap their visibility.
			if (isPortrait) {
				createPortraitTitle(true, iconManager, title, textFontSize, cellWidth, yMargin, textWidth, textHeight, fTextFactory);
				createLandscapeTitle(false, iconManager, title, landscapeTextFontSize, cellWidth, yMarginLandscape, textWidthLandscape, textHeightLandscape, fTextFactory);
			} else {
				createLandscapeTitle(true, iconManager, title, landscapeTextFontSize, cellWidth, yMarginLandscape, textWidthLandscape, textHeightLandscape, fTextFactory);
				createPortraitTitle(false, iconManager, title, textFontSize, cellWidth, yMargin, textWidth, textHeight, fTextFactory);
			}
            // The shorter constructor passes true here, so only callers that pass false skip the
            // text-colour observer.
            if (usedForChooser) {
                TextColorNotifier.addTextColorObserver(this, this, null);
            }
        }
        // These registrations are undone in dispose; until then, onReceive is called for language
        // and icon-theme changes.
        LanguageNotifier.addObserver(this, this, null);
        ThemeChangeNotifier.addIconThemeObserver(this, this, null);

        //shader effect
        shaderHelper = new IconShaderApplier();
        // The helper is created before the shader observer is registered, so a
        // shader_theme_changed notice can always reach it.
        ShaderThemeNotifier.addShaderThemeObserver(this, this, null);
    }

    /**
     * Same as the full constructor with usedForChooser set to true.
     */
    public LauncherIconView(String title, boolean isPortrait,
			int cellWidth, int cellHeight,
			int iconTextWidth, int iconTextHeight,
			IntRect iconRectangle, IntRect textRectangle, float textFontSize,
			int landscapeIconTextWidth, int landscapeIconTextHeight,
			IntRect landscapeIconRectangle, IntRect landscapeTextRectangle,
			float landscapeTextFontSize, CustomTrueTypeFont textFactory) {
        this(title, isPortrait, cellWidth, cellHeight, iconTextWidth, iconTextHeight, iconRectangle, textRectangle,
                textFontSize, landscapeIconTextWidth, landscapeIconTextHeight,
                landscapeIconRectangle, landscapeTextRectangle, landscapeTextFontSize, textFactory, true);

	}

    private void createPortraitTitle(boolean visible, IconManager iconManager, String label,
                                     float fontSize, int width, int yMargin, int textWidth, int textHeight, CustomTrueTypeFont textFactory) {
        // The font name comes from IconManager's text style, and onReceive later compares it with
        // getFontName to detect a style change.
        portraitTitle = new UITextLabelTTF(label, iconManager.getTextStyle(), fontSize, textWidth, textHeight, UIFont.HAlignment.CENTER, UIFont.VAlignment.TOP, textFactory);
        portraitTitle.setFontFillColor(Color.valueOf(iconManager.getTextColor()));
        portraitTitle.ignoreAnchorPointForPosition(true);


        // Centres the label within the cell width, not the text rect: a cell 100 wide and a label
        // 80 wide give x 10.
        float portraitTitleX = (width - portraitTitle.getWidth()) / 2;
        float portraitTitleY = yMargin;
        portraitTitle.setPosition(portraitTitleX, portraitTitleY);
        addChild(portraitTitle);
        portraitTitle.setVisible(visible);
    }

    private void createLandscapeTitle(boolean visible, IconManager iconManager, String label,
                                      float fontSize, int width, int yMargin, int textWidth, int textHeight, CustomTrueTypeFont textFactory) {

        // When Gdx.cntx or its application context is null, the orientation stays unknown and the
        // label is still created.
        boolean portraitLocked = false;
        if (Gdx.cntx != null) {
            Context context = (Context) Gdx.cntx.getApplicationContext();
            if (context != null) {
                int mScreenOrientation = SystemBarSettings.getScreenOrientation(context);
                if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    portraitLocked = true;
                }
            }
        }
        // no landscape label when the orientation is locked to portrait
        if (!portraitLocked) {
            // From here on landscapeTitle may stay null, so every later use of it is null-checked.
            landscapeTitle = new UITextLabelTTF(label, iconManager.getTextStyle(), fontSize, textWidth, textHeight, UIFont.HAlignment.CENTER, UIFont.VAlignment.TOP, textFactory);
            landscapeTitle.setFontFillColor(Color.valueOf(iconManager.getTextColor()));
            landscapeTitle.ignoreAnchorPointForPosition(true);
            float landscapeTitleX = (width - landscapeTitle.getWidth()) / 2;
            float landscapeTitleY = yMargin;

            landscapeTitle.setPosition(landscapeTitleX, landscapeTitleY);
            addChild(landscapeTitle);
            landscapeTitle.setVisible(visible);
        }
    }

    /**
     * Does nothing after dispose or for a null texture. The hidden flag is read before any shader
     * work, so the hidden state is applied to the themed icon. With a shader theme the texture is
     * retained and run through the shader helper; without one the sprite takes it directly,
     * unretained.
     */
    public void setIconTexture(Texture texture) {
        if (!isDisposed() && texture != null) {
            boolean isHidden = false;
            if (itemInfo != null) {
                isHidden = itemInfo.hidden;
            }
            if (iconSprite != null) {
                shaderThemeId = -1;
                if (Gdx.cntx != null) {
                    Context context = (Context) Gdx.cntx.getApplicationContext();
                    if (context != null) {
                        shaderThemeId = ShaderThemeSettings.getShaderThemeType(context);
                    }
                }
                if (shaderThemeId > -1) {
                    // The reference comparison keeps a repeated call with the same texture from
                    // releasing and re-retaining it.
                    if (iconTexture != texture) {
                        if (iconTexture != null && iconTexture instanceof UITexture) {
                            ((UITexture) iconTexture).release();
                        }
                        iconTexture = texture;
                        iconSprite.setTexture(iconTexture);
                        if (iconTexture != null && iconTexture instanceof UITexture) {
                            ((UITexture) iconTexture).retain();
                        }
                    }
                    if (shaderHelper != null) {
                        // This runs even when the texture is unchanged, which is how a
                        // shader_theme_changed notice re-applies the effect to the current icon.
                        shaderHelper.applyShaderTheme(shaderThemeId, this, iconSprite, texture, isHidden);
                    }
                } else {
                    // Leaving themed mode drops the retained texture. The new texture goes to the
                    // sprite without a retain, so getIconTexture falls back to the sprite's
                    // texture.
                    if (iconTexture != null) {
                        if (iconTexture instanceof UITexture) {
                            ((UITexture) iconTexture).release();
                        }
                        iconTexture = null;
                    }
                    iconSprite.setTexture(texture);
                }
            }
        }
    }

    public Texture getIconTexture() {
        // Prefers the retained shader-mode texture, then the sprite's texture. It returns null
        // only when neither exists.
        return iconTexture != null ? iconTexture : (iconSprite != null ? iconSprite.getTexture() : null);
    }

    public UISprite getIconSprite() {
        return iconSprite;
    }

    /**
     * The item ends up hidden when either overlayActive or the incoming hidden flag is true;
     * otherwise both are cleared. Icons are loaded with this view as the listener, so a texture
     * that arrives later comes through onTextureReady. Observers are keyed by
     * ComponentName.toString(), the same key dispose uses to remove them.
     */
    @Override
    public void setItemInfo(ItemInfo itemInfo) {
        this.itemInfo = itemInfo;
        // check Hidden Apps
        if (!overlayActive && !this.itemInfo.hidden) {
            overlayActive = false;
            this.itemInfo.hidden = false;
        } else {
            overlayActive = true;
            this.itemInfo.hidden = true;
        }

        // Without a LauncherApplication context, no icon is loaded and no notification or
        // smart-move observers are added.
        if (Gdx.cntx != null) {
            Object context = Gdx.cntx.getApplicationContext();
            if (context instanceof LauncherApplication) {
                LauncherApplication application = (LauncherApplication) context;
                if (itemInfo instanceof AppShortcutInfo) {
                    AppShortcutInfo applicationInfo = (AppShortcutInfo) itemInfo;
                    Texture texutre = applicationInfo.loadIcon(application.getIconCache(), this, false);
                    // The texture is swapped only when it differs from the current one, so the
                    // same texture is not re-applied.
                    if (texutre != null && texutre != getIconTexture()) {
                        setIconTexture(texutre);
                    }
                    ComponentName cn = applicationInfo.getComponentName();
                    if (cn != null) {
                        String icomComp = cn.toString();
                        NotificationNotifier.addNotificationObserver(this, this, icomComp);
                        SmartMoveNotifier.addObserver(cn, this, this, null);
                    }
                } else if (itemInfo instanceof ShortcutItemInfo) {
                    ShortcutItemInfo shortcutInfo = (ShortcutItemInfo) itemInfo;
                    Texture texutre = shortcutInfo.getIcon(application.getIconCache(), this, false);
                    if (texutre != null && texutre != getIconTexture()) {
                        setIconTexture(texutre);
                    }
                    ComponentName cn = shortcutInfo.getComponent();
                    if (cn != null) {
                        String icomComp = cn.toString();
                        NotificationNotifier.addNotificationObserver(this, this, icomComp);
                        SmartMoveNotifier.addObserver(cn, this, this, null);
                    }
                }
            }
        }
    }

    @Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		if (hasColorBackground) {
			if (colorBackground != null) {
				colorBackground.setSize(width, height);
			}
		}
	}

	@Override
    public void setWidth(float width) {
		super.setWidth(width);
		if (hasColorBackground) {
			if (colorBackground != null) {
                colorBackground.setWidth(width);
			}
		}
 	}

	@Override
    public void setHeight(float height) {
		super.setHeight(height);
		if (hasColorBackground) {
			if (colorBackground != null) {
                colorBackground.setHeight(height);
			}
		}
    }

	/**
	 * When a zone already carries a copy object, that object is filled in; otherwise an empty view
	 * and a new zone are created before the superclass copies the base state. The copy gets the
	 * same ItemInfo object, not a new one.
	 */
	@Override
	public Object copyWithZone(UIZone pZone) {
		LauncherIconView pCopy;
		if (pZone != null && pZone.mCopyObject != null) {
			pCopy = (LauncherIconView) pZone.mCopyObject;
		} else {
			pCopy = new LauncherIconView();
			pZone = new UIZone(pCopy);
		}
		
		super.copyWithZone(pZone);
		
		pCopy.itemInfo = itemInfo;
		
		return pCopy;
	}
	
	@Override
    protected UINode createEffectNode() {
		// Added at z-order 10, above the install badge, which is added at 2.
		effectNode = new UINode();
		addChild(effectNode, 10);
		return effectNode;
	}

    /**
     * Nothing is handled when Gdx.cntx is null. Any parameter other than a SmartMoveInfo or the
     * three named strings falls through to the last branch, which restyles the titles and reloads
     * the icon.
     */
    @Override
    public void onReceive(Object param) {
        ItemInfo info = getItemInfo();
        if (Gdx.cntx != null) {
            Object context = Gdx.cntx.getApplicationContext();
            if (param instanceof SmartMoveInfo) {
                SmartMoveInfo smartInfo = (SmartMoveInfo) param;
                // The view is attached to the info before posting, so the homescreen receiver
                // knows which node to move.
                smartInfo.node = this;

                boolean sameContainer = info.container == smartInfo.container;

                // Because the last clause requires the containers to differ, which also makes the
                // first two clauses true, the whole test reduces to posting only when the item's
                // container differs from the smart-move container.
                if ((!sameContainer || (info.container <= 0 && !LauncherSettings.FavoritesColumns.isSpecialId(info.container)))
                        && !(sameContainer && info.cellX == smartInfo.cellY && info.cellY == smartInfo.screen
                        && info.screen == smartInfo.cellX)
                        && (!sameContainer)) {
                    // start moving after drop
                    HomescreenSmartMoveNotifier.postNotification(smartInfo);
                }
            } else if ("icon_text_color_change".equals(param)) {
                IconManager iconManager = IconManager.getInstance();

                if (portraitTitle != null) {
                    portraitTitle.setFontFillColor(Color.valueOf(iconManager.getTextColor()));
                }
                if (landscapeTitle != null) {
                    landscapeTitle.setFontFillColor(Color.valueOf(iconManager.getTextColor()));
                }
            } else if ("language_changed".equals(param)) {
                // The label is re-read from the component's activity, then written both to the
                // visible labels and to the item's title, so later readers of the item see the new
                // language.
                Context mContext = (Context) context;
                int itemType = info.itemType;
                ComponentName componentName = null;
                // 0: application item
                if (itemType == 0) {
                    AppShortcutInfo applicationInfo = null;
                    ShortcutItemInfo shortcutInfo = null;
                    if (info instanceof AppShortcutInfo) {
                        applicationInfo = (AppShortcutInfo) info;
                        componentName = applicationInfo.getComponentName();
                    } else if (info instanceof ShortcutItemInfo) {
                        shortcutInfo = (ShortcutItemInfo) info;
                        componentName = shortcutInfo.getComponent();
                    }

                    if (mContext != null && componentName != null) {
                        final String title = AppUtils.getActivityLabel(mContext, componentName);
                        if (portraitTitle != null) {
                            portraitTitle.setString(title);
                        }
                        if (landscapeTitle != null) {
                            landscapeTitle.setString(title);
                        }

                        if (applicationInfo != null) {
                            applicationInfo.title = title;
                        } else if (shortcutInfo != null) {
                            shortcutInfo.title = title;
                        }
                    }
                }
            } else if ("shader_theme_changed".equals(param)) {
                //update the shader theme effect
                setIconTexture(getIconTexture());
            } else {
                // This branch compares the current font name with IconManager's text style. The
                // colour is set with the flag false when the font also changes, and true
                // otherwise; the new font name is then applied.
                if (portraitTitle != null) {
                    IconManager iconManager = IconManager.getInstance();
                    String oldTextStyle = portraitTitle.getFontName();
                    String newTextStyle = iconManager.getTextStyle();
                    boolean changeStyle = !oldTextStyle.equals(newTextStyle);
                    portraitTitle.setFontFillColor(Color.valueOf(iconManager.getTextColor()), !changeStyle);
                    if (changeStyle) {
                        portraitTitle.setFontName(newTextStyle);
                    }
                }
                if (landscapeTitle != null) {
                    IconManager iconManager = IconManager.getInstance();
                    String oldTextStyle = landscapeTitle.getFontName();
                    String newTextStyle = iconManager.getTextStyle();
                    boolean changeStyle = !oldTextStyle.equals(newTextStyle);
                    landscapeTitle.setFontFillColor(Color.valueOf(iconManager.getTextColor()), !changeStyle);
                    if (changeStyle) {
                        landscapeTitle.setFontName(newTextStyle);
                    }
                }

                if (context instanceof LauncherApplication) {
                    LauncherApplication application = (LauncherApplication) context;
                    if (info instanceof AppShortcutInfo) {
                        AppShortcutInfo applicationInfo = (AppShortcutInfo) info;
                        // Here the icon is loaded with the flag true, whereas setItemInfo passes
                        // false.
                        Texture texutre = applicationInfo.loadIcon(application.getIconCache(), this, true);
                        if (texutre != null && texutre != getIconTexture()) {
                            setIconTexture(texutre);
                        }
                    } else if (info instanceof ShortcutItemInfo) {
                        ShortcutItemInfo shortcutInfo = (ShortcutItemInfo) info;
                        Texture texutre = shortcutInfo.getIcon(application.getIconCache(), this, true);
                        if (texutre != null && texutre != getIconTexture()) {
                            setIconTexture(texutre);
                        }
                    }
                }
            }
        }
    }

    /**
     * The order matters. The texture retain and shader filters go first, then the labels and
     * sprite. Only then is the view cached, with the component name taken from itemInfo, which
     * dispose never clears. Observers are removed after that, and the superclass dispose runs
     * last. The text-colour observer is removed even when it was never added.
     */
    @Override
    public void dispose() {
        if (iconTexture != null && iconTexture instanceof UITexture) {
            ((UITexture) iconTexture).release();
        }
        iconTexture = null;

        if (shaderHelper != null) {
            shaderHelper.clearShaderFilters();
            shaderHelper = null;
        }
        ShaderThemeNotifier.removeShaderThemeObserver(this);

        if (portraitTitle != null) {
            portraitTitle.dispose();
            portraitTitle = null;
        }

        if (landscapeTitle != null) {
            landscapeTitle.dispose();
            landscapeTitle = null;
        }

        if (iconSprite != null) {
            iconSprite.removeFromParent();

            iconSprite.dispose();
            iconSprite = null;
        }

        title = null;

        // hand the disposed view with its component over to the icon view cache
        IconViewCache.CacheEntry cacheObject = new IconViewCache.CacheEntry();
        cacheObject.iconView = this;
        ComponentName componentName = null;
        ItemInfo info = getItemInfo();
        if (info != null) {
            if (info instanceof AppShortcutInfo) {
                AppShortcutInfo applicationInfo = (AppShortcutInfo) info;
                componentName = applicationInfo.getComponentName();
            } else if (info instanceof ShortcutItemInfo) {
                ShortcutItemInfo shortcutInfo = (ShortcutItemInfo) info;
                componentName = shortcutInfo.getComponent();
            }
        }
        cacheObject.componentName = componentName;
        IconViewCache.addToCache(cacheObject);

        // These removals mirror the constructor's registrations. The notification and smart-move
        // removals use the same component key as setItemInfo and run only when a component name is
        // found.
        ThemeChangeNotifier.removeIconThemeObserver(this);
        TextColorNotifier.removeTextColorObserver(this);
        LanguageNotifier.removeObserver(this);
        if (componentName != null) {
            String icomComp = componentName.toString();
            NotificationNotifier.removeNotificationObserver(this, icomComp);
            SmartMoveNotifier.removeObserver(componentName, this);
        }
        super.dispose();
    }

    /**
     * The overlay flag is stored into itemInfo.hidden before setIconTexture runs, because
     * setIconTexture reads that flag and passes it to the shader helper.
     */
    @Override
    public void onTextureReady(boolean overlayActive, Texture texture) {
        this.overlayActive = overlayActive;
        if (itemInfo != null) {
            itemInfo.hidden = this.overlayActive;
        }

        // Like setItemInfo, this skips the texture if it is already current, and also after
        // dispose.
        if (!isDisposed() && texture != null && texture != getIconTexture()) {
            setIconTexture(texture);
        }
    }

    /**
     * Takes only the geometry of the target orientation, so iconRightX and iconTopY always follow
     * the last relayout. The icon sprite, shader bounds and install badge are moved first, then
     * the matching title is placed and shown and the other is hidden. If landscape is requested
     * while landscapeTitle is null, both titles end up hidden.
     */
    public void relayout(boolean isPortrait, int cellWidth, int cellHeight,
			int iconTextWidth, int iconTextHeight, IntRect iconRectangle,
			IntRect textRectangle, CustomTrueTypeFont textFactory, float textFontSize) {
		int xMargin = iconRectangle.x;
		int yMargin = iconRectangle.y;
		int width = iconRectangle.width;
		int height = iconRectangle.height;
		float iconX = xMargin;
		float iconY = yMargin + iconTextHeight - height;
		
		iconRightX = xMargin + width;
		iconTopY = yMargin + iconTextHeight;

		if (iconSprite != null) {
            iconSprite.setSize(width, height);
            iconSprite.setPosition(iconX, iconY);
		}
			
		//shader effect
		if (shaderHelper != null) {
			shaderHelper.setShadeBounds(iconX, iconY, width, height);
		}

		// The badge is found by the name that addInstallEffect assigns to it.
		UINode newInstallEffect = getChildByName("newInstallEffect");
		if (newInstallEffect != null) {
			int effectW = IconSignManager.getInstance().getSignWidth();
			int effectH = IconSignManager.getInstance().getSignHeight();
			newInstallEffect.setSize(effectW, effectH);
			newInstallEffect.setPosition(iconRightX,iconTopY);
		}
		if(title != null){
			if (isPortrait) {
				if (portraitTitle != null) {
					// Uses the same centring as at creation: a cell 120 wide and a label 90 wide
					// give x 15.
					float portraitTitleX = (cellWidth - portraitTitle.getWidth()) / 2;
					float portraitTitleY = yMargin;

					portraitTitle.setPosition(portraitTitleX, portraitTitleY);

                    portraitTitle.setVisible(true);
				}
				if (landscapeTitle != null) {
                    landscapeTitle.setVisible(false);
				}
			} else {
				if (landscapeTitle != null) {
					float landscapeTitleX = (cellWidth - landscapeTitle.getWidth()) / 2;
					float landscapeTitleY = yMargin;

					landscapeTitle.setPosition(landscapeTitleX, landscapeTitleY);

                    landscapeTitle.setVisible(true);
				}
				if (portraitTitle != null) {
                    portraitTitle.setVisible(false);
				}
			}
		}
	}

	@Override
    public void addInstallEffect(UINode effectNode) {
		if (effectNode != null) {
			if (effectNode.getParentNode() != null) {
				effectNode.removeFromParent();
			}
			int effectW = IconSignManager.getInstance().getSignWidth();
			int effectH = IconSignManager.getInstance().getSignHeight();
			effectNode.setName("newInstallEffect");
			effectNode.ignoreAnchorPointForPosition(false);
			effectNode.setAnchorPoint(0.5f, 0.5f);
			effectNode.setSize(effectW, effectH);
			effectNode.setPosition(iconRightX,iconTopY);

			// The newInstalled flag on shortcuts mirrors whether a badge is attached.
			// removeInstallEffect clears it.
			addChild(effectNode, 2);
			if(itemInfo instanceof ShortcutItemInfo){
				((ShortcutItemInfo)itemInfo).newInstalled = true;
			}
		}
	}

	@Override
    public void removeInstallEffect() {
		UINode effectNode = this.getChildByName("newInstallEffect");
		if (effectNode != null) {
			effectNode.removeFromParent();
			effectNode.dispose();
		}
		if(itemInfo instanceof ShortcutItemInfo){
			((ShortcutItemInfo)itemInfo).newInstalled = false;
		}
	}

	public boolean hasInstallEffect() {
		// The presence of the badge is judged only by a child named newInstallEffect.
		UINode effectNode = this.getChildByName("newInstallEffect");
		return effectNode != null;
	}

	@Override
    public String toString() {
		// Returns the title until dispose sets it to null, and the superclass text after that.
		if (title != null) {
			return title;
		}
		return super.toString();
	}
}
