/*
 * Builds a config-center tile from a full-size sprite and an optional centred title label, and
 * keeps the label current by listening for notifications. The constructor sizes the node and adds
 * the sprite. Only when a title is given does it create the label, choose its fill colour and
 * register this view with ThemeChangeNotifier and LanguageNotifier. onReceive reloads the title
 * text from a string resource on a language change, and reapplies colour and font for any other
 * notification. dispose unregisters from both notifiers before the parent class tears the node
 * down.
 */
package com.milarix.launcher.views.configcenter.effects;

import android.content.Context;

import com.android.launcher.sdk10.ItemInfo;
import com.milarix.uiengine.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.engine.framework.font.CustomTrueTypeFont;
import com.milarix.engine.framework.language.LanguageNotifier;
import com.milarix.engine.framework.resources.theme.ThemeChangeNotifier;
import com.milarix.engine.framework.util.IntRect;
import com.milarix.launcher.configcenter.ConfigCenterItem;
import com.milarix.launcher.views.configcenter.ConfigCenterPrefs;
import com.milarix.launcherframework.views.icon.IconManager;
import com.milarix.uiengine.font.UIFont;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.utils.UINotificationListener;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;

/**
 * 特效图标
 * 
 */
public class SettingsIconView extends ConfigCenterItem implements UINotificationListener {
	/** 特效图片 */
    private UISprite iconSprite;
    /** 标题 */
    private UITextLabelTTF titleLabel;
    /** 标题颜色 */
    private String titleColor;
	/**
	 * 构造方法
	 * @param with    图片的宽
     * @param height  图片的高
     * @param titleWidth    字体需要绘制的矩形宽
     * @param titleHeight   字体需要绘制的矩形高
     * @param iconRect     图标的渲染矩形
     * @param titleRect    字体的渲染矩形
     * @param textFont     字体纹理
     * @param titleSize    标题字体大小
     * @param titleColor   标题颜色
     * @param src   选中效果的宽
     * @param dst   选中效果的高
	 */
	public SettingsIconView(Texture texture, String title, int with, int height, 
	        int titleWidth, int titleHeight, IntRect iconRect, IntRect titleRect, 
	        CustomTrueTypeFont textFont,
	        float titleSize, String titleColor, int src, int dst) {
	    // The title label is later placed at the icon rectangle's y. Only the width and height of
	    // titleRect are used.
	    int iconY = iconRect.y;
		this.setSize(with, height);

		// The sprite covers the whole tile and is positioned at the tile's midpoint, taking its
		// anchor point into account; a 230 by 320 tile gives (115, 160).
		iconSprite = new UISprite(texture);
		iconSprite.ignoreAnchorPointForPosition(false);
		iconSprite.setSize(with, height);
		iconSprite.setPosition(with/2, height/2);
		this.addChild(iconSprite);

		if (title != null) {
			// A missing font is replaced by a fresh CustomTrueTypeFont, so the label is always
			// given one.
			if (textFont == null) {
				textFont = new CustomTrueTypeFont();
			}
			IconManager iconManager = IconManager.getInstance();
			// The context stays null when Gdx.cntx is not set, and is passed to
			// isThemeColorSupported as it is.
			Context context = null;
			if(Gdx.cntx != null) {
				context = (Context) Gdx.cntx.getApplicationContext();
			}
			boolean isThemeColorSupported = ConfigCenterPrefs.isThemeColorSupported(context);

			int labelWidth = titleRect.width;
			int labelHeight = titleRect.height;
			titleLabel = new UITextLabelTTF(title, iconManager.getTextStyle(), titleSize, labelWidth, labelHeight, 
					UIFont.HAlignment.CENTER, UIFont.VAlignment.TOP,textFont);
	        this.titleColor = titleColor;
			// When titleColor is given and theme colours are supported, the theme colour wins
			// unless IconManager reports its text colour as the default; without theme support
			// titleColor is used. With no titleColor, the theme colour is applied only when
			// supported; otherwise the label keeps its own colour.
			if(this.titleColor != null) {
				if(isThemeColorSupported){
					if(iconManager.isTextColorDefault() == true) {
						titleLabel.setFontFillColor(Color.valueOf(titleColor));
					}else {
						titleLabel.setFontFillColor(Color.valueOf(iconManager.getTextColor()));
					}
				}else {
					titleLabel.setFontFillColor(Color.valueOf(titleColor));
				}
			}else {
				if(isThemeColorSupported){
                  titleLabel.setFontFillColor(Color.valueOf(iconManager.getTextColor())); 
				}
			}
			titleLabel.ignoreAnchorPointForPosition(true);
			// This centres the label horizontally by its measured width: a 230-wide tile with a
			// 200-wide label gives labelX 15. Anchor ignoring is on, so this position is not
			// shifted by the anchor point.
			float labelX = (with - titleLabel.getWidth()) / 2;
				titleLabel.setPosition(labelX, iconY);
				this.addChild(titleLabel);
			// Both observers are registered only inside the title branch, so tiles without a title
			// get no notifications, although dispose removes both anyway.
			ThemeChangeNotifier.addIconThemeObserver(this, this, null);
			LanguageNotifier.addObserver(this, this, null);
		}
		createSelectedSprite(with, height, src, dst);
		enableTouch();
	}
	
