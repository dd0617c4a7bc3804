/*
 * Builds one theme entry in the config center: an icon sprite, an optional colored title label,
 * and a selection sprite. It can also mark entries as new. The constructor lays these out and
 * registers theme and language observers for titled cells. onReceive reloads the title from the
 * ThemeInfo's titleResId or reapplies the theme color and font. dispose unregisters those
 * observers.
 */
package com.milarix.launcher.views.configcenter.theme;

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
import com.milarix.launcherframework.views.model.ModelItem;
import com.milarix.uiengine.font.UIFont;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UISprite;
import com.milarix.uiengine.utils.UINotificationListener;
import com.milarix.uiengine.widgets.textlabels.UITextLabelTTF;

/**
 * 主题cell视图
 *
 */
public class ThemeCell extends ConfigCenterItem implements UINotificationListener
{

	protected UISprite iconSprite;
	private UITextLabelTTF titleLabel;
	// 是否有新主题的计数标记
	private boolean showNewCount = false;

	private String textColor;

	/**
	 * 构造器
	 * @param iconTexture 图标texture
	 * @param title 名称
	 * @param iconWidth 图标的宽
	 * @param iconHeight 图标的高
	 * @param drawIconWidth 绘制图标的宽
	 * @param drawIconHeight 绘制图标的高
	 * @param iconRectangle 图标的矩形区域
	 * @param textRectangle 标题文字的矩形区域
	 * @param ctt 矢量字体属性
	 * @param fontSize 字体尺寸
	 * @param isShowNewCountView 是否显示未读条目图标
	 */
	protected ThemeCell(Texture iconTexture, String title, int iconWidth, int iconHeight, int drawIconWidth,
			int drawIconHeight, IntRect iconRectangle, IntRect textRectangle, CustomTrueTypeFont ctt, float fontSize,
			String fontColor, boolean isShowNewCountView, int selectedWidth, int selectedHeight)
	{
		// The flag is stored first because updateIconState reads it for the life of the cell.
		this.showNewCount = isShowNewCountView;

		int y = iconRectangle.y;

		this.setSize(iconWidth, iconHeight);
		// A null texture, as passed by the title-only constructor, gives an empty sprite whose
		// texture can be set later through setIconTexture.
		if (iconTexture == null)
		{
			this.iconSprite = new UISprite();
		}
		else
		{
			this.iconSprite = new UISprite(iconTexture);
		}

		// Keeping the anchor point makes (iconWidth / 2, iconHeight / 2) the sprite's center,
		// which centers it in the cell.
		this.iconSprite.ignoreAnchorPointForPosition(false);
		this.iconSprite.setSize(iconWidth, iconHeight);
		this.iconSprite.setPosition(iconWidth / 2, iconHeight / 2);
		this.addChild(this.iconSprite);

		if (title != null)
		{
			CustomTrueTypeFont font = ctt;
			// A null ctt falls back to a default CustomTrueTypeFont.
			if (font == null)
			{
				font = new CustomTrueTypeFont();
			}

			IconManager iconManager = IconManager.getInstance();
			final String UI_TEXT_STYLE = iconManager.getTextStyle();

			Context context = null;
			if (Gdx.cntx != null)
			{
				// context stays null when Gdx.cntx is null and is passed on as null.
				context = (Context)Gdx.cntx.getApplicationContext();
			}
			boolean isConfiged = ConfigCenterPrefs.isThemeColorSupported(context);

			this.titleLabel = new UITextLabelTTF(title, UI_TEXT_STYLE, fontSize, textRectangle.width, textRectangle.height,
					UIFont.HAlignment.CENTER, UIFont.VAlignment.TOP, font);

			this.textColor = fontColor;
			// With fontColor set, the theme color is used only when theme colors are supported and
			// the manager's color is not the default. With no fontColor, the theme color is used
			// only when supported; otherwise the label keeps its initial color.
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
			// The label is positioned by its corner: iconWidth 96 with a label width of 80 gives x
			// = 8, with y taken from iconRectangle.y.
			this.titleLabel.setPosition((iconWidth - this.titleLabel.getWidth()) / 2, y);
			this.addChild(this.titleLabel);
			// Observers are registered only for titled cells, so onReceive guards on titleLabel.
			ThemeChangeNotifier.addIconThemeObserver(this, this, null);
			LanguageNotifier.addObserver(this, this, null);

		}

		// The selection sprite is created whether or not there is a title, sized from
		// selectedWidth and selectedHeight, after the icon and label are added.
		createSelectedSprite(iconWidth, iconHeight, selectedWidth, selectedHeight);
		this.enableTouch();
	}

	/**
	 * 构造器
	 * @param title 名称
	 * @param iconWidth 图标的宽
	 * @param iconHeight 图标的高
	 * @param drawIconWidth 绘制图标的宽
	 * @param drawIconHeight 绘制图标的高
	 * @param iconRectangle 图标的矩形区域
	 * @param textRectangle 标题文字的矩形区域
	 * @param ctt 矢量字体属性
	 * @param fontSize 字体尺寸
	 */
	protected ThemeCell(String title, int iconWidth, int iconHeight, int drawIconWidth, int drawIconHeight,
			IntRect iconRectangle, IntRect textRectangle, CustomTrueTypeFont ctt, float fontSize, String fontColor,
			boolean isShowNewCountView, int selectedWidth, int selectedHeight)
	{
		// Delegates with a null texture, which takes the empty-sprite path above.
		this(null, title, iconWidth, iconHeight, drawIconWidth, drawIconHeight, iconRectangle, textRectangle, ctt,
				fontSize, fontColor, isShowNewCountView, selectedWidth, selectedHeight);
	}

	/**
	 * 设置texture
	 * @param iconTexture 图标texture
	 */
	public void setIconTexture(Texture iconTexture)
	{
		// The null check covers a call made after the sprite was dropped.
		if (this.iconSprite != null)
		{
			this.iconSprite.setTexture(iconTexture);
		}
	}

	@Override
	public void updateIconState(ModelItem stateModel)
	{
		// The base state update runs first; the new-theme sign is added only for cells built with
		// isShowNewCountView.
		super.updateIconState(stateModel);
		if (this.showNewCount)
		{
			addNewSign(stateModel);
		}
	}

	@Override
	protected UINode createEffectNode()
	{
		effectNode = new UINode();
		// Order 10 puts the effect node above the sprite and label, which were added without an
		// explicit order.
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
					// The cast assumes the attached item info is a ThemeInfo. A null context or a
					// titleResId of 0 or below leaves the title unchanged.
					ThemeInfo info = (ThemeInfo)itemInfo;
					if (!(context == null || info.titleResId <= 0))
					{
						String string = context.getString(info.titleResId);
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
				// styleChanged compares the label's font name with the manager's current text
				// style.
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
					// The font is switched after the color, so a theme change updates both.
					this.titleLabel.setFontName(UI_TEXT_STYLE);
				}
			}
		}
	}

	@Override
	public void dispose()
	{
		// Both observers are removed before the base dispose, so a disposed cell gets no
		// notifications.
		LanguageNotifier.removeObserver(this);
		ThemeChangeNotifier.removeIconThemeObserver(this);
		super.dispose();
	}
}
