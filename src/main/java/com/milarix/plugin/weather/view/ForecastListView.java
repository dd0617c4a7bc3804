/*
 * Builds one row per City for the inherited scroll list: a touchable container holding a
 * PaddedButton whose pressed background is a nine-patch stretched across the full list width.
 */
package com.milarix.plugin.weather.view;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.milarix.engine.framework.widget.PaddedButton;
import com.milarix.plugin.weather.common.WeatherConfig;
import com.milarix.plugin.weather.widget.ScrollListView;
import com.milarix.uiengine.nodes.UINineSprite;
import com.milarix.uiengine.nodes.UIView;
import com.melrelix.livesdk.modules.weather.model.City;

/**
 * Scrolling list with one pressable row per City, labelled "name(detail)". CitySearchView shows
 * its search results in it.
 */
public class ForecastListView extends ScrollListView<City> {
	private TextureAtlas atlas;

	public ForecastListView(TextureAtlas atlas, float itemWidth, float itemHeight) {
		super(itemWidth, itemHeight);
		this.atlas = atlas;
		enableTouch();
	}

	@Override
	protected UIView createItemView(City data, int postion) {
		UIView itemView = new UIView();
		itemView.enableTouch();
		itemView.ignoreAnchorPointForPosition(false);
		itemView.setAnchorPoint(0.5f, 0.5f);

		int ninePatchPadding = WeatherConfig.ninePadding;
		TextureRegion backgroundRegion = atlas.findRegion("background");
		// A fresh nine-sprite is made for each row, so no two rows share a pressed background
		// node.
		UINineSprite pressedView = new UINineSprite(backgroundRegion,
				ninePatchPadding, ninePatchPadding, ninePatchPadding,
				ninePatchPadding);
		PaddedButton item = new PaddedButton(data.getName() + "(" + data.getDetail() + ")",
				WeatherConfig.backFontSize, null, pressedView);
		item.ignoreAnchorPointForPosition(false);
		item.setAnchorPoint(0.5f, 0.5f);
		// Row height is the button height plus the inherited top and bottom margins; for example,
		// a 40-high button with margins of 5 gives a 50-high row with the button centred at y 25.
		// Row width follows the list.
		itemView.setSize(getWidth(), item.getHeight() + bottomMargin
				+ topMargin);
		// With the centre anchor, x = half width + leftMargin puts the button's left edge at
		// leftMargin.
		item.setPosition(item.getWidth() / 2 + leftMargin,
				itemView.getHeight() / 2);
		item.layoutPressedView(getWidth(), item.getHeight(), leftMargin);
		itemView.addChild(item);
		return itemView;
	}
}