	@Override
	protected UINode createEffectNode() {
        // The new node is kept in the inherited effectNode field and is also returned to the
        // caller.
        effectNode = new UINode();
        this.addChild(effectNode, 10);
        return effectNode;
    }

	@Override
	public void onReceive(Object object) {
		Context context = null;
		if(Gdx.cntx != null) {
			context = (Context) Gdx.cntx.getApplicationContext();
		}
    	// A language change is recognised by this literal string payload; every other payload
    	// takes the colour-and-font branch.
    	if("language_changed".equals(object)) {
    	    if (titleLabel != null) {
    	    	ItemInfo itemInfo = getItemInfo();
    	        if (itemInfo != null) {
    		        // The item info is cast to EffectsInfo, whose category is used as a string
    		        // resource id. A category of 0 or below, or a null context, leaves the text
    		        // unchanged.
    		        EffectsInfo effectInfo = (EffectsInfo)itemInfo;
    		        if (context != null && effectInfo.category > 0) {
    		        	String name = context.getString(effectInfo.category);
    		            if (name != null) {
    		            	titleLabel.setString(name);
    		            }
    		        }
    	        }
    	    }
    	}else {
    		if (titleLabel != null) {
    			IconManager iconManager = IconManager.getInstance();
    			boolean isThemeColorSupported = ConfigCenterPrefs.isThemeColorSupported(context);
    	        // hasChagned is true when the label's font name no longer matches IconManager's
    	        // text style. The colour calls receive its negation as their second argument, and
    	        // the font is swapped only afterwards.
    	        boolean hasChagned = !titleLabel.getFontName().equals(iconManager.getTextStyle());
    	        if(isThemeColorSupported){
    				if(titleColor == null) {
    					titleLabel.setFontFillColor(Color.valueOf(iconManager.getTextColor()),!hasChagned);
    				}else {
    					if(iconManager.isTextColorDefault() == true) {
    						titleLabel.setFontFillColor(Color.valueOf(titleColor),!hasChagned);
    					}else {
    						titleLabel.setFontFillColor(Color.valueOf(iconManager.getTextColor()),!hasChagned);
    					}
    				}
    	        }
    	        if (hasChagned) {
    	        	titleLabel.setFontName(iconManager.getTextStyle());
    	        }
            }
    	}
	}
	
	@Override
	public void dispose() {
		// Both observer registrations are removed before super.dispose tears down the node.
		LanguageNotifier.removeObserver(this);
		ThemeChangeNotifier.removeIconThemeObserver(this);
		super.dispose();
	}
}
