/*
 * Builds one settings entry in the config center: a sprite that fills the cell and, when a title
 * is given, a TrueType label placed inside it. The label's color comes from either the caller's
 * color or the icon manager's theme color, depending on whether theme colors are supported. A
 * titled cell registers for theme and language notifications. onReceive then either reloads the
 * title text or reapplies the color and font style, and dispose unregisters both.
 */
package com.milarix.launcher.views.configcenter.settings;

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

public class SettingsCell extends ConfigCenterItem implements UINotificationListener
{
	private int index;
	private UISprite iconSprite;
	private UITextLabelTTF titleLabel;
	private String textColor;

	public SettingsCell(Texture iconTexture, String title, int iconWidth, int iconHeight, int drawIconWidth,
			int drawIconHeight, IntRect iconRectangle, IntRect textRectangle, CustomTrueTypeFont ctt, float fontSize, String fontColor)
	{

		// The cell takes the icon's size, so the sprite and the label are laid out inside an
		// iconWidth by iconHeight box.
		this.setSize(iconWidth, iconHeight);
		this.iconSprite = new UISprite(iconTexture);
		// Keeping the anchor point means the position below is the sprite's center, so (iconWidth
		// / 2, iconHeight / 2) centers it in the cell.
		this.iconSprite.ignoreAnchorPointForPosition(false);
		this.iconSprite.setSize(iconWidth, iconHeight);
		this.iconSprite.setPosition(iconWidth / 2, iconHeight / 2);
		this.addChild(this.iconSprite);

		if (title != null)
		{
			CustomTrueTypeFont font = ctt;
			// A null ctt falls back to a default CustomTrueTypeFont, so the label always gets a
			// font object.
			if (font == null)
			{
				font = new CustomTrueTypeFont();
			}
			IconManager iconManager = IconManager.getInstance();
			final String UI_TEXT_STYLE = iconManager.getTextStyle();

			Context context = null;
			// context stays null when Gdx.cntx is null and is passed on as null.
			if (Gdx.cntx != null)
			{
				context = (Context)Gdx.cntx.getApplicationContext();
			}
			// isConfiged decides whether the icon manager's theme text color may replace or supply
			// the label color.
			boolean isConfiged = ConfigCenterPrefs.isThemeColorSupported(context);

			this.titleLabel = new UITextLabelTTF(title, UI_TEXT_STYLE, fontSize, textRectangle.width, textRectangle.height,
				UIFont.HAlignment.CENTER, UIFont.VAlignment.TOP, font);
			
			this.textColor = fontColor;
			// With a caller color, the theme color wins only when theme colors are supported and
			// the manager's color is not the default. Without a caller color, the theme color is
			// applied only when supported; otherwise the label keeps its own initial color.
			if (this.textColor != null)
			{		
				if (isConfiged && !iconManager.isTextColorDefault())
				{
					this.titleLabel.setFontFillColor(Color.valueOf(iconManager.getTextColor()));
				}
				else
				{
					this.titleLabel.setFontFillColor(Color.valueOf(this.textColor));
				}
			}
			else
			{
				if (isConfiged)
				{
					this.titleLabel.setFontFillColor(Color.valueOf(iconManager.getTextColor()));
				}
			}
			this.titleLabel.ignoreAnchorPointForPosition(true);
			// The label is positioned by its corner, so this centers it horizontally: iconWidth
			// 120 with a label width of 100 gives x = 10, and y comes from iconRectangle.y.
			this.titleLabel.setPosition((iconWidth - this.titleLabel.getWidth()) / 2,
					iconRectangle.y);
			this.addChild(this.titleLabel);
			// Observers are added only when a label exists, which is why onReceive checks
			// titleLabel before doing anything.
			ThemeChangeNotifier.addIconThemeObserver(this, this, null);
			LanguageNotifier.addObserver(this, this, null);
		}
		this.enableTouch();
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	@Override
	protected UINode createEffectNode()
	{
		// Adding the effect node at order 10 draws it above the sprite and label, which were added
		// without an explicit order.
		effectNode = new UINode();
		this.addChild(effectNode, 10);
		return effectNode;
	}

	@Override
	public void onReceive(Object arg0)
	{	
		Context context = null;
		if (Gdx.cntx != null)
		{
			context = (Context)Gdx.cntx.getApplicationContext();
		}
		if ("language_changed".equals(arg0))
		{
			if (this.titleLabel != null)
			{
				ItemInfo itemInfo = getItemInfo();
				if (itemInfo != null)
				{
					// The cast assumes the attached item info is a SettingsItemInfo. Its
					// settingType is used as a string resource id, and values of 0 or below skip
					// the reload.
					SettingsItemInfo info = (SettingsItemInfo)itemInfo;
					if( (context != null)
							&& (info.settingType > 0) )
					{
						String string = context.getString(info.settingType);
						if (string != null)
						{
							this.titleLabel.setString(string);
						}
					}
				}
			}
		}
		else
		{
			if (this.titleLabel != null)
			{
				IconManager iconManager = IconManager.getInstance();
				
				boolean isConfiged = ConfigCenterPrefs.isThemeColorSupported(context);
				
				final String UI_TEXT_STYLE = iconManager.getTextStyle();
				// styleChanged is true when the manager's current text style differs from the
				// label's font name.
				boolean styleChanged = !titleLabel.getFontName().equals(UI_TEXT_STYLE);

				if (isConfiged)
				{
					if (this.textColor == null)
					{
						// The second argument is true only when no font name change follows below.
						this.titleLabel.setFontFillColor(Color.valueOf(iconManager.getTextColor()), !styleChanged);
					}
					else
					{
						if (iconManager.isTextColorDefault())
						{
							this.titleLabel.setFontFillColor(Color.valueOf(this.textColor), !styleChanged);
						}
						else
						{
							this.titleLabel.setFontFillColor(Color.valueOf(iconManager.getTextColor()), !styleChanged);
						}
					}
				}
				if (styleChanged)
				{
					// The font name is updated after the color, so both reflect the current theme.
					this.titleLabel.setFontName(UI_TEXT_STYLE);
				}
			}
		}
	}
	@Override
	public void dispose()
	{
		// Both observers are removed before the base dispose, so no notification reaches a
		// disposed cell.
		ThemeChangeNotifier.removeIconThemeObserver(this);
		LanguageNotifier.removeObserver(this);
		super.dispose();
	}
}
